/*
 * Frees app caches and stops background processes of given packages. clearCache calls a package
 * manager method that the static block resolves once by reflection. It asks that method to free as
 * many bytes as the external storage volume holds, then blocks for up to five seconds until the
 * observer callback notifies a shared lock. killRunningApps and killApp ask ActivityManager to
 * kill background processes, but only when the KILL_BACKGROUND_PROCESSES permission is granted;
 * otherwise they only log.
 */
package com.ali.money.shield.alicleanerlib.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;

import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.alibaba.mobile.security.common.util.Logger2;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * App清理器
 */
public class AppCleaner {
    
    /**
     * Stays null when the reflective lookup fails, and clearCache then returns without doing
     * anything.
     */
    private static Method freeStorageMethod = null;
    
    private static final String tag = LogTagUtils.getTag(AppCleaner.class);
    
    static {
        try {
            // freeStorageAndNotify is not part of the public SDK, so it is found with
            // getDeclaredMethod and made accessible. The (long, IPackageDataObserver) signature
            // must match exactly; otherwise NoSuchMethodException leaves the field null.
            freeStorageMethod = PackageManager.class.getDeclaredMethod(
                    "freeStorageAndNotify", new Class[] {
                            long.class,
                            IPackageDataObserver.class
                    });
            freeStorageMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void clearCache(Context appContext) {
        
        // 定义free通知
        final Object lock = new Object();
        // The observer only wakes the waiting thread and ignores both the package name and the
        // success flag, so clearCache cannot report whether freeing worked.
        final IPackageDataObserver freeCacheObserver = new IPackageDataObserver.Stub() {

            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded)
                    throws RemoteException {
                synchronized (lock) {
                    lock.notify();
                }
            }

        };
        
        if (freeStorageMethod != null) {
            try {
                PackageManager pm = appContext.getPackageManager();
                // The volume capacity is used as the amount to free, so the request is at least as
                // large as the storage itself. An unknown size (0) becomes Long.MAX_VALUE, which
                // keeps the request just as large.
                long totalStorageSize = getTotalStorageBytes();
                // 取不到存储大小时请求释放最大值
                if (totalStorageSize == 0L) {
                    totalStorageSize = Long.MAX_VALUE;
                }
                freeStorageMethod.invoke(pm,
                        totalStorageSize,
                        freeCacheObserver);
                synchronized (lock) {
                    try {
                        // Waits at most 5000 ms; after a timeout or interrupt the method returns
                        // the same way as after a notify.
                        lock.wait(5000);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
    
    private static long getTotalStorageBytes() {
        long totalStorageSize = 0;
        try {
            File dataDir = Environment.getExternalStorageDirectory();
            if (dataDir != null) {
                StatFs stat = new StatFs(dataDir.getPath());
                long sdcardBlockSize = stat.getBlockSize();
                long sdcardTotalBlocks = stat.getBlockCount();
                // For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes. A null
                // directory or any exception leaves the result at 0.
                totalStorageSize = sdcardTotalBlocks * sdcardBlockSize;
            }
        } catch (Exception e) {
        }
        return totalStorageSize;
    }
    
    public static void killRunningApps(Context appContext, List<AppInfo> runningApps) {
    	killProcesses(appContext, runningApps);
        try {
            // Blocks the calling thread for one second after the kills are issued, before
            // returning to the caller.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void killProcesses(Context context, List<AppInfo> runningApps) {
        // Null or empty lists are ignored. The permission is checked once for the whole list, and
        // each kill has its own catch, so one failing package does not stop the rest.
        if (runningApps != null && runningApps.size() > 0) {
            try {
                if (context.checkCallingOrSelfPermission(android.Manifest.permission.KILL_BACKGROUND_PROCESSES) == PackageManager.PERMISSION_GRANTED) {
                    Logger2.info(tag, "kill running apps...");
                    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    for (int a = 0; a < runningApps.size(); a++) {
                        AppInfo app = runningApps.get(a);
                        try {
                            Logger2.info(tag, "kill running app: " + app.packageName);
                            activityManager.killBackgroundProcesses(app.packageName);
                        } catch (Throwable e) {
                        	Logger2.warn(tag, "killBackgroundProcesses error", e);
                        }
                    }	
                } else {
                    Logger2.info(tag, "No permission to execute kill running app");
                }
            } catch (Throwable e) {
                Logger2.error(tag, "killApp: Unexpected exception occurred", e);
            }
        }
    }
    
    /**
     * Null or empty names are ignored. Errors from killBackgroundProcesses are printed and not
     * rethrown.
     */
    public static void killApp(Context context, String packageName) {
        if (packageName != null && packageName.length() > 0) {
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.KILL_BACKGROUND_PROCESSES) == PackageManager.PERMISSION_GRANTED) {
                Logger2.info(tag, "kill running app: " + packageName);
                try {
                    ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
                } catch(Throwable ex) {
                    ex.printStackTrace();
                }
            } else {
                Logger2.info(tag, "No permission to execute kill running app");
            }
        }
    }

}
