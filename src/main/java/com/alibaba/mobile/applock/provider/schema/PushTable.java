/*
 * Schema for push_table, which stores push message fields: id, title, ticker, text, link,
 * category, up to three images, function, jump flag, target page and published flag.
 */
package com.alibaba.mobile.applock.provider.schema;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.mobile.applock.provider.TableContract;

public class PushTable extends TableContract {

    /**
     * No column has NOT NULL or a default, so any field may be absent from a row; only _id is
     * generated.
     */
    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE push_table"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                //消息唯一标识
                + "push_message_id TEXT,"
                //消息标题
                + "push_title TEXT,"
                //消息摘要
                + "push_ticker TEXT,"
                //推送文案
                + "push_text TEXT,"
                //推送链接
                + "push_url TEXT,"
                //消息分类
                + "push_category INTEGER,"
                //推送图片1
                + "push_image1 TEXT,"
                //推送图片2
                + "push_image2 TEXT,"
                //推送图片3
                + "push_image3 TEXT,"
                //消息功能
                + "push_function INTEGER,"
                + "push_jump INTEGER,"
                //跳转页面
                + "push_to_page TEXT,"
                //是否已发布
                + "push_has_published INTEGER"
                + ");");

    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Upgrades from 6 or below to 7 or above drop the table with its messages and rebuild
            // it, e.g. 6→8; from 7 on the table is left alone.
            if (oldVersion <= 6 && newVersion >= 7) {
                db.execSQL("DROP TABLE IF EXISTS push_table");
                create(db);
            }
        }
    }

}
