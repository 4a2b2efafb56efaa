/*
 * Describes one cached data type by an id and the preference key names for its version, download
 * URL, update time, MD5 and server version; only the version key has a getter.
 */
package com.alibaba.mobile.security.recorderlib.update;

public enum DataTypeCallRecoder {
    RECODER_CONFIG_CACHE_ALL(1, "recorder_config_version_key",
            "recorder_config_download_url_key", "recorder_config_update_time_key",
            "recorder_config_download_md5_key", "recorder_config_server_version_key");

    private int typeId;
    private String versionKey;
    private String downloadUrlKey;
    private String updateTimeKey;
    private String downloadMd5Key;

    DataTypeCallRecoder(int typeId, String versionKey, String downloadUrlKey, String updateTimeKey,
                        String downloadMd5Key, String serverVersionKey) {
        this.typeId = typeId;
        this.versionKey = versionKey;
        this.downloadUrlKey = downloadUrlKey;
        this.updateTimeKey = updateTimeKey;
        this.downloadMd5Key = downloadMd5Key;
        this.serverVersionKey = serverVersionKey;
    }

    public String getVersionKey() {
        return versionKey;
    }

    /**
     * Assigned in the constructor even though it is declared after it; the field has no
     * initializer, so declaration order does not matter.
     */
    private String serverVersionKey;

}
