/*
 * Lets the notification builder it extends reach Android services by storing the given Context in
 * the inherited context field.
 */
package com.alibaba.mobile.security.antivirus.base.impl;

import android.content.Context;

import com.alibaba.mobile.security.antivirus.notification.ScanNotificationBuilder;

public class ScanContextImpl extends ScanNotificationBuilder {
    public ScanContextImpl(Context context) {
        this.context = context;
    }
}
