package com.ali.babasecurity.appmonitor.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The lock list: table t_la, one row per locked package (column a, unique, so a second insert of
 * the same package returns -1).
 */
public class LockDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "applock.db";
    private static final int DB_VERSION = 1;

    private static volatile LockDatabase instance;

    private LockDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static LockDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (LockDatabase.class) {
                if (instance == null) {
                    instance = new LockDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t_la (_id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT UNIQUE NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
