/*
 * Schema for intruder_log_table, a log of intrusions with package, time and image path; its
 * upgrade fills it from intruder_detection_table the first time the table appears.
 */
package com.alibaba.mobile.applock.provider.schema;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.provider.TableContract;

/**
 * 入侵日志记录表
 */
public class IntruderLogTable extends TableContract {

    public static final String PACKAGE_NAME = "package_name";
    public static final String INTRUDER_TIME = "intruder_time";
    public static final String IMAGE_PATH = "image_path";

    public static void create(SQLiteDatabase db) {
        // IF NOT EXISTS lets upgrade call this on every version step without failing when the
        // table already exists, unlike the other tables' create statements.
        db.execSQL("CREATE TABLE IF NOT EXISTS intruder_log_table"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PACKAGE_NAME + " TEXT, "
                //入侵的时间戳
                + INTRUDER_TIME + " INTEGER, "
                //入侵者画像存储的地址
                + IMAGE_PATH + " TEXT"
                + ");");

    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades and equal versions do nothing.
        if (newVersion > oldVersion) {
            // Rows are copied whenever the upgrade crosses version 8: 7→8 and 7→9 copy, but 8→9 does not.
            if (oldVersion < 8 && newVersion >= 8) {
                create(db);
                // copy existing rows over from intruder_detection_table
                try {
                    // Passing null for _id lets AUTOINCREMENT assign fresh ids; the other three
                    // columns map by position to the detection table's columns of the same names.
                    String copyData = "INSERT INTO intruder_log_table " +
                            "select null,package_name,intruder_time,image_path from intruder_detection_table;";
                    db.execSQL(copyData);
                    LogUtil.error("lil", "try copy data:" + copyData);
                } catch (SQLException e) {
                    e.printStackTrace();
                    LogUtil.errorWithThrowable("lil", "try copy data:", e);
                }

            } else {
                // Upgrades that stay wholly below 8 or start at 8 or later only make sure the
                // table exists.
                create(db);
            }

        }
    }

}
