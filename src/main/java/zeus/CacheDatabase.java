/*
 * Wraps one SQLite table, zeus_cache in zeus.db, with insert, update, delete and query calls
 * through a SQLiteOpenHelper that creates the table on first use and recreates it on a version
 * change. Each row has a text primary key, a text column data0 and two blob columns, data1 and
 * data3. insert2 and update2 catch SQLiteException and report it as false or 0, while delete2 and
 * query let it propagate. Callers name columns with the nested helper's constants.
 */
package zeus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * Android本地数据库管理类
 * 此类实现数据库的基本操作
 */
class CacheDatabase {
    /**
     * Android本地数据库助手类
     */
    private CacheDbHelper helper = null;

    /**
     * 构造方法
     * @param context 应用程序主Context
     */
    CacheDatabase(Context context){
        helper = new CacheDbHelper(context);
    }

    /**
     * 向数据库中插入一条条目
     * @param values    要插入的数据，必须包含主键
     * @return  是否插入成功。true - OK；false - NG
     */
    boolean insert2(ContentValues values){
        boolean result = false;
        try{
            // The key check runs before the database is opened, and the SQLiteException handler
            // does not catch IllegalArgumentException, so a missing key reaches the caller.
            if(!values.containsKey(CacheDbHelper.KEY))
                throw new IllegalArgumentException("primary key is null");

            SQLiteDatabase db = helper.getWritableDatabase();
            // SQLiteDatabase.insert returns the new row id, or -1 on error such as a duplicate
            // primary key, so only a row that was actually added sets result.
            if (db.insert(CacheDbHelper.TABLE_CACHE, null, values) != -1){
                result = true;
            }
        }catch(SQLiteException e){
            return result;
        }

        return result;
    }

    /**
     * 更新数据库中的条目中的__多个__字段
     *
     * @param values 要更新的字段名称和新数据
     * @param whereClause 更新条件
     * @param whereArgs 更新条件中占位符的参数
     * @return 成功更新的条目数
     */
    public int update2(ContentValues values, String whereClause, String[] whereArgs){
        int rows = 0;
        try{
            SQLiteDatabase db = helper.getWritableDatabase();
            // A null whereClause updates every row; the count is 0 when nothing matches.
            rows = db.update(CacheDbHelper.TABLE_CACHE, values, whereClause, whereArgs);
        }catch(SQLiteException e){
            return rows;
        }

        return rows;
    }

    /**
     * 删除条目
     * @param whereClause sql表达式的where子句部分
     * @param whereArgs where子句中占位符的参数
     * @return 删除的条目数
     */
    public int delete2(String whereClause, String[] whereArgs){
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null whereClause deletes all rows; the return value is the number of rows removed.
        int nrows = db.delete(CacheDbHelper.TABLE_CACHE, whereClause, whereArgs);
        return nrows;
    }

    /**
     * 查询条目
     * @param projections 期待返回的字段列表
     *              - 只包含data0,返回data0列表
     *              - 只包含data1,返回data1列表
     * @param selection sql表达式的where子句部分
     * @param selectionArgs where子句中占位符的参数
     * @param sortOrder 排序方式
     * @return 光标
     */
    Cursor query(String[] projections, String selection, String[] selectionArgs, String sortOrder){
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(CacheDbHelper.TABLE_CACHE);

        SQLiteDatabase db = helper.getReadableDatabase();
        // No group-by or having is applied; the caller owns the returned Cursor and must close it.
        Cursor cursor = builder.query(db, projections, selection,
                selectionArgs, null, null, sortOrder);

        return cursor;
    }

    /**
     * Android本地数据库助手类
     */
    static class CacheDbHelper extends SQLiteOpenHelper{
        private static final String DATABASE_NAME = "zeus.db";

        private static final String TABLE_CACHE = "zeus_cache";
        static final String KEY = "key";
        static final String KEY_DATA0 = "data0";      // Cached Modified Time 文件修改时间
        static final String KEY_DATA1 = "data1";      // File record
        static final String KEY_DATA3 = "data3";      // Scan result

        /**
         * Raising this number makes onUpgrade run on existing installs, which discards every
         * cached row.
         */
        private static final int DATABASE_VERSION = 5;

        /**
         * 数据库本地缓存构建
         * @param context 应用程序主Context
         */
        CacheDbHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            builder.append("create table ");
            builder.append(TABLE_CACHE);
            builder.append("(");
            builder.append(KEY);
            // key is the primary key, so a second insert with the same key fails; data0 is not
            // null, so every insert must supply it.
            builder.append(" text not null primary key, ");
            builder.append(KEY_DATA0);
            builder.append(" text not null, ");
            builder.append(KEY_DATA1);
            builder.append(" blob, ");
            builder.append(KEY_DATA3);
            builder.append(" blob");
            builder.append(");");
            String sql = builder.toString();

            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is no migration: whatever oldVersion is, dropping the table and calling
            // onCreate leaves an empty table with the current schema.
            db.execSQL("drop table if exists " + TABLE_CACHE);

            onCreate(db);
        }
    }
}
