package com.taobao.tao.log;

/**
 * Log levels; the name is the letter written into each record. F (fatal) makes FileLogCache write
 * its buffer at once.
 */
public enum LogLevel {
    V, D, I, W, E, L, F;

    public String getName() {
        return name();
    }
}
