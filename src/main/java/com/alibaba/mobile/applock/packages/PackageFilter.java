package com.alibaba.mobile.applock.packages;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.provider.recommend.RecommendAppListProvider;
import com.alibaba.mobile.security.common.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Rules for the app list: this app itself is not listed; packages in the recommended app list
 * (table applist of the bundled recommend_applist.db) are recommended for locking, with their
 * extras. The list is read on first use and again on load().
 */
public class PackageFilter {

    private static final String TAG = "PackageFilter";

    private volatile Map<String, PackageExtras> recommended;

    public synchronized void load() {
        Map<String, PackageExtras> map = new HashMap<String, PackageExtras>();
        Context context = AppContext.getContext();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(RecommendAppListProvider.getRecommendUri(),
                    new String[]{"package_name", "type", "score"}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                map.put(cursor.getString(0), new PackageExtras(cursor.getInt(1), cursor.getInt(2)));
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "load recommend list failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        recommended = map;
    }

    private Map<String, PackageExtras> getRecommended() {
        if (recommended == null) {
            load();
        }
        return recommended;
    }

    /**
     * True for a package that the app list leaves out.
     */
    public boolean isExcluded(String packageName) {
        return AppContext.getContext().getPackageName().equals(packageName);
    }

    /**
     * True when the package is in the recommended list.
     */
    public boolean isExcluded(String packageName, String channel) {
        return getRecommended().containsKey(packageName);
    }

    public PackageExtras getExtras(String packageName) {
        return getRecommended().get(packageName);
    }

    public PackageExtras getPackageExtras(String packageName) {
        return getExtras(packageName);
    }
}
