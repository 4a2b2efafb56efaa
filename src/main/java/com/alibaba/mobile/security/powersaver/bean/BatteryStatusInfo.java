/*
 * Serializable snapshot of one battery reading; only plugged, volume and status can be read back,
 * while voltage, temperature, technology and health are set but never returned here.
 */
package com.alibaba.mobile.security.powersaver.bean;

import java.io.Serializable;

/**
 * Battery info
 */
public class BatteryStatusInfo implements Serializable{
    private static final long serialVersionUID = -2913121313531759767L;
    /**
     * Battery volume
     */
    private int volume;
    /**
     * Voltage
     */
    private int voltage;
    /**
     * Temperature
     */
    private int temperature;
    /**
     * Status
     */
    private int status;
    /**
     * Plugged type
     */
    private int plugged2;
    /**
     * Battery technology
     */
    private String technology;
    /**
     * Health
     */
    private int health;

    /**
     * The plugged value is kept in plugged2; BatteryInfoManager treats any value other than 0 as
     * plugged in.
     */
    public int getPlugged() {
        return plugged2;
    }

    public void setPlugged(int plugged) {
        this.plugged2 = plugged;
    }

    /**
     * Holds the percentage that BatteryInfoManager.parseBatteryStatus computes from level and
     * scale, not the raw level extra.
     */
    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    /**
     * Leaves out voltage, temperature, technology and health, so logs show only these three
     * values.
     */
    public String toString(){

        return  "Plugged: " + plugged2 + " Status: " + status + ",mVolume=" + volume;
    }
}
