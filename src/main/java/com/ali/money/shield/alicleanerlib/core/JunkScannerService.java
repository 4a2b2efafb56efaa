package com.ali.money.shield.alicleanerlib.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ali.money.shield.alicleanerlib.aidl.IJunkScannerListener;
import com.ali.money.shield.alicleanerlib.aidl.IJunkScannerService;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.alibaba.mobile.security.common.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Background storage scan that refreshes the junk cache (junk.db). Started with the extras
 * intent_extra_paths / intent_extra_depths, or bound and asked through IJunkScannerService.
 */
public class JunkScannerService extends Service {

    private static final String TAG = LogTagUtils.getTag(JunkScannerService.class);

    private final IJunkScannerService.Stub binder = new IJunkScannerService.Stub() {
        @Override
        public void startScanInDirs(String[] paths, int[] depths, IJunkScannerListener listener) {
            scan(buildItems(paths, depths), listener);
        }

        @Override
        public void startScan(IJunkScannerListener listener) {
            scan(JunkScanner.buildVolumeItems(JunkScannerService.this, false), listener);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            scan(buildItems(intent.getStringArrayExtra("intent_extra_paths"),
                    intent.getIntArrayExtra("intent_extra_depths")), null);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A path without a depth of its own is scanned without a depth limit.
     */
    private static List<JunkScanner.ScanItem> buildItems(String[] paths, int[] depths) {
        List<JunkScanner.ScanItem> items = new ArrayList<JunkScanner.ScanItem>();
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                int depth = (depths != null && i < depths.length) ? depths[i] : -1;
                items.add(new JunkScanner.ScanItem(paths[i], depth, -1, 0));
            }
        }
        return items;
    }

    private void scan(final List<JunkScanner.ScanItem> items, final IJunkScannerListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.scanStarted();
                    }
                    new JunkScanner(JunkScannerService.this, null).scanPaths(items);
                    if (listener != null) {
                        listener.scanCompleted();
                    }
                } catch (RemoteException e) {
                    Logger2.error(TAG, "scan listener error: " + e);
                }
            }
        }).start();
    }
}
