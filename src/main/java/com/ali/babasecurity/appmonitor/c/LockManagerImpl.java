package com.ali.babasecurity.appmonitor.c;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ali.babasecurity.appmonitor.a.LockDatabase;
import com.ali.babasecurity.appmonitor.app.AppState;
import com.ali.babasecurity.appmonitor.app.TopAppProvider;
import com.ali.babasecurity.appmonitor.b.LockCallback;
import com.ali.babasecurity.appmonitor.b.LockConfig;
import com.ali.babasecurity.appmonitor.b.TopAppListener;
import com.ali.babasecurity.appmonitor.d.AppLogger;
import com.ali.babasecurity.appmonitor.d.SystemUtils;
import com.ali.babasecurity.appmonitor.monitor.ActivityMonitor;
import com.ali.babasecurity.appmonitor.monitor.ActivityMonitorFactory;
import com.alibaba.mobile.security.common.util.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 解锁管理实现
 */
class LockManagerImpl implements LockManager {

    private boolean paused = false;
    /**
     * Components added via registerActivity. handleComponentChange never launches the lock screen
     * for these.
     */
    private Set<ComponentName> foregroundActivities = Collections.synchronizedSet(new HashSet<ComponentName>());

    private LockCallback lockCallback;
    private LockConfig lockConfig;
    private ActivityMonitor monitor;
    private LockStore lockStore;
    /**
     * In-memory state per package name. loadLockedApps always adds this app's own package, and
     * clearAllLockedApps keeps it, because the self-lock code reads that entry without a null
     * check.
     */
    private Map<String, AppState> lockedApps = Collections.synchronizedMap(new HashMap<String, AppState>());
    private Intent lockIntent;
    private Application application;
    private static Handler handler;
    /**
     * The package from the previous handleActivityChange call. onConfirm fires only when coming
     * from a different package that is not this app.
     */
    private static String previousPackage;
    /**
     * Moving to one of these packages does not put this app's own entry back to state 1.
     */
    private static Set<String> whitelist = Collections.synchronizedSet(new HashSet<String>());


    static {
        whitelist.add("android");
        whitelist.add("com.android.settings");
        whitelist.add("com.android.packageinstaller");
        whitelist.add("com.google.android.packageinstaller");
    }

    private LockManagerImpl(Application application) {
        this.monitor = ActivityMonitorFactory.createMonitor(application);
        this.lockStore = new LockStore(application);
        this.handler = new Handler(Looper.getMainLooper());

        AppLogger.debug("AppLockManagerImpl", "AppLockManagerImpl init now:");

        initialize(application);
    }

    private static volatile LockManagerImpl instance;

    /**
     * Later calls return the first instance and ignore their argument.
     */
    public static LockManagerImpl getInstance(Application application) {
        if (instance == null) {
            synchronized (LockManagerImpl.class) {
                if (instance == null) {
                    instance = new LockManagerImpl(application);
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing unless a config is set and enabled. Any exception is printed and swallowed.
     */
    @Override
    public void startMonitoring() {

        try {
            if (lockConfig != null && lockConfig.isEnabled()) {
                monitor.registerListener(new TopAppListener() {
                    @Override
                    public void onTopAppChanged() {
                        AppState appState = TopAppProvider.getInstance(application).getTopApp();

                        handleActivityChange(appState);
                    }
                });

                monitor.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on each foreground-app change. A null state or an empty package name is ignored.
     */
    protected void handleActivityChange(AppState appState) {
        if (appState == null || TextUtils.isEmpty(appState.getPackageName())) {
            return;
        }

        AppLogger.debug("AppLockManagerImpl", "handleActivityChange:" + appState + " previousPkg:" + previousPackage);

        // Creates an entry on first sight, so isUnlocked below always has an object to read.
        AppState lockedState = getOrCreateAppState(appState.getPackageName());

        if (SystemUtils.isLockEnabled(application)) {
            // 当前应用启动的Activity是否是已锁定的应用
            if (isPackageLocked(appState.getPackageName())) {

                if (!lockedState.isUnlocked()) {
                    launchLockScreen(appState.getPackageName());

                    if (lockCallback != null) {
                        lockCallback.onLock(appState);
                        AppLogger.debug("AppLockManagerImpl", "handleActivityChange:onLock");
                    }
                } else {
                    // 应用已解锁
                    if (lockCallback != null
                            && !appState.getPackageName().equals(previousPackage)
                            && !application.getPackageName().equals(previousPackage)) {
                        lockCallback.onConfirm(appState);

                        AppLogger.debug("AppLockManagerImpl", "handleActivityChange:onConfirm");
                    }
                }
            }
        }

        // API 14 以下没有生命周期回调，手动处理组件切换
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && !TextUtils.isEmpty(appState.getClassName())) {
            handleComponentChange(new ComponentName(appState.getPackageName(), appState.getClassName()));
        }

        // 始终保持应用锁锁定状态
        if (!application.getPackageName().equals(appState.getPackageName()) && !whitelist.contains(appState.getPackageName())) {
            lockedApps.get(application.getPackageName()).setState(1);
        }

        // Set last, so the onConfirm check above compares against the package before this change.
        previousPackage = appState.getPackageName();
    }


    @Override
    public void stopMonitoring() {
        try {
            monitor.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public LockManager setLockCallback(LockCallback lockCallback) {
        this.lockCallback = lockCallback;
        return this;
    }

    @Override
    public LockManager setLockConfig(LockConfig lockConfig) {
        this.lockConfig = lockConfig;
        return this;
    }

    private AppState getOrCreateAppState(String app) {
        AppState appState;

        if (lockedApps.containsKey(app)) {
            appState = lockedApps.get(app);
        } else {
            appState = new AppState();
            appState.setPackageName(app);

            lockedApps.put(app, appState);
        }

        return appState;
    }

    @Override
    public void unlockAll() {
        for (String key : lockedApps.keySet()) {
            lockedApps.get(key).setState(1);
        }
    }

    @Override
    public void setLockState(String pkg, int state) {
        // Unknown packages are ignored; no entry is created.
        if (lockedApps.containsKey(pkg)) {
            lockedApps.get(pkg).setState(state);
        }
    }

    @Override
    public boolean isLocked(String packageName) {
        if (lockedApps.get(packageName) != null && lockedApps.get(packageName).isUnlocked()) {
            return true;
        }

        return false;
    }

    /**
     * Reads every package name stored in column a of t_la. The result is empty when the table is
     * empty or the query throws.
     */
    public List<String> queryLockedPackages() {
        List<String> applock = new ArrayList<String>();

        Cursor cursor = null;

        try {
            cursor = LockDatabase.getInstance(application).getReadableDatabase().query(
                    "t_la", new String[]{"a"},
                    null, null, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    applock.add(cursor.getString(cursor.getColumnIndex("a")));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return applock;
    }

    /**
     * Only stored packages that are still installed are counted. Any failure gives 0.
     */
    @Override
    public int countLockedApps() {
        int count = 0;

        try {
            List<String> applications = queryLockedPackages();

            for (String packageName : applications) {
                if (PackageUtils.isPackageInstalled(packageName)) {
                    ++count;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }

        return count;
    }

    /**
     * Queries the database rather than lockedApps. Returns false when the query fails.
     */
    @Override
    public boolean isPackageLocked(String packageName) {
        boolean locked = false;

        Cursor cursor = null;

        try {
            cursor = LockDatabase.getInstance(application).getReadableDatabase().query(
                    "t_la", new String[]{"a"},
                    "a=?", new String[]{packageName}, null, null, null);

            if (cursor != null) {
                locked = cursor.getCount() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return locked;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so state is added only for a written row.
     * Returns the row id, -1, or 0 if an exception is thrown.
     */
    @Override
    public long insertPackage(String packageName) {
        long effected = 0;

        try {
            SQLiteDatabase db = LockDatabase.getInstance(application).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("a", packageName);
            effected = db.insert("t_la", "", values);
            if (effected >= 0) {
                lockApp(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            effected = 0;
        }

        return effected;
    }


    /**
     * All inserts share one transaction. Returns the list size, not the number of rows written,
     * and 0 if anything throws. In that case the transaction ends without being marked successful
     * and is rolled back.
     */
    @Override
    public long insertPackages(List<String> packages) {
        SQLiteDatabase db = LockDatabase.getInstance(application).getWritableDatabase();

        try {
            db.beginTransaction();

            for (String packageName : packages) {

                ContentValues values = new ContentValues();
                values.put("a", packageName);
                long effected = db.insert("t_la", "", values);

                if (effected >= 0) {
                    lockApp(packageName);
                }
            }

            // This must run before endTransaction in the finally block; otherwise every insert is
            // rolled back.
            db.setTransactionSuccessful();
            return packages.size();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return 0;
    }

    @Override
    public long deletePackage(String packageName) {
        long effected = 0;

        try {
            SQLiteDatabase db = LockDatabase.getInstance(application).getWritableDatabase();
            effected = db.delete("t_la", "a=?", new String[]{packageName});

            // The in-memory entry is dropped only when a row was actually deleted.
            if (effected > 0) {
                lockedApps.remove(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            effected = 0;
        }

        return effected;
    }

    @Override
    public long clearAllLockedApps() {
        long effected = 0;

        try {
            AppLogger.debug("AppLockManagerImpl", "clearLockedApps ready:" + lockedApps);

            SQLiteDatabase db = LockDatabase.getInstance(application).getWritableDatabase();

            // Removes every entry except this app's own, through the iterator so removal during
            // iteration is allowed. The self-lock entry survives a clear.
            for (Iterator<Map.Entry<String, AppState>> termIter = lockedApps.entrySet().iterator(); termIter.hasNext(); ) {
                if (!application.getPackageName().equals(termIter.next().getKey())) {
                    termIter.remove();
                }
            }

            effected = db.delete("t_la", null, null);

            AppLogger.debug("AppLockManagerImpl", "clearLockedApps done:" + lockedApps);
        } catch (Exception e) {
            e.printStackTrace();
            effected = 0;
        }

        return effected;
    }

    @Override
    public void registerActivity(Activity activity) {
        // A null activity is ignored.
        if (activity != null) {
            try {
                foregroundActivities.add(activity.getComponentName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void register(Activity activity) {
        registerActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        registerActivity(activity);
    }

    @Override
    public void startLock() {
        startMonitoring();
    }

    @Override
    public void stopLock() {
        stopMonitoring();
    }

    @Override
    public void onLockAtTimeEnabled() {
        unlockAll();
    }

    @Override
    public int getLockedCount() {
        return countLockedApps();
    }

    @Override
    public void refreshLockState() {
        loadLockedApps();
    }

    @Override
    public int getLockState(String packageName) {
        AppState appState = lockedApps.get(packageName);
        return appState == null ? 0 : appState.getState();
    }

    @Override
    public void unregisterActivity(Activity activity) {
        if (activity != null) {
            try {
                foregroundActivities.remove(activity.getComponentName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initialize(Application application) {
        this.application = application;

        AppLogger.debug("AppLockManagerImpl", "applock manager init:");

        // Lifecycle callbacks exist only from API 14. Below that, handleActivityChange calls
        // handleComponentChange itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // One of this app's activities is in front. The app checks its own lock and
                    // stops watching other apps.
                    paused = false;

                    handleComponentChange(activity.getComponentName());

                    stopMonitoring();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // The check runs 1000 ms later, and only if no activity resumed meanwhile.
                    // Switching between this app's own activities clears paused in time, so the
                    // delayed run does nothing.
                    paused = true;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (paused) {
                                    AppState appState = TopAppProvider.getInstance(LockManagerImpl.this.application).getTopApp();

                                    // A null top app is treated like a non-whitelisted one and
                                    // resets the self-lock state.
                                    if (appState == null || !whitelist.contains(appState.getPackageName())) {
                                        if (lockedApps.containsKey(LockManagerImpl.this.application.getPackageName())) {
                                            lockedApps.get(LockManagerImpl.this.application.getPackageName()).setState(1);
                                        }
                                    }

                                    // Watching other apps resumes only after this app has left the
                                    // foreground.
                                    startMonitoring();
                                }
                            } catch (Exception e) {
                                AppLogger.error("AppLockManagerImpl", "onActivityPaused error:" + e);
                            }
                        }
                    }, 1000);

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

            });
        }

        // 加载已锁定的App进行锁定
        loadLockedApps();
    }

    /**
     * Acts only on this app's own activities while the config is enabled. The lock screen
     * component and registered activities are skipped, so the lock screen is not launched over
     * itself. With no config set, the exception is caught and nothing happens.
     */
    protected void handleComponentChange(ComponentName currentActivity) {
        try {
            Intent lockScreen = lockIntent == null ? this.lockConfig.getLockIntent() : lockIntent;

            // 应用自己Activity切换
            if (lockConfig.isEnabled() && application.getPackageName().equals(currentActivity.getPackageName())) {
                if (!currentActivity.equals(lockScreen.getComponent())
                        && !foregroundActivities.contains(currentActivity)) {

                    // 如果当前应用锁未解锁，则自身进行锁定
                    if (!lockedApps.get(currentActivity.getPackageName()).isUnlocked()) {
                        launchLockScreen(currentActivity.getPackageName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every stored package starts at state 1, and this app's own package is always added last.
     */
    private void loadLockedApps() {
        try {
            List<String> packages = queryLockedPackages();

            for (String pkg : packages) {
                lockApp(pkg);

                lockStore.add(pkg);
            }

            lockApp(application.getPackageName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always replaces any existing entry, so re-adding a package resets its state to 1.
     */
    private void lockApp(String packageName) {
        AppState appState = new AppState();
        appState.setPackageName(packageName);
        appState.setState(1);
        lockedApps.put(packageName, appState);
    }

    private void launchLockScreen(String pkg) {
        try {
            Intent lockScreen = lockIntent == null ? this.lockConfig.getLockIntent() : lockIntent;
            // NEW_TASK is required because the activity is started from the Application context,
            // not from an Activity.
            lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockScreen.putExtra("extra_lock_package_name", pkg);
            application.startActivity(lockScreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
