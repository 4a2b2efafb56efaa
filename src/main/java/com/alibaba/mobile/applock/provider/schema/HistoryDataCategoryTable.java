/*
 * Schema for a single table of low, middle and high risk counts with an autoincrement _id.
 */
package com.alibaba.mobile.applock.provider.schema;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.mobile.applock.provider.TableContract;

public class HistoryDataCategoryTable extends TableContract {

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history_data_category_table (" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "middle_risk_count INTEGER, " + "high_risk_count INTEGER, "
                + "low_risk_count INTEGER" + ");");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Drops and recreates the table, discarding its rows, only on upgrades that start at 2
            // or below and reach 3 or above; an upgrade such as 3→8 keeps the existing table.
            if (oldVersion <= 2 && newVersion >= 3) {
                db.execSQL("DROP TABLE IF EXISTS history_data_category_table");
                create(db);
            }
        }
    }

}
