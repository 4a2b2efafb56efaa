package com.alibaba.mobile.callrecorder.util;

import java.lang.reflect.Method;

/**
 * Reads system properties through android.os.SystemProperties. Returns "" when a property is
 * unset or cannot be read.
 */
public class SystemPropertyReader {

    public static String get(String key) {
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) method.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getProperty(String key) {
        return get(key);
    }
}
