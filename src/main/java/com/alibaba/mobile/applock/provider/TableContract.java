/*
 * Base class for table contracts, giving them the _id column name from BaseColumns and a helper
 * that builds provider URIs.
 */
package com.alibaba.mobile.applock.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class TableContract implements BaseColumns {
    protected static Uri buildUri(String dbName, String tableName, boolean shouldNotify) {
        return shouldNotify ? Uri.parse("content://com.alibaba.mobile.security.data"
                + "/" + dbName + "/" + tableName + "?param_nofity=true")
                : Uri.parse("content://com.alibaba.mobile.security.data" + "/" + dbName
                        + "/" + tableName + "?param_nofity=false");
    }
}
