package com.alibaba.mobile.security.libui.util;

import android.app.Activity;
import android.view.View;

/**
 * API 12 and later: dims the system bar through the decor view's system UI flags.
 */
public class HoneycombSystemBar implements SystemBarDelegate.SystemBar {

    @Override
    public void setVisible(Activity activity, boolean visible) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                visible ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
