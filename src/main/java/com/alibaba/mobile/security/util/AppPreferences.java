package com.alibaba.mobile.security.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.config.DeviceConfig;
import com.alibaba.mobile.security.common.config.TimeConstants;
import com.alibaba.mobile.security.common.network.NetworkRequestBuilder;
import com.alibaba.mobile.security.common.network.ResultListener;

/**
 * The home screen's settings: the remote config fetched from the app's server (operate icon,
 * new version, scene thresholds) and the per-scene counters kept on the device.
 */
public class AppPreferences {
    private static final String PREFS = "app_preferences";
    private static final String KEY_CONFIG = "remote_config";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Fetches the remote config and keeps it; the listener hears the result code. */
    public static void fetchConfig(final ResultListener listener) {
        new NetworkRequestBuilder()
                .withMethod("POST")
                .withPath("/gw/qdi.client.config.get/1.0")
                .addParam("versionCode", DeviceConfig.getAppVersionCode(AppContext.getContext()))
                .withCallback(new ResultListener() {
                    @Override
                    public void onResult(int retCode, String msg) {
                        if (retCode == 0) {
                            JSONObject config = JSON.parseObject(msg).getJSONObject("config");
                            if (config != null) {
                                prefs().edit().putString(KEY_CONFIG, config.toJSONString()).apply();
                            }
                        }
                        listener.onResult(retCode, msg);
                    }
                }).build().execute();
    }

    private static JSONObject config() {
        JSONObject config = JSON.parseObject(prefs().getString(KEY_CONFIG, "{}"));
        return config == null ? new JSONObject() : config;
    }

    private static long getLong(String key, long defValue) {
        JSONObject config = config();
        return config.containsKey(key) ? config.getLongValue(key) : defValue;
    }

    private static String getString(String key) {
        return config().getString(key);
    }

    public static boolean hasNewVersion() {
        return getLong("latestVersionCode", 0) > DeviceConfig.getAppVersionCode(AppContext.getContext());
    }

    public static String getUpdateUrl() {
        return getString("updateUrl");
    }

    /** Whether the operate icon shows in the title bar. */
    public static boolean isEnabled() {
        return config().getBooleanValue("operateEnabled");
    }

    /** 1: open the operate url outside, 2: open the route of getModeEntry(), else the web page. */
    public static int getShowMode() {
        return (int) getLong("showMode", 0);
    }

    public static String getOperateUrl() {
        return getString("operateUrl");
    }

    public static String getModeEntry() {
        return getString("modeEntry");
    }

    public static String getIconUrl() {
        return getString("iconUrl");
    }

    public static int getSceneRepeat(String scene) {
        return prefs().getInt("scene_repeat_" + scene, 0);
    }

    public static void recordSceneRepeat(String scene, int count) {
        prefs().edit().putInt("scene_repeat_" + scene, count).apply();
    }

    public static int getSceneState(String scene) {
        return prefs().getInt("scene_state_" + scene, 0);
    }

    public static void setSceneState(String scene, int state) {
        prefs().edit().putInt("scene_state_" + scene, state).apply();
    }

    public static long getCleanSceneShowInterval() {
        return getLong("cleanSceneShowInterval", TimeConstants.DAY_MILLIS);
    }

    public static long getBoostSceneShowInterval() {
        return getLong("boostSceneShowInterval", TimeConstants.DAY_MILLIS / 4);
    }

    public static long getHomepageAnalysisMinInterval() {
        return getLong("homepageAnalysisMinInterval", 5 * 60 * 1000L);
    }

    public static int getCleanSceneMaxShowCnt() {
        return (int) getLong("cleanSceneMaxShowCnt", 3);
    }

    public static int getBoostSceneMaxShowCnt() {
        return (int) getLong("boostSceneMaxShowCnt", 3);
    }

    /** Total memory in MB up to which a device counts as low-memory. */
    public static long getHighLowIndicate() {
        return getLong("highLowIndicate", 3072);
    }

    /** Memory use in percent from which a low-memory device needs a boost. */
    public static int getBoostMemoryRatioTriggerLow() {
        return (int) getLong("boostMemoryRatioTriggerLow", 85);
    }

    /** Memory use in percent from which any other device needs a boost. */
    public static int getBoostMemoryRatioTriggerHigh() {
        return (int) getLong("boostMemoryRatioTriggerHigh", 80);
    }

    /** Junk in percent of the storage from which a clean is needed. */
    public static int getCleanValidStorageRatioTrigger() {
        return (int) getLong("cleanValidStorageRatioTrigger", 5);
    }

    /** Junk in MB from which a clean is needed. */
    public static long getCleanCacheSizeTrigger() {
        return getLong("cleanCacheSizeTrigger", 100);
    }
}
