/*
 * Holds the logger and tag prefix that LogUtil reads on every call. The fields are volatile, so
 * each read sees the latest write from any thread.
 */
package com.alibaba.mobile.applock.log;

public class LogConfig {

    private static volatile Logger2 logger = new DefaultLogger();
    private static volatile String tagPrefix = "";

    protected static final Logger2 getLogger() {
        return logger;
    }

    public static final String getTagPrefix() {
        return tagPrefix;
    }
}
