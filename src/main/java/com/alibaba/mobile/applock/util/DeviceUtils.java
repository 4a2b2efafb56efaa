/*
 * Gathers device and install facts for the app: a hashed device identifier, the locale's country
 * and language, and the "channel" value from the manifest meta-data. It also decides whether the
 * user counts as domestic, and checks whether usage access and device-admin rights are granted.
 * getDeviceFingerprint, getChannel and hasUsageStatsPermission return "" or false for a null
 * context or a failing call. isDomesticUser instead stays true without a context. getCountry,
 * getLanguage and isDeviceAdminActive use the context without a null check. isDomesticUser builds
 * on getChannel, getLanguage and getCountry.
 */
package com.alibaba.mobile.applock.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.mobile.applock.log.LogUtil;

import java.util.List;

public class DeviceUtils {

    public static String getDeviceFingerprint(Context context) {
        try {
            if (context == null) {
                return "";
            }
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = null;
            try {
                // Reading the device id needs phone-state permission; a SecurityException is
                // logged and the id falls back to empty.
                deviceId = tManager.getDeviceId();
            } catch (SecurityException ex) {
                LogUtil.warn("DeviceUtils", ex.toString());
            }
            if (deviceId == null) {
                deviceId = "";
            }
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String macAddr = null;

            try {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo != null) {
                    // Reading the MAC address may be denied as well; that case is treated like a
                    // missing value.
                    macAddr = wifiInfo.getMacAddress();
                }
            } catch (SecurityException ex) {
                LogUtil.warn("DeviceUtils", ex.toString());
            }
            if (macAddr == null) {
                macAddr = "";
            }
            String sid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (sid == null) {
                sid = "";
            }
            // Each missing part adds an empty string, so the hash still forms from whatever is
            // present; if all three are empty, md5 returns "" instead of a hash.
            String full = sid + deviceId + macAddr;
            return SecurityUtils.md5(full);
        } catch (Throwable thr) {
            LogUtil.error("DeviceUtils", thr.getMessage());
            return "";
        }
    }

    public static String getCountry(Context context) {
        // Needs a non-null context.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getChannel(Context context) {
        String channel = "";
        if (context == null) {
            return channel;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A numeric meta-data value is stored as a number, so toString turns it back into its
            // digits before the string comparisons in isDomesticUser.
            Object tmp = appInfo.metaData.get("channel");
            if (tmp != null) {
                channel = tmp.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("DeviceUtils", "Could not found metaData channel");
        }
        return channel;
    }

    // False for the listed channels, languages and the UK country; true otherwise, also without a context.
    public static boolean isDomesticUser(Context context) {
        boolean result = true;
        if (context != null) {
            String channel = getChannel(context);
            // Example: a device set to French in Canada misses this branch, matches "fr" in the
            // next one and returns false; English in the US matches no branch and stays true.
            if ("10005923".equals(channel) || "ru".equals(getLanguage(context)) || "10005612".equals(channel)) {
                result = false;
            } else if ("de".equals(getLanguage(context)) || "ko".equals(getLanguage(context))
                    || "ja".equals(getLanguage(context)) || "it".equals(getLanguage(context))
                    || "fr".equals(getLanguage(context))) {
                result = false;
            } else if ("GB".equals(getCountry(context))) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Usage access is an app op, not a runtime permission, so it is read through AppOpsManager;
     * only MODE_ALLOWED counts, so MODE_DEFAULT or MODE_IGNORED read as not granted.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageStatsPermission(Context context) {
        boolean granted = false;
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
                granted = (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return granted;
    }

    /**
     * True when one of this app's device admin receivers is active.
     */
    public static boolean isDeviceAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = dpm == null ? null : dpm.getActiveAdmins();
        if (admins != null) {
            for (ComponentName admin : admins) {
                // Matching is by package only, so any receiver class of this app counts.
                if (context.getPackageName().equals(admin.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
