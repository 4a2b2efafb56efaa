/*
 * Finds the name of the process this code runs in and caches it in a static field for later calls.
 * getCurrentProcessName reads /proc/self/cmdline first. It accepts that name only when it starts
 * with the package name and appears in validProcessNames. Otherwise it matches the current pid
 * against ActivityManager's running processes, and as a last step it falls back to the package
 * name. isMainProcess and isStayAliveProcess compare against AppContext.getTag() instead.
 */
package com.alibaba.mobile.security.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.util.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;

public class ProcessUtils {
    /**
     * Holds the main and stayalive process names, filled once by the static block; a name read
     * from cmdline must be in this set to be used.
     */
    public static final HashSet<String> validProcessNames = new HashSet<String>(2);

    /**
     * Set by whichever lookup succeeds first; the package-name fallback is not stored here, so a
     * failed lookup is tried again on the next call.
     */
    private static String cachedProcessName = null;

    static {
        validProcessNames.add("com.alibaba.mobile.security");
        validProcessNames.add("com.alibaba.mobile.security:stayalive");
    }

    public static boolean isStayAliveProcess() {
        return "com.alibaba.mobile.security:stayalive".equals(AppContext.getTag());
    }

    public static boolean isMainProcess() {
        return "com.alibaba.mobile.security".equals(AppContext.getTag());
    }

    /**
     * 获取当前的进程名，如果不存在返回app的包名
     *
     * @return 当前的进程名，如果不存在返回app的包名
     */
    public static String getCurrentProcessName(Context context) {
        String currentProcessName = null;
        if (cachedProcessName != null) {
            currentProcessName = cachedProcessName;
        } else {
            File cmdline = new File("/proc/self/cmdline");
            if (cmdline.exists()) {
                InputStreamReader isr = null;
                FileInputStream fis = null;
                BufferedReader reader = null;

                try {
                    fis = new FileInputStream(cmdline);
                    isr = new InputStreamReader(fis, "UTF-8");

                    reader = new BufferedReader(isr);
                    // cmdline ends in NUL characters that readLine keeps; trim() removes them
                    // because it strips every char up to U+0020, and the set lookup would fail
                    // without it.
                    String procName = reader.readLine();

                    if (!TextUtils.isEmpty(procName) && procName.startsWith(context.getPackageName())) {
                        procName = procName.trim();
                        if (validProcessNames.contains(procName)) {
                            Logger2.debug("ProcessUtils", "get cur process name by cmdline : " + procName + " #" + procName.length());
                            cachedProcessName = procName;
                            currentProcessName = cachedProcessName;
                            // Returning here still runs the finally block, which closes the
                            // streams.
                            return currentProcessName;
                        }
                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                } finally {
                    // The three streams are closed only when the reader was created, innermost
                    // first.
                    if (reader != null) {
                        try {
                            reader.close();
                            isr.close();
                            fis.close();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
            // Reached when cmdline is missing, unreadable or names a process outside the set.
            int pid = Process.myPid();
            try {
                List<ActivityManager.RunningAppProcessInfo> runningApps = ((ActivityManager) context.
                        getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                if (runningApps != null && runningApps.size() > 0) {
                    for (final ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                        if (procInfo != null && procInfo.pid == pid) {
                            // Entries with an empty name are skipped so the loop can keep looking.
                            if (TextUtils.isEmpty(procInfo.processName)) {
                                continue;
                            }
                            cachedProcessName = procInfo.processName;
                            currentProcessName = cachedProcessName;
                            break;
                        }
                    }

                }
            } catch (Exception e) {
            }

            // The package name is returned but not cached.
            if (currentProcessName == null) {
                currentProcessName = context.getPackageName();
            }
        }
        return currentProcessName;
    }
}
