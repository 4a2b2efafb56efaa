/*
 * Schema for recommend_app_table, which pairs a package name with a lock state stored as text.
 */
package com.alibaba.mobile.applock.provider.schema;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.mobile.applock.provider.TableContract;

/**
 * 推荐应用集合
 */
public class RecommendAppTable extends TableContract {
    
    public static final String PACKAGE_NAME = "package_name";
    public static final String PACKAGE_LOCK_STATE = "package_lock_state";

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recommend_app_table"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PACKAGE_NAME + " TEXT, "
                + PACKAGE_LOCK_STATE + " TEXT"
                + ");");

    }

    /**
     * Does nothing for any version pair, so the table and its rows carry over every upgrade of
     * privacysheild.db unchanged.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
