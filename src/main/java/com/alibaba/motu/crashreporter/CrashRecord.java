package com.alibaba.motu.crashreporter;

/**
 * One caught crash: the thread, the throwable and when it happened.
 */
public class CrashRecord {

    public final Thread thread;
    public final Throwable throwable;
    public final long time;

    public CrashRecord(Thread thread, Throwable throwable) {
        this.thread = thread;
        this.throwable = throwable;
        this.time = System.currentTimeMillis();
    }
}
