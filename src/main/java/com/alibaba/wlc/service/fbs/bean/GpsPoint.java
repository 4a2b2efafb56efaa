/*
 * Holds a latitude and a longitude as plain doubles with no range check; an unset point reads as
 * 0.0, 0.0.
 */
package com.alibaba.wlc.service.fbs.bean;

public class GpsPoint {

    public double latitude;
    public double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
