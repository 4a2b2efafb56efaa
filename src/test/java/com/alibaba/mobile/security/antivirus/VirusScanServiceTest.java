package com.alibaba.mobile.security.antivirus;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobile.security.antivirus.activity.VirusScanNewVirusDialogActivity;
import com.alibaba.mobile.security.antivirus.reciever.AppPackageReceiver;
import com.alibaba.mobile.security.antivirus.service.VirusScanService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Install-time scan: PACKAGE_ADDED reaches AppPackageReceiver, which starts VirusScanService. */
@RunWith(RobolectricTestRunner.class)
public class VirusScanServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        AntivirusTestSupport.initApp();
        app = RuntimeEnvironment.getApplication();
    }

    /** Installs the app, broadcasts PACKAGE_ADDED and runs the service the receiver starts; returns the scan's broadcast. */
    private Intent install(String pkg, String code) throws Exception {
        AntivirusTestSupport.install(AntivirusTestSupport.build(tmp.getRoot(), pkg, code), pkg);
        // Robolectric registers manifest receivers without their data scheme, so a package: intent
        // sent by sendBroadcast would match none: it is handed to the receiver directly.
        shadowOf(app).clearStartedServices();
        new AppPackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(VirusScanService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(VirusScanService.class, start).create().startCommand(0, 1);
        return AntivirusTestSupport.await(new Callable<Intent>() {
            @Override
            public Intent call() {
                for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                    if ("com.alibaba.mobile.security.antivirus.HasShowNewVirusDialog".equals(sent.getAction())) {
                        return sent;
                    }
                }
                return null;
            }
        });
    }

    @Test
    public void listedAppOpensNewVirusDialog() throws Exception {
        Intent sent = install("com.zeus.sample.deductmoney", "code");

        assertEquals(0, sent.getIntExtra("extraHasShowNewVirusDialog", -1));
        Intent dialog = AntivirusTestSupport.await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals(VirusScanNewVirusDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("com.zeus.sample.deductmoney", dialog.getStringExtra("virusPackageName"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void cleanAppShowsSafeToast() throws Exception {
        Intent sent = install("com.example.clean", "clean code");

        assertEquals(1, sent.getIntExtra("extraHasShowNewVirusDialog", -1));
        assertEquals("com.example.clean", sent.getStringExtra("extraScanPackageName"));
        Toast toast = AntivirusTestSupport.await(new Callable<Toast>() {
            @Override
            public Toast call() {
                return ShadowToast.getLatestToast();
            }
        });
        assertNotNull(toast);
        assertEquals("com.example.clean is safe", ((TextView) toast.getView().findViewById(R.id.txt_diy_toast)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
