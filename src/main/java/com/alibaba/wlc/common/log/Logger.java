/*
 * Static wrappers over android.util.Log: info and error skip the call when the tag or message is
 * null, and debug discards everything.
 */
package com.alibaba.wlc.common.log;

import android.util.Log;

public class Logger {
    public static void info(String tag, String msg) {
        if ((msg == null) || (tag == null)) {
            return;
        }
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
    }

    public static void error(String tag, String msg) {
        if ((msg == null) || (tag == null)) {
            return;
        }
        Log.e(tag, msg);
    }
}
