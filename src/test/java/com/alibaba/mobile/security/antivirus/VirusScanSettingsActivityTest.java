package com.alibaba.mobile.security.antivirus;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.mobile.security.antivirus.activity.VirusScanMainActivity;
import com.alibaba.mobile.security.antivirus.activity.VirusScanSettingsActivity;
import com.alibaba.mobile.security.antivirus.bean.VirusFileInfo;
import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AntivirusHandlers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirusScanSettingsActivityTest {
    private static final long NEWER = 1767225600000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void manualUpdateFetchesNewerListThatARescanUsesNamingEachAppOnce() throws Exception {
        AntivirusTestSupport.initApp();
        Application app = RuntimeEnvironment.getApplication();
        AntivirusTestSupport.install(AntivirusTestSupport.build(tmp.getRoot(), "com.example.marked", "code " + AntivirusTestSupport.MARKER), "com.example.marked");
        AntivirusTestSupport.install(AntivirusTestSupport.build(tmp.getRoot(), "com.example.clean", "clean code"), "com.example.clean");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StubServer.start();
        // the newer list also names by its package an installed app that the shipped list names by its code
        AntivirusHandlers.publish("#zeus v=2 ts=" + NEWER + "\n"
                + "marker\tEICAR-STANDARD-ANTIVIRUS-TEST-FILE\t1001\t10\t2\tTest.EICAR.A\n"
                + "pkg\tcom.zeus.sample.deductmoney\t1002\t4\t1\tTrojan.DeductMoney.A\n"
                + "pkg\tcom.zeus.sample.fakebank\t1003\t3\t1\tFake.Bank.B\n"
                + "pkg\tcom.example.marked\t1004\t3\t1\tFake.Bank.C\n");
        // the scan page checks the library against the server while it scans
        final VirusScanPrefs prefs = new VirusScanPrefs(app);
        ActivityController<VirusScanMainActivity> scan = Robolectric.buildActivity(VirusScanMainActivity.class).setup();
        assertEquals(Collections.singletonList("com.example.marked"), listedApps(AntivirusTestSupport.awaitStarted(scan.get())));
        assertTrue(prefs.hasUpdate());

        // without Wi-Fi the update fails and says why
        VirusScanSettingsActivity offline = Robolectric.buildActivity(VirusScanSettingsActivity.class).setup().get();
        offline.findViewById(R.id.virus_update_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView failed = (TextView) offline.findViewById(R.id.txt_antivirus_sett_bottom);
        assertTrue(failed.isShown());
        assertEquals(app.getString(R.string.antivirus_scan_setting_update_failed_no_wifi), failed.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final VirusScanSettingsActivity settings = Robolectric.buildActivity(VirusScanSettingsActivity.class).setup().get();
        settings.findViewById(R.id.virus_update_content).performClick();
        final TextView state = (TextView) settings.findViewById(R.id.txt_antivirus_scan_sett_ver);
        final String upToDate = app.getString(R.string.antivirus_scan_setting_uptodate);
        assertNotNull(AntivirusTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upToDate.equals(state.getText().toString()) ? true : null;
            }
        }));

        // a rescan off Wi-Fi gives the local verdicts of the newer list: the app is listed once
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<VirusScanMainActivity> rescan = Robolectric.buildActivity(VirusScanMainActivity.class).setup();
        assertEquals(Collections.singletonList("com.example.marked"), listedApps(AntivirusTestSupport.awaitStarted(rescan.get())));
        assertFalse(prefs.hasUpdate());

        String version = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(NEWER));
        TextView reopened = (TextView) Robolectric.buildActivity(VirusScanSettingsActivity.class).setup().get()
                .findViewById(R.id.txt_antivirus_scan_sett_ver);
        assertEquals("Virus library version: " + version, reopened.getText().toString());
    }

    private static List<String> listedApps(Intent result) {
        List<String> packages = new ArrayList<String>();
        ArrayList<VirusFileInfo> apps = result.getParcelableArrayListExtra("appVirusList");
        for (VirusFileInfo app : apps) {
            packages.add(app.packageName);
        }
        return packages;
    }
}
