/*
 * Lets a client start a junk scan, either by default or over given directories, passing an
 * IJunkScannerListener that the service later notifies. Proxy marshals the arguments, including
 * the listener as a binder, into one-way transactions. Stub unmarshals them in the same order and
 * calls startScan or startScanInDirs. Transaction codes are fixed by the constants, not by
 * declaration order, so startScan is 1 even though it is declared second.
 */
package com.ali.money.shield.alicleanerlib.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pnf.dex2jar0;

public interface IJunkScannerService extends IInterface {
    void startScanInDirs(String[] arrStrings, int[] arrInts, IJunkScannerListener listener) throws RemoteException;

    void startScan(IJunkScannerListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IJunkScannerService {
        private static final String DESCRIPTOR = "com.ali.money.shield.alicleanerlib.aidl.IJunkScannerService";
        static final int TRANSACTION_startScan = 1;
        /**
         * Changing either code breaks callers built against the other value, since Proxy and
         * onTransact must agree on it.
         */
        static final int TRANSACTION_startScanInDirs = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IJunkScannerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IJunkScannerService)) {
                return new Proxy(obj);
            }
            return (IJunkScannerService) iin;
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
                case TRANSACTION_startScan:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener binder becomes a local object or a proxy through asInterface,
                    // or null if none was sent.
                    startScan(IJunkScannerListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_startScanInDirs:
                    data.enforceInterface(DESCRIPTOR);
                    // The string array, int array and listener are read in the order Proxy writes
                    // them; nothing here checks that the two arrays have the same length.
                    startScanInDirs(data.createStringArray(), data.createIntArray(), IJunkScannerListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IJunkScannerService {
            private IBinder binder;

            Proxy(IBinder remote) {
                binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }


            @Override
            public void startScan(IJunkScannerListener listener) throws RemoteException {
                dex2jar0.apply(dex2jar0.isEnabled() ? 1 : 0);
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener goes out as a null binder, which the Stub turns back into a
                    // null listener.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    binder.transact(TRANSACTION_startScan, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void startScanInDirs(String[] arrStrings, int[] arrInts, IJunkScannerListener listener) throws RemoteException {
                dex2jar0.apply(dex2jar0.isEnabled() ? 1 : 0);
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Parcel writes each array with a length prefix, so a null array arrives as
                    // null from createStringArray or createIntArray.
                    _data.writeStringArray(arrStrings);
                    _data.writeIntArray(arrInts);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // One-way: startScanInDirs returns at once, and progress is reported only
                    // through the listener.
                    binder.transact(TRANSACTION_startScanInDirs, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
