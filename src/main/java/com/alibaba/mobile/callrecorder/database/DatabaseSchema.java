/*
 * Creates and alters the tables of the recorder database, and holds int constants used with the
 * important column. Each helper runs one SQL statement and catches its failure, printing the stack
 * trace. That lets RecorderDatabase.onCreate and onUpgrade go on to later steps when one statement
 * fails, for example when a table or column already exists.
 */
package com.alibaba.mobile.callrecorder.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseSchema {

  public static class LocalRecordTable {

    public static void createLocalRecordTable(final SQLiteDatabase db) {
      try {
        // local_record_info has the same columns as record_info minus number, direction, end_time
        // and import, and adds example and a text flags column. file is its only NOT NULL column.
        db.execSQL("create table local_record_info (_id integer primary key autoincrement, "
            + "start_time integer DEFAULT 0, "
            + "duration integer DEFAULT 0, "
            + "important integer DEFAULT 0, "
            + "size integer DEFAULT 0, "
            + "read integer DEFAULT 0, "
            + "file TEXT NOT NULL, "
            + "example integer DEFAULT 0, "
            + "name TEXT, "
            + "note TEXT, "
            + "flags TEXT)");
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
  }


  public static class ContactsTable {

    public static void createContactsTable(final SQLiteDatabase db) {
      try {
        // Rows hold only a contact_id, which defaults to 0 and has no unique constraint.
        db.execSQL("create table contacts_record (_id integer primary key autoincrement, "
            + "contact_id integer DEFAULT 0 )");
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
  }

  public static class WishSoundTable {

    public static void createWishSoundTable(final SQLiteDatabase db) {
      try {
        // sound and pic are NOT NULL, so an insert must supply both. note is an integer here,
        // unlike the text note columns elsewhere.
        db.execSQL("create table wish_sound_info (_id integer primary key autoincrement, "
            + "start_time integer DEFAULT 0, "
            + "duration integer DEFAULT 0, "
            + "size integer DEFAULT 0, "
            + "note integer DEFAULT 0, "
            + "sound TEXT NOT NULL, "
            + "pic TEXT NOT NULL, "
            + "share TEXT)");
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Source values compared with Record.important.
   */
  public static int SOURCE_NONE = 0;
  /**
   * SOURCE_CALL is 1, the same value as MARK_IMPORTANT.
   */
  public static int SOURCE_CALL = 1;
  public static int SOURCE_IMPORT = 2;
  /**
   * Alias of SOURCE_CALL; Record.isImportant compares against this.
   */
  public static int SOURCE_DEFAULT = SOURCE_CALL;
  /**
   * Values of the important column.
   */
  public static final int MARK_NORMAL = 0;
  public static final int MARK_IMPORTANT = 1;

  public static class RecordInfoTable {

    public static void createRecordInfoTable(final SQLiteDatabase db) {
      try {
        // Fresh installs get name, note and import here directly; the add...Column methods bring
        // older tables to the same shape.
        db.execSQL("create table record_info (_id integer primary key autoincrement, "
            + "number TEXT, "
            + "direction integer DEFAULT 0, "
            + "start_time integer DEFAULT 0, "
            + "end_time integer DEFAULT 0, "
            + "duration integer DEFAULT 0, "
            + "important integer DEFAULT 0, "
            + "size integer DEFAULT 0, "
            + "read integer DEFAULT 0, "
            + "import integer DEFAULT 0, "
            + "file TEXT NOT NULL, "
            + "name TEXT, "
            + "note TEXT)");
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }

    public static void addNameColumn(final SQLiteDatabase db) {
      try {
        // If the column already exists, SQLite rejects the ALTER and the exception is printed and
        // ignored.
        db.execSQL("ALTER TABLE record_info ADD COLUMN name TEXT");
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    public static void addNoteColumn(final SQLiteDatabase db) {
      try {
        db.execSQL("ALTER TABLE record_info ADD COLUMN note TEXT");
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    public static void addImportColumn(final SQLiteDatabase db) {
      try {
        // Existing rows get import 0 from the default, so Record.isImported reads them as not
        // imported.
        db.execSQL("ALTER TABLE record_info ADD COLUMN import integer DEFAULT 0");
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

  }

}
