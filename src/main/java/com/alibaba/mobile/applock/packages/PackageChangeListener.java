/*
 * Callbacks for observers of the package list: either the whole list is replaced, or one entry is
 * inserted, removed or updated at a given position.
 */
package com.alibaba.mobile.applock.packages;

import java.util.List;

public interface PackageChangeListener {
    public void onPackagesChanged(List<PackageInfo2> data);
    public void onPackageInserted(PackageInfo2 packageInfo2, final int position);
    public void onPackageRemoved(PackageInfo2 packageInfo2, final int position);
    public void onPackageUpdated(PackageInfo2 packageInfo2, final int position);
}
