/*
 * Schedules the virus scan tips notification with AlarmManager on Android versions before 5.0. The
 * alarm fires a broadcast with the same action and startVirusScanFromNotify extra that
 * IntentUtils.sendTipsBroadcast sends. The only difference is that this broadcast also carries the
 * trigger time it was scheduled for.
 */
package com.alibaba.mobile.security.antivirus.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.mobile.security.antivirus.prefs.VirusScanPreferences;

public class LowApiNotifyTimer {
    private Context appContext;
    private VirusScanPreferences prefs;

    public LowApiNotifyTimer(Context context) {
        appContext = context;
        prefs = new VirusScanPreferences(context);
    }

    public void startTimer() {
        AlarmManager alarmManager = (AlarmManager) appContext
                .getSystemService(Context.ALARM_SERVICE);
        Intent bootintent = new Intent(
                "com.alibaba.mobile.security.antivirus.ShowVirusScanTipsNotification");
        bootintent.putExtra("startVirusScanFromNotify", true);
        Log.d("NotifyTimerLowApiLevel", "startTimer - getNextShowVSNotifyPeriod = " + prefs.getNextPeriod());
        // The trigger time is wall-clock now plus the saved delay in milliseconds. For example, a
        // period of 86,400,000 fires one day later, and RTC_WAKEUP wakes the device for it.
        long atTimeInMillis = System.currentTimeMillis() + prefs.getNextPeriod();
        Log.d("NotifyTimerLowApiLevel", "startTimer - atTimeInMillis = " + atTimeInMillis);
        bootintent.putExtra("lableVirusScanTime", atTimeInMillis);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any pending broadcast for the same
        // intent, so repeated calls keep one alarm instead of stacking several.
        PendingIntent intent = PendingIntent.getBroadcast(appContext, 0, bootintent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, intent);
        Log.d("NotifyTimerLowApiLevel", "add alarm");
    }
}
