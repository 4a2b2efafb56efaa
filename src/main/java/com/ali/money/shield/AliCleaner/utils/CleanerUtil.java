/*
 * Decides whether recent clean results are still valid and reports free memory and storage,
 * preferring the values saved in CleanerPrefs while they fall inside
 * CleanerConfig.getCleanResultValidTime(). It also sums the memory of running apps. It opens the
 * accessibility and overlay permission screens with request codes 101 and 100, which the caller's
 * onActivityResult receives. Finally, it checks whether this app's accessibility service and float
 * window permission are on. The class keeps no state of its own: everything lives in CleanerPrefs
 * and system settings.
 */
package com.ali.money.shield.AliCleaner.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ali.money.shield.AliCleaner.CleanerConfig;
import com.ali.money.shield.alicleanerlib.app.AppInfo;
import com.ali.money.shield.alicleanerlib.app.RunningAppScanner;
import com.ali.money.shield.alicleanerlib.utils.SystemStats;
import com.ali.money.shield.boost.service.CleanerAccessibilityService;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.permission.FloatWindowPermission;
import com.alibaba.mobile.security.common.permission.RomUtils;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.common.whitelist.WhitelistPackages;

public class CleanerUtil {
    public static boolean isCheckUpdateRecent() {
        return isCheckUpdateWithin(CleanerConfig.getCleanResultValidTime());
    }

    /***
     *  @param timeInMs : time in millis
     */
    public static boolean isCheckUpdateWithin(long timeInMs) {
        long curr = System.currentTimeMillis();
        long lastCleanJunkTime = CleanerPrefs.getLastCleanJunkTime();
        return curr - lastCleanJunkTime <= timeInMs;
    }

    public static boolean isCleanMemoryRecent() {
        return isCleanMemoryWithin(CleanerConfig.getCleanResultValidTime());
    }

    /***
     *  @param timeInMs : time in millis
     */
    public static boolean isCleanMemoryWithin(long timeInMs) {
        long curr = System.currentTimeMillis();
        long lastCleanMemoryTime = CleanerPrefs.getLastCleanMemoryTime();
        // A difference exactly equal to timeInMs still counts as recent: a last clean at
        // 1,000,000, now at 1,300,000 and timeInMs of 300,000 gives true.
        return curr - lastCleanMemoryTime <= timeInMs;
    }

    public static long getAvailMemory() {
        long availMemory = SystemStats.getAvailableMemory(AppContext.getContext());
        long lastAvailMemory = CleanerPrefs.getLastCleanedAvailMem();
        // prefer the value saved after the last memory clean while it is still valid
        if (lastAvailMemory > 0 && System.currentTimeMillis()
                - CleanerPrefs.getLastCleanMemoryTime() <= CleanerConfig.getCleanResultValidTime()) {
            // Example: with a saved 1.5 GB, a live reading of 900 MB and the last memory clean
            // inside the window, 1.5 GB is returned; once the window has passed, 900 MB is
            // returned and the saved value stays stored.
            availMemory = lastAvailMemory;
        }
        return availMemory;
    }

    public static long getAvailStorage() {
        long availStorage = SystemStats.getStorageInfo(AppContext.getContext())
                .availableBytes;
        long lastAvailStorage = CleanerPrefs.getLastCleanedAvailStorage();
        // The time check runs only when a saved value exists; 0 means none was saved or it was
        // cleared below.
        if (lastAvailStorage > 0) {
            long curr = System.currentTimeMillis();
            long lastCleanJunkTime = CleanerPrefs.getLastCleanJunkTime();
            if (curr - lastCleanJunkTime <= CleanerConfig.getCleanResultValidTime()) {
                availStorage = lastAvailStorage;
            } else {
                // Clears the expired value so that later calls go straight to the live reading
                // without checking the time again.
                CleanerPrefs.setLastCleanedAvailStorage(0);
            }
        }
        return availStorage;
    }

    public static long getAppCacheSize() {
        long cacheSize = 0;
        // Any Throwable from the scan is swallowed; if it is thrown before the loop sums anything,
        // the result is 0.
        try {
            for (AppInfo appInfo : RunningAppScanner.getRunningApps(AppContext.getContext(),
                    false, false, false, WhitelistPackages.getWhitelist(),
                    true, false, null)) {
                cacheSize += appInfo.totalPss;
            }
            // Scales the sum by 1024, treating totalPss as kilobytes: a sum of 2048 becomes
            // 2,097,152 bytes.
            cacheSize = cacheSize * 1024;
        } catch (Throwable e) {
        }
        return cacheSize;
    }


    /***
     *  @return true if openAccessibilitySettings successful
     *          (still don't know whether user have turned accessibility services on)
     */
    public static boolean openAccessibilitySettings(Activity activity) {
        boolean result = false;
        try {
            // Request code 101 identifies this return in the caller's onActivityResult; if no
            // activity can handle the intent, the launch throws and false is returned.
            activity.startActivityForResult(
                    new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),
                    101);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static boolean requestOverlayPermission(Activity activity) {
        try {
            // When RomUtils.isFlyme() is true, a vendor security screen is opened by explicit
            // component, with this app's package name as an extra, in place of the platform
            // overlay settings.
            if (RomUtils.isFlyme()) {
                Intent intent2 = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent2.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
                intent2.putExtra("packageName", activity.getPackageName());
                activity.startActivityForResult(intent2, 100);

            } else {
                // The package: URI points the platform overlay settings screen, available from API
                // 23, at this app's own entry.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent,
                        100);
                Logger2.logMessage("Boost.Permission", "CleanerUtil requestAlertWindowPermission startActivityForResult");

            }
            // true means only that the screen was launched, not that permission was granted; any
            // launch exception returns false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logException("Boost.Permission", "CleanerUtil requestAlertWindowPermission", e);
            return false;
        }
    }

    public static boolean isAccessibilityServiceEnabled() {
        // A missing ACCESSIBILITY_ENABLED setting throws SettingNotFoundException, which is caught
        // and counts as not enabled.
        try {
            int accessibilityEnabled = Settings.Secure.getInt(
                    AppContext.getContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            // The per-service list is read only when accessibility is switched on globally, that
            // is, when the value is 1.
            if (accessibilityEnabled == 1) {
                String services = Settings.Secure.getString(AppContext.getContext()
                                .getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                // ENABLED_ACCESSIBILITY_SERVICES holds component names separated by colons, so the
                // check looks for both the service's simple class name and this app's package name
                // in that text.
                if (services != null
                        && services.contains(CleanerAccessibilityService.class.getSimpleName())
                        && services.contains(AppContext.getContext().getPackageName())) {
                    return true;
                }
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
        }
        return false;
    }

    public static boolean hasFloatWindowPermission() {
        return new FloatWindowPermission().checkPermission2(AppContext.getContext(),
                "float_window_permission");
    }

}
