package com.ali.money.shield.alicleanerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.ali.money.shield.AliCleaner.CleanerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class JunkScannerServiceTest {

    @Test
    public void startedScanStoresTheLeftoversInTheJunkCache() throws Exception {
        final Application app = CleanerTestSupport.setUp();
        File leftover = CleanerTestSupport.junk("RemovedDemo/data/x.bin", 6000).getParentFile().getParentFile();
        Intent scan = new Intent(app, JunkScannerService.class)
                .putExtra("intent_extra_paths", new String[] {Environment.getExternalStorageDirectory().getPath()})
                .putExtra("intent_extra_depths", new int[] {-1});
        Robolectric.buildService(JunkScannerService.class, scan).create().startCommand(0, 1);

        final Uri residuals = Uri.parse("content://com.alibaba.mobile.security.provider/junk/residual");
        CleanerTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor cursor = app.getContentResolver().query(residuals, null, null, null, null);
                boolean stored = cursor.getCount() > 0;
                cursor.close();
                return stored;
            }
        });
        Cursor cursor = app.getContentResolver().query(residuals, null, null, null, null);
        cursor.moveToFirst();
        assertEquals(CleanerTestSupport.REMOVED_APP, cursor.getString(cursor.getColumnIndex("pkgname")));
        assertEquals(leftover.getPath(), cursor.getString(cursor.getColumnIndex("path")));
        assertEquals(6000, cursor.getLong(cursor.getColumnIndex("size")));
        cursor.close();

        // A later scan of another folder keeps the stored leftover.
        File other = CleanerTestSupport.junk("Notes/a.txt", 100).getParentFile();
        new JunkScanner(app, null).scanPaths(Collections.singletonList(new JunkScanner.ScanItem(other.getPath(), -1, -1, 0)));
        cursor = app.getContentResolver().query(residuals, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(leftover.getPath(), cursor.getString(cursor.getColumnIndex("path")));
        cursor.close();
    }
}
