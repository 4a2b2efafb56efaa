/*
 * Calls a host uses to drive a record fragment: the selection listener, the mode, the action panel
 * and back handling.
 */
package com.alibaba.mobile.callrecorder.fragment;

public interface RecordFragmentController {
    void setAudioSelectListener(AudioSelectListener listener);

    void setMode(int mode);

    void showActionPanel(boolean isBackAnim);

    void onBackClick();
}
