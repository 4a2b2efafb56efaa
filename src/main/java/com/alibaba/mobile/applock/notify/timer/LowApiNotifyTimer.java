/*
 * Before Lollipop, starts AppLockCheckService at once when rightNow is set, or else schedules it
 * with a one-shot AlarmManager alarm after the stored next check delay.
 */
package com.alibaba.mobile.applock.notify.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.mobile.applock.notify.pref.NotifyPreference;
import com.alibaba.mobile.applock.notify.service.AppLockCheckService;

public class LowApiNotifyTimer {
    private Context context;
    private NotifyPreference preference;

    public LowApiNotifyTimer(Context context) {
        this.context = context;
        preference = new NotifyPreference(context);
    }

    public void scheduleCheck(boolean rightNow) {
        startCheckService(rightNow);
    }

    private void startCheckService(boolean rightNow) {
        Log.d("NotifyTimerLowApiLevel", "startCheckService - rightNow = " + rightNow);

        if (rightNow) {
            Intent intent = new Intent(context, AppLockCheckService.class);
            context.startService(intent);
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AppLockCheckService.class);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
            // service, so a new call replaces the pending alarm instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Example: with the default delay of 10,000 ms the alarm fires ten seconds from now;
            // after resetCheckTimer it fires 172,800,000 ms, two days, later. RTC_WAKEUP wakes the
            // device for it.
            long atTimeInMillis = System.currentTimeMillis() + preference.getNextCheckTime();
            alarmManager.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, pendingIntent);
            Log.d("NotifyTimerLowApiLevel", "startCheckService - add alarm atTimeInMillis = " + atTimeInMillis);
        }
    }
}
