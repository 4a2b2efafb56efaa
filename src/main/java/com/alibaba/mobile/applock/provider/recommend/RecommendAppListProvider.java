/*
 * Exposes one static content Uri, built by the inherited buildUri from a database name, a table
 * name and a true flag.
 */
package com.alibaba.mobile.applock.provider.recommend;

import android.net.Uri;

import com.alibaba.mobile.applock.provider.TableContract;

public class RecommendAppListProvider extends TableContract {
    public static Uri getRecommendUri() {
        return buildUri("recommend_applist.db", "applist", true);
    }
}
