package com.taobao.accs;

import android.content.Context;

/**
 * Stand-in for the ACCS push channel SDK (not available). Sending data away: does nothing.
 */
public class ACCSManager {

    public static String sendData(Context context, String userId, String serviceId, byte[] data, String dataId) {
        return null;
    }
}
