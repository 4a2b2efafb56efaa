/*
 * Schema for InstallPackageTable, which records package names and whether each has been shown; the
 * column name constants are public so callers can build queries and ContentValues with them.
 */
package com.alibaba.mobile.applock.provider.schema;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.mobile.applock.provider.TableContract;

public class InstallPackageTable extends TableContract {

    public static final String HAS_EXPOSURE = "has_exposure";
    public static final String PACKAGE_NAME = "package_name";

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE InstallPackageTable"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                //应用 packageName
                + PACKAGE_NAME + " TEXT, "
                //是否已经展示过
                + HAS_EXPOSURE + " INTEGER"
                + ");");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Crossing from 5 or below to 6 or above recreates the table empty, e.g. 5→8, while
            // any upgrade starting at 6 or later leaves it as it is.
            if (oldVersion <= 5 && newVersion >= 6) {
                db.execSQL("DROP TABLE IF EXISTS InstallPackageTable");
                create(db);
            }
        }
    }

}
