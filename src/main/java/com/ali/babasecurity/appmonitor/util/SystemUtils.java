package com.ali.babasecurity.appmonitor.util;

import android.content.Context;
import android.os.Build;

import com.alibaba.mobile.applock.util.DeviceUtils;

public class SystemUtils {

    /**
     * From API 21 the lock reads the front app from usage stats, which the user must allow.
     */
    public static boolean needUsageAccess(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceUtils.hasUsageStatsPermission(context);
    }

    public static boolean needUsageAccessPermission(Context context) {
        return needUsageAccess(context);
    }

    public static boolean hasUsageAccess(Context context) {
        return !needUsageAccess(context);
    }
}
