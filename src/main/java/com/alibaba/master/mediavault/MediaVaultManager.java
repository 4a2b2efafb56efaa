/*
 * Keeps a private media vault: it lists gallery images and videos from MediaStore, hides chosen
 * ones by encrypting them into a hidden folder on their storage volume and deleting their
 * MediaStore rows, and restores, exports, deletes and counts the hidden files. Work runs on a
 * shared thread pool. Results reach FileConsumer callbacks on the pool thread, or
 * MediaScanListener callbacks that are mostly posted to the main thread. A SparseArray cache keyed
 * 1 to 4 backs the loads, and content observers plus each successful hide, restore or delete
 * refresh it and notify listeners. MediaStore writes are batched off the calling thread, with file
 * rescans as the fallback.
 */
package com.alibaba.master.mediavault;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.master.mediavault.encrypt.EncryptHeader;
import com.alibaba.master.mediavault.encrypt.EncryptResult;
import com.alibaba.master.mediavault.encrypt.ResultCode;
import com.alibaba.master.mediavault.encrypt.VaultEncryptor;
import com.alibaba.master.mediavault.storage.SdcardUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.FileUtils2;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.alibaba.mobile.security.common.util.ThreadPoolUtils;
import com.alibaba.mobile.security.common.util.DateUtils2;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Process-wide singleton reached through getInstance; every public entry point hands its real work
 * to a pool thread, except the synchronous branches of getFiles and deleteFiles and the two count
 * methods.
 */
public final class MediaVaultManager {

    private static final String TAG = MediaVaultManager.class.getSimpleName();
    /**
     * Static executor used only for the asynchronous MediaStore applyBatch calls in encryptFiles
     * and insertDecrypted; other work is submitted through ThreadPoolUtils.getExecutor() at each
     * call.
     */
    private static ThreadPoolExecutor executor = ThreadPoolUtils.getExecutor();
    /**
     * Progress counter for the current hide run; it is reset at the start of encryptFiles and read
     * by the progress runnables posted to the main thread, so each report shows whatever value the
     * loop has reached when the runnable executes.
     */
    private int hideCount = 0;
    /**
     * Progress counter for the current restore run, reset and read the same way as hideCount but
     * by insertDecrypted.
     */
    private int restoreCount = 0;
    /**
     * FileConsumer lists keyed by the same type numbers as the cache; notifyListeners reads them
     * under the instance lock.
     */
    private SparseArray<List<FileConsumer>> listeners = new SparseArray<List<FileConsumer>>(2);
    /**
     * Replaced in the constructor by a handler on a dedicated HandlerThread, which is where the
     * content observers deliver onChange.
     */
    private Handler workHandler = new Handler(Looper.getMainLooper());
    /**
     * Used to post MediaScanListener callbacks and progress updates onto the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached results by key: 1 gallery images, 2 gallery videos, 3 hidden images, 4 hidden videos.
     * Reads and writes go through methods synchronized on this instance.
     */
    private SparseArray<MediaFiles> cache = new SparseArray<MediaFiles>(4);
    /**
     * Running total for countFiles; countFilesIn increments it recursively and countFiles resets
     * it at the start of each call.
     */
    private int fileCount = 0;
    /**
     * Reflectively created android.media.MediaScanner instance, built on first use in
     * scanSingleFile and then reused.
     */
    private Object mediaScanner = null;
    /**
     * Shared parameter map for Statistics events; every access is wrapped in synchronized
     * (statsParams) because several pool threads fill and clear it.
     */
    private HashMap<String, String> statsParams = new HashMap<String, String>(2);


    private MediaVaultManager() {


        // Observers need a Looper for their handler; this thread keeps onChange off the main
        // thread, and onChange itself only schedules pool work.
        HandlerThread handlerThread = new HandlerThread(TAG + "thread");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        ContentObserver imageObserver = new ContentObserver(workHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // Removing before executing keeps at most one queued copy of the reload, so a
                // burst of MediaStore changes collapses into one queued query; a run already in
                // progress is not affected.
                ThreadPoolUtils.getExecutor().remove(imageChangeTask);
                ThreadPoolUtils.getExecutor().execute(imageChangeTask);
            }

            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }
        };

        // notifyForDescendants is true, so changes to individual image rows under the table URI
        // also fire.
        AppContext.getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        ContentObserver videoObserver = new ContentObserver(workHandler) {
            @Override
            public void onChange(boolean selfChange) {
                ThreadPoolUtils.getExecutor().remove(videoChangeTask);
                ThreadPoolUtils.getExecutor().execute(videoChangeTask);
            }

            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }
        };
        AppContext.getContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
        // Starts an asynchronous purge of leftover temp files as soon as the singleton is created.
        cleanTempFiles();
    }

    /**
     * Holder idiom: INSTANCE is an implicitly static final field, created by class initialisation
     * on the first getInstance call, which the JVM makes thread-safe without explicit locking.
     */
    private interface InstanceHolder {
        MediaVaultManager INSTANCE = new MediaVaultManager();
    }

    public static MediaVaultManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Instance field initialisers run before the constructor body, so this task already exists
     * when the observers that schedule it are registered.
     */
    private Runnable imageChangeTask = new Runnable() {
        public void run() {
            // A null bucket means a full, unfiltered MediaStore query, so the refreshed key-1
            // cache holds every valid gallery image.
            ImageFiles result = loadImagesFromLocal(null);
            notifyListeners(result, 1);
        }
    };

    private Runnable videoChangeTask = new Runnable() {
        public void run() {
            VideoFiles result = loadVideosFromLocal(null);
            notifyListeners(result, 2);
        }
    };


    /**
     * 通知监听者文件变化
     */
    private void notifyListeners(MediaFiles result, int type) {
        // Cache update and listener delivery share the instance monitor, so consumers run while
        // the lock is held and a concurrent getCached or updateCache waits until they return.
        synchronized (this) {
            updateCache(result, type);
            List<FileConsumer> consumers = listeners.get(type);
            if (consumers != null) {
                for (FileConsumer consumer : consumers) {
                    consumer.accept(result);
                }
            }
        }
    }


    /**
     * 加载图片
     *
     * @param async 为 true 时跳过缓存，重新查询
     */
    public void loadImages(final String bucketId, final boolean async, final FileConsumer consumer) {

        // Without a consumer the result would have nowhere to go, so nothing is scheduled.
        if (consumer == null) {
            return;
        }

        ThreadPoolUtils.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                MediaFiles result = null;
                // Despite its name, async=true only means bypass the cache; the work is
                // asynchronous either way. With a bucket, filterCached cuts the cached full list
                // down, returning null when nothing is cached.
                if (!async) {
                    if (TextUtils.isEmpty(bucketId)) {
                        result = getCached(1);
                    } else {
                        result = filterCached(1, bucketId);
                    }
                }

                if (result == null) {
                    result = loadImagesFromLocal(bucketId);
                    // Only unfiltered results go into key 1; a bucket-filtered list would
                    // otherwise replace the full gallery list.
                    if (TextUtils.isEmpty(bucketId)) {
                        updateCache(result, 1);
                    }
                }
                // The consumer runs on the pool thread, not the main thread.
                consumer.accept(result);
            }
        });
    }

    /**
     * 加载视频
     *
     * @param async 为 true 时跳过缓存，重新查询
     */
    public void loadVideos(final String bucketId, final boolean async, final FileConsumer consumer) {
        // Same flow as loadImages, using cache key 2 and the video query.
        if (consumer == null) {
            return;
        }

        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaFiles result = null;
                if (!async) {
                    if (TextUtils.isEmpty(bucketId)) {
                        result = getCached(2);
                    } else {
                        result = filterCached(2, bucketId);
                    }
                }
                if (result == null) {
                    result = loadVideosFromLocal(bucketId);
                    if (TextUtils.isEmpty(bucketId)) {
                        updateCache(result, 2);
                    }
                }
                consumer.accept(result);
            }
        });
    }

    /**
     * 获取隐藏文件
     *
     * @return consumer 为 null 时同步返回结果，否则返回 null
     */
    public MediaFiles getFiles(final int type, boolean async, final FileConsumer consumer) {
        // Hidden files are cached apart from gallery files: type 1 maps to key 3 and type 2 to key
        // 4, so getFiles(1, …) never returns the gallery image list. Other types are used as the
        // key directly.
        int key = -1;
        if (type == 1) {
            key = 3;
        } else if (type == 2) {
            key = 4;
        } else {
            key = type;
        }
        MediaFiles result;
        // With no consumer the scan runs on the caller's thread and the result is returned; with a
        // consumer the same logic runs on the pool and this method returns null.
        if (consumer == null) {
            result = null;
            if (!async) {
                result = getCached(key);
            }
            if (result == null) {
                result = scanHiddenFiles(type);
                // An empty or null scan removes the key instead of caching it, so the next
                // non-forced call scans the disk again.
                updateCache(result, key);
            }
        } else {
            final int cacheKey = key;
            ThreadPoolUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MediaFiles result = null;
                    if (!async) {
                        result = getCached(cacheKey);
                    }
                    if (result == null) {
                        result = scanHiddenFiles(type);
                        updateCache(result, cacheKey);
                    }
                    consumer.accept(result);
                }
            });
            result = null;
        }
        return result;
    }


    /**
     * 隐藏文件
     */
    public void hideFiles(final List<MediaFiles.File> fileList, final int type, final MediaScanListener listener) {

        // A null or empty selection schedules nothing, and no listener callback is made.
        if (fileList == null || fileList.size() <= 0) {
            return;
        }
        // encryptFiles removes failed entries from the list it receives, so a copy protects the
        // caller's list; afterwards files holds only the successfully hidden entries.
        final List<MediaFiles.File> files = new ArrayList<MediaFiles.File>();
        files.addAll(fileList);

        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<MediaFiles.File> hides = encryptFiles(files, listener);
                if (hides != null && hides.size() > 0) {
                    // The hidden list is refreshed only when at least one file was hidden; the
                    // gallery list is refreshed separately by the image/video observers when the
                    // MediaStore rows are deleted.
                    reloadCache(type);
                }
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Because files was pruned by encryptFiles, the reported count is the
                            // number hidden, not the number selected.
                            listener.onScanComplete(files.size(), files);
                        }
                    });
                }
            }
        });
    }

    public String getTempDir() {
        // Temp directory under the app's storage directory, as reported by SdcardUtils.
        return SdcardUtils.getAppStorageDir(AppContext.getContext()) + File.separator + "temp";
    }

    /**
     * The list is passed to insertDecrypted without copying, so entries that fail to decrypt are
     * removed from the caller's list in place. A null list yields a count of zero.
     */
    public void restoreFiles(final List<MediaFiles.File> files, final int type, final MediaScanListener listener) {
        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                Logger2.info(TAG, "performRestore start =" + System.currentTimeMillis());
                final List<MediaFiles.File> recovers = insertDecrypted(files, listener);
                int size = recovers == null ? 0 : recovers.size();
                if (listener != null) {
                    Logger2.info(TAG, "performRestore callback =" + System.currentTimeMillis());
                    // Copied into a final local so the posted runnable can capture it.
                    final int resultCount = size;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onScanComplete(resultCount, recovers);
                        }
                    });

                }
                if (size > 0) {
                    // The cache reload is scheduled after the listener post, so the listener may
                    // see the old hidden list if it reads the cache immediately.
                    reloadCache(type);
                }
            }
        });
    }

    public void exportFiles(List<MediaFiles.File> fileList, final int type, final MediaScanListener listener) {

        if (fileList == null) {
            return;
        }
        // Copied so the caller can change its list while the pool thread iterates.
        final List<MediaFiles.File> files = new ArrayList<MediaFiles.File>();
        files.addAll(fileList);

        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaFiles.File> exports = new ArrayList<MediaFiles.File>();
                // The switch has only a default branch, so every type takes the same
                // decrypt-to-temp path.
                switch (type) {
                    default:
                        for (MediaFiles.File file : files) {
                            String sourcePath = file.path;
                            // The five random characters become the export's display name and,
                            // after the time stamp, the tail of its file name.
                            String fileName = StringUtils.randomString(5);
                            String destPath = getTempDir() + System.currentTimeMillis() + fileName;
                            // The two-argument decryptFile writes a plain copy to destPath; only
                            // entries reported OK are added to exports.
                            EncryptResult result = VaultEncryptor.getInstance().decryptFile(sourcePath, destPath);
                            if (result.getResultCode() == ResultCode.OK) {
                                MediaFiles.File export = new MediaFiles.File();
                                export.path = destPath;
                                export.fileName = fileName;
                                exports.add(export);
                            }
                        }
                        break;
                }

                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The count is the number of files requested, while exports holds only
                            // the successful copies, so the two can differ when some decryptions
                            // fail.
                            listener.onScanComplete(files.size(), exports);
                        }
                    });

                }
            }
        });
    }

    /**
     * 删除文件
     *
     * @return 删除成功的文件列表；listener == null 时同步执行，否则异步执行并返回 null
     */
    public List<MediaFiles.File> deleteFiles(final List<MediaFiles.File> fileList, final int type, final MediaScanListener listener) {
        // deleteFromDisk prunes the given list in place, so the returned list and the caller's
        // list both end up holding only the deleted entries.
        List<MediaFiles.File> result = null;
        if (listener == null) {
            result = deleteFromDisk(fileList);
            final int size = result == null ? 0 : result.size();
            if (size > 0) {
                reloadCache(type);
            }
        } else {

            ThreadPoolUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<MediaFiles.File> files = deleteFromDisk(fileList);
                    int size = files == null ? 0 : files.size();
                    // Unlike the other operations, this listener is called directly on the pool
                    // thread rather than posted to the main handler.
                    listener.onScanComplete(size, files);
                    if (size > 0) {
                        reloadCache(type);
                    }
                }
            });
        }
        return result;
    }

    /**
     * Dropping all four keys makes the next non-forced load or getFiles query MediaStore or rescan
     * the disk.
     */
    public synchronized void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    public int getImageCount() {

        // Key 3 maps to the hidden image folder in getHiddenDir, so this counts files on disk
        // under every volume's hidden image directory, not gallery images.
        return countFiles(3);
    }

    public int getVideoCount() {
        return countFiles(4);
    }


    private ImageFiles loadImagesFromLocal(String bucketId) {
        ImageFiles result = new ImageFiles();

        // DATE_TAKEN is read both into the dateTaken field and through setTakenTime; the modified,
        // added and taken times are later stored in the encrypted header by toContentValues.
        String[] projection = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                , MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN
                , MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = null;
        long start = System.currentTimeMillis();
        try {
            if (!TextUtils.isEmpty(bucketId)) {
                // Rows come back newest first by DATE_TAKEN; with a bucket id only that album is
                // selected.
                cursor = AppContext.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId}, MediaStore.Images.Media.DATE_TAKEN + " desc");
            } else {
                cursor = AppContext.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaFiles.File file = new MediaFiles.File();
                    file.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    file.mediaType = 1;
                    file.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    file.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    file.fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    file.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    file.setModifiedTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                    file.setAddedTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                    file.setTakenTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                    file.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                    // Rows whose file is missing, empty or outside the known storage volumes are
                    // dropped; the check may also create the hidden folder on a secondary volume.
                    if (isHiddenFileValid(file)) {
                        result.addFile(file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        Logger2.info(TAG, "getImagesFromLocal consume:" + (System.currentTimeMillis() - start));
        return result;
    }

    private VideoFiles loadVideosFromLocal(String bucketId) {
        Cursor cursor = null;
        VideoFiles result = new VideoFiles();

        try {
            if (!TextUtils.isEmpty(bucketId)) {
                // Videos are ordered by DATE_MODIFIED rather than DATE_TAKEN, and _ID and DURATION
                // are fetched in addition to the image columns.
                cursor = AppContext.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DISPLAY_NAME,
                                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_MODIFIED,
                                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE},
                        MediaStore.Video.Media.BUCKET_ID + "=?", new String[]{bucketId}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            } else {
                cursor = AppContext.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DISPLAY_NAME,
                                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_MODIFIED,
                                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE},
                        null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaFiles.File file = new MediaFiles.File();
                    file.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    file.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    file.path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    file.fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    file.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    file.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                    file.setModifiedTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));
                    file.setAddedTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                    file.setTakenTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)));
                    file.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                    file.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
                    file.mediaType = 2;
                    if (isHiddenFileValid(file)) {
                        result.addFile(file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }


    private synchronized void updateCache(MediaFiles result, int type) {
        // An empty result removes the entry so that getCached returns null and the next load
        // queries again. For example, a gallery with zero videos is never cached, and each
        // non-forced loadVideos repeats the query.
        if (result == null || result.getFiles().size() <= 0) {
            cache.remove(type);
        } else {
            cache.put(type, result);
        }
    }

    private synchronized MediaFiles getCached(int type) {
        return cache.get(type);
    }

    /**
     * 从缓存中过滤指定bucket的文件
     */
    private MediaFiles filterCached(int type, String bucketId) {
        // Locks the same monitor as the synchronized methods; the nested getCached call re-enters
        // it.
        synchronized (this) {
            MediaFiles result = null;
            if (TextUtils.isEmpty(bucketId)) {
                result = getCached(type);
            } else {
                MediaFiles source = cache.get(type);
                // A null here makes loadImages or loadVideos fall back to a bucket query against
                // MediaStore.
                if (source == null) {
                    // 缓存为空时返回 null，由调用方重新加载
                    return null;
                }
                // Only keys 1 and 2 are filtered; any other type with a non-empty bucket yields
                // null.
                switch (type) {
                    case 1:
                        result = new ImageFiles();
                        for (MediaFiles.File file : source.getFiles()) {
                            if (!TextUtils.isEmpty(bucketId) && bucketId.equals(file.bucketId)) {
                                result.addFile(file);
                            }
                        }
                        break;
                    case 2:
                        result = new VideoFiles();
                        for (MediaFiles.File file : source.getFiles()) {
                            if (!TextUtils.isEmpty(bucketId) && bucketId.equals(file.bucketId)) {
                                result.addFile(file);
                            }
                        }
                        break;
                }
            }
            return result;
        }
    }

    private List<MediaFiles.File> encryptFiles(final List<MediaFiles.File> fileList, final MediaScanListener listener) {
        Iterator<MediaFiles.File> iterator = fileList.iterator();
        // Deletes are collected here and applied in one batch after the loop; the source rows are
        // not deleted per file.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(fileList.size());
        final ArrayList<String> errorFiles = new ArrayList<String>(1);
        final int total = fileList.size();
        synchronized (statsParams) {
            statsParams.clear();
        }
        StringBuilder logSb = new StringBuilder("");
        long start = System.currentTimeMillis();
        Logger2.info(TAG, "Encrypt files count:" + fileList.size());
        hideCount = 0;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScanProgress(hideCount, total);
                }
            });
        }
        while (iterator.hasNext()) {
            MediaFiles.File file = iterator.next();
            String sourcePath = file.path;
            String targetDir = getTargetDir(file);
            // Each hidden file goes into the hidden folder of the volume that holds the source,
            // named do_not_delete_ plus five random characters plus the current milliseconds.
            String destPath = makeTempPath(targetDir, file.mediaType);
            if (!TextUtils.isEmpty(destPath)) {
                // The file's MediaStore metadata is passed as ContentValues so that the names,
                // bucket and times can be read back later from the header by collectHiddenFiles
                // and insertDecrypted.
                EncryptResult ret = VaultEncryptor.getInstance().encryptFile(sourcePath, destPath, true, toContentValues(file));
                if (ret.getResultCode() == ResultCode.OK) {
                    if (file.mediaType == 1) {
                        // The MediaStore row is matched by its DATA path, so only rows pointing at
                        // the encrypted source are removed.
                        operations.add(ContentProviderOperation.newDelete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                .withSelection(MediaStore.Images.Media.DATA + "=?", new String[]{sourcePath})
                                .build());
                    } else if (file.mediaType == 2) {
                        operations.add(ContentProviderOperation.newDelete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                                .withSelection(MediaStore.Video.Media.DATA + "=?", new String[]{sourcePath})
                                .build());
                    }
                } else {
                    errorFiles.add(sourcePath);
                    // Failures are removed from the list itself, so the returned list and
                    // hideFiles' copy end up holding only successes.
                    iterator.remove();
                }

                if (!iterator.hasNext()) {
                    logSb.append("can hide path=").append(destPath).append(" mv success?").append("\n");
                }
            } else {
                if (!iterator.hasNext()) {
                    logSb.append("can hide path=null!!!!");
                }
            }
            // Progress advances for every processed entry, whether or not it was hidden.
            if (listener != null) {
                hideCount++;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanProgress(hideCount, total);
                    }
                });
            }

        }

        // After the loop, fileList.size() is the number of files kept, so this log line contrasts
        // the starting total with the survivors.
        logSb.append("init size=").append(total).append("hide file count=").append(fileList.size()).append(" on:").append(DateUtils2.formatTime(System.currentTimeMillis())).append(" on:\n");

        // 异步从系统媒体库中删除原文件记录，失败时重新扫描
        executor.execute(new Runnable() {
            public void run() {
                try {
                    AppContext.getContext().getContentResolver().applyBatch(MediaStore.AUTHORITY, operations);
                } catch (Exception e) {
                    // If the batch delete fails, the original paths of the hidden files are
                    // rescanned so MediaStore can reconcile rows whose files have moved.
                    final String[] array = new String[fileList.size()];
                    for (int i = 0, size = fileList.size(); i < size; i++) {
                        array[i] = fileList.get(i).path;
                    }
                    if (array.length > 0) {
                        rescanPaths(array);
                    }
                    Logger2.error(TAG, "applyBatch error:" + e.getMessage());
                    synchronized (statsParams) {
                        statsParams.put("desc", e.getMessage());
                        Statistics.onEvent("vault_update_file_err", statsParams);
                    }
                }
            }
        });
        long end = System.currentTimeMillis();
        Logger2.info(TAG, "Encrypt used:" + (end - start));
        Logger2.debug(TAG, logSb.toString());
        // Returns before the batch delete has run, so MediaStore may still list the originals when
        // the caller's completion callback fires.
        return fileList;
    }

    private List<MediaFiles.File> insertDecrypted(final List<MediaFiles.File> recovers, final MediaScanListener listener) {

        if (recovers != null && recovers.size() > 0) {
            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(recovers.size());
            String destPath = "";
            Iterator<MediaFiles.File> iterator = recovers.iterator();
            final String[] array = new String[recovers.size()];
            int index = 0;
            StringBuilder logSb = new StringBuilder("");
            final int total = recovers.size();
            restoreCount = 0;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanProgress(restoreCount, total);
                    }
                });
            }
            while (iterator.hasNext()) {
                MediaFiles.File file = iterator.next();
                if (file != null) {
                    // Called with an empty destination and the flag true; the restored location is
                    // read back from result.getDestPath().
                    EncryptResult result = VaultEncryptor.getInstance().decryptFile(file.path, "", true);
                    destPath = result.getDestPath();
                    if (result.getResultCode() == ResultCode.OK) {
                        ContentValues values = new ContentValues();
                        // The header extras are applied after the explicit fields, so any name or
                        // bucket stored at hide time overrides the values from the file entry.
                        if (file.mediaType == 2) {
                            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.bucketName);
                            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.fileName);
                            values.put(MediaStore.Video.Media.DATA, destPath);
                            if (result.getHeader() != null && result.getHeader().getExtras() != null) {
                                values.putAll(result.getHeader().getExtras());
                            }
                            operations.add(ContentProviderOperation.newInsert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).withValues(values).build());
                        } else if (file.mediaType == 1) {
                            // MIME type defaults to image/jpeg but is replaced by the MIME_TYPE
                            // that toContentValues stored in the header, when present.
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.bucketName);
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.fileName);
                            values.put(MediaStore.Images.Media.TITLE, file.fileName);
                            values.put(MediaStore.Images.Media.DATA, destPath);
                            if (result.getHeader() != null && result.getHeader().getExtras() != null) {
                                values.putAll(result.getHeader().getExtras());
                            }
                            operations.add(ContentProviderOperation.newInsert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).withValues(values).build());
                        }
                        // array is sized to the input count; slots for failed entries stay null,
                        // and scanSingleFile and scanFile skip empty or null paths.
                        array[index++] = destPath;
                    } else {
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
                if (listener != null) {
                    restoreCount++;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onScanProgress(restoreCount, total);
                        }
                    });
                }
            }
            logSb.append("init size=" + recovers.size() + "restore file count=" + recovers.size() + " on:" + DateUtils2.formatTime(System.currentTimeMillis()) + "\n");

            // 异步将恢复的文件写回系统媒体库，失败时重新扫描
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        // The insert batch runs after this method returns, so restoreFiles'
                        // completion callback can arrive before the rows exist.
                        AppContext.getContext().getContentResolver().applyBatch(MediaStore.AUTHORITY, operations);
                    } catch (Exception e) {
                        Logger2.error(TAG, "applyBatch error:" + e.getMessage());
                        rescanPaths(array);
                        synchronized (statsParams) {
                            statsParams.put("vault_move_file_err", e.getMessage());
                            Statistics.onEvent("vault_update_file_err", statsParams);
                        }
                    }
                }
            });
            Log.d(TAG, "syncRecoverHideFiles:" + logSb.toString());

            // The statistics map is cleared and then filled on the calling pool thread while the
            // batch job above may be writing to it; the lock makes each step atomic, not the pair.
            synchronized (statsParams) {
                statsParams.clear();
                statsParams.put("desc", logSb.toString());
                Statistics.onEvent("vault_restore_result", statsParams);
            }
        }
        return recovers;
    }

    private void cleanTempFiles() {
        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only entries directly in the app cache directory whose names start with temp
                    // are deleted; subdirectories are not walked.
                    File cacheDir = AppContext.getContext().getCacheDir();
                    if (cacheDir != null) {
                        for (File file : cacheDir.listFiles()) {
                            if (file.getName().startsWith("temp")) {
                                // Decrypted copies (exports for sharing or playing) left from the
                                // last run.
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Rescans the hidden folders and publishes the result under key 3 for images or 4 for videos;
     * other types are scanned without any notification or cache update.
     */
    private void reloadCache(final int type) {

        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                MediaFiles result = scanHiddenFiles(type);
                if (type == 1) {
                    notifyListeners(result, 3);
                } else if (type == 2) {
                    notifyListeners(result, 4);
                }
            }
        });
    }

    /**
     * Entries that are null or whose deletion fails are removed while iterating, so the list that
     * comes back holds only the deleted files. A null or empty list is returned unchanged with no
     * statistics event.
     */
    private List<MediaFiles.File> deleteFromDisk(List<MediaFiles.File> files) {
        StringBuilder sb;
        if (files != null && files.size() > 0) {
            sb = new StringBuilder("");
            sb.append("before delete count=").append(files.size());
            Iterator<MediaFiles.File> iterator = files.iterator();
            while (iterator.hasNext()) {
                MediaFiles.File file = iterator.next();
                if (file == null || !FileUtils2.deleteFile(new File(file.path))) {
                    iterator.remove();
                }
            }
            sb.append("delete success count=").append(files.size());
            synchronized (statsParams) {
                statsParams.put("desc", sb.toString());
                Statistics.onEvent("vault_delete_hide_files_result", statsParams);
            }
        }
        return files;
    }

    private MediaFiles scanHiddenFiles(int type) {

        List<MediaFiles.File> files = new ArrayList<MediaFiles.File>(1);
        // Step 1 scans the hidden folder on the primary volume; step 2 scans it on every other
        // reported volume.
        String primaryDir = SdcardUtils.getPrimaryStoragePath();
        String[] volumeDirs = SdcardUtils.getVolumePaths(AppContext.getContext());
        String hiddenPath = getHiddenDir(primaryDir, type);
        StringBuilder logSb = new StringBuilder("");
        if (!TextUtils.isEmpty(hiddenPath)) {
            File hiddenDir = new File(hiddenPath);
            if (hiddenDir.exists()) {
                collectHiddenFiles(files, hiddenDir, type);
                logSb.append("hide path=").append(hiddenPath).append("\n");
            } else {
                logSb.append("hide path=").append(hiddenPath).append("but file not exist! \n");
            }
        } else {
            logSb.append("hide path=null\n");
        }

        logSb.append("After Step 1 files size=").append(files.size()).append("\n");

        if (volumeDirs != null && volumeDirs.length > 0) {
            for (String path : volumeDirs) {
                // Skipping the primary path avoids listing its hidden folder twice if
                // getVolumePaths also reports it.
                if (!primaryDir.equals(path)) {
                    hiddenPath = getHiddenDir(path, type);
                    File hiddenDir = new File(hiddenPath);
                    if (hiddenDir.exists()) {
                        collectHiddenFiles(files, hiddenDir, type);
                    }
                }
                logSb.append("volumePath=").append(path).append("\n");
            }
        }
        logSb.append("After Step 2 files size=").append(files.size()).append("\n");
        logSb.append("type=" ).append(type).append(" on:").append(DateUtils2.formatTime(System.currentTimeMillis()));
        Logger2.debug(TAG, logSb.toString());
        synchronized (statsParams) {
            statsParams.clear();
            statsParams.put("desc", logSb.toString());
            Statistics.onEvent("vault_get_hide_files_result", statsParams);
        }
        // Sorted by MediaFiles.File's natural ordering before being wrapped.
        Collections.sort(files);
        return toMediaFiles(type, files);
    }

    private MediaFiles toMediaFiles(int type, List<MediaFiles.File> files) {
        MediaFiles result;
        // Types 2 and 4 produce VideoFiles; 1, 3 and any other value produce ImageFiles.
        switch (type) {
            case 2:
            case 4:
                result = new VideoFiles();
                break;
            case 1:
            case 3:
                result = new ImageFiles();
                break;
            default:
                result = new ImageFiles();
        }

        if (files != null && files.size() > 0) {
            for (MediaFiles.File file : files) {
                result.addFile(file);
            }
        }
        return result;
    }

    /**
     * Mirrors scanHiddenFiles' volume walk, but only counts regular files without reading their
     * headers.
     */
    private int countFiles(int type) {
        fileCount = 0;
        String primaryDir = SdcardUtils.getPrimaryStoragePath();
        String[] volumeDirs = SdcardUtils.getVolumePaths(AppContext.getContext());

        String hiddenPath = getHiddenDir(primaryDir, type);
        if (!TextUtils.isEmpty(hiddenPath)) {
            File hiddenDir = new File(hiddenPath);
            if (hiddenDir.exists()) {
                countFilesIn(hiddenDir);
            }
        }
        if (volumeDirs != null && volumeDirs.length > 0) {
            for (String path : volumeDirs) {
                if (!primaryDir.equals(path)) {
                    hiddenPath = getHiddenDir(path, type);
                    File hiddenDir = new File(hiddenPath);
                    if (hiddenDir.exists()) {
                        countFilesIn(hiddenDir);
                    }
                }
            }
        }
        return fileCount;
    }

    private void countFilesIn(File dir) {
        if (dir != null && dir.exists()) {
            File[] subFiles = dir.listFiles();
            if (subFiles != null) {
                for (File f : subFiles) {
                    if (f != null) {
                        if (f.isFile()) {
                            fileCount++;
                        } else if (f.isDirectory()) {
                            String dirName = f.getName();
                            // listFiles does not return . or .. on standard file systems; the
                            // check only guards recursion against such names.
                            if (!dirName.equals(".") && !dirName.equals("..")) {
                                countFilesIn(f);
                            }
                        }
                    }
                }
            }
        }
    }

    private void collectHiddenFiles(List<MediaFiles.File> fileList, File dir, int type) {
        if (dir != null && dir.exists()) {
            File[] subFiles = dir.listFiles();
            if (subFiles != null) {
                for (File f : subFiles) {
                    if (f != null) {
                        if (f.isFile()) {
                            MediaFiles.File file = new MediaFiles.File();
                            file.path = f.getAbsolutePath();
                            EncryptHeader header = VaultEncryptor.getInstance().getHeader(file.path);
                            // Files carrying an encrypted header take their display name, bucket
                            // and, for videos, duration from the metadata saved at hide time.
                            if (header != null && header.getExtras() != null) {
                                if (type == 1 || type == 3) {
                                    file.fileName = header.getExtras().getAsString(MediaStore.Images.Media.DISPLAY_NAME);
                                    file.bucketId = header.getExtras().getAsString(MediaStore.Images.Media.BUCKET_ID);
                                    file.bucketName = header.getExtras().getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                                    // lastModified is in milliseconds; dividing by 1000 gives
                                    // seconds, the unit MediaStore uses for DATE_MODIFIED.
                                    file.setModifiedTime(f.lastModified() / 1000);
                                } else if (type == 2 || type == 4) {
                                    file.fileName = header.getExtras().getAsString(MediaStore.Video.Media.DISPLAY_NAME);
                                    file.bucketId = header.getExtras().getAsString(MediaStore.Video.Media.BUCKET_ID);
                                    file.bucketName = header.getExtras().getAsString(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                                    file.setDuration(header.getExtras().getAsInteger(MediaStore.Video.Media.DURATION).intValue());
                                    file.setModifiedTime(f.lastModified() / 1000);
                                }
                            } else {
                                file.fileName = f.getName();
                                file.bucketName = dir.getName();
                                file.setModifiedTime(f.lastModified() / 1000);
                                // Without a header, a bucket id is derived from the parent folder:
                                // lastModified 123, length 4096 and name image give 1234096image,
                                // so files in one folder share a bucket.
                                file.bucketId = String.valueOf(dir.lastModified()) + String.valueOf(dir.length()) + dir.getName();
                            }
                            fileList.add(file);
                        } else if (f.isDirectory()) {
                            String dirName = f.getName();
                            if (!dirName.equals(".") && !dirName.equals("..")) {
                                collectHiddenFiles(fileList, f, type);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the vault subfolder for the type: 1 or 3 give path/.do_not_delete_media_vault/image
     * and 2 or 4 give path/.do_not_delete_media_vault/video. An empty path or any other type is
     * returned unchanged.
     */
    private String getHiddenDir(String path, int type) {
        if (!TextUtils.isEmpty(path)) {
            switch (type) {
                case 1:
                case 3:
                    path = path + File.separatorChar + ".do_not_delete_media_vault/image";
                    break;
                case 2:
                case 4:
                    path = path + File.separatorChar + ".do_not_delete_media_vault/video";
                    break;
            }
        }
        return path;
    }

    private String makeTempPath(String primaryPath, int type) {
        String tempPath;
        String filename;
        // An empty root yields an empty path, which encryptFiles treats as nothing to encrypt.
        if (TextUtils.isEmpty(primaryPath)) {
            tempPath = "";
        } else {
            filename = "do_not_delete_" + StringUtils.randomString(5) + System.currentTimeMillis();
            tempPath = getHiddenDir(primaryPath, type) + File.separatorChar + filename;
        }
        return tempPath;
    }


    /**
     * 判断 filePath 是否位于 dirPath 目录之下
     */
    private boolean isUnderDir(String filePath, String dirPath) {

        // Requires a separator right after the prefix, so /sdcard/DCIM/a.jpg is under /sdcard but
        // /sdcard2/a.jpg is not; a path equal to the directory is not under it.
        boolean result = false;
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(dirPath)) {
            int fLen = filePath.length();
            int dirLen = dirPath.length();
            if (dirLen < fLen) {
                String sub = filePath.substring(0, dirLen);
                if (dirPath.equals(sub)) {
                    char c = filePath.charAt(dirLen);
                    if (c == File.separatorChar) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    private String getTargetDir(MediaFiles.File file) {
        String primaryDir = SdcardUtils.getPrimaryStoragePath();
        String[] volumeDirs = SdcardUtils.getVolumePaths(AppContext.getContext());
        String result;

        // Returns the volume root containing the file: the primary path when it matches or when no
        // volume matches, otherwise the first matching volume; an entry with no path gets an empty
        // string.
        if (file == null || TextUtils.isEmpty(file.path)) {
            result = "";
        } else if (isUnderDir(file.path, primaryDir)) {
            result = primaryDir;
        } else if (volumeDirs == null || volumeDirs.length <= 0) {
            result = primaryDir;
        } else {
            boolean findTarget = false;
            result = "";
            for (String path : volumeDirs) {
                if (isUnderDir(file.path, path)) {
                    result = path;
                    findTarget = true;
                    break;
                }
            }
            if (!findTarget) {
                result = primaryDir;
            }
        }
        return result;
    }

    /**
     * Scans paths of files
     */
    private void scanPaths(String[] paths) {
        if (paths != null && paths.length > 0) {
            for (String path : paths) {
                scanFile(path);
            }
        }
    }

    /**
     * 扫描文件
     */
    private void rescanFiles(String[] paths) throws Exception {
        // Any exception from the reflective scanner stops the loop and propagates to rescanPaths,
        // which then falls back to MediaScannerConnection for all paths.
        if (paths != null && paths.length > 0) {
            for (String path : paths) {
                scanSingleFile(path);
            }
        }
    }

    private void scanFile(String path) {
        if (!TextUtils.isEmpty(path)) {

            // MediaScannerConnection.scanFile returns immediately and scans in the background with
            // no completion callback here.
            MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{path}, null, null);
        }
    }

    private Uri scanSingleFile(String path) throws Exception {
        Uri result = null;
        if (!TextUtils.isEmpty(path)) {
            // MediaScanner is reached by reflection; a missing class, constructor or method
            // throws, which sends rescanPaths to its fallback.
            Class<?> scanner = Class.forName("android.media.MediaScanner");
            if (mediaScanner == null) {
                Constructor<?> constructor = scanner.getConstructor(new Class[]{Context.class});
                mediaScanner = constructor.newInstance(new Object[]{AppContext.getContext()});
            }
            if (mediaScanner != null) {
                Method method = scanner.getMethod("scanSingleFile", new Class[]{String.class, String.class, String.class});
                // Scans one path into the volume named external with a null MIME type, returning
                // the resulting Uri.
                result = (Uri) method.invoke(mediaScanner, new Object[]{path, "external", null});
            }
        }
        return result;
    }

    /**
     * 将文件信息转化成ContentValues
     */
    private ContentValues toContentValues(MediaFiles.File file) {
        ContentValues values = new ContentValues();
        // Values are keyed by MediaStore column names so they can be written straight back as
        // insert values on restore. The Images and Video columns used here share their names, so
        // for images the fall-through rewrites the same keys with the same values and adds
        // DURATION.
        switch (file.mediaType) {
            case 1:
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.fileName);
                values.put(MediaStore.Images.Media.BUCKET_ID, file.bucketId);
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.bucketName);
                values.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(file.getTakenTime()));
                values.put(MediaStore.Images.Media.DATE_ADDED, Long.valueOf(file.getAddedTime()));
                values.put(MediaStore.Images.Media.DATE_MODIFIED, Long.valueOf(file.getModifiedTime()));
                values.put(MediaStore.Images.Media.MIME_TYPE, file.getMimeType());
                Logger2.info(TAG, "DATE_TAKEN=" + file.getTakenTime() + " " + new Date(file.getTakenTime()));
                // 无 break：继续写入下面的字段
            case 2:
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.fileName);
                values.put(MediaStore.Video.Media.BUCKET_ID, file.bucketId);
                values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.bucketName);
                values.put(MediaStore.Video.Media.DATE_MODIFIED, Long.valueOf(file.getModifiedTime()));
                values.put(MediaStore.Video.Media.DATE_TAKEN, Long.valueOf(file.getTakenTime()));
                values.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(file.getAddedTime()));
                values.put(MediaStore.Video.Media.DURATION, Long.valueOf(file.getDuration()));
                values.put(MediaStore.Video.Media.MIME_TYPE, file.getMimeType());
                break;
            default:
                break;
        }
        return values;
    }

    /**
     * Three-step fallback: the reflective scanner, then MediaScannerConnection for each path, then
     * a media-mounted broadcast for external storage.
     */
    private void rescanPaths(String[] paths) {
        try {
            rescanFiles(paths);
        } catch (Exception e) {
            //fall back to MediaScannerConnection
            try {
                scanPaths(paths);
            } catch (Exception e1) {
                //扫描失败时发送挂载广播，进行全盘扫描
                AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断文件是否位于存储卷下且存在、非空
     */
    private boolean isHiddenFileValid(MediaFiles.File file) {
        // Accepts a file under the primary volume that exists and is non-empty; otherwise it
        // checks the first volume that contains the path.
        boolean result = false;
        String primaryDir = SdcardUtils.getPrimaryStoragePath();
        if (file == null || TextUtils.isEmpty(file.path)) {
            return false;
        }
        if (isUnderDir(file.path, primaryDir)) {
            File hiddenfile = new File(file.path);
            if (hiddenfile.exists() && hiddenfile.length() > 0) {
                return true;
            }
        }
        String[] volumeDirs = SdcardUtils.getVolumePaths(AppContext.getContext());
        if (volumeDirs != null && volumeDirs.length > 0) {
            for (String path : volumeDirs) {

                if (isUnderDir(file.path, path)) {
                    File hiddenDir = new File(getHiddenDir(path, file.mediaType));
                    // On a matching volume the hidden folder is created if missing, so this check
                    // also prepares the place where encryptFiles will later write.
                    if (hiddenDir.exists() || hiddenDir.mkdirs()) {
                        File hiddenfile = new File(file.path);
                        if (hiddenfile.exists() && hiddenfile.length() > 0) {
                            result = true;
                        }
                    }
                    break;
                }

            }
        }
        return result;
    }
}
