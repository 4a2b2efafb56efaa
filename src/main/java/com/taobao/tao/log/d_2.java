package com.taobao.tao.log;

import android.util.Log;

/**
 * Static log facade of the app lock's DefaultLogger: debug, info, warn, error and error with a
 * throwable, written to the platform log.
 */
public class d_2 {

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void b(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
