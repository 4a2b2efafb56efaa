package com.alibaba.mobile.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.database.Cursor;
import android.os.Environment;
import android.widget.TextView;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.app.activity.LockCompareActivity;
import com.alibaba.mobile.applock.app.activity.LockTipsActivity;
import com.alibaba.mobile.applock.provider.schema.IntruderErrorTimeTable;
import com.alibaba.mobile.applock.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private static final String LOCKED_APP = "com.whatsapp";

    private Application app;
    private LockManager lockManager;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LockTestSupport.createPin("2580");
        lockManager = AppMonitor.getInstance(app).getService(LockManager.class);
        lockManager.insertPackage(LOCKED_APP);
    }

    @After
    public void tearDown() {
        lockManager.stopMonitoring();
    }

    /** The locked app comes to the front: the monitor reads it from the usage events. */
    private Intent lockScreenForLockedApp() throws InterruptedException {
        lockManager.startMonitoring();
        Intent started = LockTestSupport.bringToFront(LOCKED_APP);
        assertNotNull("lock screen not started", started);
        return started;
    }

    private int errorCount() {
        Cursor c = app.getContentResolver().query(IntruderErrorTimeTable.getUri(), null,
                "package_name=?", new String[]{LOCKED_APP}, null);
        try {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("error_time")) : 0;
        } finally {
            c.close();
        }
    }

    @Test
    public void lockedAppInFrontShowsLockScreen() throws Exception {
        Intent intent = lockScreenForLockedApp();
        assertEquals(LockCompareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LOCKED_APP, intent.getStringExtra("extra_lock_package_name"));
        assertFalse(lockManager.isLocked(LOCKED_APP));
    }

    @Test
    public void wrongPinIsRefusedAndCountedRightPinUnlocks() throws Exception {
        Intent intent = lockScreenForLockedApp();
        LockCompareActivity activity = Robolectric.buildActivity(LockCompareActivity.class, intent).setup().get();

        LockTestSupport.typePin(activity, "1111");
        assertEquals(activity.getString(R.string.invalid_pincode),
                ((TextView) activity.findViewById(R.id.lock_title)).getText().toString());
        assertEquals(1, errorCount());
        assertFalse(lockManager.isLocked(LOCKED_APP));

        LockTestSupport.typePin(activity, "2580");
        Intent tips = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LockTipsActivity.class.getName(), tips.getComponent().getClassName());
        shadowOf(activity).receiveResult(tips, 1, null);
        assertTrue(lockManager.isLocked(LOCKED_APP));
        assertEquals(0, errorCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enrolledFingerprintUnlocks() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // The one-time tip after the first unlock was already shown.
        PrefsUtils.putBoolean("need_lock_tip", false).commit();

        LockCompareActivity activity = Robolectric.buildActivity(LockCompareActivity.class, lockScreenForLockedApp()).setup().get();
        assertEquals(activity.getString(R.string.fingerprint_enter),
                ((TextView) activity.findViewById(R.id.lock_title)).getText().toString());
        fingerprints.authenticationFails();
        assertEquals(activity.getString(R.string.fingerprint_not_recognized),
                ((TextView) activity.findViewById(R.id.lock_title)).getText().toString());
        fingerprints.authenticationSucceeds();
        assertTrue(lockManager.isLocked(LOCKED_APP));
        assertTrue(activity.isFinishing());
    }
}
