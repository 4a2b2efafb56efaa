package com.alibaba.mobile.applock.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {

    public static float dpToPx(float dp) {
        return dpToPx(Resources.getSystem(), dp);
    }

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float dp2px(Resources resources, float dp) {
        return dpToPx(resources, dp);
    }
}
