/*
 * Provides the two-message callback a junk scan uses to signal that it began and that it finished;
 * neither message carries arguments. Proxy sends each notice as a one-way transaction holding only
 * the interface token. Stub checks that token and invokes scanStarted or scanCompleted. Nothing
 * here enforces that the two messages arrive in that order.
 */
package com.ali.money.shield.alicleanerlib.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pnf.dex2jar0;

public interface IJunkScannerListener extends IInterface {
    void scanStarted() throws RemoteException;

    void scanCompleted() throws RemoteException;

    /**
     * Implement scanStarted and scanCompleted in a subclass and hand its binder to
     * IJunkScannerService to be notified.
     */
    abstract class Stub extends Binder implements IJunkScannerListener {
        private static final String DESCRIPTOR = "com.ali.money.shield.alicleanerlib.aidl.IJunkScannerListener";
        static final int TRANSACTION_scanStarted = 1;
        static final int TRANSACTION_scanCompleted = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a local implementation is returned as is, and any other binder is
         * wrapped in a Proxy.
         */
        public static IJunkScannerListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IJunkScannerListener)) {
                return new Proxy(obj);
            }
            return (IJunkScannerListener) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            dex2jar0.apply(dex2jar0.isEnabled() ? 1 : 0);
            switch (code) {
                case TRANSACTION_scanStarted:
                    // Even with no arguments the token is verified, so a transaction built for
                    // another interface with the same code is rejected.
                    data.enforceInterface(DESCRIPTOR);
                    scanStarted();
                    return true;
                case TRANSACTION_scanCompleted:
                    data.enforceInterface(DESCRIPTOR);
                    scanCompleted();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IJunkScannerListener {
            private IBinder binder;

            Proxy(IBinder remote) {
                binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void scanStarted() throws RemoteException {
                dex2jar0.apply(dex2jar0.isEnabled() ? 1 : 0);
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The parcel carries only the token, and reply is null because one-way calls
                    // return nothing.
                    binder.transact(TRANSACTION_scanStarted, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void scanCompleted() throws RemoteException {
                dex2jar0.apply(dex2jar0.isEnabled() ? 1 : 0);
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Like scanStarted, this returns without waiting for the listener to run.
                    binder.transact(TRANSACTION_scanCompleted, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
