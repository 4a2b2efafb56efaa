package com.ali.babasecurity.appmonitor.c;

import android.app.Activity;

import com.ali.babasecurity.appmonitor.b.LockCallback;
import com.ali.babasecurity.appmonitor.b.LockConfig;

import java.util.List;

public interface LockManager {
    public void startMonitoring();

    public void stopMonitoring();

    public void registerActivity(Activity activity);

    public void unregisterActivity(Activity activity);

    /**
     * Returns this manager, so setters can be chained.
     */
    public LockManager setLockConfig(LockConfig lockConfig);

    public LockManager setLockCallback(LockCallback lockCallback);

    /**
     * Checks the stored lock list. isLocked instead reads the in-memory state and is true only
     * when that state is unlocked.
     */
    public boolean isPackageLocked(String packageName);

    public boolean isLocked(String packageName);

    public void unlockAll();

    public long insertPackage(String packageName);

    public long insertPackages(List<String> packages);

    public long deletePackage(String packageName);

    public long clearAllLockedApps();

    public void setLockState(String pkg, int state);

    int countLockedApps();

    /**
     * Same as registerActivity.
     */
    public void register(Activity activity);

    public void onActivityCreated(Activity activity);

    /**
     * The user turned the app lock on (startLock) or off (stopLock).
     */
    public void startLock();

    public void stopLock();

    /**
     * "Lock every time" was switched on: every package must be unlocked again.
     */
    public void onLockAtTimeEnabled();

    public int getLockedCount();

    /**
     * Reloads the stored lock list into memory; every stored package must be unlocked again.
     */
    public void refreshLockState();

    /**
     * The in-memory state of the package: 1 must unlock, 2 unlocked, 0 unknown.
     */
    public int getLockState(String packageName);
}
