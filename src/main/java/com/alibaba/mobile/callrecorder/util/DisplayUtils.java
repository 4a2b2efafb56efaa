/*
 * Reads the screen width from display metrics and converts dp to pixels using the application
 * context's density.
 */
package com.alibaba.mobile.callrecorder.util;

import android.content.Context;

import com.alibaba.mobile.security.common.AppContext;

/**
 * 屏幕转换帮助类
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float dpToPx(float dp) {
        float dpRatio = AppContext.getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 so that a caller truncating to int gets a rounded value, for example 10 dp at
        // density 1.5 gives 15.5.
        float px = dp * dpRatio + 0.5f;
        return px;
    }
}
