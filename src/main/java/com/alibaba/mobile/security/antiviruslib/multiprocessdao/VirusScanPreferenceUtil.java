package com.alibaba.mobile.security.antiviruslib.multiprocessdao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives the named preference store; every user runs in the main process.
 */
public class VirusScanPreferenceUtil {

    public static SharedPreferences getSharedPreference(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
