/*
 * On Lollipop and later, starts AppLockCheckService at once when rightNow is set; otherwise starts
 * AppLockNotifyJobService, passing the stored next check delay and a type value as extras.
 */
package com.alibaba.mobile.applock.notify.timer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.mobile.applock.notify.pref.NotifyPreference;
import com.alibaba.mobile.applock.notify.service.AppLockCheckService;
import com.alibaba.mobile.applock.notify.service.AppLockNotifyJobService;

public class HighApiNotifyTimer {
    /**
     * Static, so each new instance replaces the context for all instances.
     */
    private static Context appContext;

    private NotifyPreference preference;

    public HighApiNotifyTimer(Context context) {
        appContext = context;
        preference = new NotifyPreference(context);
    }

    public void scheduleCheck(boolean rightNow) {
        startCheckService(rightNow);
    }

    private void startCheckService(boolean rightNow) {
        Log.d("NotifyTimerHighApiLevel", "startCheckService");

        if (rightNow) {
            Intent intent = new Intent(appContext, AppLockCheckService.class);
            appContext.startService(intent);
        } else {
            Intent intent = new Intent(appContext, AppLockNotifyJobService.class);
            // The delay is read at call time, 10,000 ms if none was stored.
            intent.putExtra("msg_al_next_show_notify_timestamp", preference.getNextCheckTime());
            intent.putExtra("msg_al_notify_type", 3);
            appContext.startService(intent);
        }
    }
}
