/*
 * Keeps the application context and the system NotificationManager in static fields and offers
 * helpers to prepare, post and remove notifications. init must run first: createNotification and
 * buildIntent read appContext, notify uses the manager without a null check, and
 * AppNotification.applyToBuilder also reads appContext. createNotification only returns a preset
 * AppLockNotificationBuilder; the caller posts it by calling show(), which ends in notify here.
 * buildIntent supplies the PendingIntent a notification opens when tapped.
 */
package com.alibaba.mobile.applock.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.notify.builder.AppLockNotificationBuilder;

/**
 *
 * 消息通知显示工具
 */
public class AppLockNotifyUtil {
    /**
     * Public so AppNotification can build notifications from it; null until init.
     */
    public static Context appContext;
    private static NotificationManager notificationManager;

    public static void init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Nothing is posted here; visibilityCode ends up as the small icon resource, and the
     * visibility is set to public whatever the builder default.
     */
    public static AppLockNotificationBuilder createNotification(int notifyId, int visibilityCode, CharSequence title, CharSequence text, PendingIntent pendingIntent) {
        AppLockNotificationBuilder notification = new AppLockNotificationBuilder(appContext);
        notification.setContent(visibilityCode, title, text)
              .setNotifyId(notifyId)
              .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
              .setTicker(appContext.getString(R.string.ticker_applock_notify))
              .setContentIntent(pendingIntent);

        return notification;
    }

    public static PendingIntent buildIntent(Class type, int startFrom) {
        Log.d("AppLockNotifyUtil", "buildIntent");
        Intent intent = new Intent(appContext, type);
        // Bring the activity to the top of a task, clearing the activities above it
        int newTopTransitionTask = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.setFlags(newTopTransitionTask);
        intent.putExtra("start_from", startFrom); //告诉APP, 这次启动是被点击notify来而启动的
        // PendingIntent matching does not compare extras, so startFrom is used as the request
        // code: each entry source gets its own PendingIntent.
        return PendingIntent.getActivity(appContext, startFrom, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posting again with an id already in use replaces that notification rather than adding
     * another.
     */
    public static void notify(int id, Notification notification) {
        notificationManager.notify(id, notification);
        Log.d("AppLockNotifyUtil", "AppLockNotifyUtil - notify ID = " + id);
    }

    public static void cancel(int id) {
        Log.d("AppLockNotifyUtil", "AppLockNotifyUtil - cancel ID = " + id);
        // Before init the manager is null and cancel does nothing.
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }
}
