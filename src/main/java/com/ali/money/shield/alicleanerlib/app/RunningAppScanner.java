/*
 * Turns running processes and installed packages into AppInfo snapshots. getRunningApps walks the
 * running process list and skips repeated process names, whitelisted packages, the app itself and
 * system apps. For each remaining package it builds a snapshot, attaches the pid and a share of
 * the process memory, and passes the snapshot to an optional callback. forEachInstalledApp builds
 * a snapshot for each installed package and stops when the callback returns true. The static block
 * resolves size and memory methods by reflection once at class load, and failed lookups leave
 * those fields null.
 */
package com.ali.money.shield.alicleanerlib.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.ali.money.shield.alicleanerlib.utils.Transformer;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.common.process.ProcessManager;
import com.alibaba.mobile.security.common.statistics.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class RunningAppScanner {
    
    private static final String tag = LogTagUtils
            .getTag(RunningAppScanner.class);

    private static Method getPackageSizeInfoMethod = null;

    /**
     * Holds the object returned by ActivityManagerNative.getDefault(). getProcessPssMethod is
     * looked up on its runtime class, so it stays null whenever this field is null.
     */
    private static Object activityManager = null;

    private static Method getProcessPssMethod = null;

    static {

        try {
            getPackageSizeInfoMethod = PackageManager.class
                    .getDeclaredMethod("getPackageSizeInfo", new Class[] {
                            String.class,
                            IPackageStatsObserver.class
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getPackageSizeInfoMethod != null) {
            getPackageSizeInfoMethod.setAccessible(true);
        }

        try {
            // Any failure here, such as the class not existing, is printed and leaves
            // activityManager and getProcessPssMethod null.
            @SuppressWarnings("rawtypes")
            Class activityManagerNativeClass = Class
                    .forName("android.app.ActivityManagerNative");
            activityManager = activityManagerNativeClass
                    .getDeclaredMethod("getDefault").invoke(
                            activityManagerNativeClass);
            if (activityManager != null) {
                getProcessPssMethod = activityManager.getClass()
                        .getDeclaredMethod("getProcessPss",
                                new Class[] {
                                    int[].class
                                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getProcessPssMethod != null) {
        	getProcessPssMethod.setAccessible(true);
        }
    }

    public static List<AppInfo> getRunningApps(Context context,
            boolean loadLabel, boolean loadDescription, boolean loadIcon,
            List<String> whiteList, boolean getMemory, boolean getSize,  
            Transformer<AppInfo, Boolean> callback) {
        // Stays null when no running processes are returned, so callers must handle both null and
        // an empty list.
        List<AppInfo> results = null;
        String selfPackageName = context.getPackageName();

        // This local is the public system service and hides the static reflective activityManager
        // field.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procInfos = ProcessManager
                .getRunningAppProcesses2(context);

        // 用Set过滤重复的processName
        Set<String> PROCESSNAME_FILTERS = new HashSet<String>(0);
        PackageManager pm = context.getPackageManager();

        if (procInfos != null && procInfos.size() > 0) {
            results = new ArrayList<AppInfo>(procInfos.size());
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                Logger2.debug(tag, "pkgNameList.proceeName=" + processInfo.processName);
                // Duplicates are removed by process name only, so a package that runs in two
                // differently named processes produces two entries.
                if (PROCESSNAME_FILTERS.contains(processInfo.processName)) {
                    continue;
                }
                PROCESSNAME_FILTERS.add(processInfo.processName);
                String[] pkgNameList = processInfo.pkgList;
                for (int i = 0; i < pkgNameList.length; i++) {
                    String pkgName = pkgNameList[i];
                    Logger2.debug(tag, "pkgNameList.pkgName=" + pkgName);
                    
                    // Whitelisted packages are skipped and reported through a statistics event,
                    // once for each process that hosts them.
                    if (whiteList != null && whiteList.contains(pkgName)) {
                    	HashMap<String, String> map = new HashMap<String, String>(1);
                    	map.put("whiteapp", pkgName);
                    	Statistics.onEvent("boost_scan_white_app", map);
                        continue;
                    }
                    
                    // 排除自身app
                    if (pkgName.equals(selfPackageName)) {
                        continue;
                    }
                    try {
                        ApplicationInfo appInfo = null;
                        appInfo = pm.getApplicationInfo(pkgName, 0);
                        // Both system apps and updated system apps are excluded. Masking either
                        // flag yields 0 or a positive value, so <= 0 means the flag is clear.
                        if (appInfo != null
                                && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
                                && ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) <= 0)) {
                            // The caller controls size loading here; with getSize set to true,
                            // each package can block for up to five seconds.
                            AppInfo app = AppInfo.createDetailed(context, appInfo,
                                    loadLabel, loadDescription, loadIcon, getSize);
                            app.pid = processInfo.pid;
                            results.add(app);
                            Debug.MemoryInfo[] memInfoArray = activityManager
                                    .getProcessMemoryInfo(new int[] {
                                            processInfo.pid
                                    });
                            if (memInfoArray != null
                                    && memInfoArray.length > 0) {
                                // The process PSS, in kilobytes, is split evenly across every
                                // package in pkgList, including skipped ones. For example, 30,000
                                // KB over three packages gives 10,000 each, and integer division
                                // drops any remainder.
                                app.totalPss = memInfoArray[0]
                                        .getTotalPss() / pkgNameList.length;
                            }
                            if (callback != null) {
                                // 回调结果不影响扫描
                                callback.apply(app).booleanValue();
                            }
                        }
                    } catch (Exception ex) {
                    	// Any failure for one package, such as an unknown package name, is logged,
                    	// and the loop moves on to the next package.
                    	Logger2.error(tag, "loadAllRunningAppData error", ex);
                    }
                }
            }
        }
        return results;
    }

	public static void forEachInstalledApp(Context context, boolean loadLabel,
			boolean loadDescription, boolean loadIcon, Transformer<AppInfo, Boolean> callback) {
		
		PackageManager pm = context.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data. Each
        // create call fills sizes, so the loop can block for up to five seconds per app.
        List<ApplicationInfo> appInfoList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (appInfoList != null && appInfoList.size() > 0) {
        	AppInfo app = null;
            for (ApplicationInfo appInfo : appInfoList) {
            	app = AppInfo.create(context, appInfo, loadLabel, loadDescription, loadIcon);
            	// Packages whose snapshot could not be built are skipped without calling the
            	// callback.
            	if (app != null && callback != null) {
            		// 回调返回true时停止遍历
            		if (callback.apply(app)) {
                		break;
                	}
            	}
            }
        }
		
	}
	
}
