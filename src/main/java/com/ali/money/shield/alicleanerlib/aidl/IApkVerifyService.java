/*
 * Carries one request: verify the file named by a string, with an integer options value, reporting
 * back through an IApkVerifyListener. The client's Proxy writes the string, the int and the
 * listener's binder into a one-way transaction. The Stub reads them in the same order, rebuilds
 * the listener with IApkVerifyListener.Stub.asInterface and calls the abstract verifyApkFile.
 * Results therefore flow back only through the listener's callbacks.
 */
package com.ali.money.shield.alicleanerlib.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pnf.dex2jar0;

public interface IApkVerifyService extends IInterface {
    void verifyApkFile(String str, int nOptions, IApkVerifyListener listener) throws RemoteException;

    public abstract class Stub extends Binder implements IApkVerifyService {
        private static final String DESCRIPTOR = "com.ali.money.shield.alicleanerlib.aidl.IApkVerifyService";
        static final int TRANSACTION_verifyApkFile = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local object when it is in this process, otherwise a Proxy
         * over the remote binder.
         */
        public static IApkVerifyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IApkVerifyService)) {
                return new Proxy(obj);
            }
            return (IApkVerifyService) iin;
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
                case TRANSACTION_verifyApkFile:
                    data.enforceInterface(DESCRIPTOR);
                    verifyApkFile(data.readString(), data.readInt(),
                                  IApkVerifyListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IApkVerifyService {
            private IBinder binder;

            Proxy(IBinder remote) {
                binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void verifyApkFile(String str, int nOptions, IApkVerifyListener listener) throws RemoteException {
                dex2jar0.apply(dex2jar0.isEnabled() ? 1 : 0);
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(str);
                    _data.writeInt(nOptions);
                    // A null listener is sent as a null binder rather than dereferenced, avoiding
                    // a NullPointerException on asBinder().
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // One-way: the caller does not block until verification finishes, and the only
                    // way to learn the outcome is the listener.
                    binder.transact(TRANSACTION_verifyApkFile, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
