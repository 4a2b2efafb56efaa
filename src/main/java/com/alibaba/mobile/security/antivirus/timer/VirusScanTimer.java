/*
 * Decides whether a scan reminder should be scheduled and hands the work to the timer that fits
 * the API level. checkCondition works out the next reminder date.
 * TimeCalcUtils.getCustomDateTimestamp then stores that date and the delay to it in
 * VirusScanPreferences. setTimer starts a timer only if both stored values are positive, and the
 * chosen timer reads the stored delay again.
 */
package com.alibaba.mobile.security.antivirus.timer;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.mobile.security.antivirus.prefs.VirusScanPreferences;
import com.alibaba.mobile.security.antivirus.util.TimeCalcUtils;
import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;
import com.alibaba.mobile.security.antiviruslib.timeutil.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class VirusScanTimer {
    public static void setTimer(Context context) throws ParseException {
        Log.d("VirusScanTimer", "setTimer");
        if (checkCondition(context)) {

            Log.d("VirusScanTimer", "setTimer - need show");

            // Lollipop and above go through MyJobService; older releases use an AlarmManager
            // broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.d("VirusScanTimer", "setTimer - 1");
                new HighApiNotifyTimer(context).startTimer();
            } else {
                Log.d("VirusScanTimer", "setTimer - 2");
                new LowApiNotifyTimer(context).startTimer();
            }
        } else {
            Log.d("VirusScanTimer", "setTimer - dont need show");
        }
    }

    private static boolean checkCondition(Context context) {
        boolean ret = false;
        Log.d("VirusScanTimer", "checkConditionForTimer");

        VirusScanPreferences prefs = new VirusScanPreferences(context);
        VirusScanPrefs sysVSPrefs = new VirusScanPrefs(context);

        // Reminders are only rescheduled while the stored notify count is 0, 1 or 2.
        if (prefs.getScanNotifyCount() >= 0 && prefs.getScanNotifyCount() < 3) {

            Log.d("VirusScanTimer", "checkConditionForTimer - 1");

            try {
                // The target day is 7 minus the value getIntervalDays returns for the last scan
                // time, counted from today. For example, if it returns 2, the reminder falls 5
                // days from now at 20:00.
                if (sysVSPrefs.getLastScanTime() > 0 && prefs.getNextTime() <= 0) {
                    Log.d("VirusScanTimer", "checkConditionForTimer - 1 - 1");

                    // 已有扫描记录但未保存下次通知时间：按上次扫描时间推算
                    TimeCalcUtils.getCustomDateTimestamp(context, TimeCalcUtils.getDateAfterDays(7 - TimeUtils.getIntervalDays(sysVSPrefs.getLastScanTime())));
                } else {
                    // Reached also when a period is saved but there is no next time and no scan
                    // record. In that case neither inner branch runs and the final check below
                    // fails.
                    if (prefs.getNextPeriod() <= 0 && prefs.getNextTime() <= 0) {
                        Log.d("VirusScanTimer", "checkConditionForTimer - 1 - 2");
                        // 无保存的通知间隔和时间：默认7天后通知
                        TimeCalcUtils.getCustomDateTimestamp(context, TimeCalcUtils.getDateAfterDays(7));
                    } else if (prefs.getNextTime() > 0) {
                        // 已保存下次通知时间：重新计算间隔
                        Log.d("VirusScanTimer", "checkConditionForTimer - 1 - 3");
                        // Formatting the stored millisecond value keeps only its date, so the
                        // reminder is moved to 20:00 on that same day and the delay is recomputed
                        // from now.
                        TimeCalcUtils.getCustomDateTimestamp(context, new SimpleDateFormat("yyyy-MM-dd").format((prefs.getNextTime())));
                    }
                }

                // 判断是否需要再次开启闹钟
                if (prefs.getNextTime() > 0 && prefs.getNextPeriod() > 0) {
                    // Both values are the ones getCustomDateTimestamp just stored. A target that
                    // has already passed leaves next time at -1, so no timer is started.
                    ret = true;
                }
            } catch (Exception e) {
                // Any failure, such as a ParseException from a malformed date, clears the saved
                // period and leaves the result false.
                prefs.setNextPeriod(0);
            }
        } else {
            Log.d("VirusScanTimer", "checkConditionForTimer - 2");
        }
        return ret;

    }

}
