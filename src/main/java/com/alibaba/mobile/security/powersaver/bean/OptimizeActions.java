/*
 * Collects the optimizations chosen for a power-saving run: toggles for screen, vibration, radios,
 * sync and haptics, a brightness level, and a list of apps with their CPU use. hasAnyOptimization
 * joins the toggle check with the list check, so a caller can tell when nothing is selected. Only
 * brightnessLevel and the app list survive serialization; every toggle is transient and reads
 * false after deserialization.
 */
package com.alibaba.mobile.security.powersaver.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Optimize actions
 */
public class OptimizeActions implements Serializable{
    private static final long serialVersionUID = 1L;

    //Screen brightness
    private transient boolean adjustScreenBrightness = false;
    /**
     * The default level of 20 is kept through serialization, unlike the adjustScreenBrightness
     * flag that says whether to apply it.
     */
    private int brightnessLevel = 20;
    //Screen timeout
    private transient boolean adjustScreenTimeout = false;
    //turn off vibrate
    private transient boolean turnOffVibrate = false;
    //turn off WIFI
    private transient boolean turnOffWifi = false;
    //turn off Bluetooth
    private transient boolean turnOffBluetooth = false;
    //turn off auto sync
    private transient boolean turnOffAutoSync = false;
    //turn off haptic feedback
    private transient boolean turnOffHapticFeedback = false;
    //app cpu info
    private List<AppCpuInfo> appCpuInfos = null;

    public boolean isAdjustScreenBrightness() {
        return adjustScreenBrightness;
    }

    public void setAdjustScreenBrightness(boolean adjustScreenBrightness) {
        this.adjustScreenBrightness = adjustScreenBrightness;
    }

    public void setBrightnessLevel(int brightnessLevel) {
        this.brightnessLevel = brightnessLevel;
    }

    public int getBrightnessLevel() {
        return brightnessLevel;
    }

    public boolean isAdjustScreenTimeout() {
        return adjustScreenTimeout;
    }

    public void setAdjustScreenTimeout(boolean adjustScreenTimeout) {
        this.adjustScreenTimeout = adjustScreenTimeout;
    }

    public boolean isTurnOffWifi() {
        return turnOffWifi;
    }

    public void setTurnOffWifi(boolean turnOffWifi) {
        this.turnOffWifi = turnOffWifi;
    }

    public boolean isTurnOffBluetooth() {
        return turnOffBluetooth;
    }

    public void setTurnOffBluetooth(boolean turnOffBluetooth) {
        this.turnOffBluetooth = turnOffBluetooth;
    }

    public void setTurnOffAutoSync(boolean turnOffAutoSync) {
        this.turnOffAutoSync = turnOffAutoSync;
    }

    public boolean isTurnOffAutoSync()
    {
        return turnOffAutoSync;
    }

    public boolean isTurnOffVibrate() {
        return turnOffVibrate;
    }

    public void setTurnOffVibrate(boolean turnOffVibrate) {
        this.turnOffVibrate = turnOffVibrate;
    }

    public boolean isTurnOffHapticFeedback() {
        return turnOffHapticFeedback;
    }

    public void setTurnOffHapticFeedback(boolean turnOffHapticFeedback) {
        this.turnOffHapticFeedback = turnOffHapticFeedback;
    }

    /**
     * Returns the held list itself, or null if addAppCpuInfos was never called, so callers must
     * check for null and any change they make shows up here.
     */
    public List<AppCpuInfo> getAppCpuInfos() {
        return appCpuInfos;
    }

    /**
     * Creates the list on the first call even when the argument is null, then appends; entries are
     * not de-duplicated, so adding the same list twice doubles them.
     */
    public void addAppCpuInfos(List<AppCpuInfo> appCpuInfos){
        if(this.appCpuInfos == null) {
            this.appCpuInfos = new ArrayList<AppCpuInfo>(0);
        }
        if(appCpuInfos != null) {
            this.appCpuInfos.addAll(appCpuInfos);
        }
    }

    public boolean hasAnyOptimization(){
        return hasAnyToggleEnabled() || hasAppCpuInfos();
    }

    /**
     * Whether has any toggle enabled
     */
    public boolean hasAnyToggleEnabled(){
        // brightnessLevel is not part of this check: a level set without adjustScreenBrightness
        // counts as no toggle.
        return adjustScreenBrightness || adjustScreenTimeout || turnOffVibrate
                || turnOffWifi || turnOffBluetooth | turnOffAutoSync | turnOffHapticFeedback;
    }

    /**
     * Whether has any CPU list
     */
    public boolean hasAppCpuInfos() {
        // An empty list counts the same as null, as after addAppCpuInfos(null).
        return appCpuInfos != null && appCpuInfos.size() > 0;
    }

    public String toString(){
        // Prints only the list size, 0 when the list is null.
        return "###AdjustScreenBrightness="+adjustScreenBrightness
                + ",AdjustScreenTimeout=" + adjustScreenTimeout
                + ",TurnOffVibrate" + turnOffVibrate
                + ",TurnOffWifi=" + turnOffWifi
                + ",TurnOffBluetooth="+turnOffBluetooth
                + ",TurnOffAutoSync=" + turnOffAutoSync
                + ",TurnOffHapticFeedback=" + turnOffHapticFeedback
                + ",AppCupInfo.size=" + (appCpuInfos != null ? appCpuInfos.size() : 0);
    }
}
