/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
 */
package com.alibaba.mobile.security.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils2 {
    
    public static String formatTime(long time) {
        Date date = new Date(time);
        // A new formatter is made per call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
