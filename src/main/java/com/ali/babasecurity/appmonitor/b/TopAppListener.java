package com.ali.babasecurity.appmonitor.b;

/**
 * 前台应用变化监听
 */
public interface TopAppListener {

    /**
     * The listener gets no argument and reads the new foreground app itself.
     */
    public void onTopAppChanged();
}
