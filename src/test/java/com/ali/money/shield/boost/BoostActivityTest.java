package com.ali.money.shield.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.utils.CleanerPrefs;
import com.ali.money.shield.AliCleaner.utils.FileSizeFormatter;
import com.ali.money.shield.alicleanerlib.app.AppInfo;
import com.ali.money.shield.boost.service.CleanerAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Memory boost on running apps made for the run: two user apps, a system app and a whitelisted
 * one, each with its own process and memory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoostActivityTest.ShadowMemoryActivityManager.class, BoostActivityTest.ShadowSettingsNode.class})
public class BoostActivityTest {

    /** The activity manager of the run: memory of each process and the packages stopped. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        static final Map<Integer, Integer> PSS_KB = new HashMap<>();
        static final List<String> KILLED = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer pss = PSS_KB.get(pids[i]);
                infos[i].otherPss = pss != null ? pss : 0;
            }
            return infos;
        }

        @Override
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            KILLED.add(packageName);
        }
    }

    /** Nodes of the settings screens the run shows: a lookup by view id among the children. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowSettingsNode extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo node;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (int i = 0; i < node.getChildCount(); i++) {
                if (viewId.equals(node.getChild(i).getViewIdResourceName())) {
                    found.add(node.getChild(i));
                }
            }
            return found;
        }
    }

    private Application app;
    private final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // no boost done yet, boost plus off and its hint not yet shown
        CleanerPrefs.setLastCleanMemoryTime(0);
        CleanerPrefs.setBoostPlusEnabled(false);
        CleanerPrefs.setBoostPlusIgnored(false);
        CleanerPrefs.setBoostPlusShowCount(0);
        ShadowMemoryActivityManager.PSS_KB.clear();
        ShadowMemoryActivityManager.KILLED.clear();
        shadowOf(app).grantPermissions(android.Manifest.permission.KILL_BACKGROUND_PROCESSES);
        runningApp("com.example.alpha", "Alpha", 10101, 101, 300 * 1024, 0);
        runningApp("com.example.beta", "Beta", 10102, 102, 100 * 1024, 0);
        runningApp("com.example.system", "System", 10103, 103, 50 * 1024, ApplicationInfo.FLAG_SYSTEM);
        runningApp("com.android.systemui", "System UI", 10104, 104, 80 * 1024, 0);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(services);
    }

    private void runningApp(String pkg, String label, int uid, int pid, int pssKb, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.uid = uid;
        pi.applicationInfo.flags = flags;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, pkg);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = pkg;
        service.pid = pid;
        service.uid = uid;
        services.add(service);
        ShadowMemoryActivityManager.PSS_KB.put(pid, pssKb);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void boostListsRunningAppsAndStopsTheCheckedOnes() throws Exception {
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        idle(100);

        GridView grid = (GridView) activity.findViewById(R.id.boost_app_gridview);
        BoostAppAdapter adapter = (BoostAppAdapter) grid.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("com.example.alpha", ((AppInfo) adapter.getItem(0)).packageName);
        assertEquals("com.example.beta", ((AppInfo) adapter.getItem(1)).packageName);
        long alphaBytes = 300L * 1024 * 1024;
        long betaBytes = 100L * 1024 * 1024;
        TextView size = (TextView) activity.findViewById(R.id.tv_boost_size);
        TextView unit = (TextView) activity.findViewById(R.id.tv_boost_size_unit);
        assertEquals(FileSizeFormatter.formatSize(app, alphaBytes + betaBytes),
                size.getText().toString() + unit.getText().toString());

        // uncheck Beta, then boost
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(alphaBytes, adapter.getCheckedTotalSize());
        activity.findViewById(R.id.boost_btn).performClick();
        idle(1000);

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(alphaBytes, result.getLongExtra("boostSize", 0));
        for (int i = 0; i < 50 && ShadowMemoryActivityManager.KILLED.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList("com.example.alpha"), ShadowMemoryActivityManager.KILLED);

        BoostResultActivity resultActivity = Robolectric.buildActivity(BoostResultActivity.class, result)
                .setup().get();
        TextView freed = (TextView) resultActivity.findViewById(R.id.boost_memory_size);
        assertEquals(app.getString(R.string.boost_resut_desc, FileSizeFormatter.formatSize(app, alphaBytes)),
                freed.getText().toString());

        // the result publishes the launcher shortcut that starts the boost from outside the app
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        for (int i = 0; i < 50 && shortcuts.getDynamicShortcuts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        ShortcutInfo shortcut = shortcuts.getDynamicShortcuts().get(0);
        assertEquals("shortcut_boost", shortcut.getId());
        assertEquals(BoostActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        assertTrue(shortcut.getIntent().getBooleanExtra("fromShortCut", false));
    }

    @Test
    public void boostWithNothingToFreeShowsAlreadyOptimized() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, result.getLongExtra("boostSize", -1));

        BoostResultActivity resultActivity = Robolectric.buildActivity(BoostResultActivity.class, result)
                .setup().get();
        TextView text = (TextView) resultActivity.findViewById(R.id.boost_memory_size);
        assertEquals(app.getString(R.string.boost_resut_opti_desc), text.getText().toString());
        assertTrue(resultActivity.findViewById(R.id.btn_completed).isShown());
    }

    /** A settings window with one enabled button, sent to the accessibility service; returns the button. */
    private AccessibilityNodeInfo settingsScreen(CleanerAccessibilityService service, String className,
                                                 String buttonId) {
        AccessibilityNodeInfo window = AccessibilityNodeInfo.obtain(new View(app));
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain(new View(app));
        button.setViewIdResourceName(buttonId);
        button.setEnabled(true);
        ((ShadowAccessibilityNodeInfo) Shadow.extract(window)).addChild(button);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        event.setClassName(className);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(window);
        service.onAccessibilityEvent(event);
        return button;
    }

    @Test
    public void boostPlusForceStopsEachCheckedAppOnItsSettingsPage() {
        // the user granted drawing over apps and turned the accessibility service on
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + "com.ali.money.shield.boost.service.CleanerAccessibilityService");
        CleanerPrefs.setBoostPlusEnabled(true);

        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        activity.findViewById(R.id.boost_btn).performClick();

        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, first.getAction());
        assertEquals("package:com.example.alpha", first.getDataString());
        // the settings page of Alpha shows, then its confirm dialog
        CleanerAccessibilityService service = Robolectric.setupService(CleanerAccessibilityService.class);
        AccessibilityNodeInfo forceStop = settingsScreen(service,
                "com.android.settings.applications.InstalledAppDetailsTop", "com.android.settings:id/force_stop_button");
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
                ((ShadowAccessibilityNodeInfo) Shadow.extract(forceStop)).getPerformedActions());
        AccessibilityNodeInfo ok = settingsScreen(service, "android.app.AlertDialog", "android:id/button1");
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
                ((ShadowAccessibilityNodeInfo) Shadow.extract(ok)).getPerformedActions());
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals("package:com.example.beta", second.getDataString());
        // no click arrives from Beta's page: after 5 s the helper gives up on it and ends
        idle(5100);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(400L * 1024 * 1024, result.getLongExtra("boostSize", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boostPlusHintLeadsToTheOverlayPermissionAndItsGuide() {
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class).setup();
        BoostActivity activity = controller.get();
        activity.findViewById(R.id.btn_enable).performClick();
        Intent step = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmptyPermissionActivity.class.getName(), step.getComponent().getClassName());
        assertEquals(1, step.getIntExtra("permission", 0));

        EmptyPermissionActivity empty = Robolectric.buildActivity(EmptyPermissionActivity.class, step).setup().get();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(empty).getNextStartedActivityForResult().intent.getAction());
        idle(600);
        Intent guide = shadowOf(empty).getNextStartedActivity();
        PermissionGuideActivity guideActivity = Robolectric.buildActivity(PermissionGuideActivity.class, guide)
                .setup().get();
        TextView desc = (TextView) guideActivity.findViewById(R.id.tv_permission_desc);
        assertEquals(app.getString(R.string.open_drawoverotherapps_permission_desc), desc.getText().toString());
        // back from the settings screen: the boost screen stops waiting for the permission
        controller.pause().resume();
    }
}
