package com.ali.babasecurity.appmonitor.d;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.alibaba.mobile.applock.log.LogUtil;

/**
 * The lock engine's log: debug lines only while AppMonitor's debug switch is on, errors always.
 */
public class AppLogger {

    public static void debug(String tag, String msg) {
        if (AppMonitor.isDebugEnabled()) {
            LogUtil.debug(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        LogUtil.error(tag, msg);
    }
}
