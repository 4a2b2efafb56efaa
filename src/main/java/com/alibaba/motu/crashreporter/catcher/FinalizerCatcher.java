package com.alibaba.motu.crashreporter.catcher;

import com.alibaba.motu.crashreporter.CrashRecord;

import java.util.concurrent.TimeoutException;

/**
 * Recognises the crash the VM raises when an object's finalize() runs too long: a TimeoutException
 * on the finalizer watchdog thread. Such a crash is not the app's fault.
 */
public class FinalizerCatcher {

    public boolean catches(CrashRecord record) {
        return record.throwable instanceof TimeoutException
                && "FinalizerWatchdogDaemon".equals(record.thread.getName());
    }
}
