package com.alibaba.mobile.security.common.util;

/**
 * The shell's short log name; writes through Logger2.
 */
public class Logger {

    public static void info(String tag, String msg) {
        Logger2.info(tag, msg);
    }
}
