/*
 * Defines the callback channel through which an APK verification reports progress for a file path:
 * a start notice, an error notice, or a completion carrying an integer result and an optional
 * ApkEntity. Stub is the receiving side, turning incoming Binder transactions back into these
 * method calls. Proxy is the sending side, packing arguments into a Parcel and firing one-way
 * transactions at a remote binder. Both sides share the descriptor string and transaction codes,
 * and each onTransact case must read fields in exactly the order the matching Proxy method writes
 * them.
 */
package com.ali.money.shield.alicleanerlib.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ali.money.shield.alicleanerlib.core.ApkEntity;
import com.pnf.dex2jar0;

public interface IApkVerifyListener extends IInterface {

    void verifyError(String str) throws RemoteException;

    void verifyStart(String str) throws RemoteException;

    void verifyComplete(String str, int result, ApkEntity info) throws RemoteException;


    /**
     * Subclass this to receive notifications; onTransact decodes each incoming call and invokes
     * the matching abstract callback.
     */
    public abstract class Stub extends Binder implements IApkVerifyListener {
        private static final String DESCRIPTOR = "com.ali.money.shield.alicleanerlib.aidl.IApkVerifyListener";
        /**
         * These codes are part of the wire contract; the Proxy and onTransact both use them.
         */
        static final int TRANSACTION_verifyError = 1;
        static final int TRANSACTION_verifyStart = 2;
        static final int TRANSACTION_verifyComplete = 3;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it
            // directly, so callers in the same process skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it is local and implements this
         * interface, and otherwise a Proxy that forwards each call to the remote binder.
         */
        public static IApkVerifyListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IApkVerifyListener)) {
                return new Proxy(obj);
            }
            return (IApkVerifyListener) iin;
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
                case TRANSACTION_verifyError:
                    // Rejects a parcel whose leading interface token is not this DESCRIPTOR,
                    // matching the token every Proxy method writes first.
                    data.enforceInterface(DESCRIPTOR);
                    verifyError(data.readString());
                    return true;
                case TRANSACTION_verifyStart:
                    data.enforceInterface(DESCRIPTOR);
                    verifyStart(data.readString());
                    return true;
                case TRANSACTION_verifyComplete:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads follow the Proxy's
                    // write order: path, result, then a presence flag; a flag of 0 yields a null
                    // info, so verifyComplete(path, 3, null) arrives as (path, 3, null).
                    verifyComplete(data.readString(), data.readInt(), data.readInt() != 0 ?
                            ApkEntity.CREATOR.createFromParcel(data) : null);
                    return true;
                // Answers the framework's descriptor query so a client can check which interface
                // this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IApkVerifyListener {
            private IBinder binder;

            Proxy(IBinder remote) {
                binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }


            @Override
            public void verifyError(String filePath) throws RemoteException {
                dex2jar0.apply(dex2jar0.isEnabled() ? 1 : 0);
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    // FLAG_ONEWAY with a null reply parcel means the call returns without waiting
                    // for the receiver, and no result or exception comes back.
                    binder.transact(TRANSACTION_verifyError, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void verifyStart(String filePath) throws RemoteException {
                dex2jar0.apply(dex2jar0.isEnabled() ? 1 : 0);
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    binder.transact(TRANSACTION_verifyStart, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void verifyComplete(String filePath, int result, ApkEntity info) throws RemoteException {
                dex2jar0.apply(dex2jar0.isEnabled() ? 1 : 0);
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    _data.writeInt(result);
                    // The int flag tells the receiver whether an ApkEntity follows; without it,
                    // onTransact could not tell a null info from a serialized one.
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    }else {
                        _data.writeInt(0);
                    }
                    binder.transact(TRANSACTION_verifyComplete, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
