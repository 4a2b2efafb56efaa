/*
 * Describes one item to scan: identifying fields, a data string paired with a ScanType, and
 * optional string extras. The extras map stays null until the first addExtraInfo creates it. clone
 * copies fields only, so a clone and its original share the same extraInfos map.
 */
package com.alibaba.wlc.service.app.bean;

import java.util.HashMap;
import java.util.Map;

public class ScanParameter implements Cloneable {

    public static final String EXTRA_MD5 = "apkmd5";
    public static final String EXTRA_SHA1 = "apksha1";
    public static final String EXTRA_DEX_SIZE = "dexsize";
    public static final String EXTRA_INSTALLED_APP = "installed";
    public static final String EXTRA_SYSTEM_APP = "systemapp";
    public static final String EXTRA_VIRUS_ID = "virusId";

    public String id;

    public String pkgName;

    public String appName;

    @Deprecated
    public boolean systemApk;

    public String certMd5;

    public long size;

    public String data;
    public Const.ScanType type;
    public Map<String, String> extraInfos;

    /**
     * Static and null-safe on the map, giving 0 when no extra was ever added.
     */
    public static int getExtraInfoSize(ScanParameter parameter) {
        return parameter.extraInfos == null ? 0 : parameter.extraInfos.size();
    }

    public String getExtraInfoValue(String key) {
        return extraInfos == null || key == null ? null : extraInfos.get(key);
    }

    /**
     * Null keys or values are dropped without notice, so entries added here never hold null and a
     * null from getExtraInfoValue means the key is absent.
     */
    public void addExtraInfo(String key, String value) {
        if(key == null || value == null){
            return;
        }

        if(extraInfos == null){
            extraInfos = new HashMap<String, String>();
        }

        extraInfos.put(key, value);
    }

    public void delExtraInfo(String key) {
        if(key == null || extraInfos == null) {
            return;
        }

        extraInfos.remove(key);
    }

    @Override
    public ScanParameter clone() throws CloneNotSupportedException {
        return (ScanParameter)super.clone();
    }
}
