package com.alibaba.mobile.security.antivirus;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.mobile.security.antivirus.activity.VirusScanResultActivity;
import com.alibaba.mobile.security.antivirus.activity.VirusScanResultOKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirusScanResultOKActivityTest {

    @Test
    public void allClearPageReturnsToTheResultsAfterThreeSeconds() throws Exception {
        AntivirusTestSupport.initApp();
        Application app = RuntimeEnvironment.getApplication();
        VirusScanResultOKActivity page = Robolectric.buildActivity(VirusScanResultOKActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(page.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VirusScanResultActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("virusNeedJumpResultOkPage", true));
    }

    @Test
    public void allClearPageLeftByBackDoesNotReopenTheResults() throws Exception {
        AntivirusTestSupport.initApp();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VirusScanResultOKActivity> page = Robolectric.buildActivity(VirusScanResultOKActivity.class).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        page.get().onBackPressed();
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
