/*
 * Serves the cleaner's SQLite data through content URIs: the first path segment picks the database
 * and the second picks a table or a fixed join. Each database has one DatabaseHelper kept in the
 * shared HELPERS map. onCreate fills the map through getHelper, and registerBigCache can later
 * swap in the large package cache. Every CRUD method resolves its helper via findHelper before
 * running SQL. Package-cache reads run fixed joins, white-list inserts go through an upsert keyed
 * on pkg_name, and the config, file, apk and residual tables take plain inserts, updates, deletes
 * and transactional bulk inserts. Inserts that produce a row, all matched deletes and white-list
 * updates notify observers.
 */
package com.ali.money.shield.alicleanerlib.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ali.money.shield.alicleanerlib.utils.FileUtils;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.alibaba.mobile.security.common.util.Logger2;

import java.io.File;
import java.util.HashMap;

/**
 * 通过URI 提供数据库访问接口的 ContentProvider
 */
public class CleanerProvider extends ContentProvider {
	private static final String TAG = LogTagUtils.getTag(CleanerProvider.class);

	/**
	 * The pkgcache segment of these URIs routes them to pkgcache_all.db when a big-cache helper is
	 * registered, and otherwise to pkgcache_basic.db.
	 */
	public static final Uri APPCACHE_URI = Uri.parse("content://com.alibaba.mobile.security.provider/pkgcache/appcache");
	public static final Uri PKGQUERY_URI = Uri.parse("content://com.alibaba.mobile.security.provider/pkgcache/pkgquery");
	public static final Uri PATHQUERY_URI = Uri.parse("content://com.alibaba.mobile.security.provider/pkgcache/pathquery");
	public static final Uri MARKET_URI = Uri.parse("content://com.alibaba.mobile.security.provider/pkgcache/market");
	public static final Uri PKGQUERYDIR_URI = Uri.parse("content://com.alibaba.mobile.security.provider/pkgcache/pkgquerydir");

	// Columns of the joined appcache query.
	public static String[] PROJECTION = new String[] { "pkgquery.pkg AS pkg",
			"namequery.name AS name", "pathquery.dir AS dir",
			"appcache.path AS path", "appcache.filetype AS filetype",
			"appcache.deep AS deep", "descquery.desc AS desc",
			"alertquery.alert AS alert", "appcache.cleanop AS cleanop" };

	/**
	 * The app_clean segment selects clean_white_list.db; white-list updates always send their
	 * change notification to this URI.
	 */
	public static final Uri WHITE_LIST_URI = Uri.parse("content://com.alibaba.mobile.security.provider/app_clean/white_list/");

	/**
	 * Match codes are grouped as 1x for package-cache queries, 2x for the white list and 4x for
	 * the junk tables; they only need to be distinct.
	 */
	private static final int APPCACHE = 11;
	private static final int PKGQUERY = 12;
	private static final int PATHQUERY = 13;
	private static final int MARKET = 14;
	private static final int PKGQUERYDIR = 15;

	private static final int WHITE_LIST_URI_ID = 21;
	private static final int WHITE_LIST_URI_SINGLE = 22;

	private static final int CONFIG = 41;
	private static final int FILE = 42;
	private static final int APK = 43;
	private static final int RESIDUAL = 44;

	private static final UriMatcher URI_MATCHER;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// The leading "*" accepts any first segment, so the match code depends only on the second
		// segment, and the database is chosen separately by findHelper. For example, .../junk/file
		// matches FILE and is served by junk.db.
		URI_MATCHER.addURI("com.alibaba.mobile.security.provider", "*/appcache", APPCACHE);
		URI_MATCHER.addURI("com.alibaba.mobile.security.provider", "*/pkgquery", PKGQUERY);
		URI_MATCHER.addURI("com.alibaba.mobile.security.provider", "*/pathquery", PATHQUERY);
		URI_MATCHER.addURI("com.alibaba.mobile.security.provider", "*/market", MARKET);
		URI_MATCHER.addURI("com.alibaba.mobile.security.provider", "*/pkgquerydir",	PKGQUERYDIR);

		URI_MATCHER.addURI("com.alibaba.mobile.security.provider", "*/white_list/", WHITE_LIST_URI_ID);
		// "#" matches only a numeric last segment, which update uses as the row _id.
		URI_MATCHER.addURI("com.alibaba.mobile.security.provider", "*/white_list/#", WHITE_LIST_URI_SINGLE);

		URI_MATCHER.addURI("com.alibaba.mobile.security.provider", "*/config", CONFIG);
		URI_MATCHER.addURI("com.alibaba.mobile.security.provider", "*/file", FILE);
		URI_MATCHER.addURI("com.alibaba.mobile.security.provider", "*/apk", APK);
		URI_MATCHER.addURI("com.alibaba.mobile.security.provider", "*/residual", RESIDUAL);
	}

	/**
	 * Holds helpers under the keys "pkgcache", "app_clean", "junk" and "bigpkgcache"; every read
	 * and write of the map locks on the map itself.
	 */
	private static final HashMap<String, DatabaseHelper> HELPERS = new HashMap<String, DatabaseHelper>();
	/**
	 * Its behaviour depends on the file name: the constructor prepares a bundled copy of the file,
	 * and the create and upgrade hooks pick schema code by name.
	 */
	public static final class DatabaseHelper extends SQLiteOpenHelper {
		private String dbName;
		private Context context;
		public DatabaseHelper(Context context, String name, int version) {
            super(context, name, null, version);
            this.context = context;
            this.dbName = name;
            // The white-list copy runs on a new thread, so the constructor returns before it
            // finishes; pkgcache_basic.db is copied synchronously instead.
            if (dbName.equals("clean_white_list.db")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WhiteListInstaller.copyWhiteListDb(context);
                    }
                }).start();
            } else if (dbName.equals("pkgcache_basic.db")) {
                FileUtils.copyDatabaseFromAssets(context, name);
            }
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only clean_white_list.db and junk.db get tables created here; other file names
			// create none.
			if (dbName.equals("clean_white_list.db")) {
                CleanerProvider.createAppCleanTable(db);
            } else if (dbName.equals("junk.db")) {
                // A fresh junk.db takes the same path as an upgrade from version 0, so both a new
                // file and a version-1 file end with the version-2 schema.
                CleanerProvider.upgradeJunkSchema(db, 0, 2);
            }
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (dbName.equals("clean_white_list.db")) {
                CleanerProvider.upgradeWhiteList(db, oldVersion, newVersion);
            } else if (dbName.equals("junk.db")) {
                CleanerProvider.upgradeJunkSchema(db, oldVersion, newVersion);
            }
		}
	}

	/**
	 * 初始化相关数据库
	 * @return Provider创建结果
	 */
	@Override
	public boolean onCreate() {
		// Builds and caches the four helpers up front so findHelper can resolve any URI. The
		// big-cache helper stays absent when neither pkgcache_all.db nor pkgcache.tmp exists, and
		// pkgcache URIs then fall back to pkgcache_basic.db.
		Context context = getContext();
		getHelper(context, "pkgcache");
		getHelper(context, "app_clean");
		getHelper(context, "junk");
		getHelper(context, "bigpkgcache");
		return false;
	}

	/**
	 * 查询操作
	 * @param uri 条件uri
	 * @param projection 数据表字段
	 * @param selection 条件部分
	 * @param selectionArgs 条件对应的参数
	 * @param sortOrder 排序字段
	 * @return 查询游标
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		final int type = URI_MATCHER.match(uri);
		// An unknown first segment gives no helper, and query then returns null without touching
		// SQL.
		DatabaseHelper helper = findHelper(uri);
		if (helper != null) {
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db != null) {
				try {
					// The default branch's exception is caught below, so an unrecognised URI makes
					// query return null instead of throwing.
					switch (type) {
					case APPCACHE:
						// Links each cached path to its directory, owning package, label,
						// description and alert, so the PROJECTION aliases can name those columns.
						// Inner joins drop any path row with a missing link.
						String tableSql = "appcache inner join pathquery on pathquery.dir_id = appcache.dir inner "
							+ "join pkgquerydir on pkgquerydir.dir = pathquery.dir_id "
							+ "inner join descquery on descquery.id = appcache.filedesc "
							+ "inner join alertquery on alertquery.id = appcache.cleanalert "
							+ "inner join pkgquery on pkgquerydir.pkg = pkgquery.pkg_id "
							+ "inner join namequery on namequery.id = pkgquery.label";
						cursor = db.query(tableSql, projection, selection, selectionArgs, null, null, sortOrder);
						break;

					case MARKET:
						cursor = db.query("market", projection, selection, selectionArgs, null, null, sortOrder);
						break;

					case PKGQUERY:
						// Ignores projection, selection and sortOrder; the first and only
						// selectionArgs value binds to the directory placeholder, and the query
						// returns the package names that own that directory.
						tableSql = "select pkgquery.pkg from pkgquery inner join pkgquerydir "
							+ "on pkgquerydir.pkg = pkgquery.pkg_id inner join pathquery "
							+ "on pathquery.dir_id = pkgquerydir.dir where pathquery.dir = ?";
						cursor = db.rawQuery(tableSql, selectionArgs);
						break;

			                case PKGQUERYDIR:
                                                // This is the reverse lookup: directories for the
                                                // package name given as the single selectionArgs
                                                // value.
                                                tableSql = "select pathquery.dir from pathquery inner join pkgquerydir "
                                                        + "on pkgquerydir.dir = pathquery.dir_id inner join pkgquery "
                                                        + "on pkgquery.pkg_id = pkgquerydir.pkg where pkgquery.pkg = ?";
                                                cursor = db.rawQuery(tableSql, selectionArgs);
                                                break;

					case PATHQUERY:
						// Lists every distinct package, label and directory triple; all caller
						// arguments are ignored.
						tableSql = "select distinct pkgquery.pkg, namequery.name, pathquery.dir from pkgquery "
							+ "inner join pkgquerydir on pkgquerydir.pkg = pkgquery.pkg_id "
							+ "inner join pathquery on pathquery.dir_id = pkgquerydir.dir "
							+ "inner join namequery on pkgquery.label = namequery.id";
						cursor = db.rawQuery(tableSql, null);
						break;
						
					case WHITE_LIST_URI_ID:
						cursor = db.query("app_clean", projection, selection, selectionArgs, null, null, sortOrder);
						break;

					case CONFIG:
			                        cursor = db.query("config", projection, selection, selectionArgs, null, null, sortOrder);
			                        break;
		
					case FILE:
						cursor = db.query("file", projection, selection, selectionArgs, null, null, sortOrder);
						break;
						
					case APK:
						cursor = db.query("apk", projection, selection, selectionArgs, null, null, sortOrder);
						break;
						
					case RESIDUAL:
						cursor = db.query("residual", projection, selection, selectionArgs, null, null, sortOrder);
						break;

					default:
						throw new IllegalArgumentException("Unknown URI:" + uri);
					}
				} catch (Exception e) {
					// Any SQL or argument error, including a wrong number of selectionArgs for the
					// raw queries, is logged and reported as a null cursor.
					Logger2.warn(TAG, "query db error: " + e.toString());
					cursor = null;
				}
			}
		}
		return cursor;
	}

	/**
	 * 访问数据库的URI类型
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * 插入操作
	 * @param uri 条件uri
	 * @param values 待插入数据
	 * @return 插入结果
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (values == null) {
			throw new IllegalArgumentException("ContentValues is missed");
		}
		final int match = URI_MATCHER.match(uri);
		Uri result = null;
		switch(match) {
		case WHITE_LIST_URI_ID:
			// White-list rows are keyed by pkg_name, so a package that already has a row is
			// updated instead of getting a second one. Failures on this path return null rather
			// than throwing.
			result = upsert(uri, values, WhiteListInstaller.WHITE_LIST_COLUMNS, "pkg_name", new String[] { values.getAsString("pkg_name") }, "app_clean");
			break;

		case CONFIG:
		case FILE:
		case APK:
		case RESIDUAL: {
			// The junk tables use whichever helper the first segment names, whereas bulkInsert
			// always uses junk.db.
			String tableName = getTableName(uri);
			SQLiteDatabase db = getDatabase(uri, true);
			if (db != null) {
				long rowId = db.insert(tableName, null, values);
				// SQLiteDatabase.insert returns -1 on failure instead of throwing, so this check
				// turns that silent failure into an exception.
				if (rowId <= 0) {
					throw new SQLException("Failed to insert row into " + uri);
				}
				result = ContentUris.withAppendedId(uri, rowId);
			}
			break;
		}

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}
		// Observers hear only about inserts that produced a row URI.
		if (result != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	private Uri upsert(Uri uri, ContentValues values, String[] projection, String selection, String[] selectionArgs, String table) {
		return upsertInternal(uri, values, projection, selection, selectionArgs, table, false);
	}

	/**
	 * Runs the lookup as selection + "=?"; for example, "pkg_name" becomes "pkg_name=?" with the
	 * package as the argument. If a row exists, its _id is appended to uri, which routes update to
	 * WHITE_LIST_URI_SINGLE; otherwise the values are inserted directly into table. Any failure is
	 * logged and yields null, and the cursor is closed on every path.
	 */
	private Uri upsertInternal(Uri uri, ContentValues values, String[] projection, String selection,
			String[] selectionArgs, String table, boolean retry) {
		Cursor cursor = null;
		Uri insertUri = null;
		try {
			cursor = query(uri, projection, selection + "=?", selectionArgs, null);
			if (cursor != null && cursor.getCount() > 0) {
				// Removing the key column keeps the update from rewriting pkg_name, which the
				// lookup already matched; this changes the caller's ContentValues.
				values.remove(selection);
				cursor.moveToFirst();
				// The projection must include _id, or getColumnIndex fails and the upsert returns
				// null.
				insertUri = ContentUris.withAppendedId(uri, cursor.getLong(cursor.getColumnIndex("_id")));
				int updated = update(insertUri, values, null, null);
				if (updated <= 0) {
					throw new SQLException("Failed to update existed row " + insertUri);
				}
			} else {
				DatabaseHelper helper = findHelper(uri);
				SQLiteDatabase db = helper.getWritableDatabase();
                long rowId = db.insert(table, null, values);
				if (rowId <= 0) {
					throw new SQLException("Failed to insert row into " + uri);
				}
				insertUri = ContentUris.withAppendedId(uri, rowId);
			}
		} catch (Exception e) {
			insertUri = null;
			Logger2.exception(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return insertUri;
	}

	/**
	 * 批量操作
	 * @param uri 条件uri
	 * @param values 待插入数据列表
	 * @return 插入条数
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		int match = URI_MATCHER.match(uri);
		// For junk tables, all rows go into junk.db inside one transaction using CONFLICT_REPLACE.
		// The count rises for each non-null value, and any exception rolls back the batch and
		// resets the count to 0.
		if (match == CONFIG || match == FILE || match == APK || match == RESIDUAL) {
			DatabaseHelper helper = HELPERS.get("junk");
			if (helper != null) {
				SQLiteDatabase database = helper.getWritableDatabase();
				database.beginTransaction();
				try {
					String tableName = getTableName(uri);
					for (ContentValues value : values) {
						if (value != null) {
							database.insertWithOnConflict(tableName, null, value, SQLiteDatabase.CONFLICT_REPLACE);
							count++;
						}
					}
					database.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					count = 0;
				} finally {
					database.endTransaction();
				}
			}
		} else {
			// For other URIs, each value goes through insert inside a transaction on that URI's
			// own database, so the white-list upserts share it. If insert throws (for example, on
			// an unmatched URI), the transaction ends unmarked, earlier rows roll back and the
			// exception propagates.
			DatabaseHelper helper = findHelper(uri);
			if (helper != null) {
				SQLiteDatabase db = helper.getWritableDatabase();
				if (db != null) {
					if (values != null && values.length > 0) {
						db.beginTransaction();
						try {
							for (int i = 0; i < values.length; i++) {
								if (insert(uri, values[i]) != null) {
									count++;
								}
							}
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Only the four junk match codes map to tables; any other URI throws
	 * UnsupportedOperationException.
	 */
	private String getTableName(Uri uri) {
		String tableName;
		final int match = URI_MATCHER.match(uri);
		if (match == FILE) {
			tableName = "file";
		} else if (match == APK) {
			tableName = "apk";
		} else if (match == RESIDUAL) {
			tableName = "residual";
		} else if (match == CONFIG) {
			tableName = "config";
        } else {
			throw new UnsupportedOperationException("Invalid URI " + uri);
		}
		return tableName;
	}

	/**
	 * 删除操作
	 * @param uri 条件uri
	 * @param selection 条件语句
	 * @param selectionArgs 条件参数
	 * @return 删除条数
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		final int type = URI_MATCHER.match(uri);
		// A URI whose first segment names no helper returns 0 without error; for matched URIs the
		// notification fires even when no row was removed.
		SQLiteDatabase db = getDatabase(uri, true);
		if (db != null) {
			switch (type) {
			case WHITE_LIST_URI_ID:
				count = db.delete("app_clean", selection, selectionArgs);
				break;
			case CONFIG:
                count = db.delete("config", selection, selectionArgs);
                break;
			case FILE:
				count = db.delete("file", selection, selectionArgs);
				break;
			case APK:
				count = db.delete("apk", selection, selectionArgs);
				break;
			case RESIDUAL:
				count = db.delete("residual", selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * 更新操作
	 * @param uri 条件uri
	 * @param values 待更新数据
	 * @param selection 条件字句
	 * @param selectionArgs 条件参数
	 * @return 更新的条目数
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = getDatabase(uri, true);
		if (db != null) {
			int type = URI_MATCHER.match(uri);
			switch (type) {
			case CONFIG:
				count = db.update("config", values, selection, selectionArgs);
				break;
			case FILE:
				count = db.update("file", values, selection, selectionArgs);
				break;
			case APK:
				count = db.update("apk", values, selection, selectionArgs);
				break;
			case RESIDUAL:
				count = db.update("residual", values, selection, selectionArgs);
				break;
			case WHITE_LIST_URI_SINGLE:
				// The row id comes from the last path segment, and the caller's selection is
				// ignored.
				count = db.update("app_clean", values, "_id=" + uri.getLastPathSegment(), selectionArgs);
				// Notifies the list URI rather than the single-row URI, so observers of the whole
				// white list are told.
				getContext().getContentResolver().notifyChange(WHITE_LIST_URI, null);
				break;
			case WHITE_LIST_URI_ID:
				count = db.update("app_clean", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(WHITE_LIST_URI, null);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
		return count;
	}

	/**
	 * Creates at most one helper per type under the lock. An unknown type, or a null big-cache
	 * helper, is not stored, so the call returns null and a later call tries again.
	 */
	private static DatabaseHelper getHelper(Context context, String type) {
		synchronized (HELPERS) {
			DatabaseHelper helper = HELPERS.get(type);
			if (helper == null) {
                if ("pkgcache".equals(type)) {
    				helper = new DatabaseHelper(context, "pkgcache_basic.db", 1);
                } else if ("app_clean".equals(type)) {
    				helper = new DatabaseHelper(context, "clean_white_list.db", 1);
                } else if ("junk".equals(type)) {
                    helper = new DatabaseHelper(context, "junk.db", 2);
				} else if ("bigpkgcache".equals(type)) {
					helper = openBigCacheHelper(context);
                }
				if (helper != null) {
					HELPERS.put(type, helper);
				}
			}
			return helper;
		}
	}

	/**
	 * The first path segment names the helper, except that "pkgcache" prefers the registered
	 * bigpkgcache helper. For example, .../pkgcache/appcache resolves to bigpkgcache when present,
	 * and .../app_clean/white_list resolves to app_clean. A URI with no path segments yields null.
	 */
	private DatabaseHelper findHelper(Uri uri) {
		synchronized (HELPERS) {
			DatabaseHelper helper = null;
			if (uri.getPathSegments().size() >= 1) {
				String type = uri.getPathSegments().get(0);
				if (type.equals("pkgcache")) {
				    helper = HELPERS.get("bigpkgcache");
					if (helper != null) {
						return helper;
					}
				}
				helper = HELPERS.get(type);
			}
			return helper;
		}
	}

	/**
	 * Returns null when no helper matches; callers in this class always request a writable
	 * database.
	 */
	private SQLiteDatabase getDatabase(Uri uri, boolean writable) {
		DatabaseHelper helper = findHelper(uri);
		return helper != null ? (writable ? helper.getWritableDatabase() : helper.getReadableDatabase()) : null;
	}

	private static void upgradeWhiteList(SQLiteDatabase db, int fromVersion, int toVersion) {
	}

	/**
	 * Work is done only when fromVersion is below 2. The apk table is dropped and recreated, so an
	 * upgrade from version 1 rebuilds it with the version-2 columns and empties it, while the
	 * other tables keep their rows through IF NOT EXISTS.
	 */
	private static void upgradeJunkSchema(SQLiteDatabase db, int fromVersion, int toVersion) {
	    Logger2.debug(TAG, "updateDatabase>>>fromVersion=" + fromVersion + ",toVersion=" + toVersion);
		if (fromVersion < 2) {
			db.execSQL("CREATE TABLE IF NOT EXISTS config (name TEXT,value TEXT)");

			db.execSQL("CREATE TABLE IF NOT EXISTS file (_id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT,isdir INTEGER,type INTEGER,size INTEGER DEFAULT 0,time DATETIME DEFAULT 0,desc TEXT,advice INTEGER)");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_file_path ON file (path)");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_file_type ON file (type)");

			db.execSQL("DROP TABLE IF EXISTS apk");
			db.execSQL("CREATE TABLE IF NOT EXISTS apk (_id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT,type INTEGER,size INTEGER DEFAULT 0,time DATETIME DEFAULT 0,pkgname TEXT,apkname TEXT,apktype INTEGER,vercode INTEGER,vername TEXT,desc TEXT,advice INTEGER)");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_apk_path ON apk (path)");

			db.execSQL("CREATE TABLE IF NOT EXISTS residual (_id INTEGER PRIMARY KEY AUTOINCREMENT,pkgname TEXT,apkname TEXT,path TEXT,size INTEGER DEFAULT 0,desc TEXT,advice INTEGER)");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_pkg_name ON residual (pkgname)");
		}
	}

    /**
     * Any existing table is dropped first. UNIQUE(pkg_name) ON CONFLICT REPLACE makes a plain
     * insert for a known package replace the old row, and the column order matches
     * WhiteListInstaller.WHITE_LIST_COLUMNS.
     */
    private static void createAppCleanTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS app_clean");
        String sql = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER,UNIQUE(%s) ON CONFLICT REPLACE);",
        		"app_clean", "_id", "pkg_name","app_clean_type","app_clean_protected", "app_clean_warning", "retain_1", "retain_2", "pkg_name");
        db.execSQL(sql);
    }

	/**
	 * A pending pkgcache.tmp replaces pkgcache_all.db by rename before opening, and the helper is
	 * discarded if indexing fails. With no temp file, an existing pkgcache_all.db is opened
	 * without re-indexing; if neither file exists, the result is null.
	 */
	private static DatabaseHelper openBigCacheHelper(Context context) {
	    File database = context.getDatabasePath("pkgcache_all.db");
	    File tmpDb = context.getDatabasePath("pkgcache.tmp");
	    DatabaseHelper helper = null;
	    if (tmpDb.exists()) {
	        if (database.exists()) {
	            database.delete();
	        }
	        tmpDb.renameTo(database);
	        helper = new DatabaseHelper(context, "pkgcache_all.db", 1);
	        if (!createIndexes(context, helper)) {
	            helper = null;
	        }
	    } else {
	        if (database.exists()) {
	            helper = new DatabaseHelper(context, "pkgcache_all.db", 1);
	        }
	    }
        return helper;
    }

	/**
	 * Publishes a helper for pkgcache_all.db only after its indexes are built, so later pkgcache
	 * URIs switch to it; it replaces any helper already stored under bigpkgcache.
	 */
	public static void registerBigCache(Context context) {
	    DatabaseHelper helper = new DatabaseHelper(context, "pkgcache_all.db", 1);
	    if (createIndexes(context, helper)) {
	        synchronized (HELPERS) {
	            HELPERS.put("bigpkgcache", helper);
	        }
	    }
    }

    /**
     * Indexes the columns used by the appcache joins and the lookup queries. The database is
     * closed in finally, so the helper opens it again on next use. A SQLiteException deletes
     * pkgcache_all.db and returns false, as does a null helper or database.
     */
    private static boolean createIndexes(Context context, DatabaseHelper helper) {
        if (helper == null) {
            return false;
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            if (database != null) {
                database.execSQL("CREATE INDEX IF NOT EXISTS dir_index on appcache(dir);");
                database.execSQL("CREATE INDEX IF NOT EXISTS filedesc_index on appcache(filedesc);");
                database.execSQL("CREATE INDEX IF NOT EXISTS cleanalert_index on appcache(cleanalert);");
                database.execSQL("CREATE INDEX IF NOT EXISTS path_index on appcache(path);");
                database.execSQL("CREATE INDEX IF NOT EXISTS filetype_index on appcache(filetype);");
                database.execSQL("CREATE INDEX IF NOT EXISTS deep_index on appcache(deep);");
                database.execSQL("CREATE INDEX IF NOT EXISTS cleanop_index on appcache(cleanop);");
                database.execSQL("CREATE INDEX IF NOT EXISTS query_pkg_index on pkgquery(pkg);");
                database.execSQL("CREATE INDEX IF NOT EXISTS query_path_index on pathquery(dir);");
                database.execSQL("CREATE INDEX IF NOT EXISTS query_desc_index on descquery(desc);");
                database.execSQL("CREATE INDEX IF NOT EXISTS query_alert_index on alertquery(alert);");
                return true;
            }
        } catch (SQLiteException e) {
            // The database is unusable; remove it so it can be replaced.
            String path = context.getDatabasePath("pkgcache_all.db").toString();
            if (FileUtils.pathExists(path)) {
                FileUtils.deleteFile(new File(path));
            }
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return false;
    }

}
