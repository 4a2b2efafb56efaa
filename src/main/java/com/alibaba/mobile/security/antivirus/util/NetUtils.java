/*
 * Reports whether the active network connection is Wi-Fi, returning false for mobile data, no
 * connection, or any error.
 */
package com.alibaba.mobile.security.antivirus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetUtils {
    public static boolean isUsingWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = null;

        try {
            // Calls through a null ConnectivityManager also land in this try, so they yield false
            // rather than crash the caller. A null active network also gives false.
            netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo != null) {
                if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.d("NetUtils", "is using Wifi!");
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("NetUtils", "is not using Wifi!");


        return false;
    }


}
