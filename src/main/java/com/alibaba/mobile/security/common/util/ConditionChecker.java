package com.alibaba.mobile.security.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Conditions for prompts that lead the user online (update prompt, "rate us" card).
 */
public class ConditionChecker {

    /** True when an active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The "rate us" card is offered only while the store can be reached. */
    public static boolean isSatisfied(Context context) {
        return isNetworkAvailable(context);
    }
}
