/*
 * Reads and writes recorder options in the private RecorderSettingsPreference file, one key per
 * option, with defaults used when a key was never written.
 */
package com.alibaba.mobile.callrecorder.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Recorder settings kept in shared preferences.
 */
public class RecorderSettings {
  private SharedPreferences preferences;

  public RecorderSettings(Context context) {
    preferences = context.getSharedPreferences("RecorderSettingsPreference",
        Context.MODE_PRIVATE);
  }

  /**
   * Call recording, notifications and both contact recording options default to on; lock defaults
   * to off.
   */
  public boolean isCallRecorderEnabled() {
    return preferences.getBoolean("call_recorder", true);
  }

  public void setCallRecorderEnabled(boolean enabled) {
    // apply updates the in-memory values at once and writes to disk in the background, so a later
    // getter in the same process already sees the new value.
    preferences.edit().putBoolean("call_recorder", enabled).apply();
  }

  public boolean isNotificationsEnabled() {
    return preferences.getBoolean("notifications", true);
  }

  public void setNotificationsEnabled(boolean enabled) {
    preferences.edit().putBoolean("notifications", enabled).apply();
  }

  public boolean isLockEnabled() {
    return preferences.getBoolean("lock", false);
  }

  public void setLockEnabled(boolean enabled) {
    preferences.edit().putBoolean("lock", enabled).apply();
  }

  /**
   * The defaults 0 and 1 for mode and quality match RecordMode.defaultMode and
   * RecordMode.defaultQuality.
   */
  public int getRecordingMode() {
    return preferences.getInt("recording_mode", 0);
  }

  public void setRecordingMode(int mode) {
    preferences.edit().putInt("recording_mode", mode).apply();
  }

  public int getRecordingQuality() {
    return preferences.getInt("recording_quality", 1);
  }

  public void setRecordingQuality(int quality) {
    preferences.edit().putInt("recording_quality", quality).apply();
  }

  public boolean isStrangeCallRecordingEnabled() {
    return preferences.getBoolean("strange_call_recording", true);
  }

  public void setStrangeCallRecordingEnabled(boolean enabled) {
    preferences.edit().putBoolean("strange_call_recording", enabled).apply();
  }

  public boolean isAllContactRecordingEnabled() {
    // The stored key is all_constract_recording; changing it would reset saved values to the
    // default true.
    return preferences.getBoolean("all_constract_recording", true);
  }

  public void setAllContactRecordingEnabled(boolean enabled) {
    preferences.edit().putBoolean("all_constract_recording", enabled).apply();
  }
}
