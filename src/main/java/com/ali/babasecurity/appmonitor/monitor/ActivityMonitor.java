/*
 * Lifecycle contract for monitors: start and stop bracket watching, and registerListener sets who
 * gets notified.
 */
package com.ali.babasecurity.appmonitor.monitor;

import com.ali.babasecurity.appmonitor.b.TopAppListener;

public interface ActivityMonitor {

    void start();
    void stop();

    void registerListener(TopAppListener listener);
}
