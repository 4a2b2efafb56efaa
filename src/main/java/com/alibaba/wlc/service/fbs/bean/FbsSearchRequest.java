/*
 * Pairs a GpsPoint with a distance; both fields are public and the getters and setters just read
 * and write them without checks.
 */
package com.alibaba.wlc.service.fbs.bean;

public class FbsSearchRequest {

    public GpsPoint point;
    public double distance;

    public GpsPoint getPoint() {
        return point;
    }

    public void setPoint(GpsPoint point) {
        this.point = point;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
