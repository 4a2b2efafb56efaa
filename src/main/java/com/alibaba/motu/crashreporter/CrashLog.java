/*
 * Static helpers that send a message, and for some levels a throwable, to the Android log at
 * debug, info, warn or error level, all under one shared tag so the output can be filtered
 * together.
 */
package com.alibaba.motu.crashreporter;

import android.util.Log;

/**
 * Crash Log
 * 
 */
public class CrashLog {

    public static void logDebug(String msg) {
        Log.d("MotuCrashSDK", msg);
    }

    public static void logWarn(String msg, Throwable throwable) {
        Log.w("MotuCrashSDK", msg, throwable);
    }

    public static void logInfo(String msg) {
        Log.i("MotuCrashSDK", msg);
    }

    public static void logError(String msg) {
        Log.e("MotuCrashSDK", msg);
    }

    public static void logErrorWithThrowable(String msg, Throwable throwable) {
        Log.e("MotuCrashSDK", msg, throwable);
    }

}
