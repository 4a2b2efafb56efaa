package com.alibaba.mobile.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.app.activity.AppListActivity;
import com.alibaba.mobile.applock.app.activity.NewInstallPackageActivity;
import com.alibaba.mobile.applock.app.fragment.NewInstallRecommendFragment;
import com.alibaba.mobile.applock.app.service.PrivacyService;
import com.alibaba.mobile.applock.util.ReportHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** An install broadcast leads to the new-install notification, its dialog, and Lock there. */
@RunWith(RobolectricTestRunner.class)
public class NewInstallRecommendTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        LockTestSupport.createPin("2580");
    }

    @Test
    public void installBroadcastLeadsToTheDialogWhoseLockLocksTheApp() {
        // Opening the app lock registers its package receiver.
        Robolectric.buildActivity(AppListActivity.class).setup();
        LockTestSupport.installApp("com.whatsapp", "WhatsApp");
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.whatsapp")));
        ShadowLooper.idleMainLooper();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PrivacyService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PrivacyService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals("Lock WhatsApp to keep your chats private",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        NewInstallPackageActivity activity = Robolectric.buildActivity(NewInstallPackageActivity.class, open).setup().get();
        activity.findViewById(R.id.submit).performClick();
        LockManager lockManager = AppMonitor.getInstance(app).getService(LockManager.class);
        assertTrue(lockManager.isPackageLocked("com.whatsapp"));
        assertTrue(activity.isFinishing());
        lockManager.stopMonitoring();
    }

    @Test
    public void gotItClosesTheDialogOnceThePasscodeIsCreated() {
        // No passcode yet, so Lock first opens the passcode screen.
        ((AtomicBoolean) ReflectionHelpers.getStaticField(ReportHelper.class, "initialized")).set(false);
        LockTestSupport.installApp("com.whatsapp", "WhatsApp");
        Intent open = new Intent(app, NewInstallPackageActivity.class)
                .putExtra(NewInstallRecommendFragment.EXTRA_PACKAGE_NAME, "com.whatsapp");
        NewInstallPackageActivity activity = Robolectric.buildActivity(NewInstallPackageActivity.class, open).setup().get();
        activity.findViewById(R.id.submit).performClick();
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(create, 1, null);
        assertEquals(activity.getString(R.string.recommend_app_lock_got_it_text),
                ((TextView) activity.findViewById(R.id.cancel)).getText().toString());

        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        AppMonitor.getInstance(app).getService(LockManager.class).stopMonitoring();
    }
}
