/*
 * Checks a remote endpoint for newer cleaner and call-recorder data packages and installs them.
 * requestUpdateFromServer posts one request, and each file entry in the reply goes to
 * applyCleanerFile or applyRecorderFile. Each of those compares the server version with the stored
 * local version and then downloads now, saves the task in preferences for later, or reports that
 * nothing changed. The download methods unzip the archive on a new thread and hand it to a
 * database or config updater. They store the new local version only when that updater reports
 * success. Progress callbacks are kept per data type in static maps guarded by the class lock, so
 * a queued cleaner task can later be resumed with the callback it was queued with.
 */
package com.ali.money.shield.alicleanerlib.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ali.money.shield.alicleanerlib.net.DownloadCallback;
import com.ali.money.shield.alicleanerlib.net.DownloadManager;
import com.ali.money.shield.alicleanerlib.net.RegularSyncFile;
import com.ali.money.shield.alicleanerlib.net.model.LibFilesResponse;
import com.ali.money.shield.alicleanerlib.utils.FileUtils;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.ali.money.shield.alicleanerlib.utils.PreferenceUtils;
import com.alibaba.mobile.security.common.network.NetworkRequestBuilder;
import com.alibaba.mobile.security.common.network.ResultListener;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.recorderlib.config.RecorderConfigStore;
import com.alibaba.mobile.security.recorderlib.update.DataTypeCallRecoder;
import com.alibaba.mobile.security.recorderlib.update.RecorderConfigListeners;
import com.alibaba.mobile.security.recorderlib.update.RecorderConfigUpdateWrapper;
import com.ta.utdid2.android.utils.NetworkUtils;

import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * the updater for cleaner data.
 */
public class CleanerUpdater {
    private static final String TAG = LogTagUtils.getTag(CleanerUpdater.class);
    private Context context = null;
    /**
     * Cleaner preference file. Per data type it holds the installed version under getVersionKey
     * and the queued-task record (download URL, queue time, MD5, server version).
     * queueCleanerUpdate writes that record and clearCleanerPrefs wipes it.
     */
    private SharedPreferences preferences = null;
    /**
     * Store for the call-recorder side. It holds the same kind of queued-task record plus the
     * local version, read and written through its own getters and setters instead of keyed
     * preferences.
     */
    private RecorderConfigStore recorderPreferences = null;
    /**
     * One pending callback per cleaner data type, shared by every instance. The map is created
     * lazily and only touched under the CleanerUpdater class lock in setCleanerUpdateCallback.
     */
    private static EnumMap<DataTypeEnum, UpdateWrapper.UpdateCallback> cleanerUpdateCallbacks = null;
    /**
     * Call-recorder counterpart of the map above, handled by setRecorderUpdateCallback under the
     * same class lock.
     */
    private static EnumMap<DataTypeCallRecoder, RecorderConfigUpdateWrapper.UpdateListener> recorderUpdateCallbacks = null;
    /**
     * constructor.
     *
     * @param ctx application context.
     */
    public CleanerUpdater(Context ctx) {
        context = ctx;
        // Both fields start null on each new instance, so every constructor call loads the
        // preference file and builds a new RecorderConfigStore.
        if (null == preferences) {
            preferences = PreferenceUtils.getPreferences(ctx,
                    "ali_cleaner_pref_name");
        }
        if (null == recorderPreferences) {
            recorderPreferences = new RecorderConfigStore(ctx);
        }
    }

    /**
     * Wipes the queued-task record for one type. putString with null removes the key, which is
     * what makes hasPendingCleanerUpdate return false afterwards. The installed version key is
     * left untouched, and nothing happens when type or pref is null.
     */
    private static void clearCleanerPrefs(
            DataTypeEnum type, SharedPreferences pref) {
        if (null != type && null != pref) {
            pref.edit()
                .putString(type.getDownloadUrlKey(), null)
                .putLong(type.getUpdateTimeKey(), 0L)
                .putString(type.getDownloadMd5Key(), null)
                .putInt(type.getServerVersionKey(), 0)
                .apply();
        }
    }

    /**
     * Reports whether a cleaner download was queued by queueCleanerUpdate and not yet cleared.
     * Only the JUNK_CACHE_ALL URL key is checked, and an empty string counts as nothing pending.
     */
    public static boolean hasPendingCleanerUpdate(Context ctx) {
        SharedPreferences pref = PreferenceUtils.getPreferences(
            ctx, "ali_cleaner_pref_name");
        String url = null;
        if (null != pref) {
            url = pref.getString(
                    DataTypeEnum.JUNK_CACHE_ALL.getDownloadUrlKey(), null);
        }
        return url != null && url.length() > 0;
    }

    /**
     * Being static synchronized, this holds the class lock, so the nested lock in
     * setCleanerUpdateCallback is re-entered without blocking. Passes 0 as the fallback server
     * version for a record that lacks one.
     */
    public synchronized static void resumePendingCleanerUpdate(Context ctx) {
        resumeCleanerDownload(
                ctx, 0, DataTypeEnum.JUNK_CACHE_ALL, PkgCacheUpdater.pkgCacheUpdater);
    }

    /**
     * Swaps the callback registered for a type and returns the one it replaced. The very first
     * call returns null because the map is only created then. Passing null removes the entry,
     * which callers use to take ownership of the old callback.
     */
    public static UpdateWrapper.UpdateCallback setCleanerUpdateCallback(
            DataTypeEnum type, UpdateWrapper.UpdateCallback cb) {
        UpdateWrapper.UpdateCallback oldCb = null;
        synchronized (CleanerUpdater.class) {
            if (null == cleanerUpdateCallbacks) {
                cleanerUpdateCallbacks = new EnumMap<>(DataTypeEnum.class);
            } else {
                oldCb = cleanerUpdateCallbacks.get(type);
            }
            if (null == cb) {
                cleanerUpdateCallbacks.remove(type);
            } else {
                cleanerUpdateCallbacks.put(type, cb);
            }
        }
        return oldCb;
    }

    /**
     * Takes over the callback saved when the task was queued and reads the queued URL, MD5 and
     * server version. It clears the record before starting, so a later resume finds nothing
     * queued, then downloads. With no queued URL the taken-over callback gets FAILED. A null
     * dbUpdater skips everything and leaves the callback registered.
     */
    private static void resumeCleanerDownload(
            Context ctx, int defaultVersion, DataTypeEnum type,
            PkgCacheUpdater.DbUpdater dbUpdater) {
        if (null != dbUpdater) {
            UpdateWrapper.UpdateCallback cb = setCleanerUpdateCallback(type, null);
            CleanerUpdater updater = new CleanerUpdater(ctx);
            SharedPreferences pref = updater.preferences;
            if (null != pref) {
                String url = pref.getString(type.getDownloadUrlKey(), null);
                if (null != url && url.length() > 0) {
                    String md5 = pref.getString(type.getDownloadMd5Key(), null);
                    int serverVersion = pref.getInt(
                            type.getServerVersionKey(), defaultVersion);
                    clearCleanerPrefs(type, pref);
                    updater.downloadCleanerFile(
                            url, md5, type.getVersionKey(), cb,
                            dbUpdater, serverVersion);
                    return;
                }
            }
            if (null != cb) {
                cb.onStateChanged(UpdateWrapper.UpdateState.FAILED);
                cb.onError("Preferences read error", null);
            }
        }
    }

    /**
     * send http request and try to update cleaner db from remote server.
     */
    public void requestUpdateFromServer() {
        Logger2.debug(TAG, "Start HttpPoster... ");
        Statistics.onEvent("cleaner_pakcage_all_reuqest");
        // The reply body is parsed twice: first as the outer JSON object, then its libFiles field
        // as a string into LibFilesResponse. The HTTP code is only logged, so any non-empty body
        // is parsed whatever the code.
        new NetworkRequestBuilder().withMethod("POST").withPath("/gw/qdi.client.libfile.get/1.0")
                .withCallback(new ResultListener() {
            @Override
            public void onResult(int code, String response) {
                Logger2.info(TAG, "code=" + code + ",msg=" + response);
                try {
                    if (!TextUtils.isEmpty(response)) {
                        LibFilesResponse req = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.parseObject(response)
                                .getString("libFiles"), LibFilesResponse.class);
                        if (req != null) {
                            RegularSyncFile cleanerFile = req.getCleanerFile();
                            if (cleanerFile != null) {
                                Statistics.onEvent("cleaner_pakcage_all_reuqest_succes");
                                // Cleaner and recorder entries are handled independently, and a
                                // reply may carry either, both or neither. The cleaner step runs
                                // first, with the shared noopCallback.
                                applyCleanerFile(0, DataTypeEnum.JUNK_CACHE_ALL,
                                    UpdateWrapper.noopCallback, PkgCacheUpdater.pkgCacheUpdater,
                                    cleanerFile);
                            }
                            RegularSyncFile recorderFile = req.getRecorderFile();
                            if (recorderFile != null) {
                                Log.d(TAG, "updateDatabaseFromServer - recoderAdapter != NULL");
                                applyRecorderFile(0, DataTypeCallRecoder.RECODER_CONFIG_CACHE_ALL,
                                    RecorderConfigUpdateWrapper.updateListener,
                                    RecorderConfigListeners.adapterListener, recorderFile);
                            }
                        }
                    }
                } catch (Throwable t) {
                    Logger2.error(TAG, "Unexpected error occurred when handleData: " + t);
                }
            }
        }).build().execute();
    }

    /**
     * try to update cleaner db from remote server.
     *
     * @param defaultVersion the default local version.
     * @param type the clean data type.
     * @param cb the update callback.
     */
    private void applyCleanerFile(int defaultVersion, DataTypeEnum type, UpdateWrapper.UpdateCallback cb,
            PkgCacheUpdater.DbUpdater dbUpdater, RegularSyncFile file) {
        Logger2.debug(TAG, "Start updateCleanerLib... ");
        // State order for one call is PENDING, RESPONSE_DATA, then one of DOWNLOADING,
        // WAITING_FOR_WIFI, SUCCESS or FAILED. POST_DATA comes last and is sent even after an
        // exception.
        if (null != cb) { // request is about to send.
            cb.onStateChanged(UpdateWrapper.UpdateState.PENDING);
        }
        try {
            if (null != cb) {
                cb.onStateChanged(UpdateWrapper.UpdateState.RESPONSE_DATA);
            }
            if (null != file) {
                Logger2.info(TAG, "###### Cleaner: downloadUrl = " + file.getUrl());
                String downloadUrl = file.getUrl();
                int serverVersion = file.getVersion();
                // The local version comes from this type's preference key, falling back to
                // defaultVersion. Example: local 3 and server 5 starts an update, while local 5
                // and server 5, or a null URL, goes to the no-update branch.
                int localVersion = preferences.getInt(
                        type.getVersionKey(), defaultVersion);
                if (localVersion < serverVersion && null != downloadUrl) {
                    // Downloads now when NetworkUtils.isConnected is true, or, when not connected,
                    // if the record already queued for this type is at least three days old.
                    // Otherwise the task is queued.
                    if (NetworkUtils.isConnected(context) || isCleanerUpdateStale(type)) {
                        // The queued record is cleared before downloading, so
                        // hasPendingCleanerUpdate turns false even if this download later fails.
                        clearCleanerPrefs(type, preferences); // clear the queued task record
                        downloadCleanerFile(downloadUrl, file.getMd5(), type.getVersionKey(),
                                cb, dbUpdater, serverVersion);
                    } else {
                        Logger2.debug(TAG, "###### Cleaner: Not wifi network, cache the task to queue ");
                        // Saves the task and moves cb into the callback map, where
                        // resumePendingCleanerUpdate picks it up for JUNK_CACHE_ALL.
                        queueCleanerUpdate(type, file, cb);
                    }
                } else {
                    Logger2.debug(TAG, "###### Cleaner:  Needn't download: localVersion = " +
                            localVersion + ", serverVersion = " + serverVersion);
                    if (null != cb) { // no need to update.
                        cb.onStateChanged(UpdateWrapper.UpdateState.SUCCESS);
                        cb.onMessage("same version, no need to update.");
                    }
                }
            } else {
                Logger2.error(TAG, "###### Cleaner: Error: no valid file configuration found");
                if (null != cb) { // no valid response.
                    cb.onStateChanged(UpdateWrapper.UpdateState.FAILED);
                    cb.onError("no valid file configuration found.", null);
                }
            }
        } catch (Throwable t) {
            Logger2.error(TAG, "Unexpected error occurred when handleData: " + t);
            if (null != cb) { // occurred exception.
                cb.onStateChanged(UpdateWrapper.UpdateState.FAILED);
                cb.onError("Unexpected error occurred when parsing response.", t);
            }
        }
        // The database update runs on its own thread, so its SUCCESS or FAILED can arrive after
        // POST_DATA.
        if (null != cb) {
            cb.onStateChanged(UpdateWrapper.UpdateState.POST_DATA);
        }
    }

    /**
     * start the process of downloading file and then to update cleaner db.
     *
     * @param url download url.
     * @param md5 md5 of the downloaded file.
     * @param versionKey name of version in preferences.
     * @param cb update callback.
     * @param dbUpdater db updater operator.
     * @param serverVersion version of file on server.
     */
    public void downloadCleanerFile(
            final String url, String md5, final String versionKey,
            final UpdateWrapper.UpdateCallback cb, final PkgCacheUpdater.DbUpdater dbUpdater,
            final int serverVersion) {
        // Records the target version in statistics before the download even starts.
        Map<String, String> pakcageReportData = new HashMap<String, String>();
        pakcageReportData.put("newversion", String.valueOf(serverVersion));
        Statistics.onEvent("cleaner_pakcage_all_update_succes", pakcageReportData);
        DownloadManager downloader = DownloadManager.getInstance(context);
        // The callback is bound to the URL. onSuccess receives the folder and file name where the
        // archive was saved.
        DownloadCallback downloadCallback = new DownloadCallback(url) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(final String rootPath, final String fileName) {
                final String filePath = rootPath + File.separator + fileName;
                Logger2.info(TAG, "###### Cleaner: downloadFile success, file = " + filePath);
                if (null != cb) {
                    cb.onStateChanged(UpdateWrapper.UpdateState.UPDATING);
                }
                // Both a database updater and the saved file are required. Without either, the
                // update fails at once and the downloaded file is not removed here.
                if (null != dbUpdater && FileUtils.pathExists(filePath)) {
                    // Unzipping and the database update run on a new thread, so the download
                    // callback returns at once.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File f = new File(filePath);
                            // The archive is unpacked into its own folder, and the number of
                            // extracted entries is passed to the updater along with that folder.
                            int fileCounts = FileUtils.unzip(rootPath + File.separator, filePath);
                            boolean result = dbUpdater.updateDatabase(context, rootPath, fileCounts);
                            // Only a successful update records serverVersion as the installed
                            // version. After a failure the stored version stays lower, so the next
                            // server check offers the same file again.
                            if (result) {
                                SharedPreferences.Editor pref = preferences.edit();
                                pref.putInt(versionKey, serverVersion);
                                pref.apply();
                                Logger2.info(TAG, "###### Cleaner: update successfully ! ######");
                                if (null != cb) {
                                    cb.onStateChanged(UpdateWrapper.UpdateState.SUCCESS); // callback
                                    cb.onMessage("update successfully.");
                                }
                                Statistics.onEvent("cleaner_pakcage_all_update_succes");
                            } else {
                                Logger2.info(TAG, "###### Cleaner: update failed ! ######");
                                if (null != cb) {
                                    cb.onStateChanged(UpdateWrapper.UpdateState.FAILED);
                                    cb.onError("update failed", null);
                                }
                            }
                            // Only the archive path is deleted here, whether the update succeeded
                            // or not.
                            if (f.exists()) {
                                f.delete(); // delete the temp file finally.
                            }
                        }
                    });
                    t.start();
                } else {
                    Logger2.error(TAG, "Cleaner:  Error: The file is not existing");
                    if (null != cb) {
                        cb.onStateChanged(UpdateWrapper.UpdateState.FAILED);
                        cb.onError("dest file is not exists: ", null);
                    }
                }
            }

            @Override
            public void onProgress(long max, long total, long progerss) {
            }

            @Override
            public void onError(String err) {
                // When reached from applyCleanerFile or resumeCleanerDownload, the queued record
                // was already cleared, so a failed download leaves nothing pending.
                if (null != cb) {
                    cb.onStateChanged(UpdateWrapper.UpdateState.FAILED);
                    cb.onError("download file error: " + err, null);
                }
            }

        };
        // DOWNLOADING is reported before the download is handed to DownloadManager, which gets a
        // file name hashed from the URL and the expected MD5.
        if (null != cb) {
            cb.onStateChanged(UpdateWrapper.UpdateState.DOWNLOADING);
        }
        downloader.download(FileUtils.getHashedName(url), url, md5, downloadCallback);
    }

    /**
     * whether local cleaner db is too old.
     *
     * @param type data type.
     * @return true - if local cleaner db is too old.
     */
    private boolean isCleanerUpdateStale(DataTypeEnum type) {
        // Stale means a task is queued for this type and was first queued at least 259200000 ms (3
        // × 24 × 3600 × 1000) ago. No queued URL gives false. A queued URL with no stored time
        // reads as 0 and so is always stale.
        String url = preferences.getString(type.getDownloadUrlKey(), null);
        if (null != url && url.length() > 0) {
            long ms = preferences.getLong(type.getUpdateTimeKey(), 0);
            if (System.currentTimeMillis() - ms >= 259200000L) { // 3 days
                return true;
            }
        }
        return false;
    }

    /**
     * queue the update task if network is not fine.
     *
     * @param type data type.
     * @param file file description in response.
     * @param cb callback on update process.
     */
    private void queueCleanerUpdate(DataTypeEnum type, RegularSyncFile file, UpdateWrapper.UpdateCallback cb) {
        // A new queued task replaces the old one: the previous callback is removed and told it was
        // cancelled before any argument is checked.
        UpdateWrapper.UpdateCallback oldCb = setCleanerUpdateCallback(type, null); // remove old
        if (null != oldCb) { // notify old callback
            oldCb.onStateChanged(UpdateWrapper.UpdateState.FAILED);
            oldCb.onError("canceled by another updating", null);
        }
        if (null == type || null == file || null == preferences) {
            if (null != cb) {
                cb.onStateChanged(UpdateWrapper.UpdateState.FAILED);
                cb.onError("invalid type or file params", null);
            }
            return;
        }
        // The queue time is written only when nothing is queued. A different URL replaces URL, MD5
        // and version but keeps the first time, so the three-day limit counts from the first
        // queuing: queued on day 0, replaced on day 2, stale on day 3. The same URL changes
        // nothing.
        String url = preferences.getString(type.getDownloadUrlKey(), null);
        if (null == url) { // first update
            preferences.edit()
                // write download url
                .putString(type.getDownloadUrlKey(), file.getUrl())
                // write current time
                .putLong(type.getUpdateTimeKey(), System.currentTimeMillis())
                // write download file checksum
                .putString(type.getDownloadMd5Key(), file.getMd5())
                // write server file version
                .putInt(type.getServerVersionKey(), file.getVersion())
                .apply();
        } else if (!url.equals(file.getUrl())) {
            // write download url
            preferences.edit().putString(type.getDownloadUrlKey(), file.getUrl())
                    // write download file checksum
                    .putString(type.getDownloadMd5Key(), file.getMd5())
                    // write server file version
                    .putInt(type.getServerVersionKey(), file.getVersion())
                    .apply();
        }
        // cb becomes the registered callback, to be handed back by a later resume.
        if (null != cb) {
            setCleanerUpdateCallback(type, cb);
            cb.onStateChanged(UpdateWrapper.UpdateState.WAITING_FOR_WIFI);
        }
    }

    /**
     * queue the update task if network is not fine.
     *
     * @param file file description in response.
     * @param cb callback on update process.
     */
    private void queueRecorderUpdate(DataTypeCallRecoder type, RegularSyncFile file,
            RecorderConfigUpdateWrapper.UpdateListener cb) {
        // Same replacement rule as the cleaner queue, applied to the recorder callback map and
        // RecorderConfigStore.
        RecorderConfigUpdateWrapper.UpdateListener oldCb = setRecorderUpdateCallback(type, null); // remove old
        if (null != oldCb) { // notify old callback
            oldCb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.FAILED);
            oldCb.onUpdateFailed("canceled by another updating", null);
        }
        if (null == type || null == file || null == recorderPreferences) {
            if (null != cb) {
                cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.FAILED);
                cb.onUpdateFailed("invalid type or file params", null);
            }
            return;
        }
        // As with the cleaner, only the first queuing sets the check time. A new URL updates URL,
        // version and MD5 but keeps that time.
        String url = recorderPreferences.getUrl();
        if (null == url) { // first update
            recorderPreferences.setUrl(file.getUrl());
            recorderPreferences.setLastCheckUpdateTime(System.currentTimeMillis());
            recorderPreferences.setServerVersion(file.getVersion());
            recorderPreferences.setMd5(file.getMd5());
        } else if (!url.equals(file.getUrl())) {
            recorderPreferences.setUrl(file.getUrl());
            recorderPreferences.setServerVersion(file.getVersion());
            recorderPreferences.setMd5(file.getMd5());
        }
        if (null != cb) {
            setRecorderUpdateCallback(type, cb);
            cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.WAITING_FOR_WIFI);
        }
    }

    /**
     * Same swap as setCleanerUpdateCallback: returns the replaced listener, or null on first use,
     * and a null cb removes the entry.
     */
    public static RecorderConfigUpdateWrapper.UpdateListener setRecorderUpdateCallback(
            DataTypeCallRecoder type, RecorderConfigUpdateWrapper.UpdateListener cb) {
        RecorderConfigUpdateWrapper.UpdateListener oldCb = null;
        synchronized (CleanerUpdater.class) {
            if (null == recorderUpdateCallbacks) {
                recorderUpdateCallbacks = new EnumMap<>(DataTypeCallRecoder.class);
            } else {
                oldCb = recorderUpdateCallbacks.get(type);
            }
            if (null == cb) {
                recorderUpdateCallbacks.remove(type);
            } else {
                recorderUpdateCallbacks.put(type, cb);
            }
        }
        return oldCb;
    }

    /**
     * Resets the recorder queued-task record; the local version is not changed.
     */
    private static void clearRecorderPrefs(
            DataTypeCallRecoder type, RecorderConfigStore pref) {
        if (null != type && null != pref) {
            pref.setUrl(null);
            pref.setLastCheckUpdateTime(0L);
            pref.setMd5(null);
            pref.setServerVersion(0);
        }
    }

    /**
     * whether local callrecorder db is too old.
     *
     * @param type data type.
     * @return true - if local callrecorder db is too old.
     */
    private boolean isRecorderUpdateStale(DataTypeCallRecoder type) {
        // Same three-day rule as isCleanerUpdateStale, using the store's last check time, so a
        // missing time also counts as stale.
        String url = recorderPreferences.getUrl();
        if (null != url && url.length() > 0) {
            long ms = recorderPreferences.getLastCheckUpdateTime();
            if (System.currentTimeMillis() - ms >= 259200000L) { // 3 days
                return true;
            }
        }
        return false;
    }

    /**
     * try to update callrecorder db from remote server.
     *
     * @param defaultVersion the default local version.
     * @param type the clean data type.
     * @param cb the update callback.
     */
    private void applyRecorderFile(int defaultVersion, DataTypeCallRecoder type,
         RecorderConfigUpdateWrapper.UpdateListener cb,
         RecorderConfigListeners.ConfigUpdateCallback configCB, RegularSyncFile file) {
        Logger2.debug(TAG, "Start updateRecorderConfig... ");
        if (null != cb) { // request is about to send.
            cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.PENDING);
        }
        try {
            if (null != cb) {
                cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.RESPONSE_DATA);
            }
            if (null != file) {
                Logger2.info(TAG, "CallRecorder: downloadUrl = " + file.getUrl());
                String downloadUrl = file.getUrl();
                int serverVersion = file.getVersion();
                // The local version comes from the store, so defaultVersion is not used on this
                // path.
                int localVersion = recorderPreferences.getLocalVersion();
                if (localVersion < serverVersion && null != downloadUrl) {
                    // Unlike the cleaner path, downloading now needs NetworkUtils.isWifi, or a
                    // queued record at least three days old.
                    if (NetworkUtils.isWifi(context) || isRecorderUpdateStale(type)) {
                        // Clears the queued record before the download starts, so a failed
                        // download does not stay queued.
                        clearRecorderPrefs(type, recorderPreferences); // clear the queued task record
                        downloadRecorderFile(downloadUrl, file.getMd5(), type.getVersionKey(),
                            cb, configCB, serverVersion);
                    } else {
                        Logger2.debug(TAG, "CallRecorder: Not wifi network, cache the task to queue ");
                        queueRecorderUpdate(type, file, cb);
                    }
                } else {
                    Logger2.debug(TAG, "CallRecorder:  Needn't download: localVersion = " +
                            localVersion + ", serverVersion = " + serverVersion);
                    if (null != cb) { // no need to update.
                        cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.SUCCESS);
                        cb.onUpdateSuccess("same version, no need to update.");
                    }
                }
            } else {
                Logger2.error(TAG, "CallRecorder: Error: no valid file configuration found");
                if (null != cb) { // no valid response.
                    cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.FAILED);
                    cb.onUpdateFailed("no valid file configuration found.", null);
                }
            }
        } catch (Throwable t) {
            Logger2.error(TAG, "Unexpected error occurred when handleData: " + t);
            if (null != cb) { // occurred exception.
                cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.FAILED);
                cb.onUpdateFailed("Unexpected error occurred when parsing response.", t);
            }
        }
        // POST_DATA ends this call; the download outcome is reported later through the callback
        // built in downloadRecorderFile.
        if (null != cb) {
            cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.POST_DATA);
        }
    }

    /**
     * start the process of downloading file and then to update callrecorder db.
     *
     * @param url download url.
     * @param md5 md5 of the downloaded file.
     * @param versionKey name of version in preferences.
     * @param cb update callback.
     * @param serverVersion version of file on server.
     */
    public void downloadRecorderFile(
            final String url, String md5, final String versionKey,
            final RecorderConfigUpdateWrapper.UpdateListener cb,
            final RecorderConfigListeners.ConfigUpdateCallback configCB,
            final int serverVersion) {
        Logger2.info(TAG, "CallRecorder: downloadFile for recorder start");
        DownloadManager downloader = DownloadManager.getInstance(context);
        DownloadCallback downloadCallback = new DownloadCallback(url) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(final String rootPath, final String fileName) {
                final String filePath = rootPath + File.separator + fileName;
                Logger2.info(TAG, "CallRecorder: downloadFile success for recorder, filePath = " + filePath);
                if (null != cb) {
                    cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.UPDATING);
                }
                // Requires the config callback and the saved file; otherwise FAILED is sent and no
                // thread is started.
                if (null != configCB && FileUtils.pathExists(filePath)) {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File f = new File(filePath);
                            Logger2.info(TAG, "CallRecorder: downloadFile success for recorder - rootPath = " + rootPath);
                            int fileCounts = FileUtils.unzip(rootPath + File.separator, filePath);
                            Logger2.info(TAG, "CallRecorder: downloadFile success for recorder - fileCounts = " + fileCounts);
                            // The config callback applies the unpacked files, and serverVersion is
                            // stored as the local version only when it returns true.
                            boolean result = configCB.applyConfigUpdate(context, rootPath, fileCounts);
                            Logger2.info(TAG, "CallRecorder: downloadFile success for recorder - result = " + result);
                            if (result) {
                                recorderPreferences.setLocalVersion(serverVersion);
                                Logger2.info(TAG, "CallRecorder: update successfully for recorder ! ######");
                                if (null != cb) {
                                    cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.SUCCESS); // callback
                                    cb.onUpdateSuccess("update successfully for recorder.");
                                }
                            } else {
                                Logger2.info(TAG, "CallRecorder: update failed for recorder ! ######");
                                if (null != cb) {
                                    cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.FAILED);
                                    cb.onUpdateFailed("update failed for recorder", null);
                                }
                            }
                            // The archive is removed after either outcome.
                            if (f.exists()) {
                                f.delete(); // delete the temp file finally.
                            }
                        }
                    });
                    t.start();
                } else {
                    Logger2.error(TAG, "CallRecorder: Error: The file is not existing");
                    if (null != cb) {
                        cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.FAILED);
                        cb.onUpdateFailed("dest file is not exists: ", null);
                    }
                }
            }

            @Override
            public void onProgress(long max, long total, long progerss) {
            }

            @Override
            public void onError(String err) {
                if (null != cb) {
                    cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.FAILED);
                    cb.onUpdateFailed("download file error: " + err, null);
                }
            }

        };
        // Reports DOWNLOADING, then downloads to a file named by the URL hash, passing the
        // expected MD5.
        if (null != cb) {
            cb.onUpdateState(RecorderConfigUpdateWrapper.UpdateState.DOWNLOADING);
        }
        downloader.download(FileUtils.getHashedName(url), url, md5, downloadCallback);
    }
}
