/*
 * Schema for intruder_detection_table, one row per intrusion with package, timestamp, image path,
 * shown flag and error count. IntruderLogTable reads package_name, intruder_time and image_path
 * from this table when it first creates its own table during an upgrade.
 */
package com.alibaba.mobile.applock.provider.schema;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.mobile.applock.provider.TableContract;

/**
 * 入侵者信息列表
 */
public class IntruderDetectionTable extends TableContract {

    public static final String PACKAGE_NAME = "package_name";
    public static final String INTRUDER_TIME = "intruder_time";
    public static final String ERROR_TIMES = "error_times";
    public static final String IMAGE_PATH = "image_path";
    public static final String HAS_EXPOSURE = "has_exposure";

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE intruder_detection_table"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PACKAGE_NAME + " TEXT, "
                //入侵的时间戳
                + INTRUDER_TIME + " INTEGER, "
                //入侵者画像存储的地址
                + IMAGE_PATH + " TEXT, "
                //是否已经展示过
                + HAS_EXPOSURE + " INTEGER, "
                // 当前的错误次数
                + ERROR_TIMES + " INTEGER"
                + ");");

    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Only an upgrade from version 1 or below recreates this table and drops its rows;
            // from 2 on it is kept, so its rows remain available for the copy into
            // intruder_log_table.
            if (oldVersion <= 1 && newVersion >= 2) {
                db.execSQL("DROP TABLE IF EXISTS intruder_detection_table");
                create(db);
            }
        }
    }

}
