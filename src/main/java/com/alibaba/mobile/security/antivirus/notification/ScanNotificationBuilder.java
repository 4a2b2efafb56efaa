/*
 * Collects notification settings in public fields and chained setters, then turns them into a
 * NotificationCompat.Builder in buildNotification and posts the result in show through
 * NotificationHelper.notify. Each build starts a fresh builder from NotificationHelper.context, so
 * NotificationHelper.init must run first. Later steps of the build override earlier ones: the
 * highPriority branch replaces the priority and defaults set before it, and noClear in show
 * replaces the built flags. Up to five action buttons are kept in a lazily created list.
 */
package com.alibaba.mobile.security.antivirus.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.mobile.security.antivirus.R;

import java.util.ArrayList;
import java.util.List;

public class ScanNotificationBuilder {
    /**
     * icon resId
     */
    public int smallIcon;

    /**
     * 标题
     */
    public CharSequence title;
    /**
     * An empty ticker is swapped for the default ticker string resource during the build.
     */
    public CharSequence ticker = "";

    /**
     * 文本
     */
    public CharSequence text;

    protected NotificationCompat.Builder builder;

    public int notifyId;

    /**
     * These three flags are OR-ed into defaults on each build.
     */
    public boolean defaultSound = true;
    public boolean defaultVibrate = true;
    public boolean defaultLights = true;
    public boolean ongoing = false;
    /**
     * When true, show replaces all notification flags with FLAG_FOREGROUND_SERVICE, which also
     * drops the auto-cancel flag the build set.
     */
    public boolean noClear = false;
    public int defaultFlags = Notification.FLAG_AUTO_CANCEL;

    /**
     * 点击事件
     */
    public PendingIntent contentIntent;
    public PendingIntent fullScreenIntent;
    /**
     * buildNotification writes the OR-ed result back into this field, so the bits accumulate
     * across builds.
     */
    public int defaults = NotificationCompat.DEFAULT_LIGHTS;
    public int priority = NotificationCompat.PRIORITY_DEFAULT;
    /**
     * Chooses PRIORITY_MAX with DEFAULT_ALL, or PRIORITY_DEFAULT with DEFAULT_LIGHTS, and this
     * choice is what the builder ends with.
     */
    public boolean highPriority;
    public Context context;

    public List<ActionButton> actions;
    /**
     * 0 means no large icon; the build only decodes a positive resource id.
     */
    public int largeIconRes;
    /**
     * NotificationHelper.createBuilder sets VISIBILITY_PUBLIC.
     */
    public int visibility = NotificationCompat.VISIBILITY_SECRET;
    public boolean bigStyle;

    public ScanNotificationBuilder setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    public static class ActionButton {
        public CharSequence title;
        public int iconRes;
        public PendingIntent intent;

        public ActionButton(int iconRes, CharSequence title, PendingIntent intent) {
            this.iconRes = iconRes;
            this.title = title;
            this.intent = intent;
        }
    }

    /**
     * Creates the list on first use; with five buttons already stored, a sixth call throws.
     */
    public ScanNotificationBuilder addAction(int iconRes, CharSequence title, PendingIntent intent) {
        if (actions == null) {
            actions = new ArrayList<ActionButton>();
        }

        // Throws once the list already holds five buttons.
        if (actions.size() >= 5) {
            throw new RuntimeException("5 buttons at most!");
        }
        actions.add(new ActionButton(iconRes, title, intent));
        return this;
    }

    /**
     * set title and icon
     *
     * @param icon       icon resId
     **/
    public ScanNotificationBuilder setTitleAndIcon(int icon, CharSequence title, CharSequence text) {
        smallIcon = icon;
        this.title = title;
        this.text = text;
        return this;
    }

    public ScanNotificationBuilder setNotifyId(int notifyId) {
        this.notifyId = notifyId;
        return this;
    }

    public ScanNotificationBuilder setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public ScanNotificationBuilder setLargeIcon(int largeIconRes) {
        // Below Lollipop the id is ignored, so largeIconRes stays 0 and no large icon is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.largeIconRes = largeIconRes;
        }
        return this;
    }

    public ScanNotificationBuilder setBigStyle() {
        this.bigStyle = true;
        return this;
    }

    /**
     * Same as setLargeIcon, including its version check.
     */
    public ScanNotificationBuilder setBigRightIcon(int drawableRes) {
        return setLargeIcon(drawableRes);
    }

    public ScanNotificationBuilder setHighPriority() {
        this.highPriority = true;
        return this;
    }

    public ScanNotificationBuilder setTicker(CharSequence ticker) {
        this.ticker = ticker;
        return this;
    }

    public void buildNotification() {
        builder = new NotificationCompat.Builder(NotificationHelper.context);
        builder.setContentIntent(contentIntent);

        // A resource id of 0 is not valid, so an unset smallIcon is skipped.
        if (smallIcon > 0) {
            builder.setSmallIcon(smallIcon);
        }
        if (largeIconRes > 0) {
            // The bitmap is decoded again on every build.
            builder.setLargeIcon(BitmapFactory.decodeResource(NotificationHelper.context.getResources(), largeIconRes));
        }
        builder.setTicker(ticker);

        builder.setContentTitle(title);
        // Empty or null text leaves the content text unset, but bigStyle below still passes text
        // to bigText.
        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text);
        }
        if (bigStyle) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }
        builder.setWhen(System.currentTimeMillis());
        // Alpha 134 out of 255 gives a semi-transparent white accent.
        builder.setColor(Color.argb(134, 255, 255, 255));
        builder.setAutoCancel(true);

        builder.setPriority(priority);

        // With all three flags at their true defaults, defaults becomes DEFAULT_SOUND |
        // DEFAULT_VIBRATE | DEFAULT_LIGHTS before highPriority overrides it.
        if(defaultSound) defaults = defaults | NotificationCompat.DEFAULT_SOUND;
        if(defaultVibrate) defaults = defaults | NotificationCompat.DEFAULT_VIBRATE;
        if(defaultLights) defaults = defaults | NotificationCompat.DEFAULT_LIGHTS;
        builder.setDefaults(defaults);

        if(actions != null && actions.size() > 0) {
            for (ActionButton ab : actions) {
                builder.addAction(ab.iconRes, ab.title, ab.intent);
            }
        }

        // These calls replace the priority and defaults set above, so the final values depend only
        // on highPriority.
        if (highPriority) {
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        if (TextUtils.isEmpty(ticker)) {
            // This fallback reads this builder's own context field, not
            // NotificationHelper.context, so that field must be set for an empty ticker.
            builder.setTicker(context.getString(R.string.antivirus_scan_notify_ticker));
        }
        builder.setOngoing(ongoing);
        // fullScreenIntent stays null unless the public field is assigned directly.
        builder.setFullScreenIntent(fullScreenIntent, true);

        builder.setVisibility(visibility);
    }

    /**
     * Posting under the same notifyId replaces the notification already shown with that id.
     */
    public void show(){
        buildNotification();
        Notification notification = builder.build();
        if (noClear) {
            // A plain assignment, so any flags the builder set are discarded.
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        }
        NotificationHelper.notify(notifyId, notification);
    }
}
