/*
 * Millisecond durations; millisPerDay works out to 24 × 60 × 60000 = 86,400,000.
 */
package com.alibaba.mobile.security.recorderlib.constant;

public class TimeConstants {
    public static long millisPerMinute = 60000;
    public static long millisPerHour = 60 * millisPerMinute;

    public static final long millisPerDay = 24 * millisPerHour;
}
