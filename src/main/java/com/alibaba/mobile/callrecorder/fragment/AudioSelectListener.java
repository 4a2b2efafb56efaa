/*
 * Callback that receives a selected recording and a flag saying whether action mode should start.
 */
package com.alibaba.mobile.callrecorder.fragment;

import com.alibaba.mobile.callrecorder.model.RecordInfo;

public interface AudioSelectListener {
    void onAudioSelected(RecordInfo audioInfo, boolean startActionMode);
}
