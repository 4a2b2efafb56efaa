package com.ali.babasecurity.appmonitor.b;

public interface LockMonitor {
    /**
     * 开始监控
     */
    public void startMonitoring();

    /**
     * Assigns a lock state to the given package.
     */
    public void setLockState(int lockState, String pkg);

    public void notifyPackageChanged(String componentName);

    /**
     * 停止监控
     */
    public void stopMonitoring();
}
