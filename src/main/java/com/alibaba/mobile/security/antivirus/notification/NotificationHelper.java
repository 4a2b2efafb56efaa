/*
 * Static entry point for posting scan notifications. init stores the Context and the
 * NotificationManager in static fields, and createBuilder, buildIntent and notify all read them,
 * so init must run first or those calls fail on a null. createBuilder returns a ScanContextImpl
 * configured through chained setters, and buildIntent makes the PendingIntent that is handed to
 * it. cancel checks for a missing manager and does nothing in that case.
 */
package com.alibaba.mobile.security.antivirus.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.mobile.security.antivirus.R;
import com.alibaba.mobile.security.antivirus.base.impl.ScanContextImpl;

public class NotificationHelper {
    private static NotificationManager notificationManager;
    /**
     * Also read directly by ScanNotificationBuilder when it builds a notification.
     */
    public static  Context context;

    public static void init(Context con){
        context = con;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sets icon, title, text, id, public visibility, the ticker string resource and the click
     * intent; the caller still has to display the returned builder.
     */
    public static ScanContextImpl createBuilder(int id, int icon, CharSequence title, CharSequence text, PendingIntent intent){
        ScanContextImpl builder = new ScanContextImpl(context);
        builder.setTitleAndIcon(icon, title, text)
                .setNotifyId(id)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setTicker(context.getString(R.string.antivirus_scan_notify_ticker))
                .setContentIntent(intent);
        return builder;
    }

    //构建通知点击跳转activity的intent
    public static PendingIntent buildIntent(Class activityTargeted, int clickedType) {
        Log.d("NotifyUtil", "buildIntent");
        // 根据点击跳转目标页面分别构建不同的intent
        Intent intent = new Intent(context, activityTargeted);
        // These two extras let the opened activity tell that it came from this notification and
        // which click type was chosen.
        intent.putExtra("from_virus_scan_notification", true);
        intent.putExtra("clicked_type_notification", clickedType);
        // NEW_TASK is needed because the stored context may not be an activity, and CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of the target instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntent matching does not compare extras, so clickedType is used as the request
        // code. Calls for the same activity class and clickedType share one PendingIntent, and
        // calls with different clickedType values get separate ones.
        return PendingIntent.getActivity(context, clickedType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The manager is not null-checked here, unlike in cancel, so this needs init to have run.
     */
    public static void notify(int notifyID, Notification notification) {
        notificationManager.notify(notifyID, notification);
        Log.d("NotifyUtil", "NotifyUtil - notify ID = " + notifyID);
    }

    public static void cancel(int notifyID) {
        Log.d("NotifyUtil", "NotifyUtil - cancel ID = " + notifyID);
        // Lets cancel be called before init without throwing.
        if (null != notificationManager) {
            notificationManager.cancel(notifyID);
        }
    }
}
