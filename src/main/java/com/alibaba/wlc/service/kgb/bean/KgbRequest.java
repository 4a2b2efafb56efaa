/*
 * Bundles three strings (gps, wifi, cell) with lists of app, URL and SMS items and a fullScan
 * switch. clone starts from a field-by-field copy, which shares the strings. It then replaces each
 * of the three lists with a new ArrayList of the elements' own clones.
 */
package com.alibaba.wlc.service.kgb.bean;

import java.util.ArrayList;
import java.util.List;

public class KgbRequest implements Cloneable {

    public String gps;

    public String wifi;

    public String cell;

    public List<AppParameter> apps;

    public List<UrlParameter> urls;

    public List<SmsParameter> smses;

    public boolean fullScan;

    @Override
    public KgbRequest clone() throws CloneNotSupportedException {
        KgbRequest request = (KgbRequest)super.clone();

        // A null list stays null in the copy, and a null element in any list makes clone throw
        // NullPointerException. Each rebuilt list is an ArrayList whatever type the original used.
        List<AppParameter> newApps = null;
        if (request.apps != null) {
            newApps = new ArrayList<AppParameter>(request.apps.size());
            for (AppParameter app : request.apps) {
                newApps.add(app.clone());
            }
        }
        request.apps = newApps;

        List<UrlParameter> newUrls = null;
        if (request.urls != null) {
            newUrls = new ArrayList<UrlParameter>(request.urls.size());
            for (UrlParameter url : request.urls) {
                newUrls.add(url.clone());
            }
        }
        request.urls = newUrls;

        List<SmsParameter> newSmses = null;
        if (request.smses != null) {
            newSmses = new ArrayList<SmsParameter>(request.smses.size());
            for (SmsParameter sms : request.smses) {
                newSmses.add(sms.clone());
            }
        }
        request.smses = newSmses;

        return request;
    }
}
