package com.ali.babasecurity.appmonitor.util;

import android.content.Context;

public class UsageAccessUtils {

    public static boolean isUsageAccessMissing(Context context) {
        return SystemUtils.needUsageAccess(context);
    }
}
