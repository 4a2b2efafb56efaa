package com.ali.money.shield.alicleanerlib.provider;

/**
 * A row of the rule provider: package, directory and name.
 */
public class BaseRecord {
    private String packageName;
    private String dir;
    private String name;

    public BaseRecord() {
    }

    public BaseRecord(String pkg, String dir, String name) {
        this.packageName = pkg;
        this.dir = dir;
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return dir;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }
}
