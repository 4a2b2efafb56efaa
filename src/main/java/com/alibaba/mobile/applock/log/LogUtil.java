/*
 * Static logging entry points. Each level checks disabled, fetches the logger from LogConfig at
 * call time, prepends the tag prefix and forwards the call. A replaced logger takes effect on the
 * very next call.
 */
package com.alibaba.mobile.applock.log;

public class LogUtil {

    private static boolean disabled = false;

    public static final void debug(String tag, String msg) {
        if (!disabled) {
            Logger2 logger = LogConfig.getLogger();
            // With no logger, output falls back to android.util.Log at the matching level, using
            // the same prefixed tag.
            if (logger == null) {
                android.util.Log.d(LogConfig.getTagPrefix() + tag, msg);
            } else {
                logger.debug(LogConfig.getTagPrefix() + tag, msg);
            }
        }
    }

    public static final void info(String tag, String msg) {
        if (!disabled) {
            Logger2 logger = LogConfig.getLogger();
            if (logger == null) {
                android.util.Log.i(LogConfig.getTagPrefix() + tag, msg);
            } else {
                logger.info(LogConfig.getTagPrefix() + tag, msg);
            }
        }
    }

    public static final void warn(String tag, String msg) {
        if (!disabled) {
            Logger2 logger = LogConfig.getLogger();
            if (logger == null) {
                android.util.Log.w(LogConfig.getTagPrefix() + tag, msg);
            } else {
                logger.warn(LogConfig.getTagPrefix() + tag, msg);
            }
        }
    }

    public static final void error(String tag, String msg) {
        if (!disabled) {
            Logger2 logger = LogConfig.getLogger();
            if (logger == null) {
                android.util.Log.e(LogConfig.getTagPrefix() + tag, msg);
            } else {
                logger.error(LogConfig.getTagPrefix() + tag, msg);
            }
        }
    }

    /**
     * Same route as the other levels, with the throwable passed through unchanged; null handling
     * is left to the receiving logger.
     */
    public static final void errorWithThrowable(String tag, String msg, Throwable tr) {
        if (!disabled) {
            Logger2 logger = LogConfig.getLogger();
            if (logger == null) {
                android.util.Log.e(LogConfig.getTagPrefix() + tag, msg, tr);
            } else {
                logger.errorWithThrowable(LogConfig.getTagPrefix() + tag, msg, tr);
            }
        }
    }
}
