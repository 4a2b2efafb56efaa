package com.alibaba.mobile.security.antivirus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ali.money.sheild.rwj.api.AntivirusManager;
import com.ali.money.sheild.rwj.scan.VirusScanManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.wlc.zeus.ScannerFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import zeus.CloudServiceHolder;
import zeus.ZeusScanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Input made for a run: small APKs (aapt packs the manifest, the code part is a classes.dex of the
 * given text), installed apps, and the looper driving while the engine's threads work.
 */
final class AntivirusTestSupport {
    /** The marker of the shipped list (src/main/assets/zf.ags). */
    static final String MARKER = "EICAR-STANDARD-ANTIVIRUS-TEST-FILE";

    private AntivirusTestSupport() {
    }

    /**
     * A fresh process for this area: the engine's singletons outlive a Robolectric test's
     * application, so they are dropped, and the router is started again on this test's
     * application as MainApplication does.
     */
    static void initApp() throws ClassNotFoundException {
        ReflectionHelpers.setStaticField(AntivirusManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AntivirusManager.class, "engine", null);
        ReflectionHelpers.setStaticField(VirusScanManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ScannerFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(CloudServiceHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(Class.forName("zeus.ZeusPool"), "instance", null);
        ReflectionHelpers.setStaticField(Class.forName("zeus.CacheManager"), "database", null);
        ((AtomicBoolean) ReflectionHelpers.getStaticField(ZeusScanner.class, "engineInitialized")).set(false);
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        Application app = RuntimeEnvironment.getApplication();
        ARouter.init(app);
    }

    /** Runs the main looper in steps of 100 ms while background threads work, until the value is there. */
    static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 3000; i++) {
            T v = value.call();
            if (v != null) {
                return v;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        return null;
    }

    /** The activity that the given one starts next. */
    static Intent awaitStarted(final Activity activity) throws Exception {
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }

    static File build(File dir, String pkg, String code) throws Exception {
        File work = Files.createTempDirectory(pkg).toFile();
        File manifest = new File(work, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"1\" android:versionName=\"1.0\">"
                + "<uses-permission android:name=\"android.permission.SEND_SMS\" />"
                + "<application android:label=\"" + pkg + "\"><activity android:name=\".Main\" /></application>"
                + "</manifest>").getBytes(StandardCharsets.UTF_8));
        File packed = new File(work, "packed.apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", packed.getPath())
                .redirectErrorStream(true).start();
        if (p.waitFor() != 0) {
            throw new IOException("aapt failed for " + pkg);
        }
        File apk = new File(dir, pkg + ".apk");
        ZipFile in = new ZipFile(packed);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
        Enumeration<? extends ZipEntry> entries = in.entries();
        while (entries.hasMoreElements()) {
            ZipEntry e = entries.nextElement();
            out.putNextEntry(new ZipEntry(e.getName()));
            copy(in.getInputStream(e), out);
        }
        in.close();
        out.putNextEntry(new ZipEntry("classes.dex"));
        out.write(("dex\n035\0" + code).getBytes(StandardCharsets.UTF_8));
        out.close();
        return apk;
    }

    /** Installs the APK as a user app whose sourceDir is the file. */
    static void install(File apk, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
    }
}
