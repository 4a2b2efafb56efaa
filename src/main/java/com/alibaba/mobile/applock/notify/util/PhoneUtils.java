/*
 * Static helpers for the notification code: screen state for AppLockNotifyJobService, lock state
 * for AppLockCheckService's package filter, and the label, icon and bitmap that
 * AppLockNotifyReciever puts into the per-app notification. The package lookups fall back rather
 * than throw when a package is missing.
 */
package com.alibaba.mobile.applock.notify.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.util.Log;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.security.common.AppContext;

public class PhoneUtils
{
    /**
     * 判断屏幕是否亮屏
     */
    public static boolean isScreenOn3(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // PowerManager.isScreenOn reports whether the screen is on, not whether the device is
        // unlocked.
        return pm.isScreenOn();
    }
    
   
    /**
     * 判断某个packageName是否需要启动锁定(上一次锁定)
     * 
     * @param packageName 上一次使用的App包名
     * @return 判断结果
     */
    public static boolean isLockedTheLastUsedApp(String packageName){
        // Asks the monitor's LockManager whether the given package is locked; AppLockCheckService
        // keeps only packages for which this is false.
        LockManager lockManager = AppMonitor.getInstance(AppContext.getContext())
                .getService(LockManager.class);
        Log.d("PhoneUtils", "isLockedTheLastUsedApp packegeName = " + packageName);
        
        return lockManager.isLocked(packageName);
       
    }
    
    
    /**
     * 获得App展示名
     * @param context context
     * @param packageName app包名
     * @return app展示名
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (appInfo != null) {
            String label = pm.getApplicationLabel(appInfo).toString();
            return label;
        }
        
        // Lookup failures are caught, so an unknown package yields its own name as the label.
        return packageName;
       
    }
    
    /**
     * 获取App图标
     * @param context 
     * @param packageName app包名
     * @return app图标Drable
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable drawable = null;
        PackageManager pm = context.getPackageManager();
        try {
            drawable = pm.getApplicationIcon(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Null when the package cannot be found; toBitmap passes null through.
        return drawable;
    }
    
    /**
     * 将Drawable 转换为 Bitmap
     * @param drawable
     * @return Bitmap
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        
        // Opaque drawables use RGB_565, two bytes per pixel without alpha; others need ARGB_8888
        // to keep transparency.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap size, or draw would render at whatever bounds the
        // drawable had before.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        
        return bitmap;
    }
}
