/*
 * Decides whether the guard should be active, based on how many processes were running when the
 * singleton was created, the platform version and whether device admin is enabled.
 */
package com.alibaba.mobile.applock.app.guard;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.alibaba.mobile.applock.usageaccess.UsageAccessSettings;
import com.alibaba.mobile.applock.util.DeviceUtils;
import com.alibaba.mobile.security.common.AppContext;

import java.util.List;

/**
 * 根据运行进程数量等条件判断检查是否生效.
 */
public final class ProcessChecker {

	private volatile static ProcessChecker instance = null;
	private static UsageAccessSettings settings = null;
    // 运行进程数量是否较少.
    private boolean fewProcesses;
    private Context context;
    private String packageName;

    private ProcessChecker() {
        this.fewProcesses = false;
        this.context = AppContext.getContext();
        this.packageName = context.getPackageName();
        // The process list is read only on Lollipop and later, and only once per process lifetime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 检查进程数目，进程列表为空或少于6个时才标记
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procs = activityManager.getRunningAppProcesses();
            // A null list or one with fewer than 6 entries counts as few; for example, 5 processes
            // set the flag.
            if (procs == null || procs.size() < 6) {
                this.fewProcesses = true;
            }
        }
    }

	/**
	 * Double-checked locking; the volatile field makes a fully built instance visible to other
	 * threads.
	 */
	public static ProcessChecker getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (ProcessChecker.class) {
			if (instance == null) {
				instance = new ProcessChecker();
			}
		}
		return instance;
	}
    /**
     * True only when few processes were seen, the platform is KitKat or later, and device admin is
     * not active.
     */
    public boolean isGuardActive() {
		return fewProcesses && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !DeviceUtils.isDeviceAdminActive(context);
	}

}
