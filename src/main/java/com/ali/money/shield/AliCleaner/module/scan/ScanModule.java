/*
 * Runs a junk scan through a ScanTask and shows its findings live in a list, then moves on to the
 * clear module or to an optimized-result screen. When onShown(true) fires, the module attaches a
 * ScanAdapter over the shared ScanDataManager and starts the task. The task turns raw scanner
 * messages into CleanerItem trees carried in ScanMessage objects and publishes them.
 * updateScanProgress merges those into the data manager and refreshes the size label, progress bar
 * and list, and fades the banner from blue to orange once the total reaches 50 MB. On success the
 * list is pruned and sorted after a short delay, and the next screen depends on whether anything
 * was found; hiding the module or confirming the quit dialog cancels the task.
 */
package com.ali.money.shield.AliCleaner.module.scan;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.CleanerConfig;
import com.ali.money.shield.AliCleaner.ClearService;
import com.ali.money.shield.AliCleaner.OptimizedActivity;
import com.ali.money.shield.AliCleaner.data.CleanerItem;
import com.ali.money.shield.AliCleaner.data.ItemTreeManager;
import com.ali.money.shield.AliCleaner.data.ScanDataManager;
import com.ali.money.shield.AliCleaner.module.DataModule;
import com.ali.money.shield.AliCleaner.utils.AnimatorEndListener;
import com.ali.money.shield.AliCleaner.utils.CleanerUtil;
import com.ali.money.shield.AliCleaner.utils.FileSizeFormatter;
import com.ali.money.shield.alicleanerlib.app.AppInfo;
import com.ali.money.shield.alicleanerlib.core.JunkItems;
import com.ali.money.shield.alicleanerlib.provider.CleanerFileEntry;
import com.ali.money.shield.alicleanerlib.scan.CleanTaskRunner;
import com.ali.money.shield.alicleanerlib.utils.FileUtils;
import com.ali.money.shield.alicleanerlib.utils.ListenableTask;
import com.ali.money.shield.alicleanerlib.utils.ReadyConsumer;
import com.ali.money.shield.alicleanerlib.utils.SystemStats;
import com.alibaba.mobile.security.common.whitelist.WhitelistPackages;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.component.MessageDialog;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to the scan task for progress, result and cancel, and to the data manager for change
 * events; the data manager is cast to ScanDataManager throughout, so it must be one.
 */
public class ScanModule extends DataModule implements View.OnClickListener,
        ItemTreeManager.ChangeListener, ListenableTask.CancelListener, ListenableTask.ResultListener, ListenableTask.ProgressListener {
    /**
     * Recreated on each show and set to null on hide; every caller checks it for null, so list
     * notifications are skipped while the module is hidden.
     */
    private ScanAdapter adapter;
    private ProgressBar progressBar;

    private TextView adviceMsgSize;
    private TextView adviceMsgSizeSuffix;
    private TextView scanMsgText;
    /**
     * Non-null from the first update at or above 50 MB until cancelBannerAnimation clears it; it
     * is not cleared when the fade ends. Its presence stops a second fade from starting and tells
     * showScanResult to pass a colour on to the clear module.
     */
    private ValueAnimator bannerAnimator;
    /**
     * Last colour computed by the fade; showScanResult reads it while the fade is still running so
     * the next module starts from the same shade.
     */
    private int bannerColor = 0;

    /**
     * Set in startScan and used only to report how long the scan ran before the user quit.
     */
    private long scanStartTime;

    /**
     * Current task or null; cancelScan cancels and clears it, so at most one task is held.
     */
    private ScanTask scanTask;

    @Override
    protected View createView(LayoutInflater inflater,
            final ViewGroup parent) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);

        // With attachToRoot false, the layout root is returned unattached and parent only supplies
        // layout params.
        View view = inflater.inflate(R.layout.cleaner_scan_module_layout, parent, false);
        adviceMsgSize = (TextView) view.findViewById(R.id.advice_msg_size);
        adviceMsgSizeSuffix = (TextView) view.findViewById(R.id.advice_msg_size_suffix);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_scan_progress);
        scanMsgText = (TextView) view.findViewById(R.id.scan_msg_text);
        scanMsgText.setVisibility(View.VISIBLE);

        // This listener only removes itself on the first pre-draw and returns true so that frame
        // still draws.
        parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                parent.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        return view;
    }

    @Override
    protected void onShown(boolean shown) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        super.onShown(shown);
        ListView listView = (ListView) getView().findViewById(android.R.id.list);

        if (shown) {
            // when shown, reset the background ui and set listeners
            if (bannerAnimator != null) {
                cancelBannerAnimation();
                setTopBannerBgColor(getActivity().getResources().getColor(R.color.alicleaner_bg_orange));
                getView().findViewById(R.id.advice_msg_container).setBackgroundResource(R.color.alicleaner_bg_orange);
            }

            adapter = new ScanAdapter(getActivity(), (ScanDataManager) getDataManager());
            listView.setAdapter(adapter);
            getDataManager().addObserver(this);
        } else {
            // reset the background when dismiss
            setTopBannerBgColor(getActivity().getResources().getColor(R.color.theme_color_blue));
            getView().findViewById(R.id.advice_msg_container).setBackgroundResource(R.color.theme_color_blue);

            // remove listeners
            adapter = null;
            listView.setAdapter(null);
            getDataManager().removeObserver(this);
            getView().setKeepScreenOn(false);
        }

        if (!shown) {
            cancelScan();
        } else {
            startScan();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed. The value 2 is the whereCancel recorded in the statistics event
        // if the user confirms quitting.
        showQuitDialog(2);
        return true;
    }

    /**
     * Cancel only closes the dialog and the scan keeps running. Quit cancels the scan before
     * finishing the activity, then records whereCancel and the milliseconds since scanStartTime;
     * for example, a quit 4,500 ms after start reports cancelScanTime as "4500".
     */
    private void showQuitDialog(final int whereCancel) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(R.string.alicleaner_cleaner_quit_dialog_title);
        dialog.setMessage(R.string.alicleaner_cleaner_quit_dialog_desc);
        dialog.setButtons(R.string.common_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, R.string.common_quit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
                cancelScan();
                dialog.dismiss();
                getActivity().finish();

                Map<String, String> map = new HashMap<String, String>(2);
                map.put("whereCancel", String.valueOf(whereCancel));
                map.put("cancelScanTime", String.valueOf(System.currentTimeMillis() - scanStartTime));
                Statistics.onEvent("cleaner_cancel_scan", map);
            }
        });
        dialog.show();
    }

    private void startScan() {
        // Any earlier task is cancelled before a new one is built, so repeated shows never hold
        // two scans. Any Throwable from creating or starting the task is caught and dropped, so
        // this method never throws.
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        try {
            scanStartTime = System.currentTimeMillis();

            cancelScan();
            scanTask = new ScanTask(getActivity(), this);
            scanTask.start();

        } catch (Throwable t) {
        }
    }

    private void cancelScan() {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        if (scanTask != null) {
            // Nulling the field makes further calls no-ops until the next startScan.
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    private void showScanResult(boolean isSuccess, long duration) {
        // Returns early once the view is gone. Only the success path changes the screen; with
        // isSuccess false nothing further happens.
        final View rootView = getView();
        if (rootView == null) {
            return;
        }

        if (isSuccess) {
            // The total is read once, before the delay, and this same value drives both the
            // statistics event and the later choice of next screen.
            final long scanSize = ((ScanDataManager) getDataManager()).getTotalSize();

            HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("duration", String.valueOf(duration));
            maps.put("scan_size", String.valueOf(scanSize));
            Statistics.onEvent("cleaner_scan_status", maps);
            rootView.findViewById(R.id.advice_msg_container).findViewById(R.id.scanning_msg_container).setVisibility(View.GONE);
            scanMsgText.setVisibility(View.GONE);

            // Waits for the next pre-draw after the scanning views are hidden, then runs a 600 ms
            // animator that has no update listener, so it only delays the hand-off in onFinished.
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    ValueAnimator animator = ValueAnimator.ofInt(0, 100).setDuration(600);
                    animator.addListener(new AnimatorEndListener() {
                        @Override
                        public void onFinished(Animator animation) {
                            dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
                            ScanDataManager dataManager = (ScanDataManager) getDataManager();
                            // Finished items are removed and the rest sorted before the next
                            // module reads the shared data manager.
                            dataManager.removeFinishedItems();
                            dataManager.sortItems();

                            // A positive total opens the clear module. Zero closes this activity
                            // after starting OptimizedActivity with the current available memory
                            // and available storage bytes.
                            if (scanSize > 0) {
                                if (bannerAnimator != null) {
                                    // While the fade still runs, the clear module gets the
                                    // mid-fade colour; after it ends, it gets plain orange, the
                                    // fade's end colour. If no fade ever started, no args are set.
                                    int bgColor = bannerAnimator.isRunning() ? bannerColor
                                            : getActivity().getResources().getColor(R.color.alicleaner_bg_orange);
                                    Bundle args = new Bundle();
                                    args.putInt("args_bg_color", bgColor);
                                    getModuleManager().setModuleArgs("module_tag_str_clear", args);
                                }
                                getModuleManager().showModule("module_tag_str_clear", true);

                            } else {
                                long availableMemory = SystemStats.getAvailableMemory(getActivity());
                                long total = SystemStats.getStorageInfo(getActivity()).availableBytes;
                                OptimizedActivity.start(getActivity(), 0, 0, availableMemory, total);
                                getActivity().finish();
                            }
                        }
                    });
                    animator.start();
                    return true;
                }
            });
        }
    }

    @Override
    public void onProgress(ListenableTask task, Object value) {
        // Only ScanTask progress reaches updateScanProgress; values from other tasks are ignored.
        if (task instanceof ScanTask) {
            updateScanProgress(value);
        }
    }

    @Override
    public void onCancelled2(ListenableTask task) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        if (task instanceof ScanTask) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            showScanResult(false, ((ScanTask) task).getTotalSize());
        }
    }

    @Override
    public void onResult(ListenableTask task, Object result) {
        // A result that is not a Boolean fails here with a ClassCastException.
        onScanResult(task, (Boolean) result);
    }

    public void onScanResult(ListenableTask<Boolean> task, Boolean result) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        if (task instanceof ScanTask) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            showScanResult(true, ((ScanTask) task).getTotalSize());
        }
    }

    private void updateScanProgress(Object value) {
        // A String is a plain label and only updates the status line. A ScanMessage also sets that
        // line when its name is non-empty, merges its items into the data manager, and refreshes
        // the list, the size labels and the progress bar from the manager's totals.
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        if (value == null) {
            return;
        }

        if (value instanceof String) {
            scanMsgText.setText(getActivity().getString(R.string.alicleaner_scanning_msg_text, value));
        } else if (value instanceof ScanTask.ScanMessage) {
            if (!TextUtils.isEmpty(((ScanTask.ScanMessage) value).name)) {
                scanMsgText.setText(getActivity().getString(
                    R.string.alicleaner_scanning_msg_text,
                        ((ScanTask.ScanMessage) value).name));
            }

            // replaceExisting is set only for system-cache results (arg1 2), which go to
            // setFirstItemChildren. All other messages go to updateItem with their category and
            // checked flag, including stage-selection messages whose items are still null.
            if (!((ScanTask.ScanMessage) value).replaceExisting) {
                ((ScanDataManager) getDataManager()).updateItem(((ScanTask.ScanMessage) value).category, ((ScanTask.ScanMessage) value).items, ((ScanTask.ScanMessage) value).checked);
            } else {
                ((ScanDataManager) getDataManager()).setFirstItemChildren(((ScanTask.ScanMessage) value).items);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            final long scanSize = ((ScanDataManager) getDataManager()).getTotalSize();
            // The size value and its unit are formatted separately into the two text views.
            adviceMsgSize.setText(FileSizeFormatter.formatSizeValue(getActivity(), scanSize));
            adviceMsgSizeSuffix.setText(FileSizeFormatter.formatSizeUnit(getActivity(), scanSize));

            int progress = ((ScanDataManager) getDataManager()).getProgress();
            progressBar.setProgress(progress);

            // The threshold is 50 * 1024 * 1024 = 52,428,800 bytes. The null check starts the fade
            // at most once, on the first update at or above that size, until cancelBannerAnimation
            // clears the field.
            if (bannerAnimator == null && scanSize >= (50 * 1024 * 1024)) {
                startBannerAnimation();
            }
        }
    }

    private void startBannerAnimation() {
        // Fades the advice container and the top banner from theme blue to orange over 3 s by
        // interpolating the red, green and blue channels separately.
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        if (getView() == null) {
            return;
        }

        final View adviceContainer = getView().findViewById(R.id.advice_msg_container);

        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        int initBgColor = getActivity().getResources().getColor(R.color.theme_color_blue);
        final int initR = Color.red(initBgColor);
        final int initG = Color.green(initBgColor);
        final int initB = Color.blue(initBgColor);
        final int targetBgColor = getActivity().getResources().getColor(R.color.alicleaner_bg_orange);
        final int targetR = Color.red(targetBgColor);
        final int targetG = Color.green(targetBgColor);
        final int targetB = Color.blue(targetBgColor);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
                // Frames are skipped while isShown() is false, so bannerColor keeps the last value
                // that was applied.
                if (isShown()) {
                    // For example, an animated value of 50 gives a fraction of 0.5; with a red
                    // channel going from 0 to 255, IntEvaluator yields (int)(0 + 0.5 * 255) = 127.
                    float fraction = (Integer) animation.getAnimatedValue() / 100f;
                    int r = evaluator.evaluate(fraction, initR, targetR);
                    int g = evaluator.evaluate(fraction, initG, targetG);
                    int b = evaluator.evaluate(fraction, initB, targetB);
                    bannerColor = Color.rgb(r, g, b);
                    if (adviceContainer != null) {
                        adviceContainer.setBackgroundColor(bannerColor);
                    }
                    setTopBannerBgColor(bannerColor);
                }
            }
        });
        animator.setDuration(3 * 1000);

        // Any older animator is cancelled before this one is stored, so only one fade runs at a
        // time.
        cancelBannerAnimation();
        bannerAnimator = animator;
        animator.start();
    }

    private void cancelBannerAnimation() {
        if (bannerAnimator != null) {
            bannerAnimator.cancel();
            bannerAnimator = null;
        }
    }

    @Override
    public void onChanged(ItemTreeManager treeManager) {
        // Data manager change events only refresh the list, and only while an adapter is attached.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Extends the library scan task. It converts each scanner message into CleanerItem trees
     * carried by a ScanMessage and publishes them, along with throttled status strings, through
     * ProgressCallback; these are the String and ScanMessage values that the module's onProgress
     * handles.
     */
    private static class ScanTask extends com.ali.money.shield.alicleanerlib.scan.ScanTask {

        /**
         * Every publish from this task goes through this consumer, which drops null values.
         */
        private ReadyConsumer progressReporter;

        /**
         * Time of the last published status string. Zero means none has been sent yet, so the
         * first string always goes out.
         */
        private long lastPublishTime = 0;

        public ScanTask(Context ctx, ListenableTask.ResultListener l) {
            super(ctx, l, computeScanFlags());
            progressReporter = new ProgressCallback(this);
        }

        // bits: 1 memory, 2 system cache, 4 cache, 8 residual, 16 apk, 32 ad cache
        private static int computeScanFlags() {
            // Using the bits above, 60 is 4 | 8 | 16 | 32, so cache, residual, apk and ad-cache
            // scans are always requested. Bit 2 is added when ClearService.hasFlag(2) is false,
            // and bit 1 when CleanerUtil.isCleanMemoryRecent() is false; with both false the
            // result is 63.
            int flags = 60;
            if (!ClearService.hasFlag(2)) {
                flags |= 2;
            }
            if (!CleanerUtil.isCleanMemoryRecent()) {
                flags |= 1;
            }
            return flags;
        }

        @Override
        protected void onScanStateChanged(boolean started) {
            dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
            ListenableTask.TaskListener listener = getListener();
            if (listener instanceof ScanModule) {
                View view = ((ScanModule) listener).getView();
                if (view != null) {
                    view.setKeepScreenOn(started);
                }
            }
        }

        @Override
        public CleanTaskRunner.Message2 obtainMessage(int what, int arg1, Object obj) {
            return new ScanMessage(what, arg1, obj);
        }

        @Override
        public void sendMessage(CleanTaskRunner.Message2 msg) {
            if (msg instanceof ScanMessage) {
                switch (msg.what) {
                    case 0:
                        showStageLabel((ScanMessage) msg);
                        break;
                    case 1:
                        if (msg.obj instanceof String) {
                            publishMessage((String) (msg.obj));
                        }
                        break;
                    case 2:
                        collectScanResults((ScanMessage) msg);
                        break;
                    case 3:
                        selectStageCategory((ScanMessage) msg);
                        break;
                }
            }
        }

        /**
         * Publishes a localized stage name for the arg1 bit without throttling; an unknown bit
         * publishes nothing.
         */
        private void showStageLabel(ScanMessage msg) {
            dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
            if (msg == null) {
                return;
            }

            switch (msg.arg1) {
                case 1:
                    progressReporter.consume(getContext().getString(R.string.alicleaner_memory));
                    break;
                case 4:
                    progressReporter.consume(getContext().getString(R.string.alicleaner_cache));
                    break;
                case 8:
                    progressReporter.consume(getContext().getString(R.string.alicleaner_junk_residual));
                    break;
                case 16:
                    progressReporter.consume(getContext().getString(R.string.alicleaner_junk_apk));
                    break;
                case 2:
                    progressReporter.consume(getContext().getString(R.string.alicleaner_system_cache));
                    break;
                case 32:
                    progressReporter.consume(getContext().getString(R.string.alicleaner_ad_cache));
                    break;
            }
        }

        /**
         * Maps the stage bit to a list category and marks it checked: memory 1 goes to 4, cache 4
         * to 0, residual 8 to 2, apk 16 to 3, and ad cache 32 to 1. System cache 2 has no case, so
         * no selection is sent for it. The message goes out with its items still null.
         */
        private void selectStageCategory(ScanMessage msg) {
            dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
            if (msg == null) {
                return;
            }

            switch (msg.arg1) {
                case 1:
                    msg.category = 4;
                    msg.checked = true;
                    progressReporter.consume(msg);
                    break;
                case 4:
                    msg.category = 0;
                    msg.checked = true;
                    progressReporter.consume(msg);
                    break;
                case 8:
                    msg.category = 2;
                    msg.checked = true;
                    progressReporter.consume(msg);
                    break;
                case 16:
                    msg.category = 3;
                    msg.checked = true;
                    progressReporter.consume(msg);
                    break;
                case 32:
                    msg.category = 1;
                    msg.checked = true;
                    progressReporter.consume(msg);
                    break;
            }
        }

        private void publishMessage(String val) {
            // Strings from what code 1 share the same 20 ms throttle and timestamp as the labels
            // from collectScanResults.
            publishThrottled(val);
        }

        private void collectScanResults(ScanMessage msg) {
            // Each result's name or path is first published as a throttled status string, even
            // when the item is then dropped. The message itself is published without throttling,
            // and only when it holds an item of positive size, so the throttle never loses a
            // result.
            dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
            if (msg == null) {
                return;
            }

            switch (msg.arg1) {
                case 1:
                    if (msg.obj instanceof AppInfo) {
                        AppInfo info = (AppInfo) (msg.obj);

                        publishThrottled(info.label);
                        // Apps with zero PSS, or whose package is whitelisted, are skipped. The
                        // size is totalPss times 1024; for example, 2,048 becomes 2,097,152.
                        if (info.totalPss > 0 && !WhitelistPackages.isWhitelisted(info.packageName)) {
                            List<? extends ItemTreeManager.Node> memoryItems = new ArrayList<ItemTreeManager.Node>();
                            CleanerItem item = new CleanerItem();
                            item.data = info;
                            item.size = (info.totalPss * 1024);
                            item.type = 5;
                            item.checked = true; // default set all to checked
                            ((List) memoryItems).add(item);

                            msg.category = 4;
                            msg.items = memoryItems;
                            progressReporter.consume(msg);
                        }
                    }
                    break;
                case 2:
                    if (msg.obj instanceof AppInfo) {
                        AppInfo info = (AppInfo) (msg.obj);

                        publishThrottled(info.label);
                        // One non-expandable item is made per app that has cache. It shares
                        // category 0 with the cache stage, and replaceExisting routes it to
                        // setFirstItemChildren rather than updateItem.
                        if (info.cacheSize > 0) {
                            List<? extends ItemTreeManager.Node> items = new ArrayList<ItemTreeManager.Node>();
                            CleanerItem item = new CleanerItem();
                            item.data = info;
                            item.size = info.cacheSize;
                            item.notExpandable = true;
                            item.checked = true; // default set all to checked
                            item.type = 2;

                            ((List) items).add(item);

                            msg.category = 0;
                            msg.items = items;
                            msg.replaceExisting = true;
                            progressReporter.consume(msg);
                        }
                    }
                    break;
                case 16:
                    if (msg.obj instanceof JunkItems.ApkItem) {
                        JunkItems.ApkItem apkItem = (JunkItems.ApkItem) (msg.obj);

                        publishThrottled(apkItem.getPath());

                        CleanerItem item = new CleanerItem();
                        item.data = apkItem;
                        item.name = apkItem.getName();
                        item.size = apkItem.getSize();
                        item.type = 7;

                        // An APK is pre-checked when the config checks all APKs or when its
                        // storageType is 0. A zero-size APK is never added, so no message is sent
                        // for it.
                        item.checked = CleanerConfig.isAllApkChecked() || (apkItem.storageType == 0);
                        List<? extends ItemTreeManager.Node> items = null;
                        if (item.size > 0) {
                            if (items == null) {
                                items = new ArrayList<ItemTreeManager.Node>();
                            }
                            ((List) items).add(item);
                        }

                        if (items != null && items.size() > 0) {
                            msg.category = 3;
                            msg.items = items;
                            msg.name = FileUtils.getFileName(apkItem.getPath(), true);
                            progressReporter.consume(msg);
                        }
                    }
                    break;
                case 8:
                    if (msg.obj instanceof JunkItems.ResidualItem) {
                        JunkItems.ResidualItem residualItem = (JunkItems.ResidualItem) (msg.obj);

                        publishThrottled(residualItem.getPath());

                        CleanerItem item = new CleanerItem();
                        item.data = residualItem;
                        item.name = residualItem.getName();
                        item.type = 6;
                        item.size = residualItem.getSize();
                        // Residual items are pre-checked only for storageType 0, with no config
                        // override. The full path becomes the message name, whereas APKs use the
                        // file name from FileUtils.getFileName.
                        item.checked = (residualItem.storageType == 0);
                        List<? extends ItemTreeManager.Node> items = null;
                        if (item.size > 0) {
                            if (items == null) {
                                items = new ArrayList<ItemTreeManager.Node>();
                            }
                            ((List) items).add(item);
                        }

                        if (items != null && items.size() > 0) {
                            msg.category = 2;
                            msg.items = items;
                            msg.name = residualItem.getPath();
                            progressReporter.consume(msg);
                        }
                    }
                    break;
                case 4:
                    // obj must be a Pair of an AppInfo and a List of CleanerFileEntry; other
                    // element types fail with a ClassCastException. Entries whose getFlags() is
                    // not positive are skipped, and an app with no entries left sends nothing.
                    if (msg.obj instanceof Pair) {
                        AppInfo info = (AppInfo) ((Pair) msg.obj).first;
                        publishThrottled(info.label);
                        List entries = (List) ((Pair) msg.obj).second;
                        if (entries != null && !entries.isEmpty()) {
                            List<ItemTreeManager.Node> children = null;
                            for (CleanerFileEntry entry : (List<CleanerFileEntry>) entries) {
                                if (entry.getFlags() > 0) {
                                    CleanerItem child = new CleanerItem();
                                    child.name = entry.getDesc();
                                    child.data = entry;
                                    // The child's size is the getFlags() value, the same value the
                                    // filter above requires to be positive.
                                    child.size = entry.getFlags();
                                    child.checked = true;
                                    child.type = 4;
                                    if (children == null) {
                                        children = new ArrayList<ItemTreeManager.Node>();
                                    }
                                    children.add(child);
                                }
                            }
                            if (children != null && !children.isEmpty()) {
                                // The parent item gets a name, data and children, but no size
                                // here. It is sent in category 0 as type 3, with children of type
                                // 4.
                                CleanerItem item = new CleanerItem();
                                List<? extends ItemTreeManager.Node> items = new ArrayList<ItemTreeManager.Node>();
                                item.name = info.label;
                                item.data = info;
                                item.type = 3;
                                item.addChildren(children);
                                ((List) items).add(item);

                                msg.category = 0;
                                msg.items = items;
                                progressReporter.consume(msg);
                            }
                        }
                    }
                    break;
                case 32:
                    // Same shape as the cache case, but the children are type 9 under a type 8
                    // parent, and the message is sent in category 1.
                    if (msg.obj instanceof Pair<?, ?>) {
                        AppInfo info = (AppInfo) ((Pair<?, ?>) msg.obj).first;
                        publishThrottled(info.label);
                        List entries = (List) ((Pair<?, ?>) msg.obj).second;
                        if (entries != null && !entries.isEmpty()) {
                            List<ItemTreeManager.Node> children = null;
                            for (CleanerFileEntry entry : (List<CleanerFileEntry>) entries) {
                                if (entry.getFlags() > 0) {
                                    CleanerItem child = new CleanerItem();
                                    child.name = entry.getDesc();
                                    child.data = entry;
                                    child.size = entry.getFlags();
                                    child.checked = true;
                                    child.type = 9;
                                    if (children == null) {
                                        children = new ArrayList<ItemTreeManager.Node>();
                                    }
                                    children.add(child);
                                }
                            }
                            if (children != null && !children.isEmpty()) {
                                CleanerItem item = new CleanerItem();
                                List<? extends ItemTreeManager.Node> items = new ArrayList<ItemTreeManager.Node>();
                                item.name = info.label;
                                item.data = info;
                                item.type = 8;
                                item.addChildren(children);
                                ((List) items).add(item);

                                msg.category = 1;
                                msg.items = items;
                                progressReporter.consume(msg);
                            }
                        }
                    }
                    break;
            }
        }

        private void publishThrottled(String val) {
            // Null strings are ignored, and a string goes out only when more than 20 ms have
            // passed. For example, after a publish at 1,000 ms, a call at 1,015 is dropped and a
            // call at 1,021 is sent and resets the stamp. Dropped strings are not queued.
            dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
            if (val != null) {
                long currentTimeStamp = System.currentTimeMillis();

                // throttle every 20 millisecond
                if (lastPublishTime == 0 || currentTimeStamp - lastPublishTime > 20) {
                    lastPublishTime = currentTimeStamp;

                    progressReporter.consume(val);
                }
            }
        }

        /**
         * Carries what the module needs beyond the library message: category and checked for
         * updateItem, items to merge, replaceExisting to choose setFirstItemChildren, and name for
         * the status line.
         */
        private static class ScanMessage extends CleanTaskRunner.Message2 {
            int category;
            List<? extends ItemTreeManager.Node> items;
            boolean checked;
            boolean replaceExisting;
            String name;

            public ScanMessage(int what, int arg1, Object obj) {
                super(what, arg1, obj);
            }
        }

        /**
         * Lets the stage handlers publish through the owning task's publishProgress; consume
         * ignores null values.
         */
        private static class ProgressCallback implements ReadyConsumer {

            private ScanTask owner;

            public ProgressCallback(ScanTask owner) {
                this.owner = owner;
            }

            @Override
            public boolean isReady() {
                return owner.isCancelled();
            }

            @Override
            public void consume(Object o) {
                dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
                if (o != null) {
                    owner.publishProgress(o);
                }
            }
        }

    }
}
