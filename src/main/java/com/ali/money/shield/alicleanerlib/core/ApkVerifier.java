/*
 * Binds to the local ApkVerifyService, sends APK verification requests over its AIDL interface,
 * and passes the service's start, error and completion events to a caller's VerifyCallback. The
 * low-level path is connect, then verifyApk, then disconnect, and verifyApk only works after
 * onServiceConnected has stored the binder. The static verifyOnce wraps this path. It reuses or
 * creates a shared static instance and blocks the caller on a per-request Condition until a result
 * or error is signalled or a timeout expires. It then schedules a disconnect on a static Timer.
 * The static fields are changed under the class lock, and service and callbacks under the instance
 * monitor.
 */
package com.ali.money.shield.alicleanerlib.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ali.money.shield.alicleanerlib.aidl.IApkVerifyListener;
import com.ali.money.shield.alicleanerlib.aidl.IApkVerifyService;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.alibaba.mobile.security.common.util.Logger2;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A helper wrapper for {@link IApkVerifyService}.
 * <p>
 * Provide a very easy method {@link #verifyOnce(Context, String, int, VerifyCallback)} for general user.
 * Also low level interface is provided, you can use {@link #connect()}, {@link #verifyApk(String, int, VerifyCallback)} and {@link #disconnect()} to
 * implement your own flow.
 */
public class ApkVerifier implements ServiceConnection {

    private static final String tag = LogTagUtils.getTag(ApkVerifier.class);

    /**
     * Acts both as the connection callback of a new ApkVerifier and as its verify callback. The
     * request is therefore sent as soon as the binder arrives. Each outcome is stored in result
     * and signalled to the thread waiting in verifyOnce, then passed on to the wrapped callback.
     */
    static class VerifyRequest implements ConnectionCallback, VerifyCallback {
        String apkPath;
        int verifyType;
        final VerifyCallback callback;

        ApkVerifier apkVerifier;
        /**
         * Stays 7 when neither completion nor error arrives, and that is the value verifyOnce logs
         * after a timeout. An error sets 255, and completion stores the service's value.
         */
        int result = 7;

        /**
         * verifyOnce holds this lock from before the request is sent until await releases it, so a
         * callback thread cannot signal before the waiter is parked.
         */
        ReentrantLock lock = new ReentrantLock();
        Condition condition = lock.newCondition();

        VerifyRequest(String apkPath, int verifyType, VerifyCallback callback) {
            this.apkPath = apkPath;
            this.verifyType = verifyType;
            this.callback = callback;
        }

        @Override
        public void onConnected() {
            try {
                // apkVerifier is assigned by verifyOnce after construction. If it is null or has
                // no binder, this returns silently and the waiting thread times out.
                if (apkVerifier == null || !apkVerifier.isConnected()) {
                    return;
                }
                // A false return means the remote call threw RemoteException. It is turned into an
                // error so the waiter wakes with result 255 instead of sitting out the full
                // timeout.
                if (!apkVerifier.verifyApk(apkPath, verifyType, this)) {
                    onVerifyError(apkPath);
                }
            } catch (IllegalStateException e) {
                Logger2.warn(tag, "not connected to ApkVerifyService");
                onVerifyError(apkPath);
            }
        }

        @Override
        public void onVerifyError(String apkPath) {
            // Signalling under the lock wakes verifyOnce, and the user callback runs afterwards,
            // outside the lock.
            lock.lock();
            result = 255;
            condition.signal();
            lock.unlock();
            if (callback != null) {
                callback.onVerifyError(apkPath);
            }
        }

        @Override
        public void onVerifyStart(String apkPath) {
            if (callback != null) {
                callback.onVerifyStart(apkPath);
            }
        }

        @Override
        public void onVerifyComplete(String apkPath, int result, ApkEntity entity) {
            lock.lock();
            this.result = result;
            condition.signal();
            lock.unlock();
            if (callback != null) {
                callback.onVerifyComplete(apkPath, result, entity);
            }
        }
    }

    public interface ConnectionCallback {
        public void onConnected();
    }

    public interface VerifyCallback {
        public void onVerifyError(String apkPath);
        public void onVerifyStart(String apkPath);
        public void onVerifyComplete(String apkPath, int result, ApkEntity entity);
    }

    /**
     * This stub is handed to the service on each verifyApk call. Each method reads verifyCallback
     * once into a local, so a concurrent verifyApk replacing it cannot change the target between
     * the null check and the call.
     */
    private final IApkVerifyListener.Stub listener = new IApkVerifyListener.Stub() {
        @Override
        public void verifyError(String apkPath) throws RemoteException {
            VerifyCallback callback = verifyCallback;
            if (callback != null) {
                callback.onVerifyError(apkPath);
            }
            // An error from the service also unbinds this verifier, so later verifyApk calls on it
            // throw IllegalStateException until connect runs again.
            disconnect();
        }

        @Override
        public void verifyStart(String apkPath) throws RemoteException {
            VerifyCallback callback = verifyCallback;
            if (callback != null) {
                callback.onVerifyStart(apkPath);
            }
        }

        @Override
        public void verifyComplete(String apkPath, int result, ApkEntity entity) throws RemoteException {
            VerifyCallback callback = verifyCallback;
            if (callback != null) {
                callback.onVerifyComplete(apkPath, result, entity);
            }
        }
    };

    private Context context;
    private IApkVerifyService service;
    /**
     * Set as soon as bindService is requested, not when the connection is established, which is
     * why isConnected also requires service to be non-null.
     */
    private boolean bound;
    private ConnectionCallback connectionCallback;
    private VerifyCallback verifyCallback;

    /**
     * Shared connection reused by verifyOnce. It is cleared by the disconnect timer task, by
     * stopAndDisconnect, or by onServiceDisconnected when it still points at that verifier.
     */
    static ApkVerifier instance = null;
    /**
     * Holds the pending delayed disconnect. verifyOnce cancels it first, so a connection kept
     * alive by the previous call is reused rather than torn down during the new request.
     */
    static Timer timer = null;

    /**
     * @param connectionCallback if null, will not receive callback
     */
    public ApkVerifier(Context context, ConnectionCallback connectionCallback) {
        this.context = context;
        this.connectionCallback = connectionCallback;
    }

    public void connect() {
        // connect to Verify service, when success, will receive callback in onServiceConnected()
        synchronized (this) {
            // A second connect before disconnect does nothing, so the service is never bound twice
            // by one verifier.
            if (!bound) {
                Logger2.info(tag, "Start connecting...");
                Intent intent = new Intent(context, ApkVerifyService.class);
                context.bindService(intent, ApkVerifier.this, Context.BIND_AUTO_CREATE);
                bound = true;
            }
        }
    }

    public void disconnect() {
        // unbind the connection if bound
        synchronized (this) {
            if (bound) {
                Logger2.info(tag, "Disconnecting from Verify service");
                try {
                    // unbindService throws IllegalArgumentException for an unregistered
                    // connection. bound is cleared either way so a later connect can bind afresh.
                    context.unbindService(this);
                } catch (IllegalArgumentException e) {
                    Logger2.info(tag, "disconnect failed: " + e);
                }
                bound = false;
            }
        }
    }

    public synchronized boolean isConnected() {
        return service != null && bound;
    }

    public boolean  verifyApk(String apkPath, int verifyType, VerifyCallback callback) throws IllegalStateException {
        synchronized (this) {
            if (service == null || !bound) {
                throw new IllegalStateException("not connected to ApkVerifyService");
            }

            Logger2.info(tag, "Request verifying...");
            // Replaces any earlier callback, so events for every request on this connection go to
            // the most recent one.
            verifyCallback = callback;
            try {
                // The hand-off is asynchronous. true only means the call reached the service, and
                // results come later through listener.
                service.verifyApkFile(apkPath, verifyType, listener);
                return true;
            } catch (RemoteException e) {
                Logger2.error(tag, "remote error occurred when verifying in service.", e);
            }

            // Verify error
            return false;
        }
    }

    /**
     * High-level interface for client.
     * @return true if a verify result arrived before the wait timed out
     */
    public static boolean verifyOnce(Context context, String apkPath, int verifyType,
            final VerifyCallback verifyCallback) {

        synchronized (ApkVerifier.class) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            final VerifyRequest request = new VerifyRequest(apkPath, verifyType, verifyCallback);
            boolean success = false;
            // without a result the connection is dropped at once, otherwise after a delay
            boolean disconnectNow = false;
            // Taken before connect or verifyApk, so a completion on another thread blocks in its
            // own lock call until await releases this lock.
            request.lock.lock();
            try {
                ApkVerifier existing = instance;
                if (existing == null) {
                    Logger2.info(tag, "New connection to Verifying file: " + apkPath);
                    ApkVerifier apkVerifier = new ApkVerifier(context, request);
                    request.apkVerifier = apkVerifier;
                    apkVerifier.connect();
                    instance = apkVerifier;
                    // A new connection waits up to 10 seconds, which covers binding plus
                    // verification, while the reuse branch waits 5. await returns false on
                    // timeout.
                    success = request.condition.await(10, TimeUnit.SECONDS);
                    if (!success) {
                        Logger2.info(tag, "wait condition failed");
                    }
                } else {
                    Logger2.info(tag, "Connection exists, verifying file: " + apkPath);
                    // Throws IllegalStateException if the shared instance has lost its binder. The
                    // catch below treats that like a failure and unbinds at once.
                    if (!existing.verifyApk(apkPath, verifyType, request)) {
                        Logger2.info(tag, "verify apk file error (use exist connection)");
                    } else {
                        success = request.condition.await(5, TimeUnit.SECONDS);
                        if (!success) {
                            Logger2.info(tag, "wait condition failed");
                        }
                    }
                }
                // Example: a result within the wait gives success true, so the connection stays up
                // for 5 more seconds and a call in that window reuses it. A timeout instead
                // unbinds immediately.
                disconnectNow = !success;
            } catch (InterruptedException e) {
                Logger2.error(tag, "wait for verify result error.", e);
                disconnectNow = true;
            } catch (IllegalStateException e) {
                Logger2.info(tag, "verify apk file error (use exist connection): " + e);
                disconnectNow = true;
            } finally {
                request.lock.unlock();
                Logger2.info(tag, "Verified result: " + request.result);
                // Clears the shared instance before unbinding so that later calls open a new
                // connection instead of reusing this one.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (ApkVerifier.class) {
                            ApkVerifier service = instance;
                            instance = null;
                            Logger2.info(tag, "Verify timer: disconnect service:" + service);
                            if (service != null) {
                                service.disconnect();
                                Logger2.info(tag, "Verify timer: disconnected");
                            } else {
                                Logger2.info(tag, "Verify timer: not connected");
                            }
                        }
                    }
                };
                if (disconnectNow) {
                    // Runs on the calling thread, and the class lock taken inside the task is
                    // already held and reentrant, so it does not block.
                    task.run();
                } else {
                    if (timer == null) {
                        timer = new Timer();
                    }
                    // The delay counts from the end of this call. The next verifyOnce cancels the
                    // whole Timer, which drops this task.
                    timer.schedule(task, TimeUnit.SECONDS.toMillis(5));
                }
            }
            return success;
        }
    }

    /**
     * Unbinds the shared connection right away. A timer task still pending later finds instance
     * null and only logs.
     */
    public static void stopAndDisconnect() {
        synchronized (ApkVerifier.class) {
            final ApkVerifier service = instance;
            instance = null;
            Logger2.info(tag, "stopAndVerifyDisconnect:" + service);
            if (service != null) {
                service.disconnect();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger2.info(tag, "Connected to Verify Service");
        synchronized (ApkVerifier.this) {
            // The connection callback runs while this monitor is held. The verifyApk it triggers
            // through VerifyRequest re-enters the same monitor, which is allowed because Java
            // monitors are reentrant.
            this.service = IApkVerifyService.Stub.asInterface(service);
            if (this.service != null && connectionCallback != null) {
                connectionCallback.onConnected();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger2.info(tag, "Disconnected from Verify Service");
        synchronized (ApkVerifier.this) {
            service = null;
            // Clears the static slot only if it still refers to this verifier, leaving a newer
            // shared connection untouched.
            if (instance == ApkVerifier.this) {
                instance = null;
            }
        }
    }
}
