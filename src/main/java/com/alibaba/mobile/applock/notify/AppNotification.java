/*
 * Collects the settings of one notification in public fields through chainable setters that return
 * this, then turns them into a platform Notification. show() calls applyToBuilder, which makes a
 * fresh NotificationCompat.Builder from AppLockNotifyUtil.appContext, copies the fields in, and
 * lets highPriority decide the final priority and defaults. show() then builds, adds the
 * foreground flag if asked and posts through AppLockNotifyUtil.notify under notifyId.
 * AppLockNotifyUtil.init must have run before show(), and context must be set, as
 * AppLockNotificationBuilder does, when the ticker is empty.
 */
package com.alibaba.mobile.applock.notify;

import com.alibaba.mobile.applock.R;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 应用外通知消息弹窗
 * Notification - Builder to help build the app notification.
 */
public class AppNotification {
    public int visibilityCode;
    public CharSequence title;
    public CharSequence text;
    /**
     * Empty by default; applyToBuilder then falls back to the ticker string resource.
     */
    public CharSequence ticker = "";

    public Bitmap largeIcon;
    public int largeIconRes;

    public boolean soundEnabled = true;
    public boolean vibrateEnabled = true;
    public boolean lightEnabled = true;

    /**
     * Starts as DEFAULT_LIGHTS and grows: applyToBuilder ORs the sound, vibrate and light bits
     * into this field itself, so they stay set across calls.
     */
    public int defaults = Notification.DEFAULT_LIGHTS;
    public int priority = Notification.PRIORITY_DEFAULT;

    public boolean highPriority;
    public boolean ongoing = false;

    public PendingIntent contentIntent;
    public PendingIntent fullScreenIntent;
    public List<ActionButton> actions;

    public static class ActionButton {
        public ActionButton(int icon, CharSequence text, PendingIntent intent) {
            this.iconRes = icon;
            this.text = text;
            this.intent = intent;
        }

        public int iconRes;
        public CharSequence text;
        public PendingIntent intent;
    }

    public Context context;
    public int notifyId;
    protected NotificationCompat.Builder builder;
    /**
     * Secret unless changed; AppLockNotifyUtil.createNotification sets it to public.
     */
    public int visibility = NotificationCompat.VISIBILITY_SECRET;

    public boolean foregroundFlag = false;

    public int unusedLevel = 16;

    public AppNotification setVisibility(int visibility) {
        this.visibility = visibility;

        return this;
    }

    public AppNotification setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;

        return this;
    }

    /**
     * Allows at most five buttons: the sixth call throws a RuntimeException before adding
     * anything. The list is created on first use.
     */
    public AppNotification addAction(int icon, CharSequence text, PendingIntent intent) {
        if (actions == null) {
            actions = new ArrayList<ActionButton>();
        }

        if (actions.size() >= 5) {
            throw new RuntimeException("5 buttons at most!");
        }
        actions.add(new ActionButton(icon, text, intent));
        return this;
    }

    public AppNotification setContent(int visibilityCode, CharSequence title, CharSequence text) {
        this.visibilityCode = visibilityCode;
        this.title = title;
        this.text = text;
        return this;
    }

    public AppNotification setNotifyId(int id) {
        this.notifyId = id;
        return this;
    }

    public AppNotification setContentIntent(PendingIntent pendingIntent) {
        this.contentIntent = pendingIntent;
        return this;
    }

    /**
     * Below Lollipop the resource is ignored and largeIconRes keeps its old value, so no large
     * icon comes from this call.
     */
    public AppNotification setLargeIconRes(int iconRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.largeIconRes = iconRes;
        }

        return this;
    }

    public AppNotification toBuilder() {
        return this;
    }

    /**
     * Same as setLargeIconRes; a bitmap set with setLargeIcon still wins.
     */
    public AppNotification setIcon(int iconRes) {
        return setLargeIconRes(iconRes);
    }

    public AppNotification setHighPriority() {
        this.highPriority = true;
        return this;
    }

    public AppNotification setTicker(CharSequence ticker) {
        this.ticker = ticker;
        return this;
    }

    public void applyToBuilder() {
        // A new builder on every call, so settings from an earlier show() never carry over into
        // this one.
        builder = new NotificationCompat.Builder(AppLockNotifyUtil.appContext);
        builder.setContentIntent(contentIntent);
        // visibilityCode is used as the small icon resource id; zero or a negative value leaves
        // the small icon unset.
        if (visibilityCode > 0) {
            builder.setSmallIcon(visibilityCode);
        }

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        } else if (largeIconRes > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(AppLockNotifyUtil.appContext.getResources(), largeIconRes));
        }
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text);
        }
        builder.setWhen(System.currentTimeMillis());
        // Accent color is white with alpha 0x86, that is 134 of 255.
        builder.setColor(Color.argb(0x86, 0xff, 0xff, 0xff));
        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);
        builder.setPriority(priority);

        if (soundEnabled) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (vibrateEnabled) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (lightEnabled) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        builder.setDefaults(defaults);

        if (actions != null && actions.size() > 0) {
            for (ActionButton button : actions) {
                builder.addAction(button.iconRes, button.text, button.intent);
            }
        }

        // This replaces the priority and defaults set above: with highPriority the result is
        // PRIORITY_MAX and DEFAULT_ALL, otherwise PRIORITY_DEFAULT and DEFAULT_LIGHTS, whatever
        // the priority field and the three enable flags hold.
        if (highPriority) {
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        if (TextUtils.isEmpty(ticker)) {
            // Reads the context field, not AppLockNotifyUtil.appContext;
            // AppLockNotificationBuilder sets it in its constructor.
            builder.setTicker(context.getString(R.string.ticker_applock_notify));
        }

        builder.setOngoing(ongoing);
        builder.setFullScreenIntent(fullScreenIntent, true);

        builder.setVisibility(visibility);
    }

    /**
     * Each call rebuilds and reposts; the same notifyId replaces the notification already shown
     * under it.
     */
    public void show() {
        applyToBuilder();
        Notification notification = builder.build();
        // The foreground flag is ORed into the flags build() set, keeping the auto-cancel flag.
        if (foregroundFlag) {
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        }

        AppLockNotifyUtil.notify(notifyId, notification);
    }
}
