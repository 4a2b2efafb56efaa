/*
 * Holds a snapshot of lock-screen settings read from stored preferences when an instance is built.
 * Field initializers run in declaration order before the empty constructor body, so each value
 * reflects the preferences at construction time, and an existing instance does not see later
 * preference changes.
 */
package com.alibaba.mobile.applock.preference;

import android.content.Context;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.util.PrefsUtils;

import java.io.Serializable;

/**
 * 锁屏相关的设置项，创建时从偏好设置中读取
 */

public class LockPreferences implements Serializable {

    private static final long serialVersionUID = 2334826883469805015L;

    /**
     * Not final, unlike most fields here, so callers may overwrite it after construction.
     */
    public int lockType = PrefsUtils.getIntOrMinusOne("pref.lock_type");

    public final String orientation = PrefsUtils.getRawString("pref.orientation");

    public final Boolean vibrateKeypress = PrefsUtils.getBoolean("pref.vibrate_keypress", true);

    public final String messageKey = PrefsUtils.getRawString("pref.message_key");

    public final boolean switchButtons = PrefsUtils.getBoolean("pref.switch_buttons", false);

    public boolean patternStealth = PrefsUtils.getBoolean("pref_invisible_pattern", false);

    public final boolean patternHideError = PrefsUtils.getBoolean("pref.pattern_hide_error", false);

    public final int skinPaleCircle = R.drawable.skin_pale_circle;

    @SuppressWarnings("UnusedDeclaration")
    public LockPreferences(Context context) {
    }
}
