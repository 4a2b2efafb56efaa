package android.app;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stands in for the hidden platform interface android.app.IActivityWatcher (SDK 15 and older),
 * which the SDK 35 classes no longer hold. Only OldActivityMonitor uses it, on SDK <= 15.
 */
public interface IActivityWatcher extends IInterface {

    void activityResuming(int activityId) throws RemoteException;

    void closingSystemDialogs(String reason) throws RemoteException;

    abstract class Stub extends Binder implements IActivityWatcher {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
