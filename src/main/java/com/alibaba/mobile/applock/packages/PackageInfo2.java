/*
 * Holds one installed package's identity and display data (uid, package name, label, version name
 * and installer) together with UI state: a checked flag, a status, a count and optional extras.
 * The text fields start as empty strings, and their setters return this so that calls can be
 * chained. Whether the package is protected is never stored in the object. It is looked up from
 * the app monitor's lock manager on each call, so the answer follows lock changes made elsewhere.
 */
package com.alibaba.mobile.applock.packages;

import android.content.pm.ApplicationInfo;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.security.common.AppContext;
import com.pnf.dex2jar0;

public final class PackageInfo2 {

    /**
     * Stays null until setApplicationInfo is called; neither constructor fills it.
     */
    private ApplicationInfo applicationInfo;

    // 系统应用，此变量仅用于记录。
    private boolean system;

    // 唯一用户ID
    private int uid;

    // 包名
    private String packageName;

    // 应用名称
    private String label;

    // 版本名称
    private String versionName;

    // 安装来源
    private String installer;

    // 状态
    private int status;

    private int count;

    private PackageExtras extras;

    /**
     * Set to true by the constructor only when non-null extras are passed in; after that,
     * setExtended can change it on its own.
     */
    private boolean extended;

    private boolean checked;

    protected PackageInfo2(int uid, boolean system, String packageName) {
        this.status = 0;
        this.count = 0;
        this.uid = uid;
        this.system = system;
        this.packageName = packageName;

        // Empty strings rather than null, so the getters return "" until the package-level setters
        // fill in real values.
        this.label = "";
        this.versionName = "";
        this.installer = "";

        if (this.extras != null) {
            this.extended = true;
        }
    }

    protected PackageInfo2(int uid, boolean system, String packageName, PackageExtras extras) {
        this.status = 0;
        this.count = 0;
        this.uid = uid;
        this.system = system;
        this.packageName = packageName;

        this.label = "";
        this.versionName = "";
        this.installer = "";

        this.extras = extras;
        // Only a non-null extras marks the entry as extended; passing null leaves extended false,
        // the same as the other constructor.
        if (this.extras != null) {
            this.extended = true;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCount(int value){
        this.count = value;
    }

    public int getCount() {
        return  this.count;
    }
    public int getStatus() {
        return status;
    }

    public final PackageExtras getExtras() {
        return extras;
    }

    /**
     * Not cached: each call asks the lock manager whether this package name is locked, so two
     * calls can differ if the lock state changes between them.
     */
    public final boolean isProtected() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        return AppMonitor.getInstance(AppContext.getApplication()).getManager(LockManager.class).isPackageLocked(this.packageName);
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * Returns this so that setters can be chained, for example
     * setApplicationInfo(info).setSystem(true).
     */
    public final PackageInfo2 setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;

        return this;
    }

    public final ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public final PackageInfo2 setSystem(boolean system) {
        this.system = system;

        return this;
    }

    public final int getUid() {
        return uid;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * Because the class is final, a protected setter can only be called from this package, so only
     * package code can change the label, version name and installer.
     */
    protected final PackageInfo2 setLabel(String label) {
        this.label = label;

        return this;
    }

    public final String getVersionName() {
        return versionName;
    }

    protected final PackageInfo2 setVersionName(String versionName) {
        this.versionName = versionName;

        return this;
    }

    public final String getInstaller() {
        return installer;
    }

    protected final PackageInfo2 setInstaller(String installer) {
        this.installer = installer;

        return this;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    public boolean isExtended() {
        return extended;
    }
}
