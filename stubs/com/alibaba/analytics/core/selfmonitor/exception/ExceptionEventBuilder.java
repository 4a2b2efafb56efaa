package com.alibaba.analytics.core.selfmonitor.exception;

import android.util.Log;

/**
 * Stand-in for the analytics SDK (not available). Its self-monitor sends exceptions away; here they
 * are only logged.
 */
public class ExceptionEventBuilder {

    public enum ExceptionType {
        AP
    }

    public static void log(ExceptionType type, Exception e) {
        Log.w("Analytics", "self-monitor " + type, e);
    }
}
