package com.ali.money.shield.AliCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ali.money.shield.alicleanerlib.update.CleanerUpdater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubserver.CleanerHandlers;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CleanerConfigTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Other test runs on this machine may hold the server's port for a while. */
    private static void startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                StubServer.start();
                return;
            } catch (BindException e) {
                if (i == 60) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @Test
    public void dailyUpdateInstallsTheServersRuleDatabase() throws Exception {
        Application app = CleanerTestSupport.setUp();
        startServer();
        final File installed = app.getDatabasePath("pkgcache_all.db");

        CleanerConfig.checkUpdate();
        CleanerTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return installed.exists();
            }
        });
        SQLiteDatabase db = SQLiteDatabase.openDatabase(installed.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor dirs = db.rawQuery("SELECT dir FROM pathquery ORDER BY dir_id", null);
        assertTrue(dirs.moveToFirst());
        assertEquals("/CacheDemo/cache", dirs.getString(0));
        dirs.close();
        db.close();
    }

    @Test
    public void offlineUpdateWaitsForWifi() throws Exception {
        final Application app = CleanerTestSupport.setUp();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startServer();
        CleanerHandlers.publish(Files.readAllBytes(Paths.get("src/main/assets/pkgcache_basic.db")));
        final File installed = app.getDatabasePath("pkgcache_all.db");

        CleanerConfig.checkUpdate();
        CleanerTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CleanerUpdater.hasPendingCleanerUpdate(app);
            }
        });
        assertFalse(installed.exists());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        CleanerTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return installed.exists();
            }
        });
    }
}
