/*
 * Decides when the two app-lock notifications are due and tracks which installed packages could be
 * the subject of the second one. onStartCommand runs checkForNotify, which reads show counts and
 * timestamps from NotifyPreference. Package lists from the listener registered in onCreate go to
 * updateCheckedPackages, which fills the shared checkedPkgList and, through saveRecentApp, stores
 * the package to name in the second notification. needCheckRunningApp links the two paths, and
 * both end in showNotify, which only logs that notifications are disabled.
 */
package com.alibaba.mobile.applock.notify.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobile.applock.notify.pref.NotifyPreference;
import com.alibaba.mobile.applock.notify.util.PhoneUtils;
import com.alibaba.mobile.applock.packages.PackageContainer;
import com.alibaba.mobile.applock.packages.PackageInfo2;
import com.alibaba.mobile.applock.packages.PackageChangeListener;
import com.alibaba.mobile.security.antiviruslib.timeutil.TimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppLockCheckService extends Service implements PackageChangeListener {
    
    private Handler handler;
    
    /**
     * 干扰锁定页的app清单
     */
    public static Set<String> checkedPkgList = new HashSet<String>();
    
    /**
     * Reset to false at the start of each checkForNotify and set true only when the type-2 window
     * is open. saveRecentApp reads it to decide whether a newly stored package triggers type 2.
     */
    private boolean needCheckRunningApp = false;
    
    
    private NotifyPreference prefs;
    
    
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("AppLockCheckService", "onBind");
        
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("AppLockCheckService", "onCreate");
        try {
            prefs = new NotifyPreference(this);
            handler = new Handler();
            registerPackageListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        super.onCreate();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AppLockCheckService", "onStartCommand");
        try {
            // 检测设备与第一次启动的时间,判断通知
            checkForNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // START_STICKY asks the system to recreate the service after it is killed, and the check
        // then runs again.
        return START_STICKY;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("AppLockCheckService", "onUnbind");
        return super.onUnbind(intent);
    }
    
    @Override
    public void onDestroy() {
        Log.d("AppLockCheckService", "onDestroy");
        super.onDestroy();
    }
    
    /**
     * Type 1 is skipped once it has been shown 3 times or was last shown under 2880 minutes ago.
     * Otherwise the wait is counted from the stored timestamp: 180 minutes while still
     * first-installed, 60 after. A zero timestamp skips type 1. Type 2 is decided independently,
     * and isNotifyType1Doing only feeds the log.
     */
    private void checkForNotify() {
        Log.d("AppLockCheckService", "checkForNotify");
       
        if (prefs == null) {
            prefs = new NotifyPreference(this);
        }
        
        needCheckRunningApp = false;
        
        boolean isNotifyType1Doing = false;// 是否已经开始一级通知
        long timeElapse = prefs.getTimeElapsed();
        // Milliseconds since the stored timestamp; the delay branches subtract it from the full
        // wait.
        long currentElapse = System.currentTimeMillis() - timeElapse;
        long prevShowTime = prefs.getType1LastShowTime();
        long prevShowTimeType2 = prefs.getType2LastShowTime();
        
        // 一级和二级通知规则
        if (prefs.getType1ShowedCount() >= 3
                || ((prevShowTime != 0) && (TimeUtils.getIntervalMinutes(prevShowTime) < 2880))) {
            // 已经超过三次，不需要弹通知
            Log.d("AppLockCheckService", "checkForNotify - 1 - over times!");
        } else {
            // 第一次安装
            Log.d("AppLockCheckService", "checkForNotify - 1 timeElapse = "
                    + currentElapse + " prevShowTime = " + prevShowTime
                    + " prevShowTime2 = " + prevShowTimeType2);
            if (prefs.isFirstInstalled() && (timeElapse > 0)) {
                Log.d("AppLockCheckService", "checkForNotify - 1");
                if (TimeUtils.getIntervalMinutes(timeElapse) >= 180) {
                    Log.d("AppLockCheckService", "checkForNotify - 1 - 1");
                    showNotify(1,
                            prevShowTimeType2, -1);
                    isNotifyType1Doing = true;
                } else {
                    // 10800000 ms is 180 minutes, matching the threshold above. For example, with
                    // currentElapse = 7200000 (2 hours), delay = 10800000 − 7200000 = 3600000, one
                    // hour left.
                    long delay = 10800000L - currentElapse;
                    Log.d("AppLockCheckService", "checkForNotify - 1 - 2 delay = " + delay);
                    showNotify(1,
                            prevShowTimeType2, delay);
                    isNotifyType1Doing = true;
                }
            } else if (!prefs.isFirstInstalled() && (timeElapse > 0)) {
                Log.d("AppLockCheckService", "checkForNotify - 2" + " timeElapse = " + currentElapse);
                if (TimeUtils.getIntervalMinutes(timeElapse) >= 60) {
                    Log.d("AppLockCheckService", "checkForNotify - 2 - 1" );
                    showNotify(1,
                            prevShowTimeType2, -1);
                    isNotifyType1Doing = true;
                } else {
                    // 3600000 ms is 60 minutes; with currentElapse = 1800000 the remaining delay
                    // is 1800000.
                    long delay = 3600000L - currentElapse;
                    
                    Log.d("AppLockCheckService", "checkForNotify - 2 - 2 delay = " + delay);
                    showNotify(1,
                            prevShowTimeType2, delay);
                    isNotifyType1Doing = true;
                }
            }
        }
        
        // 二级通知
        Log.d("AppLockCheckService", "isNotifyType1Doing = " + isNotifyType1Doing + " prevShowTimeType2 = " + prevShowTimeType2);
        // A value of 0 means type 2 has never been shown, so the window counts as open.
        if (prevShowTimeType2 == 0 || TimeUtils.getIntervalMinutes(prevShowTimeType2) >= 2880) {
            Log.d("AppLockCheckService", "checkForNotify - 3 - prevShowTimeType2 = " + prevShowTimeType2 + " minute past = "
                    + TimeUtils.getIntervalMinutes(prevShowTimeType2));
            
            needCheckRunningApp = true;
            
            if (prefs == null) {
                prefs = new NotifyPreference(this);
            }
            
            // Requires a stored package name that is still flagged as needing notification;
            // AppLockNotifyReciever clears that flag after showing type 2.
            if(!TextUtils.isEmpty(prefs.getAppNameForNotify()) && prefs.getAppNameNeedNotify(prefs.getAppNameForNotify())){
                Log.d("AppLockCheckService", "checkForNotify - 3 - 1");
                showNotify(2, 0, -1);
            }
            
        }
        
    }
    
    private void showNotify(int type, long prevShowTime, long delay) {
        Log.d("AppLockCheckService", "Notification of App lock is disabled in this version.");
    }

    /**
     * Only onPackagesChanged acts on the callbacks; the insert, update and remove callbacks just
     * log.
     */
    private void registerPackageListener() {
        PackageContainer container = PackageContainer.getInstance();
        container.addPackageListener(this,handler);
        
    }

    @Override
    public void onPackagesChanged(List<PackageInfo2> allPackages) {
        Log.d("AppLockCheckService", "onPackagesChanged");
        handlePackagesChanged(allPackages);
    }

    @Override
    public void onPackageUpdated(PackageInfo2 info, int action) {
        Log.d("AppLockCheckService", "onPackageUpdated");
        
    }

    @Override
    public void onPackageRemoved(PackageInfo2 info, int action) {
        Log.d("AppLockCheckService", "onPackageRemoved");
    
    }

    @Override
    public void onPackageInserted(PackageInfo2 info, int action) {
        Log.d("AppLockCheckService", "onPackageInserted");
    
    }
    
    private void handlePackagesChanged(List<PackageInfo2> list) {
        try {
            // A null list becomes an empty one, so updateCheckedPackages still resets the stored
            // package name; exceptions are swallowed.
            if (list == null) {
                list = new ArrayList<PackageInfo2>();
            }
            Log.d("AppLockCheckService", "size = " + list.size());
            updateCheckedPackages(list);
        } catch (Exception e) {
        }
    }

    /**
     * 设置待监听清单
     * 
     * @param list
     */
    public void updateCheckedPackages(List<PackageInfo2> list) {
        
        // Keeps only non-null entries whose isExtended() is true, whose name is non-null, and
        // which LockManager does not report as locked. Clearing first means the set holds only the
        // latest list. A null list clears the set but leaves the stored name, while a list with no
        // qualifying package resets the name to empty.
        checkedPkgList.clear();
        
        if (list != null) {
            for (PackageInfo2 info : list) {
                
                if ((info != null) && (info.isExtended())
                        && (info.getPackageName() != null)) {
                    // test package name
                    if (!PhoneUtils
                            .isLockedTheLastUsedApp(info.getPackageName())) {
                        checkedPkgList.add(info.getPackageName());
                        // Called per qualifying package in list order, so when several are flagged
                        // the last one stored becomes the target.
                        saveRecentApp(info.getPackageName());
                        Log.d("AppLockCheckService", "mCheckedPkgList getPackageName = " + info.getPackageName());
                    }
                    
                }
            }
            
            Log.e("AppLockCheckService", "mCheckedPkgList size = " + checkedPkgList.size());
            
            if (checkedPkgList.size() == 0 ) {
                prefs.setAppNameForNotify("");
            }
            
        }
    }
    
  
    /**
     * 保存最近使用的app包名,并且为下次通知做准备
     * 
     * @param packageName
     */
    private void saveRecentApp(String packageName) {
        // Stores the package as the type-2 target only while its need-notify flag is set. It then
        // repeats the 2880-minute test, but only if the latest checkForNotify opened the window.
        Log.d("AppLockCheckService", "saveThisRecAppForNotify - isNeedCheckRunningApp = " + needCheckRunningApp);
        if (prefs == null) {
            prefs = new NotifyPreference(this);
        }
       
        if (prefs.getAppNameNeedNotify(packageName)) {        
            prefs.setAppNameForNotify(packageName);
            
            // 计算二级通知准备状态
            long prevShowTimeType2 = prefs.getType2LastShowTime();
            if (needCheckRunningApp) {
                
                // 适时发送二级通知
                if (prevShowTimeType2 == 0 || TimeUtils.getIntervalMinutes(prevShowTimeType2) >= 2880) {
                    Log.d("AppLockCheckService", "saveThisRecAppForNotify - 1");
                    showNotify(2,
                            0, -1);
                    
                }
            }
           
        }
    }
    
}
