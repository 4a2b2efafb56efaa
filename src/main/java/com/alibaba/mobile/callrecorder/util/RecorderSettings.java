/*
 * Keeps the recorder's two dialog toggles and a voice counter in the "recorder_pref" preferences
 * file through PrefsUtils, using the application context so callers need no Context.
 */
package com.alibaba.mobile.callrecorder.util;

import com.alibaba.mobile.security.common.AppContext;

public class RecorderSettings {

    //直接返回值，如果没有相关项的配置，则默认为true
    public static boolean isDeleteDialogEnabled() {
        // Returns true when no value is stored, so the dialog is shown until it is turned off.
        return PrefsUtils.getBoolean(AppContext.getContext(), "recorder_pref", "delete_dialog", true);
    }

    public static void setDeleteDialogEnabled(boolean enabled) {
        PrefsUtils.putBoolean2(AppContext.getContext(), "recorder_pref", "delete_dialog", enabled);
    }

    //直接返回值，如果没有相关项的配置，则默认为true
    public static boolean isStopDialogEnabled() {
        return PrefsUtils.getBoolean(AppContext.getContext(), "recorder_pref", "stop_dialog", true);
    }

    public static void setStopDialogEnabled(boolean enabled) {
        PrefsUtils.putBoolean2(AppContext.getContext(), "recorder_pref", "stop_dialog", enabled);
    }

    //直接返回值，如果没有相关项的配置，则默认为1
    public static int getVoiceNum() {
        return PrefsUtils.getInt(AppContext.getContext(), "recorder_pref", "voice_num", 1);
    }

    public static void incrementVoiceNum() {
        // Read then written back plus one, so the first call with nothing stored reads the default
        // 1 and stores 2.
        int voiceNum = getVoiceNum();
        PrefsUtils.putInt2(AppContext.getContext(), "recorder_pref", "voice_num", voiceNum + 1);
    }
}
