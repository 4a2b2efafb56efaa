package com.alibaba.mobile.security.antivirus;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.mobile.security.antivirus.activity.VirusScanMainActivity;
import com.alibaba.mobile.security.antivirus.activity.VirusScanResultActivity;
import com.alibaba.mobile.security.antivirus.bean.VirusFileInfo;
import com.alibaba.mobile.security.antivirus.prefs.VirusScanPreferences;
import com.alibaba.mobile.security.antivirus.util.IntentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirusScanTipsNotificationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tipsBroadcastShowsNotificationThatOpensTheScan() throws Exception {
        AntivirusTestSupport.initApp();
        Application app = RuntimeEnvironment.getApplication();
        AntivirusTestSupport.install(AntivirusTestSupport.build(tmp.getRoot(), "com.example.marked", "code " + AntivirusTestSupport.MARKER), "com.example.marked");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // what MyJobService.onStartJob sends
        IntentUtils.sendTipsBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(99);
        assertEquals("Time for a virus scan", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VirusScanMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, new VirusScanPreferences(app).getScanNotifyCount());

        // tapping it runs the scan (local only from the notification) through to its result page
        VirusScanMainActivity scan = Robolectric.buildActivity(VirusScanMainActivity.class, open).setup().get();
        Intent result = AntivirusTestSupport.awaitStarted(scan);
        assertNotNull(result);
        assertEquals(VirusScanResultActivity.class.getName(), result.getComponent().getClassName());
        ArrayList<VirusFileInfo> apps = result.getParcelableArrayListExtra("appVirusList");
        assertEquals(1, apps.size());
        assertEquals("com.example.marked", apps.get(0).packageName);
        assertEquals(0, new VirusScanPreferences(app).getScanNotifyCount());
    }
}
