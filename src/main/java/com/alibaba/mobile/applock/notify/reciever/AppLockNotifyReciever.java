/*
 * Handles the two notification broadcasts that AppLockIntentUtils sends. For either action it
 * posts the matching notification, unless the user is on the app-list page. It then records the
 * show count and time in NotifyPreference, where AppLockCheckService reads them to decide the next
 * notification. After any broadcast, even one with another action, it clears the first-install
 * flag and resets NotifyTimer, so each delivery restarts the check cycle.
 */
package com.alibaba.mobile.applock.notify.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.app.activity.AppListActivity;
import com.alibaba.mobile.applock.notify.pref.NotifyPreference;
import com.alibaba.mobile.applock.notify.AppLockNotifyUtil;
import com.alibaba.mobile.applock.notify.timer.NotifyTimer;
import com.alibaba.mobile.applock.notify.util.PhoneUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;

/**
 * 锁定页通知广播接收器
 * 接收所有相关通知广播
 */
public class AppLockNotifyReciever extends BroadcastReceiver {
    
    /**
     * Set at the start of each onReceive. showNotification case 101 reads the target package from
     * it, so it must be assigned before that call.
     */
    private NotifyPreference prefs;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.d("AppLockNotifyReciever", "onReceive action: " + action + " uri: " + intent.getData());
            prefs = new NotifyPreference(context);
            
            if ("com.alibaba.mobile.applock.notify.notifyTypeOne".equals(action)) {
                Log.d("AppLockNotifyReciever", "onReceive notify one");
                
                // While the app list is on screen nothing is shown, and counts and times stay
                // unchanged.
                if (!prefs.isInAppListPage()) {
                    Log.d("AppLockNotifyReciever", "onReceive show - notify one");
                    try {
                        showNotification(context, 100);
                        // Counters are updated only after showNotification returns. If it throws,
                        // the inner catch skips them, so a failed show does not count toward the
                        // limit of 3 that AppLockCheckService applies.
                        prefs.setType1ShowedCount(prefs.getType1ShowedCount() + 1);
                        prefs.setType1LastShowTime(System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
            } else if ("com.alibaba.mobile.applock.notify.notifyTypeTwo".equals(action)) {
                Log.d("AppLockNotifyReciever", "onReceive notify two");
                if (!prefs.isInAppListPage()) {
                    Log.d("AppLockNotifyReciever", "onReceive show - notify two");
                    try {
                        showNotification(context, 101);
                        prefs.setType2ShowedCount(prefs.getType2ShowedCount() + 1);
                        prefs.setType2LastShowTime(System.currentTimeMillis());
                        // Clearing the need-notify flag for the shown package stops
                        // AppLockCheckService from choosing it again in saveRecentApp and from
                        // passing its type-2 check for that name.
                        String pn = prefs.getAppNameForNotify();
                        if (!TextUtils.isEmpty(pn)) {
                            if (prefs.getAppNameNeedNotify(pn)) {
                                Log.d("AppLockNotifyReciever", "onReceive show - notify two pn = " + pn);
                                prefs.setAppNameNeedNotify(pn, false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d("AppLockNotifyReciever", "onReceive do not need show notify!");
            }
            
            // Runs for every action, so the first broadcast received switches AppLockCheckService
            // from its 180-minute first-install wait to the 60-minute one.
            if (prefs.isFirstInstalled()) {
                prefs.setFirstInstalled(false);
            }
            
            // 重置定时器
            NotifyTimer.resetCheckTimer(context, false);
            
        } catch (Exception e) {
        }
    }
    
    /**
     * Maps 100 to the clock notification and 101 to the per-app notification; other values do
     * nothing. Each case cancels the notification with the same id first, so a repeat replaces it.
     * Both the body tap and the action button open AppListActivity with the same argument (4 or
     * 5).
     */
    private void showNotification(Context context, int type) {
        switch (type) {
        case 100:
            AppLockNotifyUtil.cancel(100);
            AppLockNotifyUtil.createNotification(
                    100,
                    R.drawable.icon_vs_notify_comming,
                    context.getString(R.string.applock_notify_type1_title),
                    context.getString(R.string.applock_notify_type1_content),
                    AppLockNotifyUtil.buildIntent(AppListActivity.class, 4))
                    .toBuilder().setIcon(R.mipmap.ic_launcher)
                    .addAction(0,
                            context.getString(R.string.applock_notify_type1_btn),
                            AppLockNotifyUtil.buildIntent(AppListActivity.class,
                                    4)).show();
            Statistics.onEvent("applock_notify_clock_show");
            break;
        case 101:
            AppLockNotifyUtil.cancel(101);
            // Uses the stored package's label as text and its icon as the large icon. getAppLabel
            // falls back to the package name, and toBitmap returns null when no icon is found.
            AppLockNotifyUtil
                    .createNotification(
                            101,
                            R.drawable.icon_vs_notify_comming,
                            context.getString(R.string.applock_notify_type2_title),
                            PhoneUtils.getAppLabel(context,
                                    prefs.getAppNameForNotify()),
                            AppLockNotifyUtil.buildIntent(AppListActivity.class, 5))
                   .toBuilder().setLargeIcon(PhoneUtils.toBitmap(PhoneUtils.getAppIcon(context, prefs.getAppNameForNotify())))
                   .setIcon(R.mipmap.ic_launcher)
                   .addAction(0,
                            context.getString(R.string.applock_notify_type2_btn),
                            AppLockNotifyUtil.buildIntent(AppListActivity.class, 5))
                            .show();                                        
            Statistics.onEvent("applock_notify_apps_show");
            break;
        }
    }
}
