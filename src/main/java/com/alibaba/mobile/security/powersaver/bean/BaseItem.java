package com.alibaba.mobile.security.powersaver.bean;

/**
 * Module info
 */
public class BaseItem {
    /**
     * Items start checked and collapsed, and every subclass inherits this.
     */
    public boolean checked = true;
    public boolean expanded = false;
    public String title;
}
