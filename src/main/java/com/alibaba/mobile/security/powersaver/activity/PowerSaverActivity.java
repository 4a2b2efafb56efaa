/*
 * Runs a three-stage battery saving screen: a scan stage that checks system settings and running
 * apps, a result stage where the user picks what to change, and an optimizing stage that applies
 * those choices while counting up the remaining time. onCreate either forwards straight to
 * PowerSaverResultActivity or builds the scan views and starts ScanTask. ScanTask reports numbered
 * steps to the scanning layout and hands its list of result items to showScanResult. The optimize
 * button passes the checked items to startOptimize, which runs OptimizeTask to change settings and
 * kill apps. Both the empty-scan path and the finished-optimize path end in showPowerResult, which
 * opens the result screen and finishes this activity.
 */
package com.alibaba.mobile.security.powersaver.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.mobile.security.powersaver.R;
import com.ali.money.shield.AliCleaner.utils.AnimatorEndListener;
import com.ali.money.shield.alicleanerlib.app.AppCleaner;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.whitelist.WhitelistPackages;
import com.alibaba.mobile.security.common.process.ProcessManager;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.util.SystemBarHelper;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;
import com.alibaba.mobile.security.powersaver.bean.AppCpuInfo;
import com.alibaba.mobile.security.powersaver.bean.BaseItem;
import com.alibaba.mobile.security.powersaver.bean.OptimizeActions;
import com.alibaba.mobile.security.powersaver.bean.SaverModeConfig;
import com.alibaba.mobile.security.powersaver.bean.SettingInfo;
import com.alibaba.mobile.security.powersaver.bean.TitleInfo;
import com.alibaba.mobile.security.powersaver.manager.BatteryInfoManager;
import com.alibaba.mobile.security.powersaver.manager.PowerSaverPolicy;
import com.alibaba.mobile.security.powersaver.util.PowerSaverPrefs;
import com.alibaba.mobile.security.powersaver.util.PowerSaverUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Registered under a route path so it can be opened by that path instead of by class reference.
 */
@Route(path = "/powersaver/activity_powermain")
public class PowerSaverActivity extends BaseActivity {

    /**
     * Tag for every Logger2 call in this activity and its inner tasks.
     */
    private static final String TAG = "AMPower.PowerSaverActivity";

    // views
    private CommonTitleBar titleBar;
    /**
     * Containers for the scan, result and optimize stages; the code moves between stages only by
     * toggling their visibility.
     */
    private View scanningLayout, resultLayout, optimizingLayout;
    // scanning layout
    private ImageView movingIcon;
    private TextView scanningText;
    private View settingsLayout, appsLayout;
    /**
     * Setting icons that ScanTask.onProgressUpdate makes fully opaque one at a time, for steps 1
     * to 7.
     */
    private ImageView brightnessIcon, timeoutIcon, vibrateIcon, wifiIcon, bluetoothIcon, autoSyncIcon, hapticIcon;
    /**
     * Grid that fills with one entry per app as ScanTask reports step 9.
     */
    private GridView appGrid;
    // result layout
    private View statusLayout;
    /**
     * Looked up only in showScanResult, so they stay null until a scan with results finishes.
     */
    private TextView remainingTimeText, remainingPercentText;
    private ListView resultList;
    private Button optimizeButton;
    // optimizing layout
    private View optimizingProgressLayout;
    /**
     * Shows the remaining time that OptimizeTask counts up tick by tick.
     */
    private TextView optimizingTimeText;
    private ListView optimizeList;
    /**
     * Hidden until OptimizeTask finishes, then scaled in before the result screen opens.
     */
    private View completedView;

    // adapters
    private ScanningAppAdapter scanningAppAdapter;
    private ScanResultAdapter scanResultAdapter;
    private OptimizingAdapter optimizingAdapter;

    /**
     * Estimated remaining battery time from PowerSaverPolicy. A value of zero or less is read
     * again in startOptimize and OptimizeTask, because it is the base for every extension those
     * compute.
     */
    private long remainingTime = 0;
    /**
     * Battery percentage read once in onCreate. A value at or below 22 selects the power_limit
     * colours and is reported as status 1 in statistics.
     */
    private int batteryLevel = 0;

    /**
     * True only while the scan result list is showing: set in showScanResult and cleared in
     * startOptimize. onResume checks it before recolouring, which also keeps it from touching
     * titleBar and statusLayout on the shortcut path, where they are never looked up.
     */
    private boolean optimizing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read before the shortcut check so the forwarded result screen receives
        // the current estimate.
        batteryLevel = BatteryInfoManager.getInstance().getVolume();
        remainingTime = PowerSaverPolicy.getInstance().getEstimatedSavingTime();

        int lastPowerVolume = PowerSaverPrefs.getLastPowerSavingVolume();
        // Skips the scan when an earlier saving run is recorded near the current level. For
        // example, a last level of 60 and a current level of 57 differ by 3, which is within 5, so
        // the result screen opens directly. A stored value of 0 or less never takes this path.
        if (lastPowerVolume > 0 && Math.abs(lastPowerVolume - batteryLevel) <= 5) {
            PowerSaverResultActivity.launch(this, 0, 0, 0, remainingTime);
            // Finishes without calling setContentView, so none of the view fields are assigned on
            // this path.
            finish();
        } else {
            setContentView(R.layout.power_saver_main);
            // The title bar id comes from the resource class of the cleaner library, not from this
            // module's R.
            titleBar = (CommonTitleBar) findViewById(com.ali.money.shield.AliCleaner.R.id.common_title);
            titleBar.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            scanningLayout = findViewById(R.id.layout_scanning_main);
            resultLayout = findViewById(R.id.layout_scan_result_main);
            optimizingLayout = findViewById(R.id.layout_optimizing_main);

            initScanningViews();
            Map<String, String> map = new HashMap<String, String>();
            // The entry source comes from the fromWhere extra. It falls back to 0 when the extra
            // is missing or there is no intent.
            map.put("value", String.valueOf(getIntent() != null ? getIntent().getIntExtra("fromWhere", 0) : 0));
            // Uses the same 22 percent threshold as the colour choice in showScanResult and
            // onResume.
            if (batteryLevel > 22) {
                map.put("status", String.valueOf(0));
            } else {
                map.put("status", String.valueOf(1));
            }
            Statistics.onEvent("battery_entry_click", map);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the same bar and status colours as showScanResult each time the activity
        // resumes while the result list is visible.
        if (optimizing) {
            if (batteryLevel <= 22) {
                SystemBarHelper.setStatusBarTint(this,
                        getResources().getColor(R.color.power_limit_color));
                titleBar.setBackgroundColor(getResources().getColor(R.color.power_limit_color));
                statusLayout.setBackgroundColor(getResources().getColor(R.color.power_limit_color));
            } else {
                SystemBarHelper.setStatusBarTint(this,
                        getResources().getColor(R.color.theme_color_status_bar));
                titleBar.setBackgroundColor(getResources().getColor(R.color.theme_color_blue));
                statusLayout.setBackgroundColor(getResources().getColor(R.color.theme_color_blue));
            }
        }
    }

    /**
     * Binds the scanning views, starts the scanner animation and then launches ScanTask. The task
     * must start last, because its onProgressUpdate writes to the icons, layouts and adapter bound
     * here.
     */
    private void initScanningViews() {
        movingIcon = (ImageView) scanningLayout.findViewById(R.id.iv_scanning_moving);
        scanningText = (TextView) scanningLayout.findViewById(R.id.tv_scaning);
        settingsLayout = scanningLayout.findViewById(R.id.layout_scanning_settings);
        brightnessIcon = (ImageView) scanningLayout.findViewById(R.id.iv_scanning_screenbrightness);
        timeoutIcon = (ImageView) scanningLayout.findViewById(R.id.iv_scanning_screentimeout);
        vibrateIcon = (ImageView) scanningLayout.findViewById(R.id.iv_scanning_vibrate);
        wifiIcon = (ImageView) scanningLayout.findViewById(R.id.iv_scanning_wifi);
        bluetoothIcon = (ImageView) scanningLayout.findViewById(R.id.iv_scanning_bluetooth);
        autoSyncIcon = (ImageView) scanningLayout.findViewById(R.id.iv_scanning_autosync);
        hapticIcon = (ImageView) scanningLayout.findViewById(R.id.iv_scanning_hapticfeedback);
        appsLayout = scanningLayout.findViewById(R.id.layout_scanning_apps);
        appGrid = (GridView) scanningLayout.findViewById(R.id.gridview_running_app);
        scanningAppAdapter = new ScanningAppAdapter(getApplicationContext());
        appGrid.setAdapter(scanningAppAdapter);

        // Moves the scanner icon vertically from one of its own heights above its position to one
        // below. Each pass takes 2000 ms and repeats until the layout is hidden.
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(2000);
        anim.setRepeatCount(Animation.INFINITE);
        movingIcon.startAnimation(anim);

        scanningText.setText(R.string.power_saver_check_consume_settings);
        // A new ScanTask per call; AsyncTask instances cannot be executed twice.
        new ScanTask().execute();
    }

    /**
     * Binds the result-stage views and fills them with the scan items. It runs on the main thread
     * from ScanTask.onPostExecute, after the scanning layout is hidden and the result layout is
     * shown.
     */
    private void showScanResult(List<BaseItem> items) {
        // Set before the views are looked up. Nothing else can run on the main thread in between,
        // so onResume never sees the flag without statusLayout.
        optimizing = true;
        statusLayout = resultLayout.findViewById(R.id.layout_power_status);
        remainingTimeText = (TextView) resultLayout.findViewById(R.id.tv_power_remaining_time);
        remainingPercentText = (TextView) resultLayout.findViewById(R.id.tv_power_remaining_percent);
        resultList = (ListView) resultLayout.findViewById(R.id.listview_result);
        optimizeButton = (Button) resultLayout.findViewById(R.id.btn_onekey_saving);

        Logger2.i(TAG, "startOptimize:remaingTime=" + remainingTime + ",volume="
                + batteryLevel);
        // Below or at 22 percent the title, status bar and status block use the limit colour;
        // otherwise they use the theme blue and status bar colours.
        if (batteryLevel <= 22) {
            SystemBarHelper.setStatusBarTint(this,
                    getResources().getColor(R.color.power_limit_color));
            titleBar.setBackgroundColor(getResources().getColor(R.color.power_limit_color));
            statusLayout.setBackgroundColor(getResources().getColor(R.color.power_limit_color));
        } else {
            SystemBarHelper.setStatusBarTint(this,
                    getResources().getColor(R.color.theme_color_status_bar));
            titleBar.setBackgroundColor(getResources().getColor(R.color.theme_color_blue));
            statusLayout.setBackgroundColor(getResources().getColor(R.color.theme_color_blue));
        }
        remainingTimeText.setText(PowerSaverUtil.formatRemainingTime(remainingTime));
        // The percentage is passed as a preformatted string such as "57%" into the resource
        // format.
        remainingPercentText.setText(getString(
                R.string.power_saver_remaining_power, "" + batteryLevel + "%"));
        scanResultAdapter = new ScanResultAdapter(PowerSaverActivity.this, items);
        resultList.setAdapter(scanResultAdapter);
        // Item taps are delegated to the adapter, which owns the checked and expanded state the
        // optimize button later reads.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (scanResultAdapter != null) {
                    scanResultAdapter.itemClick(position);
                }
            }
        });
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the items the adapter reports as checked reach startOptimize. Unchecked
                // settings and apps are left untouched.
                startOptimize(scanResultAdapter.getCheckedList());
                Statistics.onEvent("battery_scan_result_baterry_click");
            }
        });
    }

    /**
     * Switches to the optimize stage and starts OptimizeTask with the chosen items. The adapter
     * and views are bound before the task starts, because its progress updates write to them.
     */
    private void startOptimize(List<BaseItem> items) {
        // Cleared so onResume stops recolouring once the result list is gone.
        optimizing = false;
        resultLayout.setVisibility(View.GONE);
        optimizingLayout.setVisibility(View.VISIBLE);
        SystemBarHelper.setStatusBarTint(this,
                getResources().getColor(R.color.theme_color_status_bar));
        titleBar.setBackgroundColor(getResources().getColor(R.color.theme_color_blue));
        optimizingProgressLayout = optimizingLayout.findViewById(R.id.layout_optimizing);
        optimizingTimeText = (TextView) optimizingLayout.findViewById(R.id.tv_optimizing_time);
        optimizeList = (ListView) optimizingLayout.findViewById(R.id.listview_optimize);
        completedView = optimizingLayout.findViewById(R.id.layout_optimizing_completed);
        // Refreshes a non-positive estimate so the time shown at the start matches the base
        // OptimizeTask will count up from.
        if (remainingTime <= 0) {
            remainingTime = PowerSaverPolicy.getInstance().getEstimatedSavingTime();
        }
        optimizingTimeText.setText(PowerSaverUtil.formatRemainingTime(remainingTime));
        optimizingAdapter = new OptimizingAdapter(PowerSaverActivity.this);
        optimizeList.setAdapter(optimizingAdapter);
        new OptimizeTask(items).execute();
    }

    /**
     * Opens the result screen 300 ms later on the main looper and then finishes this activity. A
     * null result, from a scan with nothing to optimize, sends zero counts together with the
     * current remainingTime.
     */
    private void showPowerResult(final OptimizeResult result) {
        Logger2.e(TAG, "startPowerResultActivity=" + result);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have been closed during the delay, so the launch and finish are
                // skipped once it is finishing or destroyed.
                if (!isFinishing() && !isDestroyed()) {
                    if (result != null) {
                        PowerSaverResultActivity.launch(PowerSaverActivity.this,
                                result.optimizedApps, result.optimizedSettings,
                                result.extendTime, result.remainingAfterExtend);
                    } else {
                        PowerSaverResultActivity.launch(PowerSaverActivity.this,
                                0, 0, 0, remainingTime);
                    }
                    finish();
                }
            }
        }, 300);
    }

    /**
     * Reports whether system settings may be written. From Android M the special-access check
     * Settings.System.canWrite applies; earlier versions check the WRITE_SETTINGS permission
     * grant.
     */
    private boolean canWriteSettings(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System
                .canWrite(activity) : ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One OptimizeTask progress update: a line of text, which is empty for count-up ticks, and the
     * remaining time to display.
     */
    private static class ProgressInfo {

        public String text;
        public long time;

        public ProgressInfo(String text, long time) {
            this.text = text;
            this.time = time;
        }

    }

    /**
     * One ScanTask progress update. Step 1 to 9 selects the UI change; packageName is set only for
     * step 9.
     */
    private static class ScanProgress {
        public int step;
        public String packageName;

        public ScanProgress(int step, String packageName) {
            this.step = step;
            this.packageName = packageName;
        }

    }

    /**
     * Totals handed from OptimizeTask to the result screen: how many settings and apps were
     * handled, the added time, and the base estimate plus that time.
     */
    private static class OptimizeResult {

        public int optimizedSettings;
        public int optimizedApps;

        public long extendTime;
        public long remainingAfterExtend;

        @Override
        public String toString() {
            return "### OptimizeResult:mOptiApps=" + optimizedApps
                    + ",mOptiSettings=" + optimizedSettings + ",mExtendTime=" + extendTime
                    + ",mRemainigTimAfterExtend=" + remainingAfterExtend;
        }

    }

    /**
     * Runs the scan off the main thread. It checks each setting against the saver config and
     * records wanted changes in an OptimizeActions, then measures per-app CPU share. Finally it
     * turns the actions into the list of result items. Short sleeps between checks pace the
     * progress steps so the icons light up one after another.
     */
    private class ScanTask extends AsyncTask<Void, ScanProgress, ScanOutcome> {

        @Override
        protected ScanOutcome doInBackground(Void... params) {
            SaverModeConfig config = PowerSaverPolicy.getInstance().getSaverModeConfig();
            OptimizeActions actions = new OptimizeActions();
            // Read once per scan. The brightness, timeout, vibrate, auto-sync and haptic checks
            // need it; the WiFi and Bluetooth checks do not.
            boolean canWriteSettings = canWriteSettings(PowerSaverActivity.this);
            Logger2.i(TAG, "Scan SaverMode=" + config);
            // brightness, a configured value of -1 stands for automatic brightness
            int brightness = PowerSaverUtil.getScreenBrightness();
            int mode = PowerSaverUtil.getScreenBrightnessMode();
            Logger2.i(TAG, "Scan brightness=" + brightness + ",screenMode=" + mode);
            if (canWriteSettings) {
                // A configured -1 asks for automatic mode, flagged only when the screen is not
                // already automatic and a light sensor exists. Any other value is a target level.
                // It is flagged when the screen is automatic, or when manual brightness is above
                // it: with a target of 100, a manual level of 180 is flagged and 80 is not.
                if (-1 == config.screenBrightness) {
                    if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC != mode && PowerSaverUtil
                            .hasLightSensor()) {
                        actions.setAdjustScreenBrightness(true);
                        actions.setBrightnessLevel(-1);
                    }
                } else {
                    if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == mode) {
                        actions.setAdjustScreenBrightness(true);
                        actions.setBrightnessLevel(config.screenBrightness);
                    } else if (brightness > config.screenBrightness) {
                        actions.setAdjustScreenBrightness(true);
                        actions.setBrightnessLevel(config.screenBrightness);
                    }
                }
            }
            // Step 1 lights the brightness icon; steps 2 to 7 follow the same pattern for the next
            // checks.
            publishProgress(new ScanProgress(1, null));
            // screen timeout
            if (canWriteSettings) {
                int currentScreenTimeout = PowerSaverUtil.getScreenOffTimeout();
                Logger2.i(TAG, "Scan ScreenTiout currentTimeout=" + currentScreenTimeout
                );
                // Flags a timeout longer than the configured one, and also a value of zero or
                // less.
                if (currentScreenTimeout > config.screenTimeout || currentScreenTimeout <= 0) {
                    actions.setAdjustScreenTimeout(true);
                }
            }
            try {
                // The pause only paces the UI; an interrupt is logged and the scan continues.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(new ScanProgress(2, null));
            // vibrate
            Logger2.i(
                    TAG,
                    "Scan vibrate="
                            + Settings.System.getInt(PowerSaverActivity.this.getContentResolver(),
                            Settings.System.VIBRATE_WHEN_RINGING, 0) + ",ringMode="
                            + ((AudioManager) AppContext.getContext().getSystemService(
                            Context.AUDIO_SERVICE)).getRingerMode());
            Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(
                    VIBRATOR_SERVICE);
            // Vibrate and haptic checks both need a vibrator, so a device without one never gets
            // either action.
            boolean deviceSupportVibrator = (vibrator != null && vibrator.hasVibrator());
            if (canWriteSettings && deviceSupportVibrator && config.closeVibrate && PowerSaverUtil
                    .isVibrateEnabled()) {
                actions.setTurnOffVibrate(true);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(new ScanProgress(3, null));
            // wifi
            int wifiState = PowerSaverUtil.getWifiState();
            boolean wifiConnected = PowerSaverUtil.isWifiConnected();
            Logger2.i(TAG, "Scan wifiState=" + wifiState + ",wifiConnected=" + wifiConnected
            );
            // WiFi is flagged when it is on or turning on but not connected to a network, and the
            // config allows closing it.
            if ((WifiManager.WIFI_STATE_ENABLING == wifiState
                    || WifiManager.WIFI_STATE_ENABLED == wifiState)
                    && !wifiConnected && config.closeWiFi) {
                actions.setTurnOffWifi(true);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(new ScanProgress(4, null));
            // bluetooth
            boolean bluetoothOn = PowerSaverUtil.isBluetoothEnabled();
            boolean bluetoothConnected = PowerSaverUtil.hasBondedBluetoothDevices();
            boolean bluetoothAudioConnected = PowerSaverUtil.isBluetoothAudioOn();
            Logger2.i(TAG, "Scan bluetooth on=" + bluetoothOn + ",paired="
                    + bluetoothConnected + ",audioConnect=" + bluetoothAudioConnected
            );
            // Bluetooth is flagged only when it is on, no device is bonded, no Bluetooth audio is
            // active and the config allows it.
            if (bluetoothOn && !bluetoothConnected && !bluetoothAudioConnected
                    && config.closeBlueTooth) {
                actions.setTurnOffBluetooth(true);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(new ScanProgress(5, null));
            // auto sync
            boolean autoSyncEnabled = PowerSaverUtil.isAutoSyncEnabled();
            Logger2.i(TAG, "Scan autoSyncEnabled=" + autoSyncEnabled
            );
            // Auto-sync is flagged when it is on, settings may be written and the config allows
            // closing it.
            if (canWriteSettings && autoSyncEnabled && config.closeAutoSync) {
                actions.setTurnOffAutoSync(true);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(new ScanProgress(6, null));
            // haptic feedback
            boolean hapticFeedbackEnabled = PowerSaverUtil.isHapticFeedbackEnabled();
            Logger2.i(TAG, "Scan hapticFeedbackEnabled=" + hapticFeedbackEnabled);
            // Haptic feedback is flagged under the same conditions as vibrate, using its own
            // config switch.
            if (canWriteSettings && deviceSupportVibrator && hapticFeedbackEnabled
                    && config.closeHapticFeedback) {
                actions.setTurnOffHapticFeedback(true);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(new ScanProgress(7, null));

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Step 8 hides the setting icons and shows the app grid before the CPU scan starts
            // adding apps.
            publishProgress(new ScanProgress(8, null));
            // cpu usage
            long totalCpuTime = PowerSaverUtil.readCpuTotalTime();
            Logger2.i(TAG, "Scan totalCpuTime=" + totalCpuTime);
            List<ActivityManager.RunningAppProcessInfo> runningAppInfos =
                    ProcessManager.getRunningAppProcesses2(AppContext.getContext());
            if (totalCpuTime > 0 && (null != runningAppInfos && runningAppInfos.size() > 0)) {
                List<AppCpuInfo> appCpuInfos = new ArrayList<AppCpuInfo>(0);
                HashSet<String> scannedProcesses = new HashSet<String>(0);
                final String contextPackageName = AppContext.getContext().getPackageName();
                final PackageManager pm = AppContext.getContext().getPackageManager();
                for (ActivityManager.RunningAppProcessInfo info : runningAppInfos) {
                    // Each process name is handled once, even if it appears several times in the
                    // running list.
                    if (!scannedProcesses.contains(info.processName)) {
                        scannedProcesses.add(info.processName);
                        String[] pkgNames = info.pkgList;
                        for (int i = 0; i < pkgNames.length; i++) {
                            String pkgName = pkgNames[i];
                            // Whitelisted packages and this app's own package are never listed.
                            if (!WhitelistPackages.isWhitelisted(pkgName)
                                    && !pkgName.equals(contextPackageName)) {
                                try {
                                    // Throws for packages that are not installed; the catch below
                                    // then skips that package.
                                    ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
                                    // Only apps without the system or updated-system flag are
                                    // measured.
                                    if (ai != null
                                            && (ai.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                                            && (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                                            <= 0) {
                                        long processCpuTime = PowerSaverUtil
                                                .readProcessCpuTime(info.pid);
                                        // Percentage of total CPU time: a process time of 50
                                        // against a total of 1000 gives 5.0.
                                        double cpuUsage = (double) processCpuTime / totalCpuTime
                                                * 100;
                                        boolean contains = false;
                                        // A package running in several processes gets the shares
                                        // of all of them summed into one entry.
                                        for (AppCpuInfo aci : appCpuInfos) {
                                            if (aci.packageName.equals(ai.packageName)) {
                                                aci.cpuUsage += cpuUsage;
                                                contains = true;
                                            }
                                        }
                                        if (!contains) {
                                            AppCpuInfo appCpuInfo = new AppCpuInfo();
                                            appCpuInfo.packageName = ai.packageName;
                                            // A new entry starts at 1 plus its share, so the 5.0
                                            // above is stored as 6.0 and every listed app has at
                                            // least 1.
                                            appCpuInfo.cpuUsage = 1 + cpuUsage;
                                            appCpuInfo.title = (String) ai.loadLabel(pm);
                                            appCpuInfo.checked = true;
                                            appCpuInfos.add(appCpuInfo);
                                            Logger2.i(
                                                    TAG,
                                                    "Scan appCpuInfo="
                                                            + appCpuInfo
                                            );
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Step 9 is published for every measured package, repeated
                                        // packages included, with a 100 ms pause before each.
                                        publishProgress(new ScanProgress(9, ai.packageName));
                                    }
                                } catch (Exception e) {
                                    // packages that cannot be inspected are skipped
                                }
                            }
                        }
                    }
                }
                if (appCpuInfos.size() > 0) {
                    actions.addAppCpuInfos(appCpuInfos);
                }
            }
            Logger2.i(TAG, "Scan OptimizeActions:" + actions);
            // make result items
            List<BaseItem> resultItems = new ArrayList<BaseItem>(0);
            TitleInfo titleInfo = new TitleInfo();
            titleInfo.titleIconResId = R.drawable.ic_scan_result_setting;
            titleInfo.titleDesc = getString(R.string.power_saver_consume_settings);
            resultItems.add(titleInfo);
            if (actions.hasAnyToggleEnabled()) {
                if (actions.isAdjustScreenBrightness()) {
                    SettingInfo si = new SettingInfo();
                    // Action types are the distinct values 1, 2, 4, 8, 16, 32 and 64; OptimizeTask
                    // dispatches on exactly these to decide which setting to change.
                    si.actionType = 1;
                    // Carries the configured target, so -1 here makes OptimizeTask switch to
                    // automatic brightness instead of setting a level.
                    si.actionValue = config.screenBrightness;
                    si.iconRes = R.drawable.ic_scan_result_screenbrightness;
                    si.title = getString(R.string.power_saver_check_setting_scrren_ligth);
                    if (-1 == actions.getBrightnessLevel()) {
                        si.actionDesc = getString(
                                R.string.power_saver_check_setting_screen_auto
                        );
                        si.actionName = getString(
                                R.string.power_saver_opti_setting_screen_light_auto
                        );
                    } else {
                        si.actionDesc = getString(
                                R.string.power_saver_check_setting_scrren_ligth_action
                        );
                        si.actionName = getString(R.string.power_saver_opti_setting_screen_light);
                    }
                    si.checked = true;
                    resultItems.add(si);
                }
                if (actions.isAdjustScreenTimeout()) {
                    SettingInfo si = new SettingInfo();
                    si.actionType = 2;
                    si.actionValue = config.screenTimeout;
                    si.iconRes = R.drawable.ic_scan_result_screentimeout;
                    si.title = getString(R.string.power_saver_check_setting_scrren_timeout);
                    si.actionDesc = getString(
                            R.string.power_saver_check_setting_scrren_timeout_action
                    );
                    si.actionName = getString(R.string.power_saver_opti_setting_screen_timeout);
                    si.checked = true;
                    resultItems.add(si);
                }
                if (actions.isTurnOffVibrate()) {
                    SettingInfo si = new SettingInfo();
                    si.actionType = 4;
                    si.iconRes = R.drawable.ic_scan_result_vibrate;
                    si.title = getString(R.string.power_saver_check_setting_scrren_vibrate);
                    si.actionDesc = getString(
                            R.string.power_saver_check_setting_common_action
                    );
                    si.actionName = getString(R.string.power_saver_opti_setting_vibrate);
                    si.checked = true;
                    resultItems.add(si);
                }
                if (actions.isTurnOffWifi()) {
                    SettingInfo si = new SettingInfo();
                    si.actionType = 8;
                    si.iconRes = R.drawable.ic_scan_result_wifi;
                    si.title = getString(R.string.power_saver_check_setting_scrren_wifi);
                    si.actionDesc = getString(
                            R.string.power_saver_check_setting_common_action
                    );
                    si.actionName = getString(R.string.power_saver_opti_setting_wifi);
                    si.checked = true;
                    resultItems.add(si);
                }
                if (actions.isTurnOffBluetooth()) {
                    SettingInfo si = new SettingInfo();
                    si.actionType = 16;
                    si.iconRes = R.drawable.ic_scan_result_bluetooth;
                    si.title = getString(R.string.power_saver_check_setting_scrren_bluetooth);
                    si.actionDesc = getString(
                            R.string.power_saver_check_setting_common_action
                    );
                    si.actionName = getString(R.string.power_saver_opti_setting_bluetooth);
                    si.checked = true;
                    resultItems.add(si);
                }
                if (actions.isTurnOffAutoSync()) {
                    SettingInfo si = new SettingInfo();
                    si.actionType = 32;
                    si.iconRes = R.drawable.ic_scan_result_autosync;
                    si.title = getString(R.string.power_saver_check_setting_scrren_autosync);
                    si.actionDesc = getString(
                            R.string.power_saver_check_setting_common_action
                    );
                    si.actionName = getString(R.string.power_saver_opti_setting_autosync);
                    si.checked = true;
                    resultItems.add(si);
                }
                if (actions.isTurnOffHapticFeedback()) {
                    SettingInfo si = new SettingInfo();
                    si.actionType = 64;
                    si.iconRes = R.drawable.ic_scan_result_hapticfeedback;
                    si.title = getString(
                            R.string.power_saver_check_setting_scrren_hapticfeedback
                    );
                    si.actionDesc = getString(
                            R.string.power_saver_check_setting_common_action
                    );
                    si.actionName = getString(R.string.power_saver_opti_setting_hapticfeedback);
                    si.checked = true;
                    resultItems.add(si);
                }
            } else {
                // Placeholder shown when no setting needs a change. It starts expanded and
                // unchecked, and has no actionType set here.
                SettingInfo si = new SettingInfo();
                si.iconRes = R.drawable.ic_scan_result_noaction;
                si.title = getString(R.string.power_saver_check_settings_no);
                si.actionDesc = getString(R.string.power_saver_check_settings_no_desc);
                si.expanded = true;
                si.checked = false;
                resultItems.add(si);
            }

            TitleInfo titleInfoApp = new TitleInfo();
            titleInfoApp.titleIconResId = R.drawable.ic_scan_result_app;
            titleInfoApp.titleDesc = getString(R.string.power_saver_consume_apps);
            resultItems.add(titleInfoApp);
            int ccount = 0;
            if (actions.hasAppCpuInfos()) {
                List<AppCpuInfo> appCpuInfos = actions.getAppCpuInfos();
                // Apps are ordered by AppCpuInfo.CpuComparator before being appended.
                Collections.sort(appCpuInfos, new AppCpuInfo.CpuComparator());
                for (AppCpuInfo aci : appCpuInfos) {
                    resultItems.add(aci);
                    // Counts apps with a stored usage of 4 or more for the battery_scan_result_cpu
                    // event. Because of the added 1, that means a measured share of 3 percent or
                    // more for single-process apps.
                    if (aci.cpuUsage >= 4) {
                        ccount++;
                    }
                }
            }
            ScanOutcome outcome = new ScanOutcome();
            // Whether the result stage is shown depends on OptimizeActions.hasAnyOptimization;
            // otherwise onPostExecute goes straight to the result screen.
            outcome.succeeded = actions.hasAnyOptimization();
            outcome.items = resultItems;
            Map<String, String> map = new HashMap<String, String>(1);
            map.put("count", String.valueOf(ccount));
            Statistics.onEvent("battery_scan_result_cpu", map);
            return outcome;
        }

        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(ScanProgress... values) {
            // Each publishProgress call passes one ScanProgress, so only the first value is read.
            ScanProgress sp = values[0];
            switch (sp.step) {
                case 1:
                    brightnessIcon.setAlpha(1f);
                    break;
                case 2:
                    timeoutIcon.setAlpha(1f);
                    break;
                case 3:
                    vibrateIcon.setAlpha(1f);
                    break;
                case 4:
                    wifiIcon.setAlpha(1f);
                    break;
                case 5:
                    bluetoothIcon.setAlpha(1f);
                    break;
                case 6:
                    autoSyncIcon.setAlpha(1f);
                    break;
                case 7:
                    hapticIcon.setAlpha(1f);
                    break;
                case 8:
                    // Swaps the settings view for the app grid and changes the caption to the
                    // app-checking text.
                    settingsLayout.setVisibility(View.GONE);
                    appsLayout.setVisibility(View.VISIBLE);
                    scanningText.setText(R.string.power_saver_check_consume_apps);
                    break;
                case 9:
                    // Adds the measured package to the grid adapter.
                    scanningAppAdapter.addAppInfo(sp.packageName);
                    break;
            }
        }

        @Override
        protected void onPostExecute(ScanOutcome outcome) {
            // A scan with something to optimize moves to the result stage; otherwise
            // showPowerResult(null) opens the result screen with zero counts.
            if (outcome.succeeded) {
                scanningLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                showScanResult(outcome.items);
                Statistics.onEvent("battery_scan_result_show");
            } else {
                showPowerResult(null);
            }
        }
    }

    /**
     * Scan output: whether to show the result stage, and the title, setting and app items to list
     * there.
     */
    public static class ScanOutcome {
        boolean succeeded;
        List<BaseItem> items;
    }

    /**
     * Applies the chosen items in two passes, first settings and then apps. It adds up an
     * estimated time gain for each, and streams progress so the remaining time counts up one unit
     * per 50 ms. The final OptimizeResult goes to onPostExecute, which animates the completion
     * view before showPowerResult.
     */
    public class OptimizeTask extends AsyncTask<Void, ProgressInfo, OptimizeResult> {

        private List<BaseItem> items;

        public OptimizeTask(List<BaseItem> items) {
            this.items = items;
        }

        @Override
        protected OptimizeResult doInBackground(Void... params) {
            // Same refresh as in startOptimize; every extension below is a fraction of this value.
            if (remainingTime <= 0) {
                remainingTime = PowerSaverPolicy.getInstance().getEstimatedSavingTime();
            }
            // Display counter only: it grows one tick at a time and is never used in the returned
            // totals.
            long currentRemainingTime = remainingTime;
            int optimizedSettings = 0;
            int optimizedApps = 0;
            long extendTime = 0;
            // One-off bonus from the check interval for the current level. It is added to the
            // first optimized item, setting or app, and then zeroed.
            long tmpExt = PowerSaverUtil.getCheckInterval(batteryLevel);
            for (BaseItem bi : items) {
                if (bi instanceof SettingInfo) {
                    boolean doOpti = false;
                    long optiExt = 0;
                    SettingInfo si = (SettingInfo) bi;
                    if (1 == si.actionType) {
                        doOpti = true;
                        // Each setting adds 1.5 percent of the estimate: with remainingTime 600
                        // and a bonus of 10, the first setting adds 9 + 10 = 19 and each later one
                        // adds 9.
                        optiExt = (long) (remainingTime * 0.015) + tmpExt;
                        tmpExt = 0;
                        // -1 is the automatic-brightness marker set by ScanTask; any other value
                        // is written as a fixed level.
                        if (-1 == si.actionValue) {
                            PowerSaverUtil.setScreenBrightnessMode(
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        } else {
                            PowerSaverUtil.setScreenBrightness(si.actionValue);
                        }
                    } else if (2 == si.actionType) {
                        doOpti = true;
                        optiExt = (long) (remainingTime * 0.015) + tmpExt;
                        tmpExt = 0;
                        PowerSaverUtil.setScreenOffTimeout(si.actionValue);
                    } else if (4 == si.actionType) {
                        doOpti = true;
                        optiExt = (long) (remainingTime * 0.015) + tmpExt;
                        tmpExt = 0;
                        PowerSaverUtil.disableVibration();
                    } else if (8 == si.actionType) {
                        doOpti = true;
                        optiExt = (long) (remainingTime * 0.015) + tmpExt;
                        tmpExt = 0;
                        PowerSaverUtil.disableWifi();
                    } else if (16 == si.actionType) {
                        doOpti = true;
                        optiExt = (long) (remainingTime * 0.015) + tmpExt;
                        tmpExt = 0;
                        PowerSaverUtil.disableBluetooth();
                    } else if (32 == si.actionType) {
                        doOpti = true;
                        optiExt = (long) (remainingTime * 0.015) + tmpExt;
                        tmpExt = 0;
                        PowerSaverUtil.disableAutoSync();
                    } else if (64 == si.actionType) {
                        doOpti = true;
                        optiExt = (long) (remainingTime * 0.015) + tmpExt;
                        tmpExt = 0;
                        PowerSaverUtil.disableHapticFeedback();
                    }
                    // Items whose actionType matches none of the seven values change nothing, are
                    // not counted and show no progress.
                    if (doOpti) {
                        optimizedSettings++;
                        extendTime += optiExt;
                        // Shows the setting's action name at the current time before the count-up
                        // ticks.
                        publishProgress(new ProgressInfo(si.actionName, currentRemainingTime));
                        Logger2.d(TAG, "app:settingExtendTime=" + optiExt
                        );
                        // One tick per unit of extension, 50 ms each, so the 19 above takes about
                        // 950 ms before the 800 ms pause.
                        for (int i = 1; i <= optiExt; i++) {
                            currentRemainingTime++;
                            publishProgress(new ProgressInfo("", currentRemainingTime));
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            long appExtTime = 0;
            for (BaseItem bi : items) {
                if (bi instanceof AppCpuInfo) {
                    AppCpuInfo aci = (AppCpuInfo) bi;

                    // Every checked app counts as optimized; the outcome of killApp does not
                    // affect the count.
                    optimizedApps++;

                    AppCleaner.killApp(AppContext.getContext(), aci.packageName);
                    // An app adds 10 percent of the estimate scaled by its usage: remainingTime
                    // 600 and usage 5 give 600 * 0.1 * 0.05 = 3, plus the bonus if no setting used
                    // it.
                    long optiExt = (long) (remainingTime * 0.1 * (aci.cpuUsage / 100)) + tmpExt;
                    tmpExt = 0;
                    appExtTime += optiExt;
                    extendTime += optiExt;
                }
            }
            if (optimizedApps > 0) {
                // The floor of 1 only ensures at least one tick is shown. extendTime keeps the
                // unrounded sum, which can be 0.
                if (appExtTime <= 0) {
                    appExtTime = 1;
                }
                Logger2.d(TAG, "app:appExtendTime=" + appExtTime
                );
                // All apps share a single progress line naming how many were handled, followed by
                // one tick run for their combined gain.
                String tip = AppContext.getContext().getString(
                        R.string.power_saver_opti_consume_apps, Integer.valueOf(optimizedApps));
                publishProgress(new ProgressInfo(tip, currentRemainingTime));
                for (int i = 1; i <= appExtTime; i++) {
                    currentRemainingTime++;
                    publishProgress(new ProgressInfo("", currentRemainingTime));
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            OptimizeResult or = new OptimizeResult();
            or.optimizedSettings = optimizedSettings;
            or.optimizedApps = optimizedApps;
            or.extendTime = extendTime;
            // Built from the stored estimate plus the summed gain: 600 plus gains of 19, 9 and 3
            // gives 631.
            or.remainingAfterExtend = remainingTime + extendTime;
            Logger2.i(TAG, "OptimizeResult:" + or);
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return or;
        }

        @Override
        protected void onProgressUpdate(ProgressInfo... values) {
            final ProgressInfo pi = values[0];
            optimizingAdapter.addOptimizeItem(pi.text);
            Logger2.d(TAG, "onProgressUpdate:" + PowerSaverUtil.formatRemainingTime(pi.time)
            );
            optimizingTimeText.setText(PowerSaverUtil.formatRemainingTime(pi.time));
        }

        @Override
        protected void onPostExecute(final OptimizeResult or) {
            optimizingProgressLayout.setVisibility(View.GONE);
            completedView.setVisibility(View.VISIBLE);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(completedView, View.SCALE_X, 0.1f,
                    1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(completedView, View.SCALE_Y, 0.1f,
                    1f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorX, animatorY);
            set.setDuration(600);
            set.addListener(new AnimatorEndListener() {
                @Override
                public void onFinished(Animator animation) {
                    showPowerResult(or);
                }
            });
            set.start();
        }
    }
}
