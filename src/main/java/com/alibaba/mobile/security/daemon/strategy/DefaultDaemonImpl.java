package com.alibaba.mobile.security.daemon.strategy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.daemon.DaemonStrategy;
import com.alibaba.mobile.security.daemon.StayAliveConfigurations;

/**
 * Keeps the two processes up by having each one start the other's service when it starts, as far
 * as the stay-alive client permits.
 */
public class DefaultDaemonImpl implements DaemonStrategy {
    private static final String TAG = "DaemonStrategy";

    @Override
    public void startDaemonAssistant(Context context, StayAliveConfigurations configurations) {
        if (configurations.DAEMON_CLIENT.onStartDaemon()) {
            if (configurations.LISTENER != null) {
                configurations.LISTENER.onDaemonAssistantStart(context);
            }
            startService(context, configurations.PERSISTENT_CONFIG.SERVICE_NAME);
        }
    }

    @Override
    public void startPersistent(Context context, StayAliveConfigurations configurations) {
        if (configurations.DAEMON_CLIENT.onStartPersistent()) {
            if (configurations.LISTENER != null) {
                configurations.LISTENER.onPersistentStart(context);
            }
            startService(context, configurations.DAEMON_ASSISTANT_CONFIG.SERVICE_NAME);
        }
    }

    @Override
    public void release() {
    }

    private static void startService(Context context, String serviceName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), serviceName));
            context.startService(intent);
        } catch (Exception e) {
            Logger2.warn(TAG, "start " + serviceName + " failed", e);
        }
    }
}
