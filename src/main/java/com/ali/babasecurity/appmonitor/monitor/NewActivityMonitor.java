package com.ali.babasecurity.appmonitor.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ali.babasecurity.appmonitor.app.AppState;
import com.ali.babasecurity.appmonitor.app.TopAppProvider;
import com.ali.babasecurity.appmonitor.b.TopAppListener;

/**
 * Top-app monitor that polls TopAppProvider on its own thread and tells the listener when the
 * front package or activity changes. Each start reports the app in front at that moment.
 */
class NewActivityMonitor implements ActivityMonitor {

    private static final long POLL_INTERVAL = 300L;

    private final Context mContext;
    private final Handler handler;
    private TopAppListener watcher;
    private String lastPackage;
    private String lastClass;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            AppState top = TopAppProvider.getInstance(mContext).getTopApp();
            if (top != null && !TextUtils.isEmpty(top.getPackageName())
                    && (!top.getPackageName().equals(lastPackage) || !TextUtils.equals(top.getClassName(), lastClass))) {
                lastPackage = top.getPackageName();
                lastClass = top.getClassName();
                if (watcher != null) {
                    watcher.onTopAppChanged();
                }
            }
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    NewActivityMonitor(Context context) {
        mContext = context;
        HandlerThread thread = new HandlerThread("NewActivityMonitor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void start() {
        handler.removeCallbacks(poll);
        handler.post(new Runnable() {
            @Override
            public void run() {
                lastPackage = null;
                lastClass = null;
            }
        });
        handler.post(poll);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(poll);
    }

    @Override
    public void registerListener(TopAppListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.watcher = listener;
    }
}
