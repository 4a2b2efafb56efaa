/*
 * Static helpers for memory and storage thresholds, media vault counts and navigation, and GiB
 * texts built from SystemStats and CleanerUtil. isMemoryLow and isCleanNeeded compare device
 * figures with thresholds from AppPreferences; the home fragment uses them to choose the boost and
 * clean scenes. The threshold, vault and preference methods catch exceptions and return false or
 * 0, while the text and percent methods do not.
 */
package com.alibaba.mobile.security.util;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ali.money.shield.AliCleaner.utils.CleanerUtil;
import com.ali.money.shield.alicleanerlib.utils.SystemStats;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.master.mediavault.MediaVaultManager;
import com.alibaba.mobile.security.common.AppContext;

import java.text.DecimalFormat;

public class StorageUtils {

    /**
     * 是否内存低
     */
    public static boolean isMemoryLow(float[] usedRate) {
        boolean isLow = false;
        try {
            // Devices whose total memory is at most this many MiB use the low trigger and larger
            // ones the high trigger; for example, an indicator of 3072 puts a 2 GiB device on the
            // low trigger.
            long targetMaxSize = AppPreferences.getHighLowIndicate();
            long totalSize = SystemStats.getTotalMemory();
            long usedSize = totalSize - CleanerUtil.getAvailMemory();
            float runningMemoPercent = (float) ((double) usedSize / (double) totalSize);
            float targetMaxPercent;
            if (totalSize <= targetMaxSize * 1024L * 1024L) {
                targetMaxPercent = 1.0F * AppPreferences.getBoostMemoryRatioTriggerLow();
            } else {
                targetMaxPercent = 1.0F * AppPreferences.getBoostMemoryRatioTriggerHigh();
            }
            // The triggers are percentages while the ratio is a fraction; a used fraction of 0.85
            // against a trigger of 80 gives 85 >= 80, so memory is low.
            if (runningMemoPercent * 100 >= targetMaxPercent) {
                isLow = true;
            }
            // If an exception occurs earlier, usedRate keeps the caller's initial value.
            if (usedRate != null) {
                usedRate[0] = runningMemoPercent;
            }
        } catch (Exception e) {
        }
        return isLow;
    }

    /**
     * 是否需要清理
     */
    public static boolean isCleanNeeded(long totalTrashSize) {
        boolean isNeeded = false;

        try {
            // Integer division to whole MiB, so 150 MiB plus 900 KiB counts as 150.
            long trashSize = totalTrashSize / (1024L * 1024L);
            long thresholdCleanSize = AppPreferences.getCleanCacheSizeTrigger();
            // The ratio is a percentage of total storage bytes, compared with the raw byte size; a
            // ratio of 5 on 64 GiB gives 3.2 GiB. Multiplying before dividing keeps the precision.
            long thresholdValidStorageSize = AppPreferences.getCleanValidStorageRatioTrigger()
                    * SystemStats.getStorageInfo(AppContext.getContext()).totalBytes / 100;
            // Either threshold alone is enough.
            if (trashSize >= thresholdCleanSize || totalTrashSize >= thresholdValidStorageSize) {
                isNeeded = true;
            }
        } catch (Exception e) {
        }
        return isNeeded;
    }

    /**
     * 获取相片数量
     */
    public static int getVirusCount() {
        int virusCount = 0;
        try {
            // Returns the vault's image count, or 0 if the call throws.
            virusCount = MediaVaultManager.getInstance().getImageCount();
        } catch (Exception e) {
        }
        return virusCount;
    }

    /**
     * 获取视频数量
     */
    public static int getThreatCount() {
        int threadCount = 0;
        try {
            // Returns the vault's video count, or 0 if the call throws.
            threadCount = MediaVaultManager.getInstance().getVideoCount();
        } catch (Exception e) {
        }
        return threadCount;
    }

    /**
     * 跳转相册首页
     */
    public static void openVaultTab(int index) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            // The tab index travels under the key "index".
            ARouter.getInstance().build("/mediavault/activity_vault_main").with(bundle).navigation();
        } catch (Exception e) {
        }
    }

    /**
     * 是否第一次进入隐私相册
     */
    public static boolean isFirstVaultEnter() {
        boolean isFirst = false;
        try {
            // False when the key has never been written.
            isFirst = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())
                    .getBoolean("mv_first_enter", false);
        } catch (Exception e) {
        }
        return isFirst;
    }

    /**
     * 获取存储空间总大小文本（GB），如：16.00
     */
    public static String getTotalStorageText() {
        // Dividing by 2^30 converts bytes to GiB, and the pattern keeps two decimals, so
        // 17179869184 bytes gives "16.00".
        float storageSize = SystemStats.getTotalStorageSize(AppContext.getContext()) / 1073741824f;
        return new DecimalFormat("0.00").format(storageSize);
    }

    /**
     * 获取总内存大小文本（GB），如：16.00
     */
    public static String getInternalSizeText() {
        float memorySize = SystemStats.getTotalMemory() / 1073741824f;
        return new DecimalFormat("0.00").format(memorySize);
    }

    /**
     * 获取已用内存大小文本（GB），如：16.00
     */
    public static String getUsedSizeText() {
        float usedSize = (SystemStats.getTotalMemory() - CleanerUtil.getAvailMemory()) / 1073741824f;
        return new DecimalFormat("0.00").format(usedSize);
    }

    /**
     * 获取存储空间总大小减去可用大小后的文本（GB），如：16.00
     */
    public static String getFreeSizeText() {
        // Total minus available storage, which is the used space in GiB.
        float freeSize = (SystemStats.getTotalStorageSize(AppContext.getContext()) - CleanerUtil.
                getAvailStorage()) / 1073741824f;
        return new DecimalFormat("0.00").format(freeSize);
    }

    /**
     * 获取存储空间占用百分比
     */
    public static int getFreePercent() {
        // The GiB factors cancel out, leaving used storage as a truncated percentage of the total;
        // 48 of 64 gives 75.
        float percent = (SystemStats.getTotalStorageSize(AppContext.getContext()) - CleanerUtil
                .getAvailStorage()) / 1073741824f * 100 / (SystemStats.getTotalStorageSize(AppContext.getContext()) / 1073741824f);
        return (int) percent;
    }

    /**
     * 获取已用内存百分比
     */
    public static int getUsedPercent() {
        // The same calculation for memory: used memory as a truncated percentage of total memory.
        float percent = (SystemStats.getTotalMemory() - CleanerUtil.getAvailMemory()) / 1073741824f * 100 / (SystemStats.getTotalMemory() / 1073741824f);
        return (int) percent;
    }
}
