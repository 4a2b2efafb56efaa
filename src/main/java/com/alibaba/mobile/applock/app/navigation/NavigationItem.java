package com.alibaba.mobile.applock.app.navigation;

/**
 * One row of the side menu: icon, title, red dot and divider.
 */
public class NavigationItem {

    private final int iconRes;
    private final CharSequence title;
    private final boolean redDot;
    private final boolean divider;

    public NavigationItem(int iconRes, CharSequence title, boolean redDot, boolean divider) {
        this.iconRes = iconRes;
        this.title = title;
        this.redDot = redDot;
        this.divider = divider;
    }

    public int getIconRes() {
        return iconRes;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean hasRedDot() {
        return redDot;
    }

    public boolean hasDivider() {
        return divider;
    }
}
