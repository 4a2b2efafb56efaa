package com.alibaba.wlc.service.app.bean;

import java.util.List;

/**
 * Summary of an APK sent when the cloud asks for more data.
 */
public class ApkInfo {

    public String pkgName;
    public boolean installed;
    public String md5;
    public int versionCode;
    public String versionName;
    public List<String> certSha1s;
    public List<String> activities;
    public List<String> services;
    public List<String> providers;
    public List<String> receivers;
    public List<String> permissions;
}
