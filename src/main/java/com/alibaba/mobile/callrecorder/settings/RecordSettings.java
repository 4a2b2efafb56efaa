package com.alibaba.mobile.callrecorder.settings;

import android.content.Context;

/**
 * The recorder settings under the name RecorderUtils uses (its own package already has a
 * util.RecorderSettings).
 */
public class RecordSettings extends RecorderSettings {

    public RecordSettings(Context context) {
        super(context);
    }
}
