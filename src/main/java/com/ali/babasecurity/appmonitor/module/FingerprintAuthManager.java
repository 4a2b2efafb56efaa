package com.ali.babasecurity.appmonitor.module;

import com.ali.babasecurity.appmonitor.b.LockMonitor;

/**
 * Fingerprint unlock. While listening, the callback hears: startMonitoring() for an accepted
 * finger, notifyPackageChanged(message or null) for one not recognised, and
 * setLockState(error code, message) when the sensor gives up (7 = too many attempts).
 */
public interface FingerprintAuthManager {

    void startListening(LockMonitor callback);

    void stopListening();
}
