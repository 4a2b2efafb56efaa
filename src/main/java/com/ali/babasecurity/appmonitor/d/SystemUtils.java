package com.ali.babasecurity.appmonitor.d;

import android.content.Context;

public class SystemUtils {

    /**
     * The user's app lock switch (settings), on by default.
     */
    public static boolean isLockEnabled(Context context) {
        return context.getSharedPreferences("prefs.default", Context.MODE_PRIVATE).getBoolean("pref.app_lock_enable", true);
    }
}
