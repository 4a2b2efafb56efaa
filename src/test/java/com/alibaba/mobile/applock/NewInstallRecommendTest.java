package com.alibaba.mobile.applock;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.app.activity.NewInstallPackageActivity;
import com.alibaba.mobile.applock.app.fragment.NewInstallRecommendFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nothing in the app opens this dialog yet; it opens by class name. */
@RunWith(RobolectricTestRunner.class)
public class NewInstallRecommendTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        LockTestSupport.createPin("2580");
        LockTestSupport.installApp("com.whatsapp", "WhatsApp");
    }

    @Test
    public void lockButtonLocksTheNewApp() {
        Intent intent = new Intent(app, NewInstallPackageActivity.class)
                .putExtra(NewInstallRecommendFragment.EXTRA_PACKAGE_NAME, "com.whatsapp");
        NewInstallPackageActivity activity = Robolectric.buildActivity(NewInstallPackageActivity.class, intent).setup().get();
        activity.findViewById(R.id.submit).performClick();
        assertTrue(AppMonitor.getInstance(app).getService(LockManager.class).isPackageLocked("com.whatsapp"));
        assertTrue(activity.isFinishing());
    }
}
