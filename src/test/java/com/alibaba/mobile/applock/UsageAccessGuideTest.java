package com.alibaba.mobile.applock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.mobile.applock.app.activity.PermissionGuideActivity;
import com.alibaba.mobile.applock.app.activity.TipsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UsageAccessGuideTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tipsOpenUsageAccessSettingsThenTheGuide() {
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, new Intent(app, TipsActivity.class)).setup().get();
        tips.findViewById(R.id.go_txt).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(tips).getNextStartedActivity().getAction());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
    }
}
