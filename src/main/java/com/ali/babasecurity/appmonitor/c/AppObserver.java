package com.ali.babasecurity.appmonitor.c;

import android.app.Application;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.ali.babasecurity.appmonitor.b.LockMonitor;
import com.ali.babasecurity.appmonitor.module.FingerprintAuthManager;

/**
 * FingerprintAuthManager on the platform fingerprint manager. Only the newest listening session
 * reports; one that was stopped reports nothing.
 */
class AppObserver implements FingerprintAuthManager {

    private static volatile AppObserver instance;

    private final FingerprintManagerCompat fingerprintManager;
    private CancellationSignal cancellationSignal;

    private AppObserver(Application application) {
        fingerprintManager = FingerprintManagerCompat.from(application);
    }

    static AppObserver getInstance(Application application) {
        if (instance == null) {
            synchronized (AppObserver.class) {
                if (instance == null) {
                    instance = new AppObserver(application);
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized void startListening(final LockMonitor callback) {
        stopListening();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        fingerprintManager.authenticate(null, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (!signal.isCanceled()) {
                    callback.startMonitoring();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (!signal.isCanceled()) {
                    callback.notifyPackageChanged(null);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (!signal.isCanceled()) {
                    callback.notifyPackageChanged(helpString == null ? null : helpString.toString());
                }
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                if (!signal.isCanceled()) {
                    callback.setLockState(errMsgId, errString == null ? null : errString.toString());
                }
            }
        }, null);
    }

    @Override
    public synchronized void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
