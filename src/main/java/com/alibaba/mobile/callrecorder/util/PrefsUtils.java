/*
 * Typed reads and writes of SharedPreferences, where an empty name selects the default preferences
 * file and any other name a private file of that name. Reads fall back to the given default when
 * the key holds a value of another type.
 */
package com.alibaba.mobile.callrecorder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PrefsUtils {

    //获取boolean类型的SharedPreferences中的value。
    public static boolean getBoolean(Context context, String prefsName, String name, boolean defaultValue) {
        SharedPreferences settings = getPreferences(context, prefsName);
        if (settings != null) {
            boolean res = defaultValue;
            try {
                // A ClassCastException, for example when the key was stored as a string, is
                // printed and the default is returned.
                res = settings.getBoolean(name, defaultValue);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            return res;
        }
        return defaultValue;
    }

    public static void putBoolean2(Context context, String prefsName, String name, boolean value) {
        SharedPreferences settings = getPreferences(context, prefsName);
        // apply() updates memory at once and writes to disk in the background, so no success
        // result is returned.
        settings.edit().putBoolean(name, value).apply();
    }

    public static int getInt(Context context, String prefsName, String name, int defaultValue) {
        SharedPreferences settings = getPreferences(context, prefsName);
        if (settings != null) {
            int res = defaultValue;
            try {
                res = settings.getInt(name, defaultValue);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            return res;
        }
        return defaultValue;
    }

    public static void putInt2(Context context, String prefsName, String name, int value) {
        SharedPreferences settings = getPreferences(context, prefsName);
        settings.edit().putInt(name, value).apply();
    }

    //名字为空时使用默认的SharedPreferences
    public static SharedPreferences getPreferences(Context context, String prefsName) {
        SharedPreferences prefs;
        // Both null and "" count as empty and select the default preferences file.
        if (TextUtils.isEmpty(prefsName)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
