package com.alibaba.mobile.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.app.activity.LockCompareActivity;
import com.alibaba.mobile.applock.app.service.PrivacyService;
import com.alibaba.mobile.applock.provider.schema.LockedAppTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PrivacyServiceTest {

    private Application app;
    private LockManager lockManager;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        LockTestSupport.createPin("2580");
        lockManager = AppMonitor.getInstance(app).getService(LockManager.class);
        lockManager.insertPackage("com.whatsapp");
        lockManager.setLockState("com.whatsapp", 2);
    }

    @After
    public void tearDown() {
        lockManager.stopMonitoring();
    }

    private int protectTimes() {
        Cursor c = app.getContentResolver().query(LockedAppTable.getUri(), new String[]{"protect_times"},
                "package_name=?", new String[]{"com.whatsapp"}, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    @Test
    public void screenOnRelocksAndCountsTheProtection() throws Exception {
        Robolectric.buildService(PrivacyService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, lockManager.getLockState("com.whatsapp"));

        Intent lockScreen = LockTestSupport.bringToFront("com.whatsapp");
        assertNotNull(lockScreen);
        assertEquals(LockCompareActivity.class.getName(), lockScreen.getComponent().getClassName());
        LockTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return protectTimes() == 1;
            }
        });
    }
}
