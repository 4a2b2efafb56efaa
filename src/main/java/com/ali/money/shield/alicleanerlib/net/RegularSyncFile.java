package com.ali.money.shield.alicleanerlib.net;

/**
 * A data file the server offers for download: where, its md5 and its version.
 */
public class RegularSyncFile {
    private String url;
    private String md5;
    private int version;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "RegularSyncFile [url=" + url + ", md5=" + md5 + ", version=" + version + "]";
    }
}
