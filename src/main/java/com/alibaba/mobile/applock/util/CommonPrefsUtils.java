/*
 * Reads and writes integers in the private "prefs.common" preferences file, reopening it on every
 * call; a missing key reads as -1.
 */
package com.alibaba.mobile.applock.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPrefsUtils {

  public static int getCommonInt(final Context ctx, String key) {
    SharedPreferences commonPrefs = ctx.getSharedPreferences("prefs.common", Context.MODE_PRIVATE);
    return commonPrefs.getInt(key, -1);
  }

  public static void putCommonInt(final Context ctx, String key, int value) {
    SharedPreferences commonPrefs = ctx.getSharedPreferences("prefs.common", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = commonPrefs.edit();
    editor.putInt(key, value);
    // commit() writes synchronously, so a getCommonInt right after this sees the new value.
    editor.commit();
  }
}
