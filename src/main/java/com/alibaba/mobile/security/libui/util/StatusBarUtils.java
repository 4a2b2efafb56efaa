package com.alibaba.mobile.security.libui.util;

import android.content.Context;
import android.content.res.Resources;

public class StatusBarUtils {

    /** The height of the status bar in pixels; 25dp where the platform names none. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return (int) (25 * resources.getDisplayMetrics().density + 0.5f);
    }
}
