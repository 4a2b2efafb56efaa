/*
 * Holds per-file scan metadata as string attributes in one map, so it serializes as a whole and
 * lets the cloud scanner skip rehashing a known file. The getters for systemapp and installed fall
 * back to "false" and getDexSize falls back to "0"; the other getters return null when unset.
 */
package zeus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描时的附带信息
 */
public class ScanInfo implements Serializable {

    /**
     * Each setter stores under a fixed lowercase key, and isUnidentified reads the map's size.
     */
    private Map<String, String> attributes = null;

    public ScanInfo() {
        attributes = new HashMap<String, String>();
    }

    public String getCertMd5() {
        return attributes.get("certmd5");
    }

    public void setCertMd5(String certMd5) {
        attributes.put("certmd5", certMd5);
    }

    public String getFileMd5() {
        return attributes.get("filemd5");
    }

    void setFileMd5(String fileMd5) {
        attributes.put("filemd5", fileMd5);
    }

    public String getMfSha1() {
        return attributes.get("mfsha1");
    }

    public void setMfSha1(String mfSha1) {
        attributes.put("mfsha1", mfSha1);
    }

    public String getPkgName() {
        return attributes.get("pkgname");
    }

    public void setPkgName(String pkgName) {
        attributes.put("pkgname", pkgName);
    }

    String getApkInfo() {
        return attributes.get("apkinfo");
    }

    void setApkInfo(String value) {
        attributes.put("apkinfo", value);
    }

    String getAppName() {
        return attributes.get("appname");
    }

    void setAppName(String appName) {
        attributes.put("appname", appName);
    }


    String getSystemApp() {
        String ret = attributes.get("systemapp");
        if (ret == null) {
            ret = Boolean.toString(false);
        }
        return ret;
    }

    void setSystemApp(String systemApp) {
        attributes.put("systemapp", systemApp);
    }

    String getDexSize() {
        String ret = attributes.get("dexsize");
        if (ret == null) {
            ret = "0";
        }
        return ret;
    }

    void setDexSize(String dexSize) {
        attributes.put("dexsize", dexSize);
    }

    String getInstalled() {
        String ret = attributes.get("installed");
        if (ret == null) {
            ret = Boolean.toString(false);
        }
        return ret;
    }

    void setInstalled(String installed) {
        attributes.put("installed", installed);
    }

    public boolean isUnidentified() {
        // True when no attribute is set or neither hash is stored, so a ScanInfo holding only a
        // package name still counts as unidentified.
        return attributes.size() == 0 || (getFileMd5() == null && getMfSha1() == null);
    }
}
