/*
 * Schema for CheckUpdateTable, which is keyed by name instead of an _id column.
 */
package com.alibaba.mobile.applock.provider.schema;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.mobile.applock.provider.TableContract;

public class CheckUpdateTable extends TableContract {
    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE CheckUpdateTable "
                + "("
                + "name TEXT PRIMARY KEY, "
                + "version INTEGER, "
                + "update_show INTEGER"
                + ");");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recreates the table empty when an upgrade crosses from 5 or below to 6 or above, e.g.
        // 4→8; an upgrade such as 6→8 leaves the table and its rows untouched.
        if (newVersion > oldVersion) {
            if (oldVersion <= 5 && newVersion >= 6) {
                db.execSQL("DROP TABLE IF EXISTS CheckUpdateTable");
                create(db);
            }
        }
    }
}
