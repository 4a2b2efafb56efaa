package com.alibaba.mobile.applock.notify.builder;

import android.content.Context;

import com.alibaba.mobile.applock.notify.AppNotification;

/**
 *
 * 应用外通知消息弹窗
 * Notification - Builder to help build the app notification.
 */
public class AppLockNotificationBuilder extends AppNotification {
    /**
     * Supplies the context that applyToBuilder uses for the fallback ticker text.
     */
    public AppLockNotificationBuilder(Context context) {
        this.context = context;
    }
}
