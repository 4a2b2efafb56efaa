package com.alibaba.motu.crashreporter;

import java.util.Map;

/* Stand-in for the crash-report SDK (Motu crash reporter), which only sends reports away: no-op. */
public interface IUTCrashCaughtListener {
    /** Extra fields to add to the report of a crash. */
    Map<String, Object> onCrashCaught(Thread thread, Throwable throwable);
}
