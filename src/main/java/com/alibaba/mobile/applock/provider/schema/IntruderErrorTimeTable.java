/*
 * Schema for intruder_error_time_table, which holds an error count per package, along with the URI
 * callers use to reach it through the provider.
 */
package com.alibaba.mobile.applock.provider.schema;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alibaba.mobile.applock.provider.TableContract;

/**
 * 入侵者出错次数记录表
 */
public class IntruderErrorTimeTable extends TableContract {

    public static final String ERROR_TIME = "error_time";
    public static final String PACKAGE_NAME = "package_name";

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE intruder_error_time_table"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PACKAGE_NAME + " TEXT, "
                + ERROR_TIME + " INTEGER"
                + ");");

    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Recreates the table empty only on upgrades from 1 or below to 2 or above; any other
            // pair leaves it alone.
            if (oldVersion <= 1 && newVersion >= 2) {
                db.execSQL("DROP TABLE IF EXISTS intruder_error_time_table");
                create(db);
            }
        }
    }

    public static Uri getUri() {
        // Notifying URI: writes through it call notifyChange, and its path names privacysheild.db
        // first and the table second, as the provider expects.
        return buildUri("privacysheild.db", "intruder_error_time_table", true);
    }

}
