package com.alibaba.mobile.security.libui.util;

import android.app.Activity;

/**
 * Shows or hides the system bar of a screen through the implementation that fits the platform
 * version (see SystemBarHelper.factory).
 */
public class SystemBarDelegate {

    public interface Factory {
        SystemBarDelegate create();
    }

    /** One way of showing and hiding the system bar. */
    public interface SystemBar {
        void setVisible(Activity activity, boolean visible);
    }

    private final SystemBar systemBar;

    public SystemBarDelegate(SystemBar systemBar) {
        this.systemBar = systemBar;
    }

    public void setSystemBarVisible(Activity activity, boolean visible) {
        systemBar.setVisible(activity, visible);
    }
}
