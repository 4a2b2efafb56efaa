/*
 * Chooses an ActivityMonitor implementation by Android API level: OldActivityMonitor for API 15
 * (ICE_CREAM_SANDWICH_MR1) and below, and NewActivityMonitor for every newer level.
 */
package com.ali.babasecurity.appmonitor.monitor;

import android.content.Context;
import android.os.Build;

public class ActivityMonitorFactory {


    public static ActivityMonitor createMonitor(Context context) {
        String deviceInfo = android.os.Build.BRAND + " " + android.os.Build.MODEL;
        // Both outer branches end in NewActivityMonitor except at API 15 or lower; e.g. API 23 (M)
        // fails this test, then fails the next one (23 > 15) and gets the new monitor, while API
        // 14 gets the old one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return new NewActivityMonitor(context);
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return new OldActivityMonitor(context);
            } else {
                return new NewActivityMonitor(context);
            }
        }

    }
}
