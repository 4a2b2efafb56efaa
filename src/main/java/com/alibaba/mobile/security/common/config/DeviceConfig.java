package com.alibaba.mobile.security.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.mobile.security.common.AppContext;

import java.util.UUID;

/**
 * The app's version, its keys for the outside SDKs, the build environment and the device id.
 */
public class DeviceConfig {
    /** The SDK keys are issued per release build; this build carries none. */
    private static final String APP_KEY = "";
    private static final String CLIENT_ID = "";
    /** 0 release, 1 and 2 the test environments (analytics in debug mode). */
    private static final int ENVIRONMENT = 0;
    private static final String PREFS = "device_config";
    private static final String KEY_UTDID = "utdid";

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    public static String getClientId() {
        return CLIENT_ID;
    }

    public static int getEnvironment() {
        return ENVIRONMENT;
    }

    /** A device id made once and kept in the preferences. */
    public static synchronized String getUtdid() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String utdid = prefs.getString(KEY_UTDID, null);
        if (utdid == null) {
            utdid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UTDID, utdid).apply();
        }
        return utdid;
    }
}
