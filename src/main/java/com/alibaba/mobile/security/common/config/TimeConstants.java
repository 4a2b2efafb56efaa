package com.alibaba.mobile.security.common.config;

public class TimeConstants {
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
}
