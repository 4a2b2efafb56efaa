/*
 * Shows the scanned cleanable items in an expandable list and runs the one-key clear that switches
 * to the result module. When shown, onShown registers this module as an observer of the data
 * manager and attaches a CleanerAdapter; hiding it undoes both and cancels any running animation.
 * A click on the clear button records sizes, sets the activity result, logs a statistics event,
 * saves preferences and starts ClearService, then calls startShowResultAnim. That method stretches
 * the header, blends its color, fades the rest of the screen and finally passes the before and
 * freed sizes to "module_tag_str_result". onChanged refreshes the list and button after data
 * changes, and jumps to the same result animation once no visible items remain.
 */
package com.ali.money.shield.AliCleaner.module.clear;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.ClearService;
import com.ali.money.shield.AliCleaner.data.CleanerItem;
import com.ali.money.shield.AliCleaner.data.ItemTreeManager;
import com.ali.money.shield.AliCleaner.data.ScanDataManager;
import com.ali.money.shield.AliCleaner.module.DataModule;
import com.ali.money.shield.AliCleaner.utils.AnimatorEndListener;
import com.ali.money.shield.AliCleaner.utils.CleanerPrefs;
import com.ali.money.shield.AliCleaner.utils.FileSizeFormatter;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.ali.money.shield.alicleanerlib.utils.SystemStats;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as click, item-click and long-click listener for its own views and as change listener of
 * the item tree, so every user and data event is handled here.
 */
public class ClearModule extends DataModule implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ItemTreeManager.ChangeListener {

    /**
     * 进入清理模块时用于设置背景颜色
     */
    public static final String ARGS_BG_COLOR = "args_bg_color";

    /**
     * Tag for Logger2 output, derived from this class.
     */
    private static final String LOG_TAG = LogTagUtils.getTag(ClearModule.class);

    /**
     * Non-null only while the module is shown; onChanged and onItemClick test it for null so late
     * callbacks after hiding do nothing.
     */
    private CleanerAdapter mCleanerAdapter;

    /**
     * Header color at entry, used as the first color of the blend in the result animation; stays 0
     * until onShown sets it.
     */
    private int mStartColor = 0;

    /**
     * Result animation currently running, kept so onShown(false) or a second start can cancel it.
     */
    private ValueAnimator mValueAnimator;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View ret = null;
        try {
            // Every lookup and text change below runs inside the try, so any failure gives the
            // caller a null view.
            ret = inflater.inflate(R.layout.cleaner_clear_module_layout, container, false);
            TextView onKeyClearTv = (TextView) ret.findViewById(R.id.clear_onkey);
            onKeyClearTv.setOnClickListener(this);
            // The cleanable total fills both the button label and the header size, split into a
            // value text and a unit text.
            long totalSize = ((ScanDataManager) getDataManager()).getTotalCleanableSize();
            onKeyClearTv.setText(getActivity().getString(R.string.alicleaner_clear_total_size,
                    FileSizeFormatter.formatSize(getActivity(), totalSize)));
            AliCleanerListView cleanerListView = (AliCleanerListView) ret.findViewById(R.id.cleaner_list);
            cleanerListView.getFloatView().setOnClickListener(this);
            cleanerListView.getListView().setOnItemClickListener(this);
            cleanerListView.getListView().setOnItemLongClickListener(this);
            View subContainer = cleanerListView.getHeadMsgView().findViewById(R.id.advice_msg_subcontainer);
            ((TextView) subContainer.findViewById(R.id.advice_msg_size)).setText(FileSizeFormatter.formatSizeValue(getActivity(), totalSize));
            ((TextView) ret.findViewById(R.id.advice_msg_size_suffix)).setText(FileSizeFormatter.formatSizeUnit(getActivity(), totalSize));
            // Makes the advice text visible, since startShowResultAnim later hides it.
            subContainer.findViewById(R.id.advice_str).setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            // Returns null on any failure, including partial setup.
            ret = null;
        }
        return ret;
    }

    @Override
    protected void onShown(boolean shown) {
        super.onShown(shown);
        View view = getView();
        // Assumes createView succeeded; a null root view would throw here.
        AliCleanerListView listView = (AliCleanerListView) view.findViewById(R.id.cleaner_list);
        ListView list = listView.getListView();
        if (shown) {
            int color = 0;
            if (getArgs() != null) {
                // A 0 argument, or no arguments at all, means no color was given.
                color = getArgs().getInt(ARGS_BG_COLOR, 0);
            }
            // Falls back to the theme blue for a zero value, so a caller cannot pass color 0
            // itself.
            mStartColor = color == 0 ? getActivity().getResources().getColor(R.color.theme_color_blue) : color;
            listView.getHeadMsgView().findViewById(R.id.advice_bg).setBackgroundColor(mStartColor);
            setTopBannerBgColor(mStartColor);
            // The observer is registered before the adapter is set, so an early onChanged only
            // skips the adapter refresh.
            getDataManager().addObserver(this);
            mCleanerAdapter = new CleanerAdapter(getActivity(), getDataManager());
            list.setAdapter(mCleanerAdapter);
            listView.startInAnim(null, null);
        } else {
            // Unregistering first stops onChanged from touching the list while it is being torn
            // down.
            getDataManager().removeObserver(this);
            mCleanerAdapter = null;
            list.setAdapter(null);
            // Stops the result animation so its listeners do not keep updating views of a hidden
            // module.
            cancelAnimator();
        }
    }

    /**
     * Safe to call repeatedly; also clears the field so a later call does nothing.
     */
    private void cancelAnimator() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id: the clear button or the floating header frame.
        if (v.getId() == R.id.clear_onkey) {
            if (isShown()) {
                // Available memory and storage are read before ClearService starts, so they hold
                // the values before cleaning.
                long memBefore = SystemStats.getAvailableMemory(getActivity());
                long storageBefore = SystemStats.getStorageInfo(getActivity()).availableBytes;
                long total = ((ScanDataManager) getDataManager()).getTotalSize();
                long cleanSize = ((ScanDataManager) getDataManager()).getTotalCleanableSize();
                // Nothing happens when the cleanable size is 0 or less.
                if (cleanSize > 0) {
                    long cleanMemSize = ((ScanDataManager) getDataManager()).getMemoryTotal(getActivity());
                    // The result intent carries total and memory bytes, and is only set when the
                    // view's context is an Activity.
                    if (v.getContext() instanceof Activity) {
                        Activity a = (Activity)v.getContext();
                        Intent it = new Intent();
                        it.putExtra("cleaned_size", cleanSize);
                        it.putExtra("cleaned_memory_size", cleanMemSize);
                        a.setResult(Activity.RESULT_OK, it);
                    }
                    Logger2.info(LOG_TAG, "ClearModule.onClick: cleaned_size=" + cleanSize + " cleaned_memory_size=" + cleanMemSize);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("totalSize", String.valueOf(total));
                    map.put("cleanedSize", String.valueOf(cleanSize));
                    map.put("cleanedMemSize", String.valueOf(cleanMemSize));
                    Statistics.onEvent("cleaner_clear_data", map);
                    ClearService.start(getActivity(), (ScanDataManager) getDataManager());
                    // Disabling and hiding the button blocks a second clear while the animation
                    // runs.
                    v.setEnabled(false);
                    v.setVisibility(View.INVISIBLE);
                    // Storage freed is the total minus the memory part; for 500 MB cleanable with
                    // 120 MB of memory, 380 MB is passed as storage.
                    startShowResultAnim(cleanMemSize, cleanSize - cleanMemSize, memBefore, storageBefore);
                    CleanerPrefs.setLastCleanJunkTime(System.currentTimeMillis());
                    CleanerPrefs.setLastCleanedStorageSize(cleanSize - cleanMemSize);
                    // Saves the expected available memory after cleaning: memory before plus the
                    // memory freed.
                    CleanerPrefs.setLastCleanedAvailMem(memBefore + cleanMemSize);
                    // Memory time and size are only updated when some memory was actually freed.
                    if (cleanMemSize > 0) {
                        CleanerPrefs.setLastCleanMemoryTime(System.currentTimeMillis());
                        CleanerPrefs.setLastCleanedMemSize(cleanMemSize);
                    }
                }
            }
        } else if (v.getId() == R.id.float_frame) {
            // The floating frame stands for the top-level group pinned over the list; tapping it
            // expands or collapses that group.
            AliCleanerListView listView = (AliCleanerListView) getView().findViewById(R.id.cleaner_list);
            Object obj = listView.getLevel0Data();
            if (obj instanceof ItemTreeManager.Node) {
                getDataManager().toggleExpanded((ItemTreeManager.Node) obj);
            }
        }
    }

    /**
     * 启动显示结果的动画
     * @param memSize 清理掉的内存大小
     * @param storageSize 清理掉的存储空间大小
     * @param beforeMemSize 清理前的可用内存大小
     * @param beforeStorageSize 清理前的可用存储空间大小
     */
    private void startShowResultAnim(final long memSize, final long storageSize, final long beforeMemSize, final long beforeStorageSize) {
        // Does nothing once the module is hidden.
        if (isShown()) {
            final View adviceContainer = getView().findViewById(R.id.advice_container);
            final View clearContainer = getView().findViewById(R.id.clear_onkey_container);
            final AliCleanerListView cleanerList = (AliCleanerListView) getView().findViewById(R.id.cleaner_list);
            final View headMsg = cleanerList.getHeadMsgView();
            final View headSubMsg = headMsg.findViewById(R.id.advice_msg_subcontainer);
            final View headBg = headMsg.findViewById(R.id.advice_bg);
            // The list is resized to fill its parent so its header background can grow to the full
            // height.
            cleanerList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Height before stretching; with a 300 px header stretched to 1200 px, offsets below
            // are 300 - 1200 = -900, keeping the bottom edge where it was.
            final int diffH = headBg.getHeight();
            headBg.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            headBg.requestLayout();
            // The stretched background height is only read inside these nested callbacks, not
            // right after requestLayout.
            cleanerList.startLayoutTask(new Runnable() {
                @Override
                public void run() {
                    cleanerList.startOutAnim(new Runnable() {
                        @Override
                        public void run() {
                            // Moves the stretched background up by the growth, so on screen it
                            // still looks its old size.
                            int startTransY = diffH - headBg.getHeight();
                            headBg.setTranslationY(startTransY);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Cancels any earlier result animation first, so two blends never run
                            // at once.
                            cancelAnimator();
                            // Orange is used when no start color was ever set.
                            if (mStartColor == 0) {
                                mStartColor = getActivity().getResources().getColor(R.color.alicleaner_bg_orange);
                            }
                            final int startR = Color.red(mStartColor);
                            final int startG = Color.green(mStartColor);
                            final int startB = Color.blue(mStartColor);
                            int endColor = getActivity().getResources().getColor(R.color.uilib_common_blue_bg);
                            final int endR = Color.red(endColor);
                            final int endG = Color.green(endColor);
                            final int endB = Color.blue(endColor);
                            // Same offset as above; the animation below moves it from this value
                            // to 0, so the background slides down to fill the screen.
                            final int endTransY = diffH - headBg.getHeight();
                            final int startTransY = (int) headMsg.getTranslationY();
                            // The list rows and the floating header are hidden so only the header
                            // blend is seen.
                            headMsg.setEnabled(false);
                            final View headMsgTv = headMsg.findViewById(R.id.advice_str);
                            headMsgTv.setVisibility(View.INVISIBLE);
                            cleanerList.getListView().setVisibility(View.INVISIBLE);
                            cleanerList.getFloatView().setVisibility(View.INVISIBLE);
                            // Runs 0 to 100 over 800 ms; each update divides by 100 to get a
                            // fraction from 0 to 1.
                            ValueAnimator va = ValueAnimator.ofInt(0, 100).setDuration(800);
                            mValueAnimator = va;
                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                private IntEvaluator intEval = new IntEvaluator();
                                private FloatEvaluator floatEval = new FloatEvaluator();

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float cur = (Integer) (animation.getAnimatedValue()) / 100f;
                                    // Header text and background both move from their start
                                    // offsets to 0 over the same fraction.
                                    int transY = intEval.evaluate(cur, startTransY, 0);
                                    headMsg.setTranslationY(transY);
                                    int newTransY = intEval.evaluate(cur, endTransY, 0);
                                    headBg.setTranslationY(newTransY);
                                    // Red, green and blue are blended separately; at fraction 0.5
                                    // a red of 40 blending to 200 gives 120.
                                    int newR = intEval.evaluate(cur, startR, endR);
                                    int newG = intEval.evaluate(cur, startG, endG);
                                    int newB = intEval.evaluate(cur, startB, endB);
                                    int newColor = Color.rgb(newR, newG, newB);
                                    headBg.setBackgroundColor(newColor);
                                    // The top banner follows the header color at each frame.
                                    setTopBannerBgColor(newColor);
                                    // Alpha is 2 at the start, 1 at halfway, 0.5 at 0.75 and 0 at
                                    // the end, so the fade covers the second half.
                                    float alpha = Math.max((1.0f - cur) * 2, 0.0f);
                                    adviceContainer.setAlpha(alpha);
                                    clearContainer.setAlpha(alpha);
                                    // Size text grows from 0.489 to full scale; at fraction 0.5 it
                                    // is 0.7445.
                                    float scale = floatEval.evaluate(cur, 0.489f, 1.0f);
                                    headSubMsg.setScaleX(scale);
                                    headSubMsg.setScaleY(scale);
                                    // Forces the list to redraw because its header views changed.
                                    cleanerList.invalidate();
                                }
                            });
                            va.addListener(new AnimatorEndListener() {

                                @Override
                                public void onFinished(Animator animation) {
                                    // Hides every child of the root view, leaving the module blank
                                    // while the result module takes over.
                                    if (getView() != null) {
                                        ViewGroup parent = (ViewGroup) getView();
                                        int count = parent.getChildCount();
                                        for (int i = 0; i < count; i++) {
                                            parent.getChildAt(i).setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    // Switches only while still shown; the four sizes are handed
                                    // over as arguments of the result module before it is shown.
                                    if (isShown()) {
                                        Bundle b = new Bundle();
                                        b.putLong("args_clear_before_mem_size", beforeMemSize);
                                        b.putLong("args_clear_before_storage_size", beforeStorageSize);
                                        b.putLong("args_clear_storage_size", storageSize);
                                        b.putLong("args_clear_mem_size", memSize);
                                        getModuleManager().setModuleArgs("module_tag_str_result", b);
                                        getModuleManager().showModule("module_tag_str_result", true);
                                    }
                                }
                            });
                            va.start();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onChanged(ItemTreeManager manager) {
        // Refreshes the rows first, then header and button from the same data.
        if (mCleanerAdapter != null) {
            mCleanerAdapter.notifyDataSetChanged();
        }
        if (getView() != null) {
            ScanDataManager dataManager = (ScanDataManager) getDataManager();
            // When no visible items remain, goes to the result with zero freed and the current
            // free memory and storage as the before values.
            if (dataManager.getVisibleCount() == 0) {
                startShowResultAnim(0, 0, SystemStats.getAvailableMemory(getActivity()), SystemStats.getStorageInfo(getActivity()).availableBytes);
            } else {
                AliCleanerListView listView = (AliCleanerListView) getView().findViewById(R.id.cleaner_list);
                // Rebinds the floating header to the current top-level group.
                listView.updateFloatView();
                long total = dataManager.getTotalCleanableSize();
                TextView onKeyClearTv = (TextView) getView().findViewById(R.id.clear_onkey);
                onKeyClearTv.setText(getActivity().getString(R.string.alicleaner_clear_total_size,
                        FileSizeFormatter.formatSize(getActivity(), total)));
                // The button is only enabled while something cleanable remains.
                if (total > 0) {
                    onKeyClearTv.setEnabled(true);
                } else {
                    onKeyClearTv.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCleanerAdapter != null && getView() != null) {
            if (parent instanceof ListView) {
                // Header rows count as list positions; with one header, list position 3 becomes
                // child index 2.
                position -= ((ListView) parent).getHeaderViewsCount();
            }
            if (position >= 0) {
                CleanerItem item = (CleanerItem) getDataManager().getChild(position);
                // Items of types 3, 8, 6 and 1 never toggle, nor do the residual-junk and ad-cache
                // groups (matched by their text); the rest toggle only if they have children or
                // are type 0.
                if (item != null && item.type != 3 && item.type != 8 &&
                        item.type != 6 && item.type != 1 && !getActivity().getString(R.string.alicleaner_junk_residual).equals(item.name)
                        && !getActivity().getString(R.string.alicleaner_ad_cache).equals(item.name)
                        && (item.getChildren() != null || item.type == 0)) {
                    getDataManager().toggleExpanded(item);
                    AliCleanerListView listView = (AliCleanerListView) getView().findViewById(R.id.cleaner_list);
                    // Resets the list view after the row set changed shape.
                    listView.reset();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses are reported as not consumed.
        return false;
    }
}
