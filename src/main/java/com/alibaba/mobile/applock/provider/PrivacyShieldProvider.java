/*
 * Content provider that routes each URI to one of two SQLite databases by its first path segment
 * and to a table by its second, then runs the delete, insert, bulk insert, query or update there.
 * Helpers are created once in onCreate and kept in a map keyed by the database name's hash code,
 * which getHelper recomputes from each URI. Before a write, the code checks that the database is
 * open and writable and that it holds the named table; otherwise the call returns 0 or null
 * instead of failing. Successful writes notify observers unless the URI turns this off through its
 * notify query parameter.
 */
package com.alibaba.mobile.applock.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.SparseArray;

import com.pnf.dex2jar0;

import java.util.List;

public class PrivacyShieldProvider extends ContentProvider {

    /**
     * One helper per database, keyed by the String hashCode of its file name; capacity 2 matches
     * the two helpers put in onCreate.
     */
    private SparseArray<ShieldDatabaseHelper> helpers = new SparseArray<ShieldDatabaseHelper>(2);

    /**
     * Returns the number of rows removed, which is 0 when there is no helper, the database isn't
     * writable or the table is absent; observers are notified only when at least one row was
     * deleted.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int count = 0;
        String tableName = getTableName(uri);
        ShieldDatabaseHelper helper = getHelper(uri);
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null && db.isOpen() && !db.isReadOnly() && isExistingTable(db, tableName)) {
                count = db.delete(tableName, selection, selectionArgs);
            }
            if (count > 0) {
                notifyChange2(uri);
            }
        }
        return count;
    }

    public String getType(Uri uri) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // The type is "dir/" plus the table name, e.g. "dir/locked_app_table" for a URI whose
        // second segment is that table.
        return "dir/" + getTableName(uri);
    }

    /**
     * Returns the new row's URI, made by appending its row id, or null if nothing was inserted;
     * the -1 that db.insert returns on failure fails the rowID > 0 check.
     */
    public Uri insert(Uri uri, ContentValues values) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        Uri addUri = null;
        String tableName = getTableName(uri);
        ShieldDatabaseHelper helper = getHelper(uri);
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            long rowID = 0;
            if (db != null && db.isOpen() && !db.isReadOnly() && isExistingTable(db, tableName)) {
                rowID = db.insert(tableName, null, values);
            }
            if (rowID > 0) {
                addUri = ContentUris.withAppendedId(uri, rowID);
                notifyChange2(addUri);
            }
        }
        return addUri;
    }

    /**
     * Inserts every row in one transaction and returns values.length on success, 0 otherwise.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int insertCount = 0;
        String tableName = getTableName(uri);
        ShieldDatabaseHelper helper = getHelper(uri);
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null && db.isOpen() && !db.isReadOnly() && isExistingTable(db, tableName)) {
                db.beginTransaction();
                try {
                    for (ContentValues contentValues : values) {
                        // any failed row aborts the whole batch
                        if (db.insert(tableName, null, contentValues) <= 0) {
                            // Returning here skips setTransactionSuccessful, so endTransaction in
                            // the finally block rolls back the rows already inserted in this
                            // batch, and no notification is sent.
                            return 0;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // A single notification covers the whole batch and goes to the collection URI
                // rather than to each row.
                notifyChange2(uri);
                insertCount = values.length;
            }
        }
        return insertCount;
    }

    /**
     * The privacysheild.db helper is at schema version 8 and recommend_applist.db at 2; the second
     * helper's constructor already prepares its file on disk.
     */
    public boolean onCreate() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        ShieldDatabaseHelper helper = new ShieldDatabaseHelper(getContext(),
                "privacysheild.db", 8);
        // The key must be computed exactly as getHelper does, from the name that appears as the
        // URI's first path segment.
        helpers.put("privacysheild.db".hashCode(), helper);
        ShieldDatabaseHelper recommendAppHelper = new ShieldDatabaseHelper(getContext(),
                "recommend_applist.db", 2);
        helpers.put("recommend_applist.db".hashCode(), recommendAppHelper);
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        Cursor result = null;
        String tableName = getTableName(uri);
        ShieldDatabaseHelper helper = getHelper(uri);
        if (helper != null) {
            // A null result means the database or the table was not found.
            SQLiteDatabase db = helper.getWritableDatabase();
            if (isExistingTable(db, tableName)) {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables(tableName);
                // Strict mode makes the builder validate the selection before running the query.
                builder.setStrict(true);
                result = builder.query(db, projection, selection, selectionArgs, null, null,
                        sortOrder);
                // Registers the cursor for change notifications on the request URI, so
                // notifications from the write methods reach it.
                result.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        return result;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int count = 0;
        String tableName = getTableName(uri);
        ShieldDatabaseHelper helper = getHelper(uri);
        if (helper != null) {
            SQLiteDatabase db = null;
            // Opening failures are caught and logged here, leaving db null so that update returns
            // 0; the other methods let such exceptions propagate.
            try {
                db = helper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (db != null && db.isOpen() && !db.isReadOnly() && isExistingTable(db, tableName)) {
                count = db.update(tableName, values, selection, selectionArgs);
            }
            if (count > 0) {
                notifyChange2(uri);
            }
        }
        return count;
    }

    // notifies unless the uri carries param_nofity=false
    private void notifyChange2(Uri uri) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Only a missing parameter or the exact lowercase "true" leads to a notification; "TRUE"
        // or any other value suppresses it just as "false" does.
        String isNotifyChange = uri.getQueryParameter("param_nofity");
        if (isNotifyChange == null || "true".equals(isNotifyChange)) {
            final ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(uri, null);
        }
    }

    // the first path segment names the database
    private ShieldDatabaseHelper getHelper(Uri uri) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        ShieldDatabaseHelper helper = null;
        if (uri != null) {
            List<String> paths = uri.getPathSegments();
            if (paths != null && paths.size() > 0) {
                String dbName = paths.get(0);
                // An unknown name gives null from the map, and each caller then does nothing.
                helper = helpers.get(dbName.hashCode());
            }
        }
        return helper;
    }

    // the table must be one defined in the database
    private boolean isExistingTable(SQLiteDatabase db, String tableName) {
        // Null or empty names, such as the "" returned for a null URI, fail here without running a
        // query.
        if (tableName == null || tableName.length() == 0) {
            return false;
        }
        // Looks the name up in sqlite_master, SQLite's schema table, with type 'table', so views
        // and indexes don't count; the finally block closes the cursor whichever way the method
        // returns.
        Cursor cursor = db.query("sqlite_master", new String[]{"name"},
                "type='table' AND name=?", new String[]{tableName}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // the second path segment names the table
    private String getTableName(Uri uri) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // The URI needs at least two path segments; with fewer, get(1) throws
        // IndexOutOfBoundsException.
        return uri == null ? "" : uri.getPathSegments().get(1);
    }
}
