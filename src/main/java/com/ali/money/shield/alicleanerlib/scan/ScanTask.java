/*
 * Runs a cleanup scan through a CleanTaskRunner, either as a background ListenableTask or
 * synchronously through startScan. As a task, the runner is started in onPreExecute, runAll runs
 * in doInBackground, and the runner is stopped on completion or cancellation; the
 * onScanStateChanged hook reports each change, and the task's own sendMessage drops every message.
 * startScan instead gives the runner a listener that sorts each message by its arg1 value into a
 * ScanResult2, adding up sizes and collecting items per category. It returns once runAll is done.
 */
package com.ali.money.shield.alicleanerlib.scan;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.ali.money.shield.alicleanerlib.app.AppInfo;
import com.ali.money.shield.alicleanerlib.core.JunkItems;
import com.ali.money.shield.alicleanerlib.provider.CleanerFileEntry;
import com.ali.money.shield.alicleanerlib.utils.ListenableTask;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

public class ScanTask extends ListenableTask<Boolean> implements CleanTaskRunner.Listener {
    /**
     * The runner is built once per task, and both the task path and startScan call start, runAll
     * and stop in that order.
     */
    private CleanTaskRunner scanner;

    public ScanTask(Context context, TaskListener listener, int enabledCategories) {
        super(context, listener);
        // The enabledCategories value is passed to the runner unchanged.
        scanner = new CleanTaskRunner(context, this, enabledCategories);
    }

    public long getTotalSize() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        return scanner.getElapsedTime();
    }

    @Override
    protected void onCancelled() {
        // The runner is stopped first, then subclasses are told the scan has ended, and then the
        // base class handles the cancellation.
        scanner.stop();
        onScanStateChanged(false);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs before doInBackground, so the runner is already started when runAll is called.
        scanner.start();
        onScanStateChanged(true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runScan(params);
    }

    protected Boolean runScan(Void... params) {
        // Runs the whole scan on the background thread; the value returned, and so passed to
        // onPostExecute, is always false.
        scanner.runAll();;
        return false;
    }

    /**
     * A hook for subclasses, called with true after start and with false after stop or
     * cancellation; it does nothing by default.
     */
    protected void onScanStateChanged(boolean inProgress) {}

    @Override
    protected void onPostExecute(Boolean result) {
        finishScan(result);
    }

    /**
     * Same order as onCancelled: stop the runner, report the scan as not in progress, then let the
     * base class deliver the result.
     */
    protected void finishScan(Boolean result) {
        scanner.stop();
        onScanStateChanged(false);
        super.onPostExecute(result);
    }

    @Override
    public CleanTaskRunner.Message2 obtainMessage(int what, int arg1, Object obj) {
        // Each call builds a new message object.
        return new CleanTaskRunner.Message2(what, arg1, obj);
    }

    @Override
    public void sendMessage(CleanTaskRunner.Message2 msg) {}

    /**
     * Collects sizes and items under the arg1 category of each message; totalSize is the sum over
     * all categories.
     */
    public static class ScanResult2 {
        public final SparseArray<Object> sizesByType = new SparseArray<Object>();
        public final SparseArray<Object> itemsByType = new SparseArray<Object>();
        public long totalSize;

        /**
         * Adds the flags value to totalSize and to the running total for this category; for
         * example, calls with 100 and then 50 on key 2 leave 150 under key 2. Both updates happen
         * under the lock on sizesByType, so callbacks running at the same time don't lose updates.
         */
        private void addSize(int flag, long flags) {
            synchronized (sizesByType) {
                totalSize += flags;
                Object oldSize = sizesByType.get(flag);
                if (oldSize instanceof Long) {
                    flags += (Long) oldSize;
                }
                sizesByType.put(flag, flags);
            }
        }

        /**
         * Null items are skipped. The first item for a key creates its list and later items are
         * appended, so each key has one list in the order items arrived. This uses its own lock on
         * itemsByType.
         */
        private void addItem(int entryType, Object item) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            if (item == null) {
                return;
            }
            synchronized (itemsByType) {
                Object oldItems = itemsByType.get(entryType);
                if (oldItems == null) {
                    oldItems = new ArrayList<CleanerFileEntry>();
                    itemsByType.put(entryType, oldItems);
                }
                ((List) oldItems).add(item);
            }
        }
    }

    /**
     * Runs a scan synchronously and collects sizes and items per category.
     */
    public static ScanResult2 startScan(Context context, int cleanFlags) {
        // The whole scan runs on the calling thread.
        final ScanResult2 result = new ScanResult2();
        CleanTaskRunner scanner = new CleanTaskRunner(context, new CleanTaskRunner.Listener() {

            @Override
            public CleanTaskRunner.Message2 obtainMessage(int what, int arg1, Object obj) {
                return new CleanTaskRunner.Message2(what, arg1, obj);
            }

            @Override
            public void sendMessage(CleanTaskRunner.Message2 prg) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                // arg1 picks the category. Each case checks the payload type and skips any payload
                // whose size is zero or less, so such a payload adds neither a size nor an item.
                // Other arg1 values are ignored.
                switch (prg.arg1) {
                case 2:
                    if (prg.obj instanceof AppInfo) {
                        AppInfo app = (AppInfo) prg.obj;
                        if (app.cacheSize > 0) {
                            result.addSize(prg.arg1, app.cacheSize);
                            result.addItem(prg.arg1, app);
                        }
                    }
                    break;
                case 1:
                    if (prg.obj instanceof AppInfo) {
                        AppInfo app = (AppInfo) prg.obj;
                        if (app.totalPss > 0) {
                            // totalPss is multiplied by 1024 before it is added; for example, 2048
                            // is recorded as 2,097,152.
                            result.addSize(prg.arg1, app.totalPss * 1024L);
                            result.addItem(prg.arg1, app);
                        }
                    }
                    break;
                case 4:
                    // The payload is a Pair of an app and its entries. Each entry with a positive
                    // getFlags value adds that value as its size and is stored on its own; the app
                    // itself is not stored.
                    if (prg.obj instanceof Pair<?, ?>) {
                        AppInfo app = (AppInfo) ((Pair<?, ?>) prg.obj).first;
                        @SuppressWarnings("unchecked")
                        List<CleanerFileEntry> entries = (List<CleanerFileEntry>) ((Pair<?, ?>) prg.obj).second;
                        if (app != null && entries != null && !entries.isEmpty()) {
                            for (CleanerFileEntry entry : entries) {
                                if (entry.getFlags() > 0) {
                                    result.addSize(prg.arg1, entry.getFlags());
                                    result.addItem(prg.arg1, entry);
                                }
                            }
                        }
                    }
                    break;
                case 8:
                    if (prg.obj instanceof JunkItems.ResidualItem) {
                        JunkItems.ResidualItem item = (JunkItems.ResidualItem) prg.obj;
                        if (item.getSize() > 0) {
                            result.addSize(prg.arg1, item.getSize());
                            result.addItem(prg.arg1, item);
                        }
                    }
                    break;
                case 16:
                    if (prg.obj instanceof JunkItems.ApkItem) {
                        JunkItems.ApkItem item = (JunkItems.ApkItem) prg.obj;
                        if (item.getSize() > 0) {
                            result.addSize(prg.arg1, item.getSize());
                            result.addItem(prg.arg1, item);
                        }
                    }
                    break;
                case 32:
                    // Handled the same way as case 4, but stored under key 32.
                    if (prg.obj instanceof Pair<?, ?>) {
                        AppInfo app = (AppInfo) ((Pair<?, ?>) prg.obj).first;
                        @SuppressWarnings("unchecked")
                        List<CleanerFileEntry> entries = (List<CleanerFileEntry>) ((Pair<?, ?>) prg.obj).second;
                        if (app != null && entries != null && !entries.isEmpty()) {
                            for (CleanerFileEntry entry : entries) {
                                if (entry.getFlags() > 0) {
                                    result.addSize(prg.arg1, entry.getFlags());
                                    result.addItem(prg.arg1, entry);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }

            @Override
            public boolean isCancelled() {
                // This listener never signals cancellation, so the scan runs through to the end.
                return false;
            }
        }, cleanFlags);
        // start, runAll and stop run one after another, so the result is complete when it is
        // returned.
        scanner.start();
        scanner.runAll();
        scanner.stop();
        return result;
    }
}
