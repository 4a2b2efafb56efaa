package com.alibaba.mobile.security.antivirus;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.alibaba.mobile.security.antivirus.activity.VirusScanMainActivity;
import com.alibaba.mobile.security.antivirus.activity.VirusScanResultActivity;
import com.alibaba.mobile.security.antivirus.bean.VirusFileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirusScanMainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scanListsListedAppAndApkFileButNotCleanApp() throws Exception {
        AntivirusTestSupport.initApp();
        Application app = RuntimeEnvironment.getApplication();
        File apks = tmp.newFolder();
        AntivirusTestSupport.install(AntivirusTestSupport.build(apks, "com.example.marked", "code " + AntivirusTestSupport.MARKER), "com.example.marked");
        AntivirusTestSupport.install(AntivirusTestSupport.build(apks, "com.example.clean", "clean code"), "com.example.clean");
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File listedFile = AntivirusTestSupport.build(download, "com.zeus.sample.deductmoney", "other code");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityController<VirusScanMainActivity> controller = Robolectric.buildActivity(VirusScanMainActivity.class).setup();
        Intent result = AntivirusTestSupport.awaitStarted(controller.get());

        assertNotNull(result);
        assertEquals(VirusScanResultActivity.class.getName(), result.getComponent().getClassName());
        ArrayList<VirusFileInfo> apps = result.getParcelableArrayListExtra("appVirusList");
        assertEquals(1, apps.size());
        assertEquals("com.example.marked", apps.get(0).packageName);
        assertEquals("Test.EICAR.A", apps.get(0).fileName);
        assertEquals(2, apps.get(0).level);
        assertEquals(10, apps.get(0).fileType);
        ArrayList<VirusFileInfo> files = result.getParcelableArrayListExtra("fileVirusList");
        assertEquals(1, files.size());
        assertEquals(listedFile, new File(files.get(0).filePath));
        assertEquals("Trojan.DeductMoney.A", files.get(0).fileName);
    }

    @Test
    public void scanOnPhoneWithNoAppButThisOneReachesResult() throws Exception {
        AntivirusTestSupport.initApp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // no app is installed besides this one, whose own package file is no .apk under the host:
        // the app list holds nothing to scan
        ActivityController<VirusScanMainActivity> controller = Robolectric.buildActivity(VirusScanMainActivity.class).setup();
        Intent result = AntivirusTestSupport.awaitStarted(controller.get());

        assertNotNull(result);
        assertEquals(VirusScanResultActivity.class.getName(), result.getComponent().getClassName());
        ArrayList<VirusFileInfo> apps = result.getParcelableArrayListExtra("appVirusList");
        assertTrue(apps.isEmpty());
    }
}
