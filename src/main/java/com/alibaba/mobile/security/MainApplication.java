/*
 * Application entry point that splits setup by process. attachBaseContext records the current
 * process name through AppContext and, on API 21 and above, starts the keep-alive client only in
 * the main and stayalive processes. onCreate then sets up crash reporting and the two notification
 * helpers in every process. Outside the stayalive process it also starts the router and a single
 * pool task that runs app monitoring, cleaner and battery setup, the recorder update check and the
 * device info report, in that order.
 */
package com.alibaba.mobile.security;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.b.LockConfig;
import com.ali.babasecurity.appmonitor.c.AuthManager;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.ali.money.shield.AliCleaner.CleanerConfig;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.applock.app.activity.LockCompareActivity;
import com.alibaba.mobile.applock.app.service.PrivacyService;
import com.alibaba.mobile.applock.notify.AppLockNotifyUtil;
import com.alibaba.mobile.applock.util.KeepAliveHelper;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.security.antivirus.notification.NotificationHelper;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.config.DeviceConfig;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.ChannelUtils;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.common.util.ThreadPoolUtils;
import com.alibaba.mobile.security.daemon.DaemonLifecycle;
import com.alibaba.mobile.security.daemon.DaemonReceiver1;
import com.alibaba.mobile.security.daemon.DaemonReceiver2;
import com.alibaba.mobile.security.daemon.DaemonService;
import com.alibaba.mobile.security.daemon.StayAliveClient;
import com.alibaba.mobile.security.daemon.StayAliveConfigurations;
import com.alibaba.mobile.security.powersaver.manager.BatteryInfoManager;
import com.alibaba.mobile.security.recorderlib.check.UpdateChecker;
import com.alibaba.mobile.security.report.DeviceInfoReporter;
import com.alibaba.mobile.security.service.AlibabaMasterService;
import com.alibaba.mobile.security.util.ProcessUtils;
import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;
import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MainApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        // The flag makes this body run once per instance, including the call to super.
        if (!baseContextAttached) {
            baseContextAttached = true;
            super.attachBaseContext(base);

            // AppContext must be initialized with the process name before getTag is read below and
            // by the daemon listeners.
            AppContext.init(this, ProcessUtils.getCurrentProcessName(base));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // The keep-alive client is created only for these two process names, which
                    // match the two configurations built in buildStayAliveConfigurations.
                    if ("com.alibaba.mobile.security:stayalive".equals(AppContext.getTag())
                            || "com.alibaba.mobile.security".equals(AppContext.getTag())) {
                        daemonLifecycle = new StayAliveClient(buildStayAliveConfigurations());
                        daemonLifecycle.onAttachBaseContext(this, AppContext.getTag(), DeviceConfig.getAppVersionName(this));
                    }
                } catch (Throwable th) {
                    // Any failure here is printed and swallowed so the application still finishes
                    // attaching.
                    th.printStackTrace();
                }
            }
        }
    }

    private boolean baseContextAttached = false;
    /**
     * Stays null in processes other than the two keep-alive ones or below API 21.
     */
    private DaemonLifecycle daemonLifecycle;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger2.setDebugEnabled(false);
        // Crash reporting is set up before the notification helpers and the background work that
        // follow.
        initCrashReporter();
        Statistics.setDisabled(false);

        try {
            // If NotificationHelper.init throws, AppLockNotifyUtil.init is skipped as well and
            // startup continues.
            NotificationHelper.init(this);
            AppLockNotifyUtil.init(this);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // The stayalive process skips the router and all background initialization.
        if(!ProcessUtils.isStayAliveProcess()) {
            initRouter();
            startBackgroundTasks();
        }

        Logger2.info("MainApplication", "Build number:3267488");
    }

    /**
     * Pairs each process name with the canonical names of its service and receiver classes. The
     * listeners only log with the current process tag, and onDaemonAssistantStartFail does
     * nothing.
     */
    protected StayAliveConfigurations buildStayAliveConfigurations() {

        final StayAliveConfigurations.StayLiveConfiguration mainStayLiveConfiguration = new StayAliveConfigurations.StayLiveConfiguration(
                "com.alibaba.mobile.security",
                AlibabaMasterService.class.getCanonicalName(),
                DaemonReceiver1.class.getCanonicalName());

        final StayAliveConfigurations.StayLiveConfiguration stayAliveConfiguration = new StayAliveConfigurations.StayLiveConfiguration(
                "com.alibaba.mobile.security:stayalive",
                DaemonService.class.getCanonicalName(),
                DaemonReceiver2.class.getCanonicalName());

        StayAliveConfigurations.DaemonListener daemonListener = new StayAliveConfigurations.DaemonListener() {
            @Override
            public void onPersistentStart(Context context) {
                Logger2.debug("stayalive", "onPersistentStart:"+AppContext.getTag());
            }

            @Override
            public void onDaemonAssistantStart(Context context) {
                Logger2.debug("stayalive", "onDaemonAssistantStart:"+AppContext.getTag());
            }

            @Override
            public void onWatchDaemonDead() {
                Logger2.debug("stayalive", "onWatchDaemonDead:"+AppContext.getTag());
            }
        };

        StayAliveConfigurations.DaemonRestartCallBack restartListener = new StayAliveConfigurations.DaemonRestartCallBack() {


            @Override
            public void onPersistentStart() {
                Logger2.debug("stayalive", "onPersistentStart:"+AppContext.getTag());
            }

            @Override
            public void onDaemonAssistantStart() {
                Logger2.debug("stayalive", "onDaemonAssistantStart:"+AppContext.getTag());
            }

            @Override
            public void onPersistentStartFail() {
                Logger2.debug("stayalive", "onPersistentStartFail:"+AppContext.getTag());
            }

            @Override
            public void onDaemonAssistantStartFail() {

            }
        };

        StayAliveConfigurations stayAliveConfigurations = new StayAliveConfigurations(mainStayLiveConfiguration,
                stayAliveConfiguration, daemonListener, restartListener);

        return stayAliveConfigurations;
    }


    private void startBackgroundTasks() {
        // All four steps run one after another on a single pool thread, so a step that throws
        // prevents the ones after it.
        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                initAppMonitor();
                initCleanerAndBattery();
                initRecorderUpdate();
                DeviceInfoReporter.reportDeviceInfo();
            }
        });
    }

    private void initAppMonitor() {
        // App lock and keep-alive setup happen only in the main process.
        if (ProcessUtils.isMainProcess()) {
            AppMonitor.setDebugEnabled(false);
            LockManager lockManager = AppMonitor.getInstance(MainApplication.this).getService(LockManager.class);
            KeepAliveHelper.startKeepAlive();
            PrivacyService.ensureRunning(this);
            lockManager.setLockConfig(new LockConfig() {
                @Override
                public boolean isEnabled() {
                    AuthManager authManager = AppMonitor.getInstance(MainApplication.this).getService(AuthManager.class);
                    return authManager.isAuthorized() && PrefsUtils.getBoolean("pref.app_lock_enable", true);
                }

                @Override
                public Intent getLockIntent() {
                    // Builds a new explicit intent for LockCompareActivity on every call.
                    Intent intent = new Intent();
                    intent.setClass(MainApplication.this, LockCompareActivity.class);
                    return intent;
                }
            });
        }
    }

    private void initRouter() {
        // Exceptions whose message does not mention modulefestival are swallowed without logging,
        // leaving the router uninitialized.
        try {
            ARouter.init(this);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null && msg.contains("modulefestival")) {
                // drop the cached festival module route entry and init again
                clearRouterCache();
            }
        }
    }

    private void clearRouterCache() {
        // Without a cached set there is nothing to drop and no retry.
        Set<String> routerSet = AppContext.getContext().getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).getStringSet("ROUTER_MAP", null);
        if (routerSet == null) {
            return;
        }

        // Copied because the set returned by getStringSet must not be modified in place, and a new
        // instance is what putStringSet stores.
        routerSet = new HashSet<String>(routerSet);
        Iterator<String> rs = routerSet.iterator();
        while (rs.hasNext()) {
            // Only the first matching entry is removed.
            if (rs.next().contains("modulefestival")) {
                rs.remove();
                break;
            }
        }
        // The write is asynchronous, and the router is initialized again right after it.
        AppContext.getContext().getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit().putStringSet("ROUTER_MAP", routerSet).apply();
        ARouter.init(this);
    }

    private void initCrashReporter() {
        String channel = ChannelUtils.getChannel(this);

        Logger2.info("MainApplication", "BuildConfig.DEBUG = false");

        // For the default channel no crash reporter is configured at all.
        if (!"default".equals(channel)) {
            ReporterConfigure config = new ReporterConfigure();
            config.setEnableDebug(false);
            config.setEnableDumpSysLog(true);
            config.setEnableDumpRadioLog(false);
            config.setEnableDumpEventsLog(true);
            config.setEnableCatchANRException(true);
            config.setEnableANRMainThreadOnly(true);
            config.setEnableDumpAllThread(true);
            config.enableDeduplication = true;

            String appKey = DeviceConfig.getAppKey();
            String appSecret = DeviceConfig.getClientId();
            String version = DeviceConfig.getAppVersionName(this);

            // The result is only logged; startup continues even if enabling failed.
            boolean result = MotuCrashReporter.getInstance().enable(this, appSecret, appKey, version, channel, null, config);

            Logger2.info("MainApplication", "Init moto result:" + result);

            // Adds a build number and the current page to each crash report.
            MotuCrashReporter.getInstance().setCrashCaughtListener(new IUTCrashCaughtListener() {
                @Override
                public Map<String, Object> onCrashCaught(Thread thread, Throwable throwable) {
                    Map<String, Object> result = new HashMap<String, Object>();
                    result.put("build_num", String.valueOf(3267488L));
                    result.put("current_page", com.ut.mini.g.a().b());
                    return result;
                }
            });
        }//end if channel default
    }//end initCrashReporter

    /**
     * Refreshes cleaner settings and registers the battery receiver on the background thread.
     */
    private void initCleanerAndBattery() {

        CleanerConfig.refresh();

        BatteryInfoManager.getInstance().registerBatteryReceiver();

    }

    private void initRecorderUpdate(){
        // Uses the application context for the update check.
        UpdateChecker.checkForUpdateIfNeeded(getApplicationContext());
    }




}
