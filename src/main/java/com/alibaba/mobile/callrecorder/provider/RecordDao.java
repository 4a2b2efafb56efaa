/*
 * Static helpers that read and write recording rows through the content resolver: record_info for
 * call records, local_record_info for local ones and contacts_record for the contact lookup. Every
 * method catches its own exceptions, prints them and falls back to a neutral result: -1 for a
 * failed insert, 0 for counts and durations, false for presence checks, and an empty or partial
 * list for file queries. Each method that queries closes its cursor in a finally block. Per-id
 * deletes and updates make one resolver call per id, so a failing id does not stop the rest.
 */
package com.alibaba.mobile.callrecorder.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobile.callrecorder.database.DatabaseSchema;
import com.alibaba.mobile.callrecorder.model.FileRecord;
import com.alibaba.mobile.callrecorder.model.Range;
import com.alibaba.mobile.callrecorder.recorder.RecordFile;
import com.alibaba.mobile.security.common.AppContext;

import java.util.ArrayList;

/**
 * Every call goes through AppContext.getContext(); an exception raised there is caught like any
 * other in the method.
 */
public class RecordDao {

    /**
     * Builds one record_info row from the recording's fields and inserts it, storing the read flag
     * as 1 or 0. The new row id is parsed from the last path segment of the URI the provider
     * returns, for example 42 from .../record_info/42.
     */
    public static int insertRecord(RecordFile recordFile, boolean read, boolean imported) {
        int id = -1;
        ContentValues values = new ContentValues();
        values.put("number", recordFile.number);
        values.put("direction", recordFile.incoming ? DatabaseSchema.SOURCE_CALL : DatabaseSchema.SOURCE_IMPORT);
        values.put("start_time", recordFile.startTime);
        values.put("end_time", recordFile.endTime);
        values.put("duration", recordFile.duration);
        values.put("file", recordFile.filePath);
        values.put("size", recordFile.size);
        values.put("read", read ? 1 : 0);
        // The column is only set when imported is true, so otherwise the table default applies.
        if (imported) {
            values.put("import", 1);
        }
        // If the provider returns null because the database is unavailable or the insert failed,
        // getLastPathSegment throws a NullPointerException. The catch handles it and the method
        // returns -1; a non-numeric segment fails the same way.
        try {
            Uri uri = AppContext.getContext().getContentResolver().insert(RecorderProvider.recordInfoUri, values);
            id = Integer.parseInt(uri.getLastPathSegment());
        } catch (Exception ex) {
            ex.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * Inserts one local_record_info row built from a FileRecord and returns its id parsed from the
     * returned URI. On any insert or parse failure id keeps its initial -1.
     */
    public static int insertLocalRecord(FileRecord record) {
        int id = -1;
        ContentValues values = new ContentValues();
        values.put("name", record.fileName);
        values.put("start_time", record.timestamp);
        values.put("duration", record.sampleRate);
        values.put("file", record.filePath);
        values.put("size", record.bitRate);
        try {
            Uri uri = AppContext.getContext().getContentResolver().insert(RecorderProvider.localRecordInfoUri, values);
            id = Integer.parseInt(uri.getLastPathSegment());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Looks up one record_info row by _id and returns its duration column. Returns 0 when no row
     * matches, the cursor is null or the query throws.
     */
    public static long getRecordDuration(int recordId) {
        Cursor cursor = null;
        long duration = 0;
        try {
            String[] projection = new String[]{"duration"};
            cursor = AppContext.getContext().getContentResolver().query(RecorderProvider.recordInfoUri, projection,
                    "_id=?", new String[]{String.valueOf(recordId)}, null, null);
            // moveToFirst is only reached when there is at least one row, so getLong(0) reads the
            // single projected column of the first match.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                duration = cursor.getLong(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            duration = 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return duration;
    }

    /**
     * Deletes record_info rows with one resolver call per id. A failure on one id is printed and
     * the loop goes on, so earlier deletions stay. An empty array does nothing.
     */
    public static void deleteRecords(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            try {
                AppContext.getContext().getContentResolver().delete(RecorderProvider.recordInfoUri,
                        "_id=?", new String[]{String.valueOf(ids[i])});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets the important column to import_ on each listed record_info row. The same ContentValues
     * is reused for every update, and a failure on one id does not stop the others.
     */
    public static void markRecordsImportant(int[] ids, int import_) {
        ContentValues values = new ContentValues();
        values.put("important", import_);
        for (int i = 0; i < ids.length; i++) {
            try {
                AppContext.getContext().getContentResolver().update(RecorderProvider.recordInfoUri, values,
                        "_id=?", new String[]{String.valueOf(ids[i])});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the note of one local_record_info row matched by _id; if no row matches, nothing
     * is updated and the method returns silently.
     */
    public static void updateLocalRecordNote(int recordId, String note) {
        ContentValues values = new ContentValues();
        values.put("note", note);
        try {
            AppContext.getContext().getContentResolver().update(RecorderProvider.localRecordInfoUri, values,
                    "_id=?", new String[]{String.valueOf(recordId)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites the name of one local_record_info row matched by _id.
     */
    public static void updateLocalRecordName(int recordId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        try {
            AppContext.getContext().getContentResolver().update(RecorderProvider.localRecordInfoUri, values,
                    "_id=?", new String[]{String.valueOf(recordId)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes local_record_info rows one id at a time and keeps going after any failure.
     */
    public static void deleteLocalRecords(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            try {
                AppContext.getContext().getContentResolver().delete(RecorderProvider.localRecordInfoUri,
                        "_id=?", new String[]{String.valueOf(ids[i])});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets the important column on each listed local_record_info row, with one update per id.
     */
    public static void markLocalRecordsImportant(int[] ids, int important) {
        ContentValues values = new ContentValues();
        values.put("important", important);
        for (int i = 0; i < ids.length; i++) {
            try {
                AppContext.getContext().getContentResolver().update(RecorderProvider.localRecordInfoUri, values,
                        "_id=?", new String[]{String.valueOf(ids[i])});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the file column of every local_record_info row in cursor order. If an exception
     * occurs partway through, the paths collected so far are returned.
     */
    public static ArrayList<String> getLocalRecordFiles() {
        Cursor cursor = null;
        ArrayList<String> result = new ArrayList<String>();
        try {
            String[] projection = new String[]{"file"};
            cursor = AppContext.getContext().getContentResolver().query(RecorderProvider.localRecordInfoUri, projection, null, null, null);
            // The count check is needed because the do-while reads a row before it tests
            // moveToNext; on an empty cursor that first read would fail.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    result.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts record_info rows whose read column is 0 by loading all their columns and taking the
     * cursor's row count. Returns 0 on a null cursor or any error.
     */
    public static int getUnreadCount() {
        Cursor cursor = null;
        int ret = 0;
        try {
            String whereClause = "read=?";
            String[] whereArgs = new String[]{String.valueOf(0)};
            cursor = AppContext.getContext().getContentResolver().query(RecorderProvider.recordInfoUri,
                    null, whereClause, whereArgs, null);
            if (cursor != null) {
                ret = cursor.getCount();
            } else {
                ret = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Sets read to 1 on every record_info row, because the null selection matches the whole table.
     * After this, getUnreadCount returns 0 until new unread rows are inserted.
     */
    public static void markAllRead() {
        try {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            AppContext.getContext().getContentResolver().update(RecorderProvider.recordInfoUri, values, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the file path of every record_info row, or an empty list when there are none or the
     * query fails. A failure partway through returns the paths read so far.
     */
    public static ArrayList<String> getRecordFiles() {
        Cursor cursor = null;
        ArrayList<String> files = new ArrayList<String>();
        try {
            String[] projection = new String[]{"file"};
            cursor = AppContext.getContext().getContentResolver().query(RecorderProvider.recordInfoUri, projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    files.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * True when record_info holds at least one row; false on an empty table, a null cursor or an
     * error.
     */
    public static boolean hasRecords() {
        Cursor cursor = null;
        boolean hasRecords = false;
        try {
            cursor = AppContext.getContext().getContentResolver().query(RecorderProvider.recordInfoUri, null, null, null, null);
            if (cursor != null) {
                hasRecords = (cursor.getCount() > 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return hasRecords;
    }

    /**
     * Counts record_info rows, projecting only _id so the cursor carries a single column. Returns
     * 0 on a null cursor or error.
     */
    public static int getRecordCount() {
        Cursor cursor = null;
        int ret = 0;
        try {
            String[] projection = new String[]{"_id"};
            cursor = AppContext.getContext().getContentResolver().query(RecorderProvider.recordInfoUri, projection, null, null, null);
            if (cursor != null) {
                ret = cursor.getCount();
            } else {
                ret = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Overwrites the name of one record_info row matched by _id.
     */
    public static void updateRecordName(int recordId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        try {
            AppContext.getContext().getContentResolver().update(RecorderProvider.recordInfoUri, values,
                    "_id=?", new String[]{String.valueOf(recordId)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites the note of one record_info row matched by _id.
     */
    public static void updateRecordNote(int recordId, String note) {
        ContentValues values = new ContentValues();
        values.put("note", note);
        try {
            AppContext.getContext().getContentResolver().update(RecorderProvider.recordInfoUri, values,
                    "_id=?", new String[]{String.valueOf(recordId)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a Range with the record count in start and the total duration in whole minutes in
     * end; with no rows or on error the Range comes back as constructed. Example: rows of 30000,
     * 45000 and 60000 ms sum to 135000 ms, and (135000 + 59999) / 60000 gives start 3 and end 3.
     */
    public static Range getRecordStats() {
        Cursor cursor = null;
        Range range = new Range();
        try {
            String[] projection = new String[]{"duration"};
            cursor = AppContext.getContext().getContentResolver().query(RecorderProvider.recordInfoUri, projection,
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long millis = 0;
                do {
                    // Durations are summed as long milliseconds.
                    millis += cursor.getLong(0);
                } while (cursor.moveToNext());
                // start: number of records, end: summed duration in minutes
                range.start = cursor.getCount();
                // Rounded up to whole minutes, so 90000 ms gives 2 and 120000 ms gives 2.
                range.end = (int) ((millis + 59999) / 60000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return range;
    }

    /**
     * Counts local_record_info rows by querying all columns. Returns 0 on a null cursor or error.
     */
    public static int getLocalRecordCount() {
        Cursor cursor = null;
        int ret = 0;
        try {
            cursor = AppContext.getContext().getContentResolver().query(RecorderProvider.localRecordInfoUri, null, null, null, null);
            if (cursor != null) {
                ret = cursor.getCount();
            } else {
                ret = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * True when contacts_record has at least one row whose contact_id equals contactId; false
     * otherwise, on a null cursor or on error.
     */
    public static boolean hasContactRecord(int contactId) {
        Cursor cursor = null;
        boolean hasRecord = false;
        try {
            String selection = "contact_id=?";
            String[] selectionArgs = new String[]{String.valueOf(contactId)};
            cursor = AppContext.getContext().getContentResolver().query(RecorderProvider.contactsRecordUri,
                    null, selection, selectionArgs, null);
            if (cursor != null) {
                hasRecord = (cursor.getCount() > 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return hasRecord;
    }
}
