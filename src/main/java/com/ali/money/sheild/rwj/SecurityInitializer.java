/*
 * Lazily created singleton that prepares global security settings and then starts the antivirus
 * SDK. init copies caller-supplied values from logData into GlobalSettings, builds a WlcConfig
 * from those stored values plus the server URL resource, and finally calls AntivirusManager.init,
 * whose RZException propagates to the caller.
 */
package com.ali.money.sheild.rwj;

import android.content.Context;

import com.ali.money.sheild.rwj.api.AntivirusManager;
import com.ali.money.sheild.rwj.api.RZException;
import com.ali.money.sheild.rwj.settings.GlobalSettings;
import com.alibaba.mobile.security.R;
import com.alibaba.wlc.common.config.WlcConfig;

import java.util.Map;

public class SecurityInitializer {

    private boolean initialized = false;
    private static SecurityInitializer instance;
    private SecurityInitializer() {
    }

    /**
     * Creates the single instance on the first call and returns it on every later call.
     */
    public static SecurityInitializer getInstance() {
        if (instance == null) {
            instance = new SecurityInitializer();
        }
        return instance;
    }

    /**
     * Order matters: setupWlcConfig reads the values applyUserInfo stores, so swapping them would
     * build the config from old or empty settings; an exception from the SDK init leaves the
     * earlier settings already applied.
     */
    public void init(Context context, Map<String,Object> logData) throws RZException {
        applyUserInfo(context, logData);
        setupWlcConfig(context);
        applyLevel(context, 5);
        setupCallbacks(context);
        initRiskApi(context);
    }

    private void applyUserInfo(Context context, Map<String,Object> logData) {

        // Each key is copied only when present, so an absent key keeps whatever GlobalSettings
        // already held; a value that is not a String throws ClassCastException.
        if (logData.get("userId") != null) {
            GlobalSettings.setUserId((String) logData.get("userId"));
        }
        if (logData.get("userNick") != null) {
            GlobalSettings.setUserNick((String) logData.get("userNick"));
        }
        if (logData.get("privateKey") != null) {
            GlobalSettings.setSessionToken((String) logData.get("privateKey"));
        }
        if (logData.get("publicKey") != null) {
            GlobalSettings.setUtdid((String) logData.get("publicKey"));
        }
        if (logData.get("utdid") != null) {
            GlobalSettings.setAppKey((String) logData.get("utdid"));
        }

    }

    /**
     * 设置wlc公钥等配置
     */
    private void setupWlcConfig(Context context) {
        // Key fields come from GlobalSettings as filled by applyUserInfo, and the domain comes
        // from the server_base_url string resource; the finished config is stored globally, where
        // VirusScanManager.initEngine reads it.
        WlcConfig wlcConfig = new WlcConfig();
        wlcConfig.setPublicKey(GlobalSettings.getUtdid());
        wlcConfig.setPrivateKey(GlobalSettings.getSessionToken());
        wlcConfig.setServerDomain(context.getString(R.string.server_base_url));
        GlobalSettings.setWlcConfig(wlcConfig);
    }

    private void initRiskApi(Context context) throws RZException {
        initRiskSdk(context);
    }

    private void initRiskSdk(Context ctx) throws RZException {
        AntivirusManager.init(ctx);
    }

    private void applyLevel(Context context, int level) {

    }

    private void setupCallbacks(Context context) {

    }
}
