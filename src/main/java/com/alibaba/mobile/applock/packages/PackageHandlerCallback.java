/*
 * Forwards Handler messages to a PackageContainer that is held only weakly, so the handler does
 * not keep it alive; once the container is collected, every message is reported as unhandled.
 */
package com.alibaba.mobile.applock.packages;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class PackageHandlerCallback implements Handler.Callback {

    private WeakReference<PackageContainer> listenerRef;

    protected PackageHandlerCallback(PackageContainer listener) {
        this.listenerRef = new WeakReference<PackageContainer>(listener);
    }

    @Override
    public boolean handleMessage(Message msg) {
        PackageContainer listener = listenerRef.get();
        return listener != null && listener.handleMessage(msg);
    }
}
