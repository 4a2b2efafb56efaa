/*
 * Schema for locked_app_table, one row per locked package with protect and intruder counters that
 * default to 0, plus its provider URI.
 */
package com.alibaba.mobile.applock.provider.schema;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alibaba.mobile.applock.provider.TableContract;

/**
 * 加锁应用集合
 */
public class LockedAppTable extends TableContract {
    
    public static final String PACKAGE_NAME = "package_name";
    public static final String PROTECT_TIMES = "protect_times";
    public static final String INTRUDER_TIMES = "intruder_times";

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE locked_app_table"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                //应用 packageName
                + PACKAGE_NAME + " TEXT,"
                //保护次数
                + PROTECT_TIMES + " INTEGER NOT NULL DEFAULT 0,"
                //入侵者次数
                + INTRUDER_TIMES + " INTEGER NOT NULL DEFAULT 0"
                + ");");

    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no explicit newVersion > oldVersion check, but the two bounds already imply it;
        // crossing from 4 or below to 5 or above recreates the table empty, e.g. 3→8.
        if (oldVersion <= 4 && newVersion >= 5) {
            db.execSQL("DROP TABLE IF EXISTS locked_app_table");
            create(db);
        }
    }

    public static Uri getUri() {
        // Returns a notifying URI for privacysheild.db/locked_app_table.
        return buildUri("privacysheild.db", "locked_app_table", true);
    }
}
