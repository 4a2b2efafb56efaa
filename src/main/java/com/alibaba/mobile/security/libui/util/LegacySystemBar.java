package com.alibaba.mobile.security.libui.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Before API 12: hides the status bar by making the window full screen.
 */
public class LegacySystemBar implements SystemBarDelegate.SystemBar {

    @Override
    public void setVisible(Activity activity, boolean visible) {
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
