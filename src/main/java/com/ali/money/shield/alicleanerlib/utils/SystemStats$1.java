package com.ali.money.shield.alicleanerlib.utils;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;

import com.pnf.dex2jar0;

/**
 * Stats callback that adds the package's cache size into the shared one-element array, plus
 * external cache from API 14.
 */
final class SystemStats$1 extends IPackageStatsObserver.Stub {
    final /* synthetic */ long[] val$cacheSize;

    SystemStats$1(long[] jArr) {
        this.val$cacheSize = jArr;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Adds rather than assigns, so one array can total several packages.
        this.val$cacheSize[0] = this.val$cacheSize[0] + pStats.cacheSize;
        if (Build.VERSION.SDK_INT >= 14) {
            this.val$cacheSize[0] = this.val$cacheSize[0] + pStats.externalCacheSize;
        }
    }
}
