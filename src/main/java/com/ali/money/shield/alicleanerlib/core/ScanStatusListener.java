/*
 * Receives scan-start and scan-complete calls as a binder listener stub and forwards each to the
 * callback currently set on the given connection, doing nothing while that callback is null.
 */
package com.ali.money.shield.alicleanerlib.core;

import com.ali.money.shield.alicleanerlib.aidl.IJunkScannerListener;

class ScanStatusListener extends IJunkScannerListener.Stub {
    final JunkScannerConnection connection;

    ScanStatusListener(JunkScannerConnection connection) {
        this.connection = connection;
    }

    @Override
    public void scanStarted() {
        // Reads the field once so that the null check and the call use the same reference.
        JunkScannerConnection.ConnectionCallback callback = connection.callback;
        if (callback != null) {
            callback.onScanStarted();
        }
    }

    @Override
    public void scanCompleted() {
        JunkScannerConnection.ConnectionCallback callback = connection.callback;
        if (callback != null) {
            callback.onScanCompleted();
        }
    }
}
