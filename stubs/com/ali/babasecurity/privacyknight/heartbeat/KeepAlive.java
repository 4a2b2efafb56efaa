package com.ali.babasecurity.privacyknight.heartbeat;

import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the native keep-alive daemon (a child process that restarts the given service
 * every few seconds; API 19 and below only). The native part can't be had: no daemon is started
 * and the pid is -1.
 */
public class KeepAlive {

    public static int start(Context context, Intent intent, int intervalSeconds) {
        return -1;
    }
}
