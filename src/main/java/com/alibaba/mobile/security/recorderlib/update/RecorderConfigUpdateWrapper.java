/*
 * Starts a server update request on a fresh background thread and holds the shared listener that
 * reacts to its outcome. On success the listener flags the adapter config as pending and parses
 * it; state changes and failures are only logged.
 */
package com.alibaba.mobile.security.recorderlib.update;

import android.content.Context;
import android.util.Log;

import com.ali.money.shield.alicleanerlib.update.CleanerUpdater;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;

public class RecorderConfigUpdateWrapper {

    public static UpdateListener updateListener = new UpdateListener() {

        @Override
        public void onUpdateState(UpdateState state) {
            // toString yields the numeric code, so DOWNLOADING logs as 5.
            Log.d("RecorderConfigUpdateW", "onUpdateState = " + state.toString());
        }

        @Override
        public void onUpdateSuccess(String response) {
            Log.d("RecorderConfigUpdateW", "onUpdateSuccess = " + response);
            // The response string is only logged; parsing is triggered without passing it on.
            RecorderUtils.markParsePending();
            RecorderUtils.parseAdapterConfig();
        }

        @Override
        public void onUpdateFailed(String errorCode, Throwable error) {
            Log.d("RecorderConfigUpdateW", "onUpdateFailed = " + errorCode);
        }

    };

    public interface UpdateListener {

        void onUpdateState(UpdateState state);

        void onUpdateSuccess(String adapterSettings);

        void onUpdateFailed(String errorCode, Throwable error);

    }

    /**
     * Codes run from 0 to 8 in declaration order; fallbackState is FAILED.
     */
    public static enum UpdateState {
        UNDEFINED(0), PENDING(1), POST_DATA(2), RESPONSE_DATA(3), WAITING_FOR_WIFI(
                4), DOWNLOADING(5), UPDATING(6), SUCCESS(7), FAILED(8);

        int code;

        UpdateState(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return String.valueOf(this.code);
        }

        protected static UpdateState fallbackState = FAILED;
    }

    public static void checkForUpdate(Context context) {
        Log.d("RecorderConfigUpdateW", "checkForUpdate - start");
        // Only the application context reaches the thread, so the caller's context, such as an
        // Activity, is not held while the request runs.
        final Context appContext = context.getApplicationContext();
        // The server answers the recorder config together with the cleaner rule data; its
        // recorderFile entry is applied through updateListener and the adapter listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // checkForUpdate returns at once, and every call creates a new thread.
                new CleanerUpdater(appContext).requestUpdateFromServer();
            }
        }).start();
    }
}
