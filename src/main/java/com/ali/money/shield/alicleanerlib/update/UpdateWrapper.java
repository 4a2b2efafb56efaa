/*
 * Defines the callback contract and numeric state codes used to report update progress, a callback
 * that ignores every event, and an entry point that sends a server update request off the calling
 * thread. startUpdate takes the application context before starting the thread, so the worker
 * holds no reference to a short-lived caller context.
 */
package com.ali.money.shield.alicleanerlib.update;

import android.content.Context;

import com.pnf.dex2jar0;

public class UpdateWrapper {
    /**
     * Shared do-nothing callback for callers that need no progress reports.
     */
    public static UpdateCallback noopCallback = new UpdateCallback() {
        @Override
        public void onStateChanged(UpdateState state) {

        }

        @Override
        public void onMessage(String message) {

        }

        @Override
        public void onError(String error, Throwable e) {

        }
    };

    public interface UpdateCallback {
        void onStateChanged(UpdateState state);

        void onMessage(String message);

        void onError(String error, Throwable e);
    }

    /**
     * Codes run 0 to 8 in declaration order; toString returns the code, so logging SUCCESS prints
     * "7", not the name.
     */
    public enum UpdateState {
        UNDEFINED(0),
        PENDING(1),
        POST_DATA(2),
        RESPONSE_DATA(3),
        WAITING_FOR_WIFI(4),
        DOWNLOADING(5),
        UPDATING(6),
        SUCCESS(7),
        FAILED(8);

        /**
         * FAILED, code 8, is the default state.
         */
        protected static UpdateState defaultState = FAILED;
        int code = 0;

        UpdateState(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return String.valueOf(code);
        }
    }


    public static void startUpdate(final Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                dex2jar0.mark(dex2jar0.check() ? 1 : 0);
                CleanerUpdater updater = new CleanerUpdater(appContext);
                updater.requestUpdateFromServer();
            }
        }).start();
    }
}
