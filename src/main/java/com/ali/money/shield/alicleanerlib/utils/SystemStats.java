/*
 * Reports device storage and memory figures, stores a JSON map of APK files under review in
 * preferences, and defines a package-stats observer that adds cache sizes into a shared array.
 * Storage totals add up every mounted volume listed by StorageUtils. Total memory is parsed from
 * /proc/meminfo. Each method logs or swallows its failure and returns a fallback value instead of
 * throwing.
 */
package com.ali.money.shield.alicleanerlib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.security.common.util.Logger2;
import com.pnf.dex2jar0;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemStats {

    private static final String TAG = LogTagUtils.getTag(SystemStats.class);

    /**
     * Sums total and available bytes across mounted volumes. An exception partway leaves the sums
     * of the volumes already read.
     */
    public static StorageInfo getStorageInfo(Context context) {
        StorageInfo storageInfo = new StorageInfo();
        try {
            for (StorageUtils.StorageInfo volumeInfo : StorageUtils.getVolumeInfoList(context)) {
                if (volumeInfo.getState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = volumeInfo.getPath();
                    boolean removable = volumeInfo.isRemovable();
                    StatFs statFs = new StatFs(path);
                    long blockSize = statFs.getBlockSize();
                    //数据总空间
                    storageInfo.totalBytes += statFs.getBlockCount() * blockSize;
                    //数据可用空间
                    storageInfo.availableBytes += statFs.getAvailableBlocks() * blockSize;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return storageInfo;
    }

    /**
     * Same walk as getStorageInfo, but only the total space is added up; failure returns what was
     * summed so far.
     */
    public static long getTotalStorageSize(Context context) {
        long totalSize = 0;
        try {
            for (StorageUtils.StorageInfo volumeInfo : StorageUtils.getVolumeInfoList(context)) {
                if (volumeInfo.getState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = volumeInfo.getPath();
                    boolean removable = volumeInfo.isRemovable();
                    StatFs statFs = new StatFs(path);
                    long blockSize = statFs.getBlockSize();
                    //数据总空间
                    totalSize += statFs.getBlockCount() * blockSize;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * Returns 0 if the memory query throws.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        long availableMemory = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            am.getMemoryInfo(memoryInfo);
            availableMemory = memoryInfo.availMem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableMemory;
    }

    /**
     * Returns MemTotal in bytes, or 1024 when the file cannot be read or parsed.
     */
    public static long getTotalMemory() {
        long total = 1024;
        BufferedReader reader = null;
        try {
            String line;
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo"), "utf-8"), 1024);
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal")) {
                    // For "MemTotal:  3809036 kB", skipping the name and colon and dropping the
                    // last two characters "kB" leaves "3809036" after trim, which times 1024 gives
                    // bytes.
                    line = line.substring("MemTotal".length() + 1, line.length() - 2);
                    line = line.trim();
                    break;
                }
            }
            try {
                // If no MemTotal line was found, line is null, Long.parseLong throws
                // NumberFormatException, and total stays 1024.
                total = Long.parseLong(line) * 1024L;
            } catch (NumberFormatException e) {
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return total > 1 ? total : 1024;
    }

    /**
     * Byte totals filled in by getStorageInfo; both start at 0.
     */
    public static class StorageInfo {
        public long totalBytes = 0;
        public long availableBytes = 0;

    }

    /**
     * Returns null when nothing is stored, the stored text is empty, or parsing fails.
     */
    public static JSONObject getVerifyingApkFiles(Context context) {
        JSONObject verifyingFileList = null;
        String json = PreferenceUtils.getString(context, "ali_cleaner_pref_name", "ali_cleaner_pref_key_verifying_apk_file_list", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                verifyingFileList = JSON.parseObject(json);
            } catch (Throwable t) {
                Logger2.error(TAG, "parse verifing apk file map error", t);
            }
        }
        return verifyingFileList;
    }

    /**
     * A null map throws inside the try and is only logged.
     */
    public static void saveVerifyingApkFiles(Context context, JSONObject verifyingFileMap) {
        try {
            PreferenceUtils.putString2(context, "ali_cleaner_pref_name", "ali_cleaner_pref_key_verifying_apk_file_list", verifyingFileMap.toJSONString());
        } catch (Throwable t) {
            Logger2.error(TAG, "save verifing apk file list error", t);
        }
    }

    /**
     * The caller passes in the array and reads the running total from index 0 after the callbacks.
     * External cache is added only on Ice Cream Sandwich and later, and sizes are added whether or
     * not succeeded is true.
     */
    private static final class CacheSizeObserver extends IPackageStatsObserver.Stub {
        final long[] cacheSize;

        CacheSizeObserver(long[] cacheSize) {
            this.cacheSize = cacheSize;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            this.cacheSize[0] = this.cacheSize[0] + pStats.cacheSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.cacheSize[0] = this.cacheSize[0] + pStats.externalCacheSize;
            }
        }
    }

}
