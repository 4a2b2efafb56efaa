package com.alibaba.mobile.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.app.activity.PreferenceSettingActivity;
import com.alibaba.mobile.applock.preference.LockPreferences;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.security.libui.component.ALiSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        LockTestSupport.createPin("2580");
    }

    private PreferenceSettingActivity open(int prefType) {
        Intent intent = new Intent(app, PreferenceSettingActivity.class).putExtra("prefType", prefType);
        return Robolectric.buildActivity(PreferenceSettingActivity.class, intent).setup().get();
    }

    @Test
    public void lockSwitchAndLockEveryTime() {
        LockManager lockManager = AppMonitor.getInstance(app).getService(LockManager.class);
        lockManager.insertPackage("com.whatsapp");
        lockManager.setLockState("com.whatsapp", 2);
        PreferenceSettingActivity activity = open(1);

        activity.findViewById(R.id.applock_switch_ly).performClick();
        assertFalse(PrefsUtils.getBoolean("pref.app_lock_enable", true));
        assertEquals(View.GONE, activity.findViewById(R.id.applock_general_setting_lockFrequency_ly).getVisibility());
        activity.findViewById(R.id.applock_switch_ly).performClick();
        assertTrue(PrefsUtils.getBoolean("pref.app_lock_enable", false));

        activity.findViewById(R.id.applock_general_setting_lockFrequency_ly).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.txt1_rs_pop).performClick();
        assertTrue(PrefsUtils.getBoolean("lock_at_time", false));
        assertEquals(1, lockManager.getLockState("com.whatsapp"));
    }

    @Test
    public void hidePatternHidesThePatternOnTheLockScreen() {
        // The fingerprint hint opens the same page.
        PreferenceSettingActivity activity = open(2);
        ALiSwitch hide = (ALiSwitch) activity.findViewById(R.id.hide_pattern_toggle);
        assertFalse(new LockPreferences(activity).patternStealth);
        hide.setChecked(true);
        assertTrue(new LockPreferences(activity).patternStealth);
    }
}
