package com.ali.babasecurity.appmonitor.b;

import com.ali.babasecurity.appmonitor.app.AppState;

/**
 * 应用锁定回调
 */
public interface LockCallback {
    /**
     * Called after the lock screen is launched for a locked package that is not unlocked.
     */
    public void onLock(AppState appState);

    /**
     * Called when an unlocked locked package is entered from a different package.
     */
    public void onConfirm(AppState appState);
}
