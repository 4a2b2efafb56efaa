/*
 * Schema for RemoteSkinTable, keyed by skin_id and holding size, creation time and name.
 */
package com.alibaba.mobile.applock.provider.schema;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.mobile.applock.provider.TableContract;

/**
 * 远程皮肤表
 */
public class RemoteSkinTable extends TableContract {

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE RemoteSkinTable"
                + " ("
                + "skin_id INTEGER PRIMARY KEY, "
                + "size INTEGER, "
                + "create_time INTEGER, "
                + "name TEXT"
                + ");");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recreates the table and drops all skin rows only on upgrades from 3 or below to 4 or
        // above; an upgrade such as 4→8 keeps it.
        if (newVersion > oldVersion) {
            if (oldVersion <= 3 && newVersion >= 4) {
                db.execSQL("DROP TABLE IF EXISTS RemoteSkinTable");
                create(db);
            }
        }
    }
}
