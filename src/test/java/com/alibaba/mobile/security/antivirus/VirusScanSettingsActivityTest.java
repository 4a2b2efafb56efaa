package com.alibaba.mobile.security.antivirus;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.alibaba.mobile.security.antivirus.activity.VirusScanMainActivity;
import com.alibaba.mobile.security.antivirus.activity.VirusScanSettingsActivity;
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
import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.AntivirusHandlers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirusScanSettingsActivityTest {
    private static final long NEWER = 1767225600000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void manualUpdateFetchesNewerListAndShowsItsVersion() throws Exception {
        AntivirusTestSupport.initApp();
        Application app = RuntimeEnvironment.getApplication();
        AntivirusTestSupport.install(AntivirusTestSupport.build(tmp.getRoot(), "com.example.clean", "clean code"), "com.example.clean");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StubServer.start();
        AntivirusHandlers.publish("#zeus v=2 ts=" + NEWER + "\n"
                + "marker\tEICAR-STANDARD-ANTIVIRUS-TEST-FILE\t1001\t10\t2\tTest.EICAR.A\n"
                + "pkg\tcom.zeus.sample.deductmoney\t1002\t4\t1\tTrojan.DeductMoney.A\n"
                + "pkg\tcom.zeus.sample.fakebank\t1003\t3\t1\tFake.Bank.B\n");
        // the scan page checks the library against the server while it scans
        final VirusScanPrefs prefs = new VirusScanPrefs(app);
        ActivityController<VirusScanMainActivity> scan = Robolectric.buildActivity(VirusScanMainActivity.class).setup();
        assertNotNull(AntivirusTestSupport.awaitStarted(scan.get()));
        assertTrue(prefs.hasUpdate());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        final VirusScanSettingsActivity settings = Robolectric.buildActivity(VirusScanSettingsActivity.class).setup().get();
        settings.findViewById(R.id.virus_update_content).performClick();
        assertNotNull(AntivirusTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.hasUpdate() ? null : true;
            }
        }));

        String version = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(NEWER));
        TextView reopened = (TextView) Robolectric.buildActivity(VirusScanSettingsActivity.class).setup().get()
                .findViewById(R.id.txt_antivirus_scan_sett_ver);
        assertEquals("Virus library version: " + version, reopened.getText().toString());
    }
}
