/*
 * Hands out one shared Scanner, a ZeusScanner that is created on the first call.
 */
package com.alibaba.wlc.zeus;

import android.content.Context;

import zeus.ZeusScanner;

public class ScannerFactory {

    private static Scanner instance = null;

    /**
     * Synchronized so that concurrent first calls build only one instance; on later calls the
     * context argument is ignored.
     */
    public synchronized static Scanner createScanner(Context context) throws ZException {
        if (instance == null) {
            instance = new ZeusScanner(context);
        }
        return instance;
    }

}
