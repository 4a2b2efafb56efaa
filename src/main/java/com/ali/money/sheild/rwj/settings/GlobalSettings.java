/*
 * Process-wide static store for user identity, session token, app key and engine config, read and
 * written through plain getters and setters without synchronization.
 */
package com.ali.money.sheild.rwj.settings;

import com.alibaba.wlc.common.config.WlcConfig;

public class GlobalSettings {
    /**
     * User strings default to empty rather than null, while appKey and wlcConfig stay null until
     * set.
     */
    private static String userNick = "";
    private static String userId = "";
    private static String utdid = "";
    private static String sessionToken = "";
    private static String appKey;
    /**
     * Read-only: no setter exists, so the host can only be changed here.
     */
    private static String serverHost = "scan-server.example";

    public static void setUserNick(String nick) {
        userNick = nick;
    }

    public static String getUserNick() {
        return userNick;
    }

    public static void setUserId(String __userId) {
        userId = __userId;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Stored as given; the reference is shared, so later changes to the config object are visible
     * to getWlcConfig callers.
     */
    private static WlcConfig wlcConfig;

    public static void setWlcConfig(WlcConfig config) {
        GlobalSettings.wlcConfig = config;
    }

    public static WlcConfig getWlcConfig() {
        return wlcConfig;
    }

    public static void setSessionToken(String sessionToken) {
        GlobalSettings.sessionToken = sessionToken;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static void setUtdid(String tid) {
        GlobalSettings.utdid = tid;
    }

    public static String getUtdid() {
        return utdid;
    }

    public static void setAppKey(String appKey) {
        GlobalSettings.appKey = appKey;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getServerHost() {
        return serverHost;
    }
}
