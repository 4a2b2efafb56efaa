package com.ali.money.shield.alicleanerlib.update;

/**
 * Each constant carries the preference key names for one cleaner data type.
 */
public enum DataTypeEnum {
    JUNK_CACHE_ALL("junk_cache_all_version_key", "junk_cache_all_download_url_key",
            "junk_cache_all_update_time_key", "junk_cache_all_download_md5_key",
            "junk_cache_all_server_version_key");

    private String versionKey;
    private String downloadUrlKey;
    private String updateTimeKey;
    private String downloadMd5Key;
    private String serverVersionKey;

    DataTypeEnum(String versionKey, String downloadUrlKey, String updateTimeKey,
                 String downloadMd5Key, String serverVersionKey) {
        this.versionKey = versionKey;
        this.downloadUrlKey = downloadUrlKey;
        this.updateTimeKey = updateTimeKey;
        this.downloadMd5Key = downloadMd5Key;
        this.serverVersionKey = serverVersionKey;
    }

    public String getVersionKey() {
        return versionKey;
    }

    public String getDownloadUrlKey() {
        return downloadUrlKey;
    }

    public String getUpdateTimeKey() {
        return updateTimeKey;
    }

    public String getDownloadMd5Key() {
        return downloadMd5Key;
    }

    public String getServerVersionKey() {
        return serverVersionKey;
    }
}
