package com.ali.babasecurity.appmonitor.app;

/**
 * A package (and the class of its front activity) with its lock state: 1 must unlock, 2 unlocked.
 */
public class AppState {

    private String packageName;
    private String className;
    private volatile int state;

    public String getPackageName() {
        return packageName;
    }

    public String getAppPackage() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isUnlocked() {
        return state == 2;
    }

    @Override
    public String toString() {
        return "AppState{" + packageName + "/" + className + ", state=" + state + "}";
    }
}
