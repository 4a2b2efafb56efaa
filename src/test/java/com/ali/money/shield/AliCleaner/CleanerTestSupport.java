package com.ali.money.shield.AliCleaner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.ali.money.shield.AliCleaner.utils.CleanerPrefs;
import com.ali.money.shield.alicleanerlib.core.ApkVerifyService;
import com.ali.money.shield.alicleanerlib.provider.CleanerDataManager;
import com.alibaba.mobile.security.common.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The phone the cleaner runs on in these tests: the emulated external storage as the primary
 * volume, storage permission granted, the APK check service bound, and junk files made for the run.
 */
public final class CleanerTestSupport {
    /** Packages named by the app's rule data (assets/pkgcache_basic.db). */
    public static final String CACHE_APP = "com.example.cachedemo";
    public static final String REMOVED_APP = "com.example.removeddemo";

    private CleanerTestSupport() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.getContext() != app) {
            AppContext.init(app, app.getPackageName());
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CleanerPrefs.setLastCleanJunkTime(0);
        CleanerPrefs.setLastCleanMemoryTime(0);
        CleanerPrefs.setLastCheckUpdateTime(0);
        File root = Environment.getExternalStorageDirectory();
        // The rule data keeps the storage root of the first test in the process.
        ReflectionHelpers.setStaticField(CleanerDataManager.class, "sInstance", null);
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Internal storage", UserHandle.getUserHandleForUid(0),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApkVerifyService.class),
                Robolectric.setupService(ApkVerifyService.class).onBind(null));
        return app;
    }

    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A file of the given size under the external storage root. */
    public static File junk(String relative, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** A real APK file (the app's own resource package, which holds its manifest). */
    public static File apk(String relative) throws IOException {
        Properties config = new Properties();
        InputStream in = CleanerTestSupport.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties");
        config.load(in);
        in.close();
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), file.toPath());
        return file;
    }

    /** Runs the main looper (and its clock) until the condition holds; the app's own threads run meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
