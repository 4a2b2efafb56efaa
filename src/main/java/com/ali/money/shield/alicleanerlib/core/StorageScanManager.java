/*
 * Decides when to launch JunkScannerService over mounted storage volumes, keeping the data for
 * that decision in one preference file. scanOnDiskChange takes every mounted volume when forced,
 * or when the last deep scan is at least 12 hours old or lies in the future. Otherwise it takes
 * internal or removable volumes only when the current free space of that kind differs by more than
 * 100 MB from the stored figure. It saves new free-space totals and, when any path was chosen, the
 * scan time before handing the paths to startScanService. Static helpers read the last scan time
 * and three option flags, two defaulting to true and one to false.
 */
package com.ali.money.shield.alicleanerlib.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.ali.money.shield.alicleanerlib.utils.PreferenceUtils;
import com.ali.money.shield.alicleanerlib.utils.StorageUtils;
import com.alibaba.mobile.security.common.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class StorageScanManager extends CleanTask{

    private static final String TAG = LogTagUtils.getTag(StorageScanManager.class);

    /**
     * These totals are running sums over the volumes of each kind, rebuilt on each
     * scanOnDiskChange call.
     */
    long internalAvailTotal = 0; // 内置存储总可用空间
    long lastInternalAvail = 0;  // 上次扫描时的可用空间大小
    long externalAvailTotal = 0; // 扩展存储总可用空间
    long lastExternalAvail = 0;  // 上次扫描时的可用空间大小

    JunkScannerConnection scannerConnection = null;

    @Override
    public void execute(Context context) {
        // nop
    }

    @Override
    public int getType() {
        // 1 makes ManagerRegistry keep this instance in its strong cache, so one instance is
        // shared.
        return 1;
    }

    /**
     * 获取上次深度扫描的时间
     */
    public static long getLastDeepScanTime(Context context) {
        SharedPreferences sPref = PreferenceUtils.getPreferences(context, "ali_cleaner_pref_name");
        // Defaults to 0 when never saved, so the first unforced check sees a huge interval and
        // forces a scan.
        long lastScanMs = sPref.getLong("ali_cleaner_pref_key_last_deep_scan_time", 0);
        return lastScanMs;
    }

    /**
     * 更新上次扫描的时间
     */
    public static void setLastDeepScanTime(Context context, long timeInMs) {
        PreferenceUtils.putLong2(context, "ali_cleaner_pref_name",
                "ali_cleaner_pref_key_last_deep_scan_time", timeInMs);
    }

    /**
     * 是否开启实时安装扫描
     */
    public static boolean isPackageAddScanning(Context context) {

        return PreferenceUtils.getBoolean(context, "ali_cleaner_pref_name",
                "ali_cleaner_pref_key_package_add_scanning", true);
    }

    /**
     * 是否开启卸载残留扫描
     */
    public static boolean isPackageRemoveScanning(Context context) {

        return PreferenceUtils.getBoolean(context, "ali_cleaner_pref_name",
                "ali_cleaner_pref_key_package_remove_scanning", true);
    }

    /**
     * 是否开启自动清理已安装安装包
     */
    public static boolean isAutoDeleteInstalledApk(Context context) {
        return PreferenceUtils.getBoolean(context, "ali_cleaner_pref_name",
                "ali_cleaner_pref_key_auto_delete_installed_apk", false);
    }

    /**
     * 存储空间变化时触发的扫描
     */
    @SuppressWarnings("unchecked")
    public void scanOnDiskChange(final Context context, boolean force) {

        // 从Preference中读取上次保存的可用空间大小
        lastInternalAvail = PreferenceUtils.getLong(context, "ali_cleaner_pref_name",
                "last_internal_avail_size", 0L);
        // Reset so that the sums built in the second loop start from zero on each call.
        internalAvailTotal = 0;
        lastExternalAvail = PreferenceUtils.getLong(context, "ali_cleaner_pref_name",
                "last_external_avail_size", 0L);
        externalAvailTotal = 0;

        List<StorageUtils.StorageInfo> storageList = StorageUtils.getVolumeInfoList(context);
        List<String> paths = new ArrayList<String>();

        try {
            // 查看上次扫描时间，如果大于12小时，则主动扫描一次
            if (!force) {
                long lastScanMs = getLastDeepScanTime(context);

                long interval = System.currentTimeMillis() - lastScanMs;
                Logger2.info(TAG, "Time till last scan: " + interval);

                // 43200000 ms is 12 hours; a negative interval, meaning the stored time is ahead
                // of the clock, also forces a scan.
                if (interval < 0 || interval >= 43200000L) {
                    force = true;
                }
            }

            // Current free space per kind over all mounted volumes, to compare with the stored sums.
            long internalAvailNow = 0;
            long externalAvailNow = 0;
            for (StorageUtils.StorageInfo storage : storageList) {
                if (storage.getState().equals(Environment.MEDIA_MOUNTED)) {
                    StatFs stats = new StatFs(storage.getPath());
                    // Casting to long before multiplying avoids int overflow: 3,000,000 blocks of
                    // 4096 bytes is 12,288,000,000 bytes, which is beyond int range.
                    long availSize = (long) stats.getAvailableBlocks() * stats.getBlockSize();
                    if (!storage.isRemovable()) {
                        internalAvailNow += availSize;
                    } else {
                        externalAvailNow += availSize;
                    }
                }
            }

            // 扫描所有可用的根目录
            for (StorageUtils.StorageInfo storage : storageList) {
                // 所有可读的路径
                if (storage.getState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = storage.getPath();
                    boolean isRemovable = storage.isRemovable();

                    StatFs stats = new StatFs(path);
                    long blockSize = stats.getBlockSize();
                    long availBlocks;

                    // internal storage
                    if (!isRemovable) {
                        availBlocks = stats.getAvailableBlocks();
                        internalAvailTotal += (availBlocks * blockSize);
                        // Saved after each volume and before any skip, so the stored value ends up
                        // as the total over all mounted volumes of this kind.
                        saveAvailSize(context, internalAvailTotal, isRemovable);
                        if (!force) {
                            // 可用空间变化不超过100MB时不扫描
                            if (!((lastInternalAvail - internalAvailNow) > 104857600L
                                    || (internalAvailNow - lastInternalAvail) > 104857600L)) {
                                // The comparison uses the totals from the first loop, so every
                                // internal volume gets the same decision. With 2,000 MB stored and
                                // 1,850 MB now, the 150 MB gap exceeds 104857600 bytes (100 MB)
                                // and the path is kept.
                                continue;
                            }
                        }
                        paths.add(path);
                    } else {
                        availBlocks = stats.getAvailableBlocks();
                        externalAvailTotal += (availBlocks * blockSize);
                        saveAvailSize(context, externalAvailTotal, isRemovable);
                        if (!force) {
                            // Applies the same 100 MB rule to the stored removable total.
                            if (!((lastExternalAvail - externalAvailNow) > 104857600L
                                    || (externalAvailNow - lastExternalAvail) > 104857600L)) {
                                continue;
                            }
                        }
                        paths.add(path);
                    }
                }
            }
            // The scan time is saved only when something is scanned, so skipped calls leave the
            // 12-hour clock running.
            if (paths.size() > 0) {
                setLastDeepScanTime(context, System.currentTimeMillis());
                startScanService(context, paths.toArray(new String[paths.size()]));
            }
        } catch (Exception e) {
            // Any exception from the volume checks ends the call here; preferences written before
            // it stay saved.
            Logger2.error(TAG, "JUNK_SCAN_DISKCHANGE_ACTION  exception " + e);
        }
    }

    public void startScanService(Context context, String[] paths) {
        try {
            Intent intent = new Intent(context, JunkScannerService.class);
            Bundle extras = new Bundle();
            extras.putStringArray("intent_extra_paths", paths);
            extras.putIntArray("intent_extra_depths", new int[]{-1, -1});
            intent.putExtras(extras);
            context.startService(intent);

        } catch (Throwable tr) {
            // A failure to start the service is logged and not rethrown.
            Logger2.error(TAG, "startService error: " + tr);
        }
    }

    /**
     * Removable volumes update the external key; all others update the internal one.
     */
    private void saveAvailSize(Context context, long availSize, boolean isRemovable) {
        if (!isRemovable) {
            PreferenceUtils.putLong2(context, "ali_cleaner_pref_name",
                    "last_internal_avail_size", availSize);
        } else {
            PreferenceUtils.putLong2(context, "ali_cleaner_pref_name",
                    "last_external_avail_size", availSize);
        }
    }
}
