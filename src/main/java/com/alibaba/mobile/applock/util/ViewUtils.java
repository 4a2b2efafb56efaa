package com.alibaba.mobile.applock.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.alibaba.mobile.applock.notify.util.PhoneUtils;

public class ViewUtils {

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setViewDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return PhoneUtils.toBitmap(drawable);
    }
}
