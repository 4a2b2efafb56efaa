/*
 * Holds one cleaning rule, adding file-specific fields to BaseRecord's package and directory. Its
 * path starts as the provider's stored path value, and CleanerDataManager.resolvePaths replaces it
 * with the matched absolute path and fills relativePath. getSize and deletion then work on that
 * resolved path.
 */
package com.ali.money.shield.alicleanerlib.provider;

import com.ali.money.shield.alicleanerlib.utils.FileUtils;

public class CleanerFileEntry extends BaseRecord {
    private String path;
    private String desc;
    private String alert;
    private int fileType;
    private int deep;
    private int cleanOp;
    private long flags;

    private String relativePath;

    public CleanerFileEntry() {
        super();
    }

    public CleanerFileEntry(String pkg, String dir, String name, String desc, String alert, int fileType, int deep, int cleanOp, int flags) {
        // The name parameter is stored as path, and the name handed to BaseRecord is null.
        super(pkg, dir, null);
        this.path = name;
        this.desc = desc;
        this.alert = alert;
        this.fileType = fileType;
        this.deep = deep;
        this.cleanOp = cleanOp;
        this.flags = flags;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDesc() {
        return desc;
    }

    public String getAlert() {
        return alert;
    }

    public int getDeep() {
        return deep;
    }

    public int getCleanOp() {
        return cleanOp;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    /**
     * Read from disk on every call, using whatever path currently holds.
     */
    public long getSize() {
        return FileUtils.getFileSize(this.path);
    }
}
