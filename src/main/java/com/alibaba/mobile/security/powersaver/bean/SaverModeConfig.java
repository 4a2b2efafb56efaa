package com.alibaba.mobile.security.powersaver.bean;

/**
 * Power saver mode configuration
 */
public class SaverModeConfig {
    // Screen brightness
    public int screenBrightness = 25;
    // Screen timeout
    public int screenTimeout = 15 * 1000;
    // Whether close vibrate
    public boolean closeVibrate = true;
    // Whether close wifi
    public boolean closeWiFi = true;
    // Whether close bluetooth
    public boolean closeBlueTooth = true;
    // Whether close auto sync
    public boolean closeAutoSync = true;
    // Whether close haptic feedback
    public boolean closeHapticFeedback = true;

    /**
     * getSaverModeConfig sets every field in both branches, so these defaults only apply to
     * instances built elsewhere.
     */
    public String toString() {
        return "###SaverMode::mScreenBrightness=" + screenBrightness
                + ",mScreenTimeout=" + screenTimeout + ",CloseVibrate="
                + closeVibrate + ",mCloseWiFi=" + closeWiFi
                + ",mCloseBlueTooth=" + closeBlueTooth + ",mCloseAutoSync="
                + closeAutoSync + ",mCloseHapticFeedback="
                + closeHapticFeedback;
    }
}
