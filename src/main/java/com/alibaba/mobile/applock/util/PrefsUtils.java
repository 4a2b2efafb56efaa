/*
 * Wraps the private "prefs.default" preferences of the application context. Reads go straight to
 * the stored values. Every putter writes into one shared pending Editor, created lazily by
 * getEditor. Nothing is saved until commit() applies that editor and drops it, so the next put
 * starts a new one. Encrypted strings pass through SecurityUtils, and both directions fall back to
 * the plain text when the cipher gives an empty result.
 */
package com.alibaba.mobile.applock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobile.security.common.AppContext;

/**
 * 存储参数
 */

public class PrefsUtils {
  /**
   * Opened once at class load, so AppContext must already hold a context before this class is
   * first touched.
   */
  private static final SharedPreferences prefs = AppContext.getContext().getSharedPreferences("prefs.default", Context.MODE_PRIVATE);
  private static Editor pendingEditor;

  /**
   * synchronized guards only the lazy creation; the returned editor is shared by every caller.
   */
  public static synchronized Editor getEditor() {
    if (pendingEditor == null) {
      pendingEditor = prefs.edit();
    }
    return pendingEditor;
  }

  public static Editor putString(String key, String value) {
    Editor editor = getEditor();
    editor.putString(key, value);
    return editor;
  }

  public static Editor putEncryptedString(String key, String value) {
    Editor editor = getEditor();
    String encrypted = SecurityUtils.encrypt(AppContext.getContext(), value);
    editor.putString(key, TextUtils.isEmpty(encrypted) ? value : encrypted);
    return editor;
  }

  public static String getDecryptedString(String key) {
    String encryped = prefs.getString(key, "");
    String decrypted = SecurityUtils.decrypt(AppContext.getContext(), encryped);
    // When decrypt gives null or empty, the stored text is returned instead; a missing key starts
    // from "".
    return TextUtils.isEmpty(decrypted) ? encryped : decrypted;
  }

  public static String getRawString(String key) {
    return prefs.getString(key, null);
  }

  public static Editor putBoolean(String key, boolean value) {
    Editor editor = getEditor();
    editor.putBoolean(key, value);
    return editor;
  }

  public static boolean getBoolean(String key, boolean defaultValue) {
    Boolean b = getBooleanOrNull(key);
    return b != null ? b : defaultValue;
  }

  public static Boolean getBooleanOrNull(String key) {
    // contains() tells a missing key (null) apart from a stored false.
    return prefs.contains(key) ? prefs.getBoolean(key, false) : null;
  }

  public static void commit() {
    applyEditor(getEditor());
    // Clearing the field makes the next put begin a fresh editor.
    pendingEditor = null;
  }

  public static void applyEditor(Editor editor) {
    if (editor != null) {
      // apply() exists only from Gingerbread on; older devices use the blocking commit().
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
        editor.commit();
      } else {
        editor.apply();
      }
    }
  }

  public static int getIntOrMinusOne(String key) {
    return prefs.getInt(key, -1);
  }

  public static int getInt(String key, int defaultValue) {
    return prefs.getInt(key, defaultValue);
  }

  public static Editor putInt(String key, int value) {
    Editor editor = getEditor();
    editor.putInt(key, value);
    return editor;
  }

  public static long getLong(String key) {
    return prefs.getLong(key, -1);
  }

  public static Editor putLong(String key, long value) {
    Editor editor = getEditor();
    editor.putLong(key, value);
    return editor;
  }
}
