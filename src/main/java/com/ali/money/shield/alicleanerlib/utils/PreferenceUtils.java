/*
 * Reads and writes SharedPreferences chosen by file name, where a null or empty name selects the
 * app's default preferences. Each getter returns defValue when the key is missing or holds another
 * type, because the ClassCastException is caught. Writers use apply(), so the change is visible in
 * memory at once and saved to disk asynchronously.
 */
package com.ali.money.shield.alicleanerlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceUtils {

    public static boolean getBoolean(Context context, String prefs, String key, boolean defValue) {
        boolean ret = defValue;
        SharedPreferences preferences = getPreferences(context, prefs);

        // Neither Android method returns null here, so this check always passes.
        if (preferences != null) {
            try {
                ret = preferences.getBoolean(key, defValue);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static long getLong(Context context, String prefs, String key, long defValue) {
        long ret = defValue;
        SharedPreferences preferences = getPreferences(context, prefs);

        if (preferences != null) {
            try {
                ret = preferences.getLong(key, defValue);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static String getString(Context context, String prefs, String key, String defValue) {
        String ret = defValue;
        SharedPreferences preferences = getPreferences(context, prefs);

        if (preferences != null) {
            try {
                ret = preferences.getString(key, defValue);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static void putLong2(Context context, String prefs, String key, long value) {
        // Unlike the getters, this does not catch exceptions.
        getPreferences(context, prefs).edit().putLong(key, value).apply();
    }

    public static void putString2(Context context, String prefs, String key, String value) {
        getPreferences(context, prefs).edit().putString(key, value).apply();
    }

    /**
     * The named file is opened in MODE_PRIVATE.
     */
    public static SharedPreferences getPreferences(Context context, String prefs) {
        SharedPreferences preferences;
        if (TextUtils.isEmpty(prefs)) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            preferences = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        }
        return preferences;
    }

}
