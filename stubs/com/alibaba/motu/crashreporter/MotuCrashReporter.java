package com.alibaba.motu.crashreporter;

import android.content.Context;

/* Stand-in for the crash-report SDK (Motu crash reporter), which only sends reports away: no-op. */
public class MotuCrashReporter {
    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    /** Turns on crash reporting for the app; reports nothing here and says so. */
    public boolean enable(Context context, String appId, String appKey, String appVersion, String channel,
            String userNick, ReporterConfigure configure) {
        return false;
    }

    public void setCrashCaughtListener(IUTCrashCaughtListener listener) {
    }
}
