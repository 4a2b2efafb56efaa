/*
 * Builds a list of running processes as RunningAppProcessInfo entries, picking the source by
 * platform level. Above Android 6.0 it derives one entry per service process from the running
 * services, keeping only processes whose name matches a package of the service's uid. From 5.0
 * through 6.0, when the activity manager reports few or no processes, it scans numeric directories
 * under /proc and builds entries from ProcessEntry command lines. Older releases return the
 * activity manager's list as is.
 */
package com.alibaba.mobile.security.common.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobile.security.common.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessManager {

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses2(Context context) {

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = mActivityManager.getRunningAppProcesses();
        // On these releases the activity manager list fetched above is discarded and replaced by
        // the service-based list.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//android 6.0 以上
            infos = getRunningServiceProcesses(context);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//android 5.0
        	
        	try{
        		
       		 // Only a null list or one of eight or fewer entries triggers the /proc scan; a longer
       		 // list is returned unchanged.
       		 if ( infos == null || infos.size() <= 8) {
	                List<ProcessEntry> procList = listProcDirs();
	
	                // If the scan finds nothing, the original list, possibly null, is returned.
	                if ( procList != null && procList.size() > 0 ) {
	                    infos = new ArrayList<ActivityManager.RunningAppProcessInfo>();
	                    
	                    for (ProcessEntry entry : procList) {
	                    	String processName = entry.getProcessName();
	                    	// Entries without a resolvable name are skipped; the full command line
	                    	// becomes the process name and the colon-stripped name the only
	                    	// package.
	                    	if (!TextUtils.isEmpty(processName))
		                        infos.add(new ActivityManager.RunningAppProcessInfo(entry.getCmdline(), entry.getPid(), processName!=null? new String[]{processName} : null));
	                    }
	                }
        		 }
        	}catch (Throwable throwable) {
        		Logger2.error("ProcessManager","getRunningAppProcessInfo error.", throwable);
        	}
        }
        return infos;
    }

    private static List<ProcessEntry> listProcDirs() {
        List<ProcessEntry> procDirs = new ArrayList<ProcessEntry>();

        File file = new File("/proc");

        // listFiles returns null when /proc cannot be listed, which throws here; the caller's
        // Throwable handler catches it and keeps the original list.
        for (File entryFile : file.listFiles()) {
            if (entryFile.isDirectory()) {
                int pid = -1;
                try {
                    // Only integer-named directories are processes, e.g. "1234"; names such as
                    // "self" fail to parse and are skipped.
                    pid = Integer.parseInt(entryFile.getName());
                }catch (NumberFormatException e) {
                    continue;
                }

                try {
                    // Construction reads no files; command lines are read later when
                    // getProcessName is called.
                    ProcessEntry procEntry = new ProcessEntry(pid);

                    procDirs.add(procEntry);
                }catch (Throwable t) {
                }
            }
        }

        return procDirs;
    }

    private static List<ActivityManager.RunningAppProcessInfo> getRunningServiceProcesses(Context context){
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> privilegeApps = new ArrayList<ActivityManager.RunningAppProcessInfo>();

        if (activityManager != null) {
            List<ActivityManager.RunningServiceInfo> runningServiceInfos =
                    activityManager.getRunningServices(Integer.MAX_VALUE);
            if (runningServiceInfos != null && runningServiceInfos.size() > 0) {
                // Several services can share one process, so the set keeps the first service seen
                // per process name, and that service supplies the pid.
                Set<String> addedProcesses = new HashSet<String>();
                for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
                    // Services whose process name matches none of their uid's packages are
                    // dropped.
                    String[] packages = getPackagesForService(context, serviceInfo);
                    if (packages == null || packages.length <= 0)
                        continue;
                    if (!addedProcesses.add(serviceInfo.process))
                        continue;

                    privilegeApps.add(new ActivityManager.RunningAppProcessInfo(serviceInfo.process,
                            serviceInfo.pid, packages));
                }
            }
        }
        return privilegeApps;
    }

    private static String[] getPackagesForService(Context context,
                                           ActivityManager.RunningServiceInfo serviceInfo) {

        // A null service or empty process name returns null, which the caller treats as no match.
        if (serviceInfo == null || TextUtils.isEmpty(serviceInfo.process)) {
            return null;
        }

        // Lowercased once for the case-insensitive containment test below.
        String name1 = serviceInfo.process.toLowerCase();

        String[] packages = null;
        try {
            PackageManager pm = context.getPackageManager();
            String[] uidPackages = pm.getPackagesForUid(serviceInfo.uid);
            packages = uidPackages != null ? removeNulls(uidPackages) : null;
        } catch (Exception e) {
            // pass
        }

        // When multiple packages have the same uid, only the package whose name
        // matches the value in serviceInfo.process is returned
        if (packages != null && packages.length != 0) {
            for (String p : packages) {
                if (p == null) {
                    continue;
                }

                // Matches on exact equality or on the lowercase process name containing the
                // package, e.g. "com.app:push" contains "com.app"; the first match in the uid's
                // package order wins.
                if (serviceInfo.process.equals(p) ||
                        name1.contains(p.toLowerCase())) {
                    return new String[]{p};
                }
            }
        }

        return null;
    }

    /**
     * Copies the non-null elements into a new array, keeping their order.
     */
    private static String[] removeNulls(String[] array) {
        ArrayList<String> list = new ArrayList<String>();
        for (String string : array) {
            if (string != null) {
                list.add(string);
            }
        }
        return list.toArray(new String[list.size()]);
    }
}
