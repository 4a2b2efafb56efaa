package com.alibaba.motu.crashreporter.finalizer;

import com.alibaba.motu.crashreporter.CrashLog;
import com.alibaba.motu.crashreporter.CrashRecord;
import com.alibaba.motu.crashreporter.catcher.FinalizerCatcher;

/**
 * Keeps a finalize() timeout from killing the app: install() puts a handler in front of the
 * default one that logs such crashes and hands every other crash on.
 */
public class FinalizeGuard {

    public void install() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final FinalizerCatcher catcher = new FinalizerCatcher();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (catcher.catches(new CrashRecord(thread, throwable))) {
                    CrashLog.logWarn("finalize timeout ignored", throwable);
                } else if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
