/*
 * Scan result whose package name is read from the PKGNAME extra.
 */
package com.ali.money.sheild.rwj.api;

public class PackageScanResult extends ScanResultWrapper {

    @Override
    public String getPackageName() {
        IFileScanResult.Placeholder placeholder = EMPTY;
        return getExtra("PKGNAME");
    }
}
