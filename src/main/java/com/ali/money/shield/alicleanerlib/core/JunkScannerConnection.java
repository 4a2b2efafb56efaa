/*
 * Wraps the binder of a bound service as an IJunkScannerService proxy when the system connects it,
 * and clears the proxy on disconnection. Both updates lock on this connection object. The callback
 * hears onConnected only once a non-null proxy exists, while scan start and finish events reach
 * the same callback through ScanStatusListener.
 */
package com.ali.money.shield.alicleanerlib.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ali.money.shield.alicleanerlib.aidl.IJunkScannerService;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.alibaba.mobile.security.common.util.Logger2;

@SuppressWarnings("unchecked")
public class JunkScannerConnection implements ServiceConnection {
    private static final String TAG = LogTagUtils.getTag(JunkScannerConnection.class);

    public interface ScanListener2 {
        public void onScanStarted();

        public void onScanCompleted();
    }

    public interface ConnectionCallback extends ScanListener2 {
        public void onConnected();
    }

    private IJunkScannerService scannerService;
    /**
     * Package-private so ScanStatusListener can read it; that class reads it without taking this
     * object's lock.
     */
    ConnectionCallback callback;

    public void onServiceConnected(ComponentName className,
            IBinder service) {
        Logger2.info(TAG, "Connected to Media Scanner");
        synchronized (this) {
            scannerService = IJunkScannerService.Stub.asInterface(service);
            // onConnected runs while the lock on this connection is held.
            if (scannerService != null && callback != null) {
                callback.onConnected();
            }
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        Logger2.debug(TAG, "Disconnected from Media Scanner");
        synchronized (this) {
            scannerService = null;
        }
    }
}
