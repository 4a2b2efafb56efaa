package com.alibaba.mobile.security.antivirus;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.mobile.security.antivirus.activity.VirusScanMainActivity;
import com.alibaba.mobile.security.antivirus.prefs.VirusScanPreferences;
import com.alibaba.mobile.security.antivirus.util.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirusScanTipsNotificationTest {

    @Test
    public void tipsBroadcastShowsNotificationThatOpensTheScan() throws Exception {
        AntivirusTestSupport.initApp();
        Application app = RuntimeEnvironment.getApplication();

        // what MyJobService.onStartJob sends
        IntentUtils.sendTipsBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(99);
        assertEquals("Time for a virus scan", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VirusScanMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, new VirusScanPreferences(app).getScanNotifyCount());
    }
}
