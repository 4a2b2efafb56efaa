package com.taobao.tao.log;

import android.os.Process;

/**
 * One log line on its way through LogCache. The message is format with args, or the args joined by
 * spaces when there is no format.
 */
public class LogEntry {

    public LogLevel level;
    public long time;
    public String module;
    public String tag;
    public String format;
    public Object[] args;
    public String extra;
    public String content;
    public Trace trace;
    public int processId;
    public int threadId;
    /** Estimated size in bytes, counted against LogCache's queue and FileLogCache's buffer. */
    public int length;

    public LogEntry(LogLevel level, String module, String tag, String format, Object... args) {
        this.level = level;
        this.module = module;
        this.tag = tag;
        this.format = format;
        this.args = args;
        this.content = format == null ? "" : format;
        this.time = System.currentTimeMillis();
        this.processId = Process.myPid();
        this.threadId = Process.myTid();
        this.length = LogFileUtils.estimateLogSize(this);
    }

    public static class Trace {
        private final String id;

        public Trace(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
