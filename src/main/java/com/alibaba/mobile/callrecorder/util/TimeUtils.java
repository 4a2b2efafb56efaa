/*
 * Date and duration helpers: local-midnight boundaries for grouping records, and display strings
 * for durations in milliseconds or seconds and for timestamps.
 */
package com.alibaba.mobile.callrecorder.util;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.security.common.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {
    public static long SECONDS_PER_MINUTE = 60;
    /**
     * 86,400,000 milliseconds.
     */
    public static long MILLIS_PER_DAY = 24 * 3600 * 1000l;

    //获取今天零点的时间戳
    public static long getTodayStartMillis() {
        // Uses the default time zone, so the result is local midnight of the current day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    //格式化分钟:秒
    public static String formatMinuteSecond(int duration) {
        String minuteSecond = "";
        // Takes milliseconds; a negative value gives "". For example 125,000 gives "02:05", and
        // minutes are not capped at 59, so 3,900,000 gives "65:00".
        if (duration >= 0) {
            long second = duration / 1000;
            long minute = second / SECONDS_PER_MINUTE;
            second = second % SECONDS_PER_MINUTE;
            if (minute < 10) {
                minuteSecond = "0" + minute;
            } else {
                minuteSecond = "" + minute;
            }
            if (second < 10) {
                minuteSecond += ":" + "0" + second;
            } else {
                minuteSecond += ":" + second;
            }
        }
        return minuteSecond;
    }

    //format日期，这里有国家语言区分
    public static String formatDate(long date) {
        String language = AppContext.getContext().getString(R.string.language);
        java.text.SimpleDateFormat dateformat = null;
        // The R.string.language resource picks the pattern: "cn" gives the Chinese month and day
        // with 日, anything else the English abbreviated month. Both use a 12-hour clock with an
        // AM/PM marker.
        if (language.equals("cn")) {
            dateformat = new SimpleDateFormat("MMMd日  h:mm aa", Locale.CHINA);
        } else {
            dateformat = new SimpleDateFormat("MMM d  h:mm aa", Locale.ENGLISH);
        }
        String time = dateformat.format(new Date(date));
        return time;
    }

    //compact是紧凑的意思。这里format日期
    public static String formatDateCompact(long date) {
        // Ten digits of month, day and 24-hour time in the default locale, with no year, so two
        // times in the same second give the same string.
        java.text.SimpleDateFormat dateformat = new SimpleDateFormat("MMddHHmmss");
        String time = dateformat.format(new Date(date));
        return time;
    }

    //格式化（小）时分秒
    public static String formatHms(int second) {
        String begin = "";
        // Takes seconds. For example 3725 gives h=1, m=62-60=2 and s=3725-120-3600=5, which is
        // "01:02:05"; hours above 99 are printed in full.
        int h = second / 3600;
        int m = second / 60 - h * 60;
        int s = second - m * 60 - 3600 * h;
        begin = h > 0 ? (h >= 10 ? (h + "") : ("0" + h)) : "00";
        begin = m > 0 ? (m >= 10 ? (begin + ":" + m) : (begin + ":0" + m)) : (begin + ":00");
        begin = s >= 10 ? (begin + ":" + s) : (begin + ":0" + s);
        return begin;
    }
}
