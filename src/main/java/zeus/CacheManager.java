/*
 * Caches per-file objects in CacheDatabase, one row per file, keyed by the SHA1 of the path string
 * and tagged in data0 with the file's last-modified time, so a cached object counts only while the
 * file is unchanged. Objects are stored with Java serialization: a ScanInfo in data1 and a
 * ScanResult in data3. Reads go through readCachedObject, which must match both hash and current
 * timestamp; on a miss the callers ask isCacheValid and delete a stale row. Writes go through
 * writeEntry, which refreshes the timestamp and then updates or inserts. The database object is
 * static and shared.
 */
package zeus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.wlc.common.log.Logger;
import com.alibaba.wlc.common.utils.HashUtils;
import com.alibaba.wlc.zeus.ScanParams;
import com.alibaba.wlc.zeus.ScanResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 扫描缓存管理类
 * 扫描结果和文件记录缓存到数据库(SQLite)，通过文件路径SHA1和文件修改时间判断缓存是否有效。
 */
public class CacheManager {
    /**
     * 数据库对象
     */
    private static CacheDatabase database = null;

    /**
     * 构造方法
     * @param context 程序主Context
     */
    public CacheManager(Context context){
        // Only the first CacheManager's context opens the database; later instances reuse it.
        if(database == null)
            database = new CacheDatabase(context);
    }

    /**
     * 读取“文件记录”和“扫描结果”
     * @param key 文件路径
     * @param field 字段名称
     * @return 文件记录FileRecord类对象，或扫描结果ScanResult类对象
     */
    private Object readCachedObject(String key, String field){
        String[] columns = { field };
        // Matching data0 as well as key means a row written under an older modification time is
        // not found, so the read misses instead of returning outdated data.
        String condition = String.format("%s=? and %s=?", CacheDatabase.CacheDbHelper.KEY, CacheDatabase.CacheDbHelper.KEY_DATA0);

        String dataSha1 = HashUtils.getDataSha1(key.getBytes());
        File file = new File(key);
        long lastModTime = file.lastModified();
        // The time is stored as decimal text and compared as text in SQL, so it must be formatted
        // the same way as in writeEntry.
        String time = String.format("%d", lastModTime);
        String[] args = { dataSha1, time };
        Object obj = null;

        Cursor cursor = database.query(columns, condition, args, null);
        if(cursor != null){
            if(cursor.moveToFirst()){
                // If the row exists but this column was never written, getBlob returns null and
                // deserialize turns that into null.
                byte[] data = cursor.getBlob(cursor.getColumnIndex(field));
                obj = deserialize(data);
            }
            cursor.close();
        }
        return obj;
    }

    /**
     * 对序列化的字节列表进行反序列化
     * @param bytes 序列化的字节树组
     * @return 文件记录FileRecord类对象，或扫描结果ScanResult类对象
     */
    private Object deserialize(byte[] bytes){
        Object obj = null;
        // Null or empty blobs, including the null that clearScanResults writes, read as a miss.
        if(bytes == null || bytes.length == 0)
            return obj;

        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInput in = null;

        try {
            in = new ObjectInputStream(bis);
            obj = in.readObject();
        } catch (Exception e) {
            Logger.debug("CacheManager", e.getMessage());
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ex) {
                Logger.debug("CacheManager", ex.getMessage());
            }
        }
        return obj;
    }

    /**
     * 更新保存“文件记录”或“扫描结果”的条目。条目中的“时间戳”字段统一更新为文件当前的修改时间。
     *
     * @param key 文件路径
     * @param values 条目数据
     */
    private void writeEntry(String key, ContentValues values){
        String dataSha1 = HashUtils.getDataSha1(key.getBytes());

        // Update the timestamp before writing
        File file = new File(key);
        long lastModTime = file.lastModified(); // The method returns 0L if the pathname does not denote an existing file, or if some I/O error occurs, or if the lastModified timestamp value cannot be derived for the file for some architecture-specific reason (e.g., the pathname is a Linux special file with no given timestamp value)
        String time = String.format("%d", lastModTime);
        // The time applies to the whole row, so after this write the other blob column in the same
        // row also reads back as current.
        values.put(CacheDatabase.CacheDbHelper.KEY_DATA0, time);

        // Whether to update or insert depends on hasEntry; the key column is only added for an
        // insert, because for an update the where clause already selects the row. The insert2 and
        // update2 results are not checked.
        if(hasEntry(dataSha1)){
            String whereClause = String.format("%s=?", CacheDatabase.CacheDbHelper.KEY);
            String[] args = { dataSha1 };

            database.update2(values, whereClause, args);
        }else{
            values.put(CacheDatabase.CacheDbHelper.KEY, dataSha1);
            database.insert2(values);
        }
    }

    /**
     * 序列化可序列化对象
     * @param obj 可序列化对象
     * @return 字节列表
     */
    private byte[] serialize(Serializable obj){
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;

        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            // If serialization throws, for example on a non-serializable field, the logged failure
            // gives null, which is stored as a null blob and reads back as a miss.
            bytes = bos.toByteArray();
        } catch (Exception e) {
            Logger.debug("CacheManager", e.getMessage());
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException ex) {
                Logger.debug("CacheManager", ex.getMessage());
            }
        }
        return bytes;
    }

    /**
     * 根据索引SHA1判断数据库中是否存在指定的条目
     *
     * @param keySHA1 文件路径SHA1值
     * @return true - 有；false - 无
     */
    private boolean hasEntry(String keySHA1){
        String[] columns = { CacheDatabase.CacheDbHelper.KEY_DATA0 };
        String condition = String.format("%s=?", CacheDatabase.CacheDbHelper.KEY);
        String[] args = { keySHA1 };

        boolean result = false;
        Cursor cursor = database.query(columns, condition, args, null);
        if(cursor != null){
            // moveToFirst is true only when at least one row matched.
            result = cursor.moveToFirst();
            cursor.close();
        }

        return result;
    }

    /**
     * 判断数据库中对应文件路径的条目是否仍然有效
     * @param keySHA1   文件路径
     * @return  true - 无条目或时间戳与文件一致；false - 条目已过期
     */
    private boolean isCacheValid(String keySHA1){
        // Starts true, so a path with no row counts as valid; only an existing row can make it
        // false.
        boolean result = true;
        // The argument is hashed to find the row and is also opened as a File below, so callers
        // pass the plain file path.
        String dataSha1 = HashUtils.getDataSha1(keySHA1.getBytes());
        if(hasEntry(dataSha1)){
            result = false;
            String[] columns = { CacheDatabase.CacheDbHelper.KEY_DATA0 };
            String condition = String.format("%s=?", CacheDatabase.CacheDbHelper.KEY);
            String[] args = { dataSha1 };

            Cursor cursor = database.query(columns, condition, args, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    String time = cursor.getString(cursor.getColumnIndex(columns[0]));
                    try {
                        File file = new File(keySHA1);
                        long lastModTime = file.lastModified();
                        // Example: with data0 "1000" and a file lastModified of 1000 this is true;
                        // after the file changes to 2000 it is false. A missing file gives 0,
                        // which matches only a stored "0".
                        result = (lastModTime == Long.parseLong(time));
                    } catch (Exception e) {
                        Logger.debug("CacheManager", e.getMessage());
                    }
                }
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 从数据库中获取指定文件路径的扫描结果
     * @param file 扫描文件路径
     * @param params 扫描参数
     * @return 若存在，则返回扫描结果；若不存在，则返回null
     */
    public ScanResult getScanResult(String file, ScanParams params){
        String field = CacheDatabase.CacheDbHelper.KEY_DATA3;
        ScanResult result = (ScanResult)readCachedObject(file, field);

        if(result != null){
            boolean pluginEnabled = params.pluginScanEnabled();
            boolean deepModeEnabled = (params.getScanMode() == ScanParams.ScanMode.DeepScan);

            boolean pluginScanned = result.pluginScanned();
            boolean deepModeScanned = result.deepScanned();

            // A cached result is rejected when the request asks for plugin or deep scanning that
            // the cached result lacks; one made with more coverage than asked is still reused. The
            // row itself is kept.
            if((pluginEnabled && !pluginScanned) || (deepModeEnabled && !deepModeScanned))
                result = null;
        }else if(!isCacheValid(file)){
            removeEntry(file);
        }

        return result;
    }

    /**
     * 从数据库中获取指定文件路径的文件记录
     *
     * @param file 文件路径
     * @return FileRecord类对象
     */
    public ScanInfo getCachedInfo(String file){
        String field = CacheDatabase.CacheDbHelper.KEY_DATA1;
        ScanInfo fileRecord = (ScanInfo)readCachedObject(file, field);

        if(fileRecord == null){
            if(!isCacheValid(file))
                removeEntry(file);

            // Never returns null; a miss yields a fresh ScanInfo.
            fileRecord = new ScanInfo();
        }

        return fileRecord;
    }

    /**
     * 清空数据库中全部扫描结果
     */
    public void clearScanResults(){
        ContentValues values = new ContentValues();
        // Sets data3 to null on every row (null where clause) but keeps data1 and the timestamps,
        // so file records survive while getScanResult misses for every path.
        values.put(CacheDatabase.CacheDbHelper.KEY_DATA3, (byte[])null);
        database.update2(values, null, null);
    }

    /**
     * 保存扫描结果，添加或更新
     * @param result 扫描结果
     */
    public void saveScanResult(ScanResult result){
        ContentValues values = new ContentValues();
        values.put(CacheDatabase.CacheDbHelper.KEY_DATA3, serialize(result));
        // The row key comes from the result's own path, so the result must carry the path of the
        // scanned file.
        writeEntry(result.getPath(), values);
    }

    /**
     * 保存“文件记录”
     * @param filePath  文件路径
     * @param fileRecord 文件记录FileRecord
     */
    public void saveCachedInfo(String filePath, ScanInfo fileRecord){
        ContentValues values = new ContentValues();
        values.put(CacheDatabase.CacheDbHelper.KEY_DATA1, serialize(fileRecord));
        writeEntry(filePath, values);
    }

    /**
     * 删除指定路径的扫描结果和文件记录
     * @param filePath  文件路径
     * @return  是否正好删除了一条条目
     */
    boolean removeEntry(String filePath){
        String dataSha1 = HashUtils.getDataSha1(filePath.getBytes());
        String whereClause = String.format("%s=?", CacheDatabase.CacheDbHelper.KEY);
        String[] args = { dataSha1 };

        int rows = database.delete2(whereClause, args);
        // key is the primary key, so at most one row can match; false means no row existed.
        return rows == 1;
    }
}
