package com.alibaba.mobile.security.libui.util;

import android.content.Context;

public class ScreenUtils {

    /** The width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
