package com.alibaba.mobile.callrecorder.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.alibaba.mobile.callrecorder.settings.RecorderSettings;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;

/**
 * Starts a call recording when a call goes off-hook and stops it when the phone is idle again or
 * the recording notification is tapped ("action.notification_stop_record").
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    private static String number;
    private static boolean incoming;
    private static long currentId;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            incoming = false;
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                incoming = true;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) && number == null) {
                    number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                }
                startRecording(context);
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                stopRecording(context);
                number = null;
                incoming = false;
            }
        } else if ("action.notification_stop_record".equals(action)) {
            stopRecording(context);
        }
    }

    private void startRecording(Context context) {
        RecorderSettings settings = new RecorderSettings(context);
        if (currentId == 0 && settings.isCallRecorderEnabled() && RecorderUtils.shouldRecordNumber(number)) {
            RecorderManager.CallRecord rr = new RecorderManager.CallRecord(System.currentTimeMillis());
            rr.number = number;
            rr.mode = settings.getRecordingMode();
            rr.incoming = incoming;
            rr.autoStop = true;
            currentId = rr.id;
            RecorderManager.getInstance(context).requestStart(rr);
        }
    }

    private void stopRecording(Context context) {
        RecorderManager.CallRecord rr = RecorderManager.CallRecord.findById(currentId);
        currentId = 0;
        if (rr != null) {
            RecorderManager.getInstance(context).requestStop(rr);
        }
    }
}
