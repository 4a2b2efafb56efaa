package com.alibaba.mobile.security.common;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application and the name of the process it runs in, set once from
 * MainApplication.attachBaseContext.
 */
public class AppContext {
    private static Application sApplication;
    private static String sTag;
    private static long sStartTime;

    public static void init(Application application, String processName) {
        sApplication = application;
        sTag = processName;
        sStartTime = System.currentTimeMillis();
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Application getApplication() {
        return sApplication;
    }

    /** The name of the process this app runs in. */
    public static String getTag() {
        return sTag;
    }

    /** When the process started, in milliseconds. */
    public static long getStartTime() {
        return sStartTime;
    }
}
