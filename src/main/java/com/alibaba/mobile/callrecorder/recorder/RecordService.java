package com.alibaba.mobile.callrecorder.recorder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the call recording that RecorderManager asks for: the intent names the CallRecord by its
 * id in the extra "ref".
 */
public class RecordService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            RecorderManager manager = RecorderManager.getInstance(this);
            RecorderManager.CallRecord rr = manager.findRecord(intent.getLongExtra("ref", 0));
            if ("com.callrecorder.start_recording".equals(intent.getAction())) {
                manager.startRecording(rr);
            } else if ("com.callrecorder.stop_recording".equals(intent.getAction())) {
                manager.stopRecording(rr);
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
