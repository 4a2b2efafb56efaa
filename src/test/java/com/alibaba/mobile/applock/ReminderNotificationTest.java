package com.alibaba.mobile.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobile.applock.app.activity.AppListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void reminderBroadcastPostsNotificationThatOpensTheAppList() {
        app.sendBroadcast(new Intent("com.alibaba.mobile.applock.notify.notifyTypeOne"));
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(100);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.applock_notify_type1_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppListActivity.class.getName(), open.getComponent().getClassName());
    }
}
