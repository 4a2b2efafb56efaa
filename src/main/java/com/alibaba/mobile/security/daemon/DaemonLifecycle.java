/*
 * Callbacks for a keep-alive client: configure it with the process name and app version, then ask
 * it each time the daemon or persistent process is to start.
 */
package com.alibaba.mobile.security.daemon;

import android.content.Context;

public interface DaemonLifecycle {
    /**
     * Configuration
     */
    void onAttachBaseContext(Context base, String processName, String versionName);

    /**
     * Life Cycle
     */
    boolean onStartDaemon();

    /**
     * Life Cycle
     */
    boolean onStartPersistent();
}
