/*
 * Computes reminder dates and stores the resulting schedule in VirusScanPreferences.
 * getDateAfterDays gives a yyyy-MM-dd string offset from today. getCustomDateTimestamp turns such
 * a string into 20:00 local time on that day. It saves the delay from now as the next period, and
 * the timestamp as the next time only if it is still in the future.
 */
package com.alibaba.mobile.security.antivirus.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.mobile.security.antivirus.prefs.VirusScanPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeCalcUtils {
    /*
     * 输入X后，返回今天之后X天的日期(yyyy-MM-dd)
     */
    public static String getDateAfterDays(int days) {
        Date nowDate = new Date();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Log.d("TimeCalcUtils", "now date is - " + sDateFormat.format(nowDate));
        Calendar calendar = Calendar.getInstance();
        // Negative values move into the past; for example, -1 gives yesterday, and 7 gives the
        // date one week from today.
        calendar.add(Calendar.DATE, days);
        Date afterDate = calendar.getTime();
        Log.d("TimeCalcUtils", "after days is - " + sDateFormat.format(afterDate));
        return sDateFormat.format(afterDate);
    }

    /*
     * 输入一个yyyy-MM-dd格式的日期，返回当天20:00:00的毫秒值，并保存下次通知的时间和间隔
     */
    public static long getCustomDateTimestamp(Context context, String d) throws ParseException {
        Log.d("TimeCalcUtils", "d = " + d);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A string not in yyyy-MM-dd form throws ParseException here, before any preference is
        // written.
        Date afterDate = formatter.parse(d + " 20:00:00");


        Log.d("TimeCalcUtils", afterDate.toString());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(afterDate);

        long date = calendar.getTimeInMillis();
        Log.d("TimeCalcUtils", "getCustomDateTimestamp = " + date);
        VirusScanPreferences prefs = new VirusScanPreferences(context);
        if (date >= 0) {
            // The delay is stored even when it is negative. For example, calling at 21:00 on the
            // target day saves a period of -3,600,000 and sets next time to -1, so VirusScanTimer
            // will not start a timer.
            long interval = date - System.currentTimeMillis();
            prefs.setNextPeriod(interval);
            if (interval > 0) {
                prefs.setNextTime(date);
            } else {
                prefs.setNextTime(-1);
            }
            Log.d("TimeCalcUtils", "getCustomDateTimestamp - saved interval = " + interval);
        } else {
            //时间不正确
            Log.e("TimeCalcUtils", "getCustomDateTimestamp - error");
            prefs.setNextTime(-1);
        }

        return date;
    }
}
