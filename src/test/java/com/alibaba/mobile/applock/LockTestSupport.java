package com.alibaba.mobile.applock;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.security.common.util.ThreadPoolUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Input on the lock screens as a finger gives it, and the app's start finished.
 */
public final class LockTestSupport {

    private static final int[] KEYS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
            R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

    private LockTestSupport() {
    }

    /** Waits for MainApplication's background start (lock config, services) to finish. */
    public static void awaitAppStart() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ThreadPoolUtils.getExecutor();
        long end = System.currentTimeMillis() + 20000;
        while ((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The lock engine's singletons and the app lock preferences outlive a Robolectric test's
     * application: drop them, then run MainApplication's lock engine start again on this test's
     * application.
     */
    public static void freshStart() throws Exception {
        awaitAppStart();
        PrefsUtils.getEditor().clear().commit();
        Object oldDatabase = ReflectionHelpers.getStaticField(Class.forName("com.ali.babasecurity.appmonitor.a.LockDatabase"), "instance");
        if (oldDatabase != null) {
            ((android.database.sqlite.SQLiteOpenHelper) oldDatabase).close();
        }
        Object oldManager = ReflectionHelpers.getStaticField(Class.forName("com.ali.babasecurity.appmonitor.c.LockManagerImpl"), "instance");
        if (oldManager != null) {
            ((com.ali.babasecurity.appmonitor.c.LockManager) oldManager).stopMonitoring();
        }
        String[] singletons = {"com.ali.babasecurity.appmonitor.AppMonitor",
                "com.ali.babasecurity.appmonitor.c.LockManagerImpl",
                "com.ali.babasecurity.appmonitor.c.ScreenMonitor",
                "com.ali.babasecurity.appmonitor.c.AppObserver",
                "com.ali.babasecurity.appmonitor.a.LockDatabase",
                "com.ali.babasecurity.appmonitor.app.TopAppProvider"};
        for (String name : singletons) {
            ReflectionHelpers.setStaticField(Class.forName(name), "instance", null);
        }
        ReflectionHelpers.setStaticField(Class.forName("com.ali.babasecurity.appmonitor.c.LockManagerImpl"), "previousPackage", null);
        ((AtomicBoolean) ReflectionHelpers.getStaticField(ReportHelper.class, "initialized")).set(false);
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "initAppMonitor");
    }

    /**
     * Installs an app with a launcher activity and empties PackageContainer's list, which a
     * former test may have loaded, so that the next visit reads the installed apps again.
     */
    public static void installApp(String packageName, String label) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo appInfo = new android.content.pm.ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        appInfo.name = label;
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = appInfo;
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        android.content.pm.ResolveInfo resolveInfo = new android.content.pm.ResolveInfo();
        resolveInfo.activityInfo = new android.content.pm.ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = appInfo;
        android.content.Intent launcher = new android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
        ((java.util.List<?>) ReflectionHelpers.getField(com.alibaba.mobile.applock.packages.PackageContainer.getInstance(), "packages")).clear();
    }

    /** Runs the main looper until the condition holds (background loaders post to it). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The app comes to the front, as the usage stats tell it; then waits for the next started
     * activity while the monitor polls.
     */
    public static android.content.Intent bringToFront(String packageName) throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.usage.UsageStatsManager usm = (android.app.usage.UsageStatsManager) app.getSystemService(android.content.Context.USAGE_STATS_SERVICE);
        org.robolectric.Shadows.shadowOf(usm).addEvent(org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(packageName + ".Main")
                .setTimeStamp(System.currentTimeMillis() - 1000)
                .setEventType(android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        android.content.Intent started = null;
        long end = System.currentTimeMillis() + 5000;
        while (started == null && System.currentTimeMillis() < end) {
            // The monitor polls every 300 ms of the (paused) Robolectric clock.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
            started = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    /** A PIN passcode as LockCreateFragment saves it. */
    public static void createPin(String pin) {
        ReportHelper.report(1, pin);
        PrefsUtils.putInt("pref.lock_type", 1).commit();
    }

    public static void typePin(Activity activity, String pin) {
        for (char c : pin.toCharArray()) {
            View button = ((LinearLayout) activity.findViewById(KEYS[c - '0'])).getChildAt(0);
            touch(button, MotionEvent.ACTION_DOWN, 1, 1);
            touch(button, MotionEvent.ACTION_UP, 1, 1);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Draws a pattern through the given cells (digits row * 3 + column). */
    public static void drawPattern(View patternView, String cells) {
        float w = patternView.getWidth() / 3f;
        float h = patternView.getHeight() / 3f;
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '0';
            touch(patternView, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h);
        }
        int last = cells.charAt(cells.length() - 1) - '0';
        touch(patternView, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * w, (last / 3 + 0.5f) * h);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
