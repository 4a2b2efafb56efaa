package com.alibaba.mobile.security.powersaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobile.security.powersaver.activity.PowerSaverActivity;
import com.alibaba.mobile.security.powersaver.activity.PowerSaverResultActivity;
import com.alibaba.mobile.security.powersaver.bean.AppCpuInfo;
import com.alibaba.mobile.security.powersaver.bean.BaseItem;
import com.alibaba.mobile.security.powersaver.bean.SettingInfo;
import com.alibaba.mobile.security.powersaver.manager.BatteryInfoManager;
import com.alibaba.mobile.security.powersaver.util.PowerSaverPrefs;
import com.alibaba.mobile.security.powersaver.util.PowerSaverUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

/**
 * Power saver on a battery, settings and a running app set for the run.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerSaverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // no saving run, no warning shown
        PowerSaverPrefs.setLastPowerSavingVolume(0);
        PowerSaverPrefs.setHasShownLowPowerWarning(false);
    }

    /** The phone's battery at start: the app's battery receiver registered in a fresh process. */
    private void startWithBattery(int level) throws Exception {
        app.sendStickyBroadcast(battery(level, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Field instance = BatteryInfoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BatteryInfoManager.getInstance().registerBatteryReceiver();
        idle(10);
    }

    private Intent battery(int level, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return intent;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void scanListsWhatThePolicyChangesAndSaveAppliesTheCheckedItems() throws Exception {
        startWithBattery(50);
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(resolver, "haptic_feedback_enabled", 1);
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
        shadowOf(bluetooth).setBondedDevices(new HashSet<android.bluetooth.BluetoothDevice>());
        // one running user app
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.gamer";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.uid = 10201;
        pi.applicationInfo.nonLocalizedLabel = "Gamer";
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setPackagesForUid(10201, pi.packageName);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = pi.packageName;
        service.pid = 1999999999;
        service.uid = 10201;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(service));
        shadowOf(app).grantPermissions(android.Manifest.permission.KILL_BACKGROUND_PROCESSES);

        PowerSaverActivity activity = Robolectric.buildActivity(PowerSaverActivity.class).setup().get();
        idle(100);

        ListView list = (ListView) activity.findViewById(R.id.listview_result);
        int[] types = new int[list.getAdapter().getCount()];
        for (int i = 0; i < types.length; i++) {
            BaseItem item = (BaseItem) list.getAdapter().getItem(i);
            types[i] = item instanceof SettingInfo ? ((SettingInfo) item).actionType
                    : item instanceof AppCpuInfo ? 100 : 0;
        }
        // titles 0, brightness 1, timeout 2, bluetooth 16, auto-sync 32, haptic 64, app 100;
        // at 50 % Wi-Fi and vibration stay on
        assertEquals("[0, 1, 2, 16, 32, 64, 0, 100]", java.util.Arrays.toString(types));

        list.performItemClick(null, 5, 5); // keep haptic feedback
        activity.findViewById(R.id.btn_onekey_saving).performClick();
        idle(1000);
        idle(1000);

        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(1, Settings.System.getInt(resolver, "haptic_feedback_enabled", -1));
        assertFalse(bluetooth.isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals("com.example.gamer", shadowOf(am).getBackgroundPackage());

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(PowerSaverResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(4, result.getIntExtra("optimize_settings", 0));
        assertEquals(1, result.getIntExtra("optimize_apps", 0));
        long extend = result.getLongExtra("extend_time", 0);
        assertTrue(extend > 0);

        // created only: the battery marker's animation restarts itself without end once drawn
        PowerSaverResultActivity resultActivity = Robolectric.buildActivity(PowerSaverResultActivity.class, result)
                .create().get();
        TextView title = (TextView) resultActivity.findViewById(R.id.tv_result_title);
        assertEquals(app.getString(R.string.power_saver_result_opti_title, PowerSaverUtil.formatRemainingTime(extend)),
                title.getText().toString());
        assertEquals(50, PowerSaverPrefs.getLastPowerSavingVolume());
    }

    @Test
    public void resultWithSettingsOnlyNamesTheSettings() throws Exception {
        startWithBattery(50);
        Intent result = new Intent(app, PowerSaverResultActivity.class)
                .putExtra("optimize_apps", 0).putExtra("optimize_settings", 2).putExtra("extend_time", 30L);

        PowerSaverResultActivity resultActivity = Robolectric.buildActivity(PowerSaverResultActivity.class, result)
                .create().get();

        TextView desc = (TextView) resultActivity.findViewById(R.id.tv_result_desc);
        assertEquals(app.getString(R.string.power_saver_result_opti_settings_desc, 2), desc.getText().toString());
    }

    @Test
    public void lowBatteryNotificationIsPostedOncePerLowPeriod() throws Exception {
        startWithBattery(50);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());

        app.sendBroadcast(battery(20, BatteryManager.BATTERY_STATUS_CHARGING));
        idle(10);
        assertEquals(0, shadowOf(nm).size());

        app.sendBroadcast(battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle(10);
        assertEquals(1, shadowOf(nm).size());
        assertEquals(20, BatteryInfoManager.getInstance().getVolume());
        Notification notification = shadowOf(nm).getNotification(1001);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PowerSaverActivity.class.getName(), open.getComponent().getClassName());

        nm.cancelAll();
        app.sendBroadcast(battery(19, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle(10);
        assertEquals(0, shadowOf(nm).size());
    }
}
