package com.alibaba.mobile.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.AuthManager;
import com.alibaba.mobile.applock.app.codecreater.LockCreateActivity;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.ReportHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockCreateTest {

    private AuthManager auth;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.freshStart();
        auth = AppMonitor.getInstance(RuntimeEnvironment.getApplication()).getService(AuthManager.class);
    }

    private LockCreateActivity start(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockCreateActivity.class).setAction(action);
        return Robolectric.buildActivity(LockCreateActivity.class, intent).setup().get();
    }

    @Test
    public void pinEnteredTwiceBecomesThePasscode() {
        LockCreateActivity activity = start("lock_way_pincode");
        LockTestSupport.typePin(activity, "1357");
        LockTestSupport.typePin(activity, "1357");

        assertTrue(auth.checkPassword("1357"));
        assertFalse(auth.checkPassword("1358"));
        assertTrue(ReportHelper.isReady());
        assertEquals(1, PrefsUtils.getIntOrMinusOne("pref.lock_type"));
        assertTrue(activity.isFinishing());
        // the result that the callers (home, app list, settings, recorder) take for success
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void patternMismatchIsRefusedAndMatchingPatternIsSaved() {
        LockCreateActivity activity = start("lock_way_pattern");
        android.view.View pattern = activity.findViewById(R.id.patternView);
        LockTestSupport.drawPattern(pattern, "0125");
        LockTestSupport.drawPattern(pattern, "0124");
        assertEquals(activity.getString(R.string.pattern_not_match),
                ((TextView) activity.findViewById(R.id.lock_title)).getText().toString());
        assertFalse(auth.isAuthorized());

        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        LockTestSupport.drawPattern(pattern, "0125");
        LockTestSupport.drawPattern(pattern, "0125");
        assertTrue(auth.checkPassword("0125"));
        assertEquals(2, PrefsUtils.getIntOrMinusOne("pref.lock_type"));
    }
}
