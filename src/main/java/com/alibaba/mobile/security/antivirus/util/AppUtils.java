/*
 * Helpers for installed apps and APK archives: loading icons and labels, checking installation,
 * and opening the uninstall screen. getApkIcon parses an APK file through hidden framework classes
 * via ReflectUtils. It loads that APK's resources through getApkResources and screens the result
 * with isIconTooLarge. Every failure on that path ends in the bundled icon_new_issue_founded
 * drawable.
 */
package com.alibaba.mobile.security.antivirus.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.mobile.security.antivirus.R;

import java.io.File;

/**
 * @Description : app相关操作集合.
 */

public class AppUtils {

    /**
     * 通过反射解析APK文件获取其图标，失败时返回默认图标
     *
     * @param packageName APK文件路径
     * @return
     */
    public static Drawable getApkIcon(Context context, String packageName) {
        Drawable icon = null;

        Log.d("AppUtils", "getAPKIcon - apkPath = " + packageName);

        // The bundled icon is set first, so a null parse result returns it unchanged.
        icon = context.getResources().getDrawable(
                R.drawable.icon_new_issue_founded);
        try {
            Object pkgParser = null;
            Object pkgParserPkg = null;
            // PackageParser's constructor and parsePackage signature differ across releases.
            // Before Lollipop it takes the path in its constructor and parsePackage(File, String,
            // DisplayMetrics, int). From Lollipop it uses a no-arg constructor and
            // parsePackage(File, int).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                pkgParser = ReflectUtils.newInstance2("android.content.pm.PackageParser", new Object[]{packageName});
                File sourceFile = new File(packageName);

                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();

                // The literal 0 boxes to Integer, which ReflectUtils.invokeMethod maps to int so
                // the lookup matches the int flags parameter.
                pkgParserPkg = ReflectUtils.invokeMethod(pkgParser, "parsePackage", new Object[]{sourceFile, packageName, metrics, 0});
            } else {
                pkgParser = ReflectUtils.newInstance2("android.content.pm.PackageParser", null);
                pkgParserPkg = ReflectUtils.invokeMethod(pkgParser, "parsePackage", new Object[]{new File(packageName), 0});
            }

            if (pkgParserPkg != null) {
                // A null applicationInfo makes the next line throw, which the outer catch turns
                // into the bundled icon.
                ApplicationInfo info = (ApplicationInfo) ReflectUtils.getField2(pkgParserPkg, "applicationInfo");

                PackageManager pm = context.getPackageManager();

                Resources res = null;
                // An icon id of 0 means the APK declares no icon. Failures reading the APK's
                // resources are caught here and keep the default drawable.
                if (info.icon != 0) {
                    try {

                        if (res == null) {
                            res = getApkResources(context, packageName);
                        }
                        icon = res.getDrawable(info.icon);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // Null icons and icons wider or taller than 320 dp are both replaced by the
                // bundled drawable.
                if (icon != null && !isIconTooLarge(context, icon)) {
                } else {
                    icon = context.getResources().getDrawable(R.drawable.icon_new_issue_founded);
                }
            }
        } catch (Exception e) {
            // Reflection failures from any release-specific path end here with the bundled icon.
            e.printStackTrace();
            icon = context.getResources().getDrawable(
                    R.drawable.icon_new_issue_founded);
        }
        return icon;
    }

    public static Drawable getAppIcon(Context context, String pkgName,
                                      int fallbackIconId) {
        Drawable icon = null;
        try {
            PackageManager pm = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled with their data
            // kept. Any failure, including an unknown package, leaves icon null.
            ApplicationInfo ai = pm.getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (null != ai) {
                icon = ai.loadIcon(pm);
            }
        } catch (Throwable e) {
        }

        // The fallback is used only for a positive resource id, so a caller passing 0 can receive
        // null.
        if (null == icon && fallbackIconId > 0) {
            try {
                icon = context.getResources().getDrawable(fallbackIconId);
            } catch (Throwable e) {
            }
        }

        return icon;
    }

    public static Resources getApkResources(Context context, String apkPath)
            throws Exception {

        Resources apkRes = null;
        Resources mRres = context.getResources();

        // Builds an AssetManager that holds only the APK's assets. It then wraps them in a
        // Resources object with this app's display metrics and configuration, so drawables resolve
        // for the current screen.
        Object mAssetManager = ReflectUtils.newInstance2("android.content.res.AssetManager",
                null);

        ReflectUtils.invokeMethod(mAssetManager, "addAssetPath",
                new Object[]{apkPath});
        apkRes = (Resources) ReflectUtils.newInstance2("android.content.res.Resources",
                new Object[]{
                        mAssetManager,
                        mRres.getDisplayMetrics(),
                        mRres.getConfiguration()});

        return apkRes;
    }

    public static boolean isIconTooLarge(Context context, Drawable icon) {
        boolean tooLarge = false;
        try {
            float density = context.getResources().getDisplayMetrics().density;
            // Intrinsic pixels are converted to dp. At density 3, a 960 px icon is 320 dp and
            // passes, while 963 px is 321 dp and counts as too large. A drawable with no intrinsic
            // size reports -1, which truncates to 0 and passes.
            int iconWidth = (int) (icon.getIntrinsicWidth() / density);
            int iconHeight = (int) (icon.getIntrinsicHeight() / density);
            if (iconWidth > 320 || iconHeight > 320) {
                tooLarge = true;
            }
        } catch (Exception e) {
        }
        return tooLarge;
    }

    public static boolean isAppInstalled(Context context, String uri) {
        // uri is used as a package name.
        if (uri == null || uri.isEmpty()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean isInstall = false;
        try {
            // Only NameNotFoundException is caught; any other exception propagates.
            pm.getApplicationInfo(uri,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            Log.e("AppUtils", "isAPPInstall return true");
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstall = false;
            Log.e("AppUtils", "isAPPInstall return false");
        }


        return isInstall;
    }

    public static void uninstallApp(Context context, String packageName) {

        Log.d("AppUtils", "packageName = "
                + packageName);
        try {
            Uri packageUri = Uri.parse("package:" + packageName);

            // ACTION_DELETE with a package: URI opens the system uninstall confirmation. Any
            // exception from starting it is logged and swallowed.
            Intent uninstallIntent = new Intent(
                    Intent.ACTION_DELETE, packageUri);
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
            Log.e("AppUtils",
                    "unInstallApp - e = " + e.getMessage() + ":" + e.toString());

        }
    }

    public static String getAppLabel(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
            // An unknown package name throws NameNotFoundException to the caller.
            ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, 0);


            return  pm.getApplicationLabel(packageInfo).toString();
    }

    public static String getApkLabel(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse, and the next line then
        // throws NullPointerException.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        ApplicationInfo appInfo = info.applicationInfo;
        // Archive info carries no source paths, so loadLabel needs both set to read the label from
        // the APK itself.
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        return (String) appInfo.loadLabel(pm);
    }

}
