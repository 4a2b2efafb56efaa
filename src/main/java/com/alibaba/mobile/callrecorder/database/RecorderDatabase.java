/*
 * Opens recorder.db at schema version 8 through one shared SQLiteOpenHelper. It builds the full
 * schema on first creation and replays each missed migration step on upgrade.
 */
package com.alibaba.mobile.callrecorder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecorderDatabase extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "recorder.db";
  private static final int DATABASE_VERSION = 8;
  private static RecorderDatabase instance = null;

  /**
   * The helper is built on the first call with that call's Context and returned unchanged
   * afterwards.
   */
  public static RecorderDatabase getInstance(Context context) {
    if (instance == null) {
      instance = new RecorderDatabase(context);
    }
    return instance;
  }

  private RecorderDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    DatabaseSchema.RecordInfoTable.createRecordInfoTable(db);
    DatabaseSchema.LocalRecordTable.createLocalRecordTable(db);
    DatabaseSchema.ContactsTable.createContactsTable(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Each step tests oldVersion alone, so an upgrade from 4 runs the steps for 5, 6, 7 and 8 in
    // order: local_record_info is created, wish_sound_info is created then dropped, and
    // contacts_record is created.
    if (oldVersion < 2) {
      DatabaseSchema.RecordInfoTable.addNameColumn(db);
    }
    if (oldVersion < 3) {
      DatabaseSchema.RecordInfoTable.addNoteColumn(db);
    }
    if (oldVersion < 4) {
      DatabaseSchema.RecordInfoTable.addImportColumn(db);
    }
    if (oldVersion < 5) {
      DatabaseSchema.LocalRecordTable.createLocalRecordTable(db);
    }
    if (oldVersion < 6) {
      DatabaseSchema.WishSoundTable.createWishSoundTable(db);
    }
    if (oldVersion < 7) {
      db.execSQL("DROP TABLE IF EXISTS wish_sound_info");
    }
    if (oldVersion < 8) {
      DatabaseSchema.ContactsTable.createContactsTable(db);
    }
  }
}
