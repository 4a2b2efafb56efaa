/*
 * Content provider exposing four SQLite tables, record_info, local_record_info, wish_sound_info
 * and contacts_record, each at its own content URI under one authority. A static UriMatcher maps
 * each URI to a code from 1 to 4. Query, insert, delete and update use that code to pick the
 * table, then pass selection, arguments and values straight to SQLiteDatabase. The database helper
 * is obtained in onCreate and shared by all four operations. Query cursors register for changes on
 * their URI, and successful inserts, deletes and updates send notifications.
 */
package com.alibaba.mobile.callrecorder.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.alibaba.mobile.callrecorder.database.RecorderDatabase;
import com.pnf.dex2jar0;

public class RecorderProvider extends ContentProvider {

    /**
     * Public table URIs used by RecordDao. Each path must match one registered with uriMatcher
     * below, or operations on it are rejected or ignored.
     */
    public static final Uri recordInfoUri = Uri.parse("content://com.alibaba.mobile.callrecorder/record_info");
    public static final Uri localRecordInfoUri = Uri.parse("content://com.alibaba.mobile.callrecorder/local_record_info");
    public static final Uri wishSoundInfoUri = Uri.parse("content://com.alibaba.mobile.callrecorder/wish_sound_info");
    public static final Uri contactsRecordUri = Uri.parse("content://com.alibaba.mobile.callrecorder/contacts_record");
    /**
     * Shared by all instances; built once in the static block and only read afterwards.
     */
    private static UriMatcher uriMatcher;
    /**
     * Set in onCreate; every operation gets its database from this helper.
     */
    private SQLiteOpenHelper dbHelper = null;

    static {
        // NO_MATCH makes match return -1 for unregistered URIs. That includes URIs with an
        // appended id such as record_info/5, because only the bare table paths are added.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.alibaba.mobile.callrecorder", "record_info", 1);
        uriMatcher.addURI("com.alibaba.mobile.callrecorder", "local_record_info", 2);
        uriMatcher.addURI("com.alibaba.mobile.callrecorder", "wish_sound_info", 3);
        uriMatcher.addURI("com.alibaba.mobile.callrecorder", "contacts_record", 4);
    }

    /**
     * Fetches the database helper. Returns false, marking the start as failed, when getInstance
     * throws or returns null.
     */
    @Override
    public boolean onCreate() {
        try {
            dbHelper = RecorderDatabase.getInstance(getContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dbHelper != null;
    }

    /**
     * Queries the table matched by uri with the caller's projection, selection and sort order,
     * without grouping. Returns null when no readable database is available and throws
     * IllegalArgumentException for an unmatched URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        Cursor cursor = null;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        if (database == null) {
            Log.e("RecorderProvider", "Database error while query " + uri.toString());
            return null;
        }
        switch (uriMatcher.match(uri)) {
            case 1: // record_info 表
                cursor = database.query("record_info", projection, selection, selectionArgs, null, null, sortOrder);
                // Registering the notification URI lets the cursor learn of later notifyChange
                // calls that insert, delete and update send for this URI.
                if (cursor != null) {
                    cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
                }
                break;
            case 2: // local_record_info 表
                cursor = database.query("local_record_info", projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
                }
                break;
            case 3: // wish_sound_info 表
                cursor = database.query("wish_sound_info", projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
                }
                break;
            case 4: // contacts_record 表
                cursor = database.query("contacts_record", projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown uri: " + uri);
        }
        return cursor;
    }

    /**
     * Returns null for every URI, so no MIME type is reported.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts values into the matched table and returns the table URI with the new row id
     * appended. Returns null when the database is unavailable or the insert fails, and RecordDao
     * turns either null into -1.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
        if (localSQLiteDatabase == null) {
            Log.e("RecorderProvider", "Database error while insert " + uri.toString());
            return null;
        }
        String insertTable;
        switch (uriMatcher.match(uri)) {
            case 1: // record_info 表
                insertTable = "record_info";
                break;
            case 2: // local_record_info 表
                insertTable = "local_record_info";
                break;
            case 3: // wish_sound_info 表
                insertTable = "wish_sound_info";
                break;
            case 4: // contacts_record 表
                insertTable = "contacts_record";
                break;
            default:
                throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, which is why
        // rowId is checked.
        long rowId = localSQLiteDatabase.insert(insertTable, "", values);
        if (rowId < 0) {
            Log.e("RecorderProvider", "Insert failed for " + uri.toString());
            return null;
        }
        // The row id is appended to the table URI, and observers are notified of the new row.
        Uri retUri = ContentUris.withAppendedId(uri, rowId);
        if (null != retUri) {
            this.getContext().getContentResolver().notifyChange(retUri, null);
        }
        return retUri;
    }

    /**
     * Deletes matching rows from the matched table and returns how many were removed. An unmatched
     * URI falls to default, so the count stays 0, nothing is deleted and no notification is sent.
     * A null selection deletes every row.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int ret = 0;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database == null) {
            Log.e("RecorderProvider", "Database error while delete " + uri.toString());
            return ret;
        }
        switch (uriMatcher.match(uri)) {
            case 1: // record_info 表
                ret = database.delete("record_info", selection, selectionArgs);
                break;
            case 2: // local_record_info 表
                ret = database.delete("local_record_info", selection, selectionArgs);
                break;
            case 3: // wish_sound_info 表
                ret = database.delete("wish_sound_info", selection, selectionArgs);
                break;
            case 4: // contacts_record 表
                ret = database.delete("contacts_record", selection, selectionArgs);
                break;
            default:
                break;
        }
        // Observers are notified only when at least one row was removed.
        if (ret > 0) {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return ret;
    }

    /**
     * Applies values to the rows matching the selection in the matched table and returns the
     * number updated. An unmatched URI leaves table null, and any exception from the update is
     * caught and reported as 0 rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int ret = 0;
        String table = null;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database == null) {
            Log.e("RecorderProvider", "Database error while update " + uri.toString());
            return ret;
        }
        switch (uriMatcher.match(uri)) {
            case 1: // record_info 表
                table = "record_info";
                break;
            case 2: // local_record_info 表
                table = "local_record_info";
                break;
            case 3: // wish_sound_info 表
                table = "wish_sound_info";
                break;
            case 4: // contacts_record 表
                table = "contacts_record";
                break;
            default:
                break;
        }
        try {
            ret = database.update(table, values, selection, selectionArgs);
            // As with delete, observers hear of the change only when at least one row was updated.
            if (ret > 0) {
                this.getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = 0;
        }
        return ret;
    }
}
