package com.alibaba.mobile.callrecorder.recorder;

import android.content.Context;

import com.alibaba.mobile.callrecorder.util.RecorderUtils;

/**
 * Makes the recorder for this device's mode from the adapter config (RecorderUtils.getRecorderMode).
 */
public class RecorderFactory {
    private static RecorderFactory instance;
    private Context context;

    private RecorderFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RecorderFactory getInstance(Context context) {
        if (instance == null) {
            instance = new RecorderFactory(context);
        }
        return instance;
    }

    public Recorder createRecorder() {
        return new BaseRecorder(context, RecorderUtils.getRecorderMode());
    }
}
