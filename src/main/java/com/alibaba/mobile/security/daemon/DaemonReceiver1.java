/*
 * Receives broadcasts and ignores them. onReceive is empty, so any effect comes from the delivery
 * alone.
 */
package com.alibaba.mobile.security.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intentionally empty.
    }
}
