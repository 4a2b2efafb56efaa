/*
 * Shared list-item state: each item starts checked and collapsed, with an optional title.
 */
package com.alibaba.mobile.security.powersaver.bean;

import java.io.Serializable;

/**
 * Module info
 */
public class BaseItem implements Serializable {
    public boolean checked = true;
    public boolean expanded = false;
    public String title;
}
