/*
 * Checks whether a package is installed by asking the PackageManager, taken from AppContext, for
 * its package info.
 */
package com.alibaba.mobile.security.common.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.mobile.security.common.AppContext;

public class PackageUtils {

    public static boolean isPackageInstalled(String packageName) {
        boolean isInstalled = false;
        PackageInfo packageInfo = null;
        try {
            // NameNotFoundException means the package is absent and leaves packageInfo null, so
            // the result is false.
            packageInfo = AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        isInstalled = packageInfo != null;

        return isInstalled;
    }

    public static boolean isGooglePlayInstalled() {
        return isPackageInstalled("com.android.vending");
    }
}
