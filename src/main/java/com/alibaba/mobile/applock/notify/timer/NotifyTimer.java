/*
 * Entry point for scheduling the next app-lock check. setCheckTimer acts only when the stored
 * delay is positive and picks HighApiNotifyTimer from Lollipop on or LowApiNotifyTimer before it;
 * resetCheckTimer first stores a two-day delay and then calls setCheckTimer.
 */
package com.alibaba.mobile.applock.notify.timer;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.mobile.applock.notify.pref.NotifyPreference;

/**
 *
 * 消息通知定时器
 */
public class NotifyTimer {

    public static void setCheckTimer(Context context, boolean rightNow) {
        Log.d("AppLockNotifyTimer", "setCheckTimer - rightNow = " + rightNow);
        // Any exception, including from the preference or service calls, is swallowed, so a failed
        // schedule leaves no trace beyond the earlier log lines.
        try {
            if (needCheck(context)) {
                Log.d("AppLockNotifyTimer", "setCheckTimer - need check");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("AppLockNotifyTimer", "setCheckTimer - 1");
                    new HighApiNotifyTimer(context).scheduleCheck(rightNow);
                } else {
                    Log.d("AppLockNotifyTimer", "setCheckTimer - 2");
                    new LowApiNotifyTimer(context).scheduleCheck(rightNow);
                }
            } else {
                Log.d("AppLockNotifyTimer", "setCheckTimer - dont need check");
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Reads a fresh NotifyPreference; a stored value of 0 or less turns scheduling off, while no
     * stored value counts as 10,000 ms and schedules.
     */
    private static boolean needCheck(Context context) {
        Log.d("AppLockNotifyTimer", "checkConditionForCheckTimer");
        long nextCheckTime = new NotifyPreference(context).getNextCheckTime();
        return nextCheckTime > 0;
    }

    public static void resetCheckTimer(Context context, boolean startRightNow) {
        NotifyPreference preference = new NotifyPreference(context);
        // two days
        preference.setNextCheckTime(2 * 24 * 60 * 60 * 1000L);
        try {
            setCheckTimer(context, startRightNow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
