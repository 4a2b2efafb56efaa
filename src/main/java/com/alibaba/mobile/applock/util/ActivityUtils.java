package com.alibaba.mobile.applock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.alibaba.mobile.applock.log.LogUtil;

public class ActivityUtils {

    private static final String TAG = "ActivityUtils";

    /**
     * False for a null intent or one whose extras can't be read (e.g. a class this app does not
     * know).
     */
    public static boolean isIntentValid(Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            intent.getExtras();
            intent.hasExtra("");
            return true;
        } catch (Exception e) {
            LogUtil.warn(TAG, "invalid intent: " + e);
            return false;
        }
    }

    public static boolean isValidIntent(Intent intent) {
        return isIntentValid(intent);
    }

    /**
     * Opens the system screen where the user allows usage access.
     */
    public static void openUsageAccessSettings(Activity activity) {
        startUsageAccess(activity);
    }

    public static void prepareActivity(Activity activity) {
        startUsageAccess(activity);
    }

    public static void prepareGuide(Context context) {
        startUsageAccess(context);
    }

    public static void startUsageAccess(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(context, intent);
    }

    /**
     * Starts the app's launcher activity.
     */
    public static void launchApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            LogUtil.warn(TAG, "no launch intent for " + packageName);
            return;
        }
        startActivity(activity, intent);
    }

    public static void openLockedApp(Activity activity, String packageName) {
        launchApp(activity, packageName);
    }

    /**
     * Opens the system's app details screen of the package.
     */
    public static void openAppInfo(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(context, intent);
    }

    /**
     * Back on the lock screen goes to the home screen, not to the locked app below it.
     */
    public static void handleBackPressed(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activity, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.error(TAG, "start failed: " + e);
        }
    }
}
