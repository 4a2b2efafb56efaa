package com.ali.money.shield.AliCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.data.CleanerItem;
import com.ali.money.shield.AliCleaner.data.ItemTreeManager;
import com.ali.money.shield.AliCleaner.module.clear.AliCleanerListView;
import com.ali.money.shield.AliCleaner.module.clear.CleanerAdapter;
import com.ali.money.shield.AliCleaner.utils.CleanerPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ClearActivityTest {
    private Application app;
    private File cache;
    private File ads;
    private File leftover;
    private File apk;

    @Before
    public void setUp() {
        app = CleanerTestSupport.setUp();
    }

    private void makeJunk() throws Exception {
        CleanerTestSupport.installApp(CleanerTestSupport.CACHE_APP);
        cache = CleanerTestSupport.junk("CacheDemo/cache/a.tmp", 3000).getParentFile();
        CleanerTestSupport.junk("CacheDemo/cache/b/c.dat", 2000);
        ads = CleanerTestSupport.junk(".adsdk/cache/ad1.img", 4000).getParentFile();
        leftover = CleanerTestSupport.junk("RemovedDemo/data/x.bin", 6000).getParentFile().getParentFile();
        apk = CleanerTestSupport.apk("Apks/old.apk");
    }

    private ClearActivity scan() throws Exception {
        final ClearActivity activity = Robolectric.buildActivity(ClearActivity.class).setup().get();
        CleanerTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.cleaner_list) != null || activity.isFinishing();
            }
        });
        return activity;
    }

    private static ListView list(ClearActivity activity) {
        return ((AliCleanerListView) activity.findViewById(R.id.cleaner_list)).getListView();
    }

    private static Map<String, CleanerItem> groups(ClearActivity activity) {
        CleanerAdapter adapter = (CleanerAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
        Map<String, CleanerItem> groups = new HashMap<String, CleanerItem>();
        for (ItemTreeManager.Node node : adapter.getExpandDataManager().getRootChildren()) {
            groups.put(((CleanerItem) node).name, (CleanerItem) node);
        }
        return groups;
    }

    @Test
    public void scanListsEachFindInItsGroupWithItsSize() throws Exception {
        makeJunk();
        Map<String, CleanerItem> groups = groups(scan());
        assertEquals(groups.keySet().toString(), 4, groups.size());
        assertEquals(5000, groups.get("App cache").getTotalSize());
        assertEquals(4000, groups.get("Ad cache").getTotalSize());
        assertEquals(6000, groups.get("Leftover files").getTotalSize());
        assertEquals(apk.length(), groups.get("APK files").getTotalSize());
    }

    @Test
    public void clearDeletesExactlyTheCheckedFindsAndShowsTheFreedSize() throws Exception {
        makeJunk();
        long apkSize = apk.length();
        ClearActivity activity = scan();
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            if (title != null && "Leftover files".contentEquals(title.getText())) {
                list.getChildAt(i).findViewById(R.id.checkbox_container).performClick();
            }
        }
        assertFalse(groups(activity).get("Leftover files").isAllSelected());
        activity.findViewById(R.id.clear_onkey).performClick();

        Intent clear = shadowOf(app).getNextStartedService();
        while (!ClearService.class.getName().equals(clear.getComponent().getClassName())) {
            clear = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildIntentService(ClearService.class, clear).create().handleIntent();
        assertFalse(cache.exists());
        assertFalse(ads.exists());
        assertFalse(apk.exists());
        assertTrue(new File(leftover, "data/x.bin").exists());

        final ClearActivity host = activity;
        CleanerTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(host).peekNextStartedActivity() != null;
            }
        });
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptimizedActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(5000 + 4000 + apkSize, result.getLongExtra("KEY_OPTIMIZE_STORAGE", -1));
        OptimizedActivity optimized = Robolectric.buildActivity(OptimizedActivity.class, result).setup().get();
        assertEquals(View.VISIBLE, optimized.findViewById(R.id.tv_opti_total_size).getVisibility());
    }

    @Test
    public void nothingToFindOpensTheAlreadyCleanResult() throws Exception {
        ClearActivity activity = scan();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, result.getLongExtra("KEY_OPTIMIZE_STORAGE", -1));
        OptimizedActivity optimized = Robolectric.buildActivity(OptimizedActivity.class, result).setup().get();
        assertEquals(View.VISIBLE, optimized.findViewById(R.id.tv_opti_excellent).getVisibility());
        assertEquals("Your phone is already clean", ((TextView) optimized.findViewById(R.id.tv_opti_desc)).getText().toString());
    }

    @Test
    public void deniedStorageShowsThePanelWhoseButtonAsksAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClearActivity activity = Robolectric.buildActivity(ClearActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_permission).getVisibility());
        activity.findViewById(R.id.btn_enable_permission).performClick();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void recentCleanOpensTheResultAtOnce() {
        CleanerPrefs.setLastCleanJunkTime(System.currentTimeMillis());
        ClearActivity activity = Robolectric.buildActivity(ClearActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(OptimizedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
