/*
 * Background service that does the actual clearing under a wake lock taken by
 * WakefulBroadcastReceiver. A single static ClearState, locked on itself, lets only one clear run
 * at a time. start claims it and stores the data manager, and onHandleIntent reads that manager.
 * It walks the item tree to gather the checked items of each type and kills, clears or deletes
 * them by category. release then stores a bit mask of the categories cleared and the finish time.
 * hasFlag reports those bits only until the configured timeout after the last finish, and flags
 * from clears inside that window are OR-ed together.
 */
package com.ali.money.shield.AliCleaner;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ali.money.shield.AliCleaner.data.CleanerItem;
import com.ali.money.shield.AliCleaner.data.ItemTreeManager;
import com.ali.money.shield.AliCleaner.data.ScanDataManager;
import com.ali.money.shield.alicleanerlib.app.AppCleaner;
import com.ali.money.shield.alicleanerlib.app.AppInfo;
import com.ali.money.shield.alicleanerlib.core.JunkCleaner;
import com.ali.money.shield.alicleanerlib.core.JunkItems.ApkItem;
import com.ali.money.shield.alicleanerlib.core.JunkItems.ResidualItem;
import com.ali.money.shield.alicleanerlib.provider.CleanerDataManager;
import com.ali.money.shield.alicleanerlib.provider.CleanerFileEntry;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.common.statistics.Statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * clean app and file during clean wake state
 */
public class ClearService extends IntentService {

    private static final String LOG_TAG = LogTagUtils.getTag(ClearService.class);
    /**
     * There is one instance for the whole process. Every field access except the read in
     * onHandleIntent synchronizes on it.
     */
    private static final ClearState clearState = new ClearState();

    public ClearService() {
        super("AliCleanerService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * isIdle is just the negation of isClearing, so the check reduces to "already running". Nested
     * synchronized calls on the same monitor are reentrant.
     */
    private static boolean tryAcquire(ScanDataManager dataManager) {
        synchronized (clearState) {
            if (isClearing() || !isIdle()) {
                return false;
            }
            clearState.running = true;
            clearState.dataManager = dataManager;
        }
        return true;
    }

    /**
     * The timeout is tested against the previous finish time before startTime is overwritten. For
     * example, if flags 1 are stored within the timeout and a new clear returns 4, the stored
     * flags become 5. After the timeout they become just 4.
     */
    private static void release(int clearFlags) {
        synchronized (clearState) {
            if (clearState.isTimedOut()) {
                clearState.clearFlags = clearFlags;
            } else {
                clearState.clearFlags |= clearFlags;
            }
            // Despite its name, this records when the clear finished, which starts the result
            // window.
            clearState.startTime = SystemClock.uptimeMillis();
            clearState.running = false;
            clearState.dataManager = null;
        }
    }

    public static boolean isClearing() {
        synchronized (clearState) {
            return clearState.running;
        }
    }

    public static boolean isIdle() {
        synchronized (clearState) {
            return !isClearing();
        }
    }

    /**
     * For example, after a clear that stored 3, hasFlag(2) is true until the timeout passes and
     * then false, even though the bit is still set.
     */
    public static boolean hasFlag(int flag) {
        synchronized (clearState) {
            return !clearState.isTimedOut() && ((clearState.clearFlags & flag) != 0);
        }
    }

    public static void start(Context context, ScanDataManager dataManager) {
        if (tryAcquire(dataManager)) {
            // When tryAcquire fails, nothing is started and the passed manager is ignored. The
            // wake lock is held until completeWakefulIntent runs.
            WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, ClearService.class));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // This is read without the lock; tryAcquire stored it before the service was started.
            ScanDataManager dataManager = clearState.dataManager;
            int clearFlags;
            if (dataManager != null) {
                clearFlags = doClear(getApplicationContext(), dataManager);
            } else {
                clearFlags = 0;
            }
            release(clearFlags);
        } catch (Throwable e) {
            // Releasing with 0 clears the running flag even on failure, so later start calls are
            // not blocked; the error is then rethrown.
            release(0);
            throw e;
        } finally {
            if (intent != null) {
                // This runs on every path so that the wake lock taken in start is released.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }

    private static int doClear(Context context, ScanDataManager dataManager) {
        Logger2.info(LOG_TAG, "alicleaner clearservice doclear start");
        final List<AppInfo> cacheApps = new ArrayList<AppInfo>();
        final List<CleanerFileEntry> cacheFiles = new ArrayList<CleanerFileEntry>();
        final List<AppInfo> memoryApps = new ArrayList<AppInfo>();
        final List<ResidualItem> residualItems = new ArrayList<ResidualItem>();
        final List<ApkItem> apkItems = new ArrayList<ApkItem>();
        final List<CleanerFileEntry> cleanerFiles = new ArrayList<CleanerFileEntry>();
        // The visitor sorts checked CleanerItems by type code: 2 goes to cacheApps, 5 to
        // memoryApps, 4 to cacheFiles, 6 to residual items, 7 to APK items and 9 to cleanerFiles.
        // An item whose data is not the expected class is skipped, as is any other code.
        dataManager.accept(new ItemTreeManager.NodeVisitor() {
            @Override
            public void visit(ItemTreeManager.Node node) {
                if (node instanceof CleanerItem) {
                    CleanerItem sub = (CleanerItem) node;
                    switch (sub.type) {
                        case 2:
                            if (sub.checked && sub.data instanceof AppInfo) {
                                cacheApps.add((AppInfo) sub.data);
                            }
                            break;
                        case 5:
                            if (sub.checked && sub.data instanceof AppInfo) {
                                memoryApps.add((AppInfo) sub.data);
                            }
                            break;
                        case 4:
                            if (sub.checked && sub.data instanceof CleanerFileEntry) {
                                cacheFiles.add((CleanerFileEntry) sub.data);
                            }
                            break;
                        case 6:
                            if (sub.checked && sub.data instanceof ResidualItem) {
                                residualItems.add((ResidualItem) sub.data);
                            }
                            break;
                        case 7:
                            if (sub.checked && sub.data instanceof ApkItem) {
                                apkItems.add((ApkItem) sub.data);
                            }
                            break;
                        case 9:
                            if (sub.checked && sub.data instanceof CleanerFileEntry) {
                                cleanerFiles.add((CleanerFileEntry) sub.data);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Cache is reported true if either cache apps or cache files were chosen. The type 9 files
        // are not part of this event.
        Map<String, String> clearStatus = new HashMap<String, String>(4);
        clearStatus.put("cleaner_clear_item_select_status_memory", String.valueOf(!memoryApps.isEmpty()));
        clearStatus.put("cleaner_clear_item_select_status_cache", String
                .valueOf(!cacheApps.isEmpty() || !cacheFiles.isEmpty()));
        clearStatus.put("cleaner_clear_item_select_status_residual", String.valueOf(!residualItems.isEmpty()));
        clearStatus.put("cleaner_clear_item_select_status_apk", String.valueOf(!apkItems.isEmpty()));
        Statistics.onEvent("cleaner_clear_item_select_status", clearStatus);

        // Bits: memory 1, cache apps 2, cache files 4, files of type 9 0x20, residual 8, APK 0x10.
        // For example, memory plus APK gives 0x11, which is 17.
        int flags = 0;
        if (!memoryApps.isEmpty()) {
            flags |= 1;
            AppCleaner.killRunningApps(context, memoryApps);
        }
        if (!cacheApps.isEmpty()) {
            flags |= 2;
            // Only the context is passed. The collected cacheApps list just decides whether this
            // call happens.
            AppCleaner.clearCache(context);
            Logger2.info(LOG_TAG, "alicleaner clearservice clear system cache");
        }
        if (!cacheFiles.isEmpty()) {
            flags |= 4;
            CleanerDataManager dm = CleanerDataManager.getInstance(context);
            // The cast holds because every list above was created as an ArrayList.
            dm.deleteFiles((ArrayList<CleanerFileEntry>) cacheFiles);
        }
        if(!cleanerFiles.isEmpty()){
            flags |= 0x20;
            CleanerDataManager dm = CleanerDataManager.getInstance(context);
            dm.deleteFiles((ArrayList<CleanerFileEntry>) cleanerFiles);
        }
        // The JunkCleaner is created at most once and is shared by the residual and APK deletions.
        JunkCleaner junkCleaner = null;
        if (!residualItems.isEmpty()) {
            flags |= 8;
            if (null == junkCleaner) {
                junkCleaner = new JunkCleaner(context);
            }
            junkCleaner.deleteItems(residualItems);
        }
        if (!apkItems.isEmpty()) {
            flags |= 0x10;
            if (null == junkCleaner) {
                junkCleaner = new JunkCleaner(context);
            }
            junkCleaner.deleteItems(apkItems);
        }
        Logger2.info(LOG_TAG, "alicleaner clearservice doclear finish");
        return flags;
    }

    private static class ClearState {
        private boolean running;

        /**
         * flags of the cleared items, accumulated until the last clear has timed out
         */
        private int clearFlags;

        /**
         * time the last clear finished
         */
        private long startTime;

        private ScanDataManager dataManager;

        /**
         * The timeout is read once, when the class is initialized.
         */
        static final long timeout = CleanerConfig.getClearResultTimeout();

        public boolean isTimedOut() {
            // This reads the static shared instance rather than this, which is the same single
            // object. Callers already hold its lock.
            long timeSpan = SystemClock.uptimeMillis() - clearState.startTime;
            return timeSpan >= ClearState.timeout;
        }
    }

}
