package com.alibaba.wlc.service.bean;

/**
 * Device and host app description sent with cloud requests.
 */
public class ClientInfo {

    public String userId;
    public String userNick;
    public String hostPackage;
    public String hostAppName;
    public String hostVersion;
    public String imei;
    public String imsi;
    public String carrier;
    public String utdid;
    public String sdkVersion;
    public String umid;
    public String brand;
    public String model;
    public String os;
}
