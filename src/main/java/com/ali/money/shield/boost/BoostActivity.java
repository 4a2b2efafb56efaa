/*
 * Scans running apps that use memory, lists them in a selectable grid, and frees the selected
 * ones. Apps are killed on a worker thread, or handed to BoostPlusHelper when boost-plus mode is
 * on. onCreate either starts AppScanTask or, if memory was cleaned recently, goes straight to
 * BoostResultActivity. The scan adds each app to BoostAppAdapter, updates the totals and may start
 * a background colour fade. When it ends, it reveals the boost button, the more menu and the
 * boost-plus hint. Missing permissions are requested through EmptyPermissionActivity while a
 * polling thread waits for the grant, coordinated with onResume through two flags.
 */
package com.ali.money.shield.boost;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.utils.CleanerPrefs;
import com.ali.money.shield.AliCleaner.utils.CleanerUtil;
import com.ali.money.shield.AliCleaner.utils.FileSizeFormatter;
import com.ali.money.shield.alicleanerlib.app.AppCleaner;
import com.ali.money.shield.alicleanerlib.app.AppInfo;
import com.ali.money.shield.alicleanerlib.app.RunningAppScanner;
import com.ali.money.shield.alicleanerlib.utils.SystemStats;
import com.ali.money.shield.alicleanerlib.utils.Transformer;
import com.ali.money.shield.boost.service.BoostPlusHelper;
import com.ali.money.shield.boost.widget.GridviewOnScrollview;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.whitelist.WhitelistPackages;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.component.MessageDialog;
import com.alibaba.mobile.security.libui.util.SystemBarHelper;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要Activity
 */
@Route(path = "/clean/activity_boost")
public class BoostActivity extends BaseActivity {
    private static final String TAG = "Boost.BoostActivity";

    // 库优化类
    private BoostPlusHelper boostService;

    // 扫描
    private AppScanTask mScanTask;
    /**
     * Set true once the scan ends with results or is skipped; until then onBackPressed asks for
     * confirmation instead of finishing.
     */
    private boolean mScanFinished = false;
    /**
     * True means no draw-permission wait is pending. requestDrawPermission sets it false, and the
     * polling thread keeps running only while it stays false. The first onResume after the
     * request, the grant itself, or onDestroy sets it back and stops the thread.
     */
    private boolean drawPermissionChecked = true;
    /**
     * Same protocol as drawPermissionChecked, but for the accessibility-service wait run by
     * waitForAccessibilityPermission.
     */
    private boolean accessibilityPermissionChecked = true;

    private View mainView;
    private CommonTitleBar titleBar;
    private PopupWindow morePopupWindow;
    /**
     * Lets the polling threads post hint and dialog updates back onto the main thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    // 可以加速的应用列表
    private GridviewOnScrollview appGridView;
    private BoostAppAdapter appAdapter;
    private TextView sizeText;
    private TextView sizeUnitText;
    private TextView descText;
    private Button boostButton;
    private View boostPlusHintView;//开启悬浮窗引导条

    /**
     * Number of times the boost-plus hint has been shown, read from preferences once at creation;
     * the hint is offered only while this is below 3.
     */
    private int boostPlusHintCount = 0;
    /**
     * Keeps the slide-in animation and the show event from repeating when updateBoostPlusHint runs
     * again while the hint is already visible.
     */
    private boolean boostPlusHintShown = false;
    /**
     * Memory of the selected apps, recomputed from the adapter after every add or toggle. It
     * drives the button label, the header size, the stored available memory and the result page.
     */
    private long checkedTotalSize;
    /**
     * Device total memory, fetched lazily by startColorAnimation and cached once it is positive.
     */
    private long totalMemory = 0;

    /**
     * Holds the single running colour animator; while non-null, startColorAnimation does nothing,
     * so the fade runs at most once per screen.
     */
    private ValueAnimator colorAnimator = null;//渐变动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.boost_main_activity);

        titleBar = (CommonTitleBar) findViewById(R.id.common_title);

        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Shows the boost-plus title only when the preference is on and both permissions are
        // currently granted.
        titleBar.setTitle(isBoostPlusEnabled()?getString(R.string.boost_plus):getString(R.string.boost_main_title));

        boostPlusHintView = findViewById(R.id.layout_hint_boost_plus);
        boostPlusHintCount = CleanerPrefs.getBoostPlusShowCount();

        appGridView = (GridviewOnScrollview) findViewById(R.id.boost_app_gridview);
        appAdapter = new BoostAppAdapter(this);
        appGridView.setAdapter(appAdapter);
        // Asks the scroll view to bring the hint strip into view. Any failure, such as a different
        // view type, is swallowed so creation continues.
        try {
            ((ScrollView)findViewById(R.id.boost_scroll)).requestChildFocus(boostPlusHintView, null);
        } catch (Throwable e) {
        }

        appGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo appInfo = (AppInfo) appAdapter.getItem(position);
                // Unboxes the stored Boolean, so every listed package is expected to have an entry
                // in the selection map.
                boolean selected = appAdapter.getAppSelected().get(appInfo.packageName);
                appAdapter.getAppSelected().put(appInfo.packageName, !selected);
                appAdapter.notifyDataSetChanged();
                checkedTotalSize = appAdapter.getCheckedTotalSize();
                boostButton.setText(getString(R.string.shortcut_boost_label,
                        com.ali.money.shield.AliCleaner.utils.FileSizeFormatter.formatSize(AppContext.getContext(), checkedTotalSize)));
                // With nothing selected the button is disabled, so a boost with a zero size cannot
                // start from a click.
                if (checkedTotalSize <= 0) {
                    boostButton.setEnabled(false);
                } else {
                    boostButton.setEnabled(true);
                }
                // Only the change to selected is reported; deselecting an app sends no event.
                if (!selected) {
                    Map<String, String> map = new HashMap<String, String>(1);
                    map.put("packagename", appInfo.packageName);
                    map.put("selected", String.valueOf(true));
                    Statistics.onEvent("boost_item_click", map);
                }
            }
        });

        sizeText = (TextView) findViewById(R.id.tv_boost_size);
        sizeUnitText = (TextView) findViewById(R.id.tv_boost_size_unit);
        descText = (TextView) findViewById(R.id.tv_boost_desc);
        descText.setText(R.string.boost_desc_freeable);
        boostButton = (Button) findViewById(R.id.boost_btn);
        boostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start another boost while this one runs
                // or animates.
                boostButton.setEnabled(false);
                // Records the available memory expected after the clean, plus the time of the
                // clean. For example, 1200 MB available and 300 MB selected stores 1500 MB.
                CleanerPrefs.setLastCleanedAvailMem(SystemStats.getAvailableMemory(getApplicationContext()) + checkedTotalSize);
                CleanerPrefs.setLastCleanMemoryTime(System.currentTimeMillis());

                // The caller receives RESULT_OK with the freed amount under "boost_mem", whichever
                // boost path runs.
                Intent intent = new Intent();
                intent.putExtra("boost_mem",checkedTotalSize);
                setResult(RESULT_OK,intent);

                // Boost-plus path: the helper gets the selection and size first. The finish
                // callback is registered before startBoost, so completion can close this screen.
                if (isBoostPlusEnabled()){

                    List<AppInfo> selectApps = appAdapter.getSelectRunningAppInfoList();
                    boostService = BoostPlusHelper.getInstance();
                    boostService.start(BoostActivity.this, selectApps, checkedTotalSize);
                    boostService.setCallback(new BoostPlusHelper.FinishCallback() {
                        @Override
                        public void onFinished() {
                            finish();
                        }
                    });
                    boostService.startBoost();

                    Map<String, String> map = new HashMap<String, String>(1);
                    // boostSelectAll is 1 when every listed app is selected, and 0 otherwise.
                    map.put("boostSelectAll", selectApps.size() == appAdapter.getCount() ? String.valueOf(1) : String.valueOf(0));
                    map.put("boostSize", String.valueOf(checkedTotalSize));
                    map.put("boostMODE", String.valueOf(1));
                    Statistics.onEvent("boost_button_click", map);

                }else{

                    // Plain path: reporting and killing run on a worker thread, so the main thread
                    // stays free for the removal animation below.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<AppInfo> selectApps = appAdapter.getSelectRunningAppInfoList();
                            Map<String, String> map = new HashMap<String, String>(1);
                            map.put("boostSelectAll", selectApps.size() == appAdapter.getCount() ? String.valueOf(1) : String.valueOf(0));
                            map.put("boostSize", String.valueOf(checkedTotalSize));
                            map.put("boostMODE", String.valueOf(0));
                            Statistics.onEvent("boost_button_click", map);

                            AppCleaner.killRunningApps(getApplicationContext(), selectApps);
                        }
                    }).start();

                    // Only visible grid cells have child views, so the removal animation covers
                    // the first to the last visible position.
                    int start = appGridView.getFirstVisiblePosition();
                    int end = appGridView.getLastVisiblePosition();
                    Logger2.info(TAG, "removeGridViewItem:start=" + start + ",last=" + end);
                    removeGridItems(start, end);
                }
            }
        });

        mainView = findViewById(R.id.boost_main_view);

        // The local flag ends up true only when the scan is skipped and goes to the "boosted" key.
        // The intent extra "fromShortCut" is reported separately under its own key.
        boolean fromShortCut = false;
        // A recent clean skips scanning. mScanFinished is set so back does not prompt, and the
        // result page opens with a size of 0.
        if (!com.ali.money.shield.AliCleaner.utils.CleanerUtil.isCleanMemoryRecent()) {
            startScan();
            fromShortCut = false;
        } else {
            mScanFinished = true;
            openResultPage(0L);
            fromShortCut = true;
        }

        Logger2.info(TAG, "fromShortCut:"
                + String.valueOf(getIntent() == null ? false : getIntent().getBooleanExtra("fromShortCut", false)));
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("boosted", fromShortCut ? String.valueOf(1) : String.valueOf(0));
        map.put("fromShortCut", String.valueOf(getIntent() == null ? false : getIntent().getBooleanExtra("fromShortCut", false)));
        Statistics.onEvent("boost_main_enter", map);
    }

    @Override
    public void onBackPressed() {
        // While scanning, back opens the quit confirmation instead of leaving.
        if (!mScanFinished) {
            showQuitDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from a permission page ends the pending wait. Only one flag is reset per
        // resume, with the draw flag checked first, matching the order in which
        // requestMissingPermission asks.
        if (!drawPermissionChecked) {
            drawPermissionChecked = true;
        } else if (!accessibilityPermissionChecked) {
            accessibilityPermissionChecked = true;
        }
    }

    /**
     * Installs a click handler on the title bar's right view that builds a new popup menu each
     * time it is tapped; setup failures are only printed.
     */
    private void setupMoreMenu() {
        try {
            final View rightFontView = titleBar.getRightFontView();
            titleBar.setRightOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Statistics.onEvent("boost_more_click");
                    final View menuView = LayoutInflater.from(BoostActivity.this).inflate(R.layout.boost_popup_menu, null);
                    final TextView plusText = (TextView)menuView.findViewById(R.id.tv_boost_plus);
                    // Captures the mode when the menu opens, so the item's action matches the
                    // label it shows.
                    final boolean isPlusEnabled;
                    if (isBoostPlusEnabled()) {
                        plusText.setText(R.string.boost_plus_disable);
                        isPlusEnabled = true;
                    } else {
                        plusText.setText(R.string.boost_plus_enable);
                        isPlusEnabled = false;
                    }
                    plusText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (morePopupWindow != null) {
                                morePopupWindow.dismiss();
                            }
                            Logger2.debug(TAG, "PopupMenu click:boostPlusStatus=" + isPlusEnabled);
                            if (isPlusEnabled) {
                                CleanerPrefs.setBoostPlusEnabled(false);
                                titleBar.setTitle(getString(R.string.boost_main_title));

                                Map<String, String> map = new HashMap<String, String>();
                                map.put("menuClick", String.valueOf(0));
                                Statistics.onEvent("boost_plus_menu", map);
                            } else {
                                Logger2.debug(TAG, "PopupMenu click:isAccessibilityEnabled=" + CleanerUtil.isAccessibilityServiceEnabled()
                                        + ",hasFloatWindownPermission=" + CleanerUtil.hasFloatWindowPermission());
                                // Turning the mode on needs both permissions; otherwise the
                                // missing one is requested and the preference stays off.
                                if (CleanerUtil.isAccessibilityServiceEnabled() && CleanerUtil.hasFloatWindowPermission()) {
                                    CleanerPrefs.setBoostPlusEnabled(true);
                                    titleBar.setTitle(getString(R.string.boost_plus));

                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("menuClick", String.valueOf(1));
                                    Statistics.onEvent("boost_plus_menu", map);
                                } else {
                                    requestMissingPermission();
                                }
                            }
                        }
                    });
                    // The popup is focusable and gets a plain background drawable, which older
                    // platform versions need before outside touches dismiss it.
                    morePopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    morePopupWindow.setOutsideTouchable(true);
                    morePopupWindow.setFocusable(true);
                    morePopupWindow.setBackgroundDrawable(new ColorDrawable());
                    morePopupWindow.setAnimationStyle(R.style.popwin_anim_style);

                    // 显示在右上角
                    int[] pos = calcPopupPosition(rightFontView, menuView);
                    // Shifts the popup 5 dp right of the position computed by calcPopupPosition.
                    int xOffset = (int) SystemBarHelper.dipToPx(getApplicationContext(), 5);
                    pos[0] += xOffset;
                    morePopupWindow.showAtLocation(rightFontView, Gravity.START | Gravity.TOP, pos[0], pos[1]); // x, y
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void updateBoostPlusHint() {
        // The hint hides if it was dismissed or both permissions are granted. Otherwise it shows
        // for its first three appearances, and after that it stays hidden.
        if (CleanerPrefs.isBoostPlusIgnored() ||
                (CleanerUtil.isAccessibilityServiceEnabled()
                        && CleanerUtil.hasFloatWindowPermission()) ) {
            //已经点击过忽略或者已开启无障碍服务和悬浮窗
            boostPlusHintView.setVisibility(View.GONE);
            boostPlusHintShown = false;
        } else if (boostPlusHintCount < 3){
            // Ignore stores the dismissal permanently, while enable requests whichever permission
            // is still missing.
            boostPlusHintView.findViewById(R.id.btn_ignore).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CleanerPrefs.setBoostPlusIgnored(true);
                    boostPlusHintView.setVisibility(View.GONE);

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("buttonClick", String.valueOf(0));
                    Statistics.onEvent("boost_plus_click", map);
                }
            });
            boostPlusHintView.findViewById(R.id.btn_enable).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestMissingPermission();

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("buttonClick", String.valueOf(1));
                    Statistics.onEvent("boost_plus_click", map);
                }
            });
            // The persisted count grows each time this branch runs, so the hint is offered in at
            // most three sessions.
            CleanerPrefs.setBoostPlusShowCount(boostPlusHintCount + 1);
            if (!boostPlusHintShown) {
                // Slides the hint down from one of its own heights above its place, over 600 ms.
                final TranslateAnimation translateAnimation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF , 0f,
                        TranslateAnimation.RELATIVE_TO_SELF , 0f,
                        TranslateAnimation.RELATIVE_TO_SELF , -1f,
                        TranslateAnimation.RELATIVE_TO_SELF , 0f);
                translateAnimation.setDuration(600);
                boostPlusHintView.startAnimation(translateAnimation);
                boostPlusHintView.setVisibility(View.VISIBLE);
                boostPlusHintShown = true;

                Statistics.onEvent("boost_plus_show");
            }
        } else {
            boostPlusHintView.setVisibility(View.GONE);
            boostPlusHintShown = false;
        }

        // An active boost-plus mode sets the count to 3, so the hint will not be offered in later
        // sessions.
        if (isBoostPlusEnabled()) {
            titleBar.setTitle(getString(R.string.boost_plus));
            CleanerPrefs.setBoostPlusShowCount(3);
        } else {

            titleBar.setTitle(getString(R.string.boost_main_title));
        }
    }

    private void startScan() {
        mainView.setVisibility(View.VISIBLE);
        // The boost button stays hidden until onScanFinished reveals it.
        boostButton.setVisibility(View.GONE);
        // An AsyncTask runs only once, so cancelScan drops the reference and a later startScan
        // builds a new task.
        if (mScanTask == null) {
            mScanTask = new AppScanTask();
        }
        mScanTask.execute();
    }

    private void cancelScan() {
        // Interrupts the worker if it is running. A cancelled task skips onPostExecute, so the
        // scan never opens the result page.
        if (mScanTask != null && !mScanTask.isCancelled()) {
            mScanTask.cancel(true);
        }
        mScanTask = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fade and the scan so their callbacks do not touch a destroyed screen.
        // Resetting both flags also ends any polling thread.
        cancelColorAnimation();
        cancelScan();
        drawPermissionChecked = true;
        accessibilityPermissionChecked = true;
    }

    /**
     * Scans running apps on a worker thread and delivers each one to the main thread as soon as it
     * is found, so the grid fills while the scan runs.
     */
    private class AppScanTask extends AsyncTask<Void, AppInfo, Void> {
        private long scanStartTime = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scanStartTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The callback runs once for each app found. Apps with a positive totalPss are
            // published, and the callback returns false for every app.
            RunningAppScanner.getRunningApps(AppContext.getContext(), true, false, false,
                    WhitelistPackages.getWhitelist(), false, false, new Transformer<AppInfo, Boolean>() {
                        @Override
                        public Boolean apply(AppInfo input) {
                            if (input != null && input.totalPss > 0) {
                                //内存为0的app就不用显示了
                                publishProgress(input);
                            }
                            return false;
                        }
                    });
            return null;
        }

        @Override
        protected void onProgressUpdate(AppInfo... values) {
            // Runs on the main thread, so adapter and view updates here are allowed.
            onAppFound(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onScanFinished(aVoid);
        }

        protected void onAppFound(AppInfo... values) {
            // Each publishProgress call carries exactly one app, so only the first element is
            // read.
            appAdapter.addAppInfo(values[0]);
            checkedTotalSize = appAdapter.getCheckedTotalSize();
            boostButton.setText(getString(R.string.shortcut_boost_label,
                    com.ali.money.shield.AliCleaner.utils.FileSizeFormatter.formatSize(AppContext.getContext(), checkedTotalSize)));
            sizeText.setText(com.ali.money.shield.AliCleaner.utils.FileSizeFormatter.formatSizeValue(AppContext.getContext(), checkedTotalSize));
            sizeUnitText.setText(com.ali.money.shield.AliCleaner.utils.FileSizeFormatter.formatSizeUnit(AppContext.getContext(), checkedTotalSize));

            // Called for every app found, but only the first call with the selection at 10% or
            // more of total memory starts the fade.
            startColorAnimation();
        }

        protected void onScanFinished(Void result) {
            // An empty scan goes straight to the result page with a size of 0.
            if (appAdapter.getCount() <= 0) { // 如果没有可加速的软件

                openResultPage(0);

            } else {
                // Slides the button up from one parent height below its place, and keeps it there
                // once the animation ends.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF , 0f,
                        TranslateAnimation.RELATIVE_TO_SELF , 0f,
                        TranslateAnimation.RELATIVE_TO_PARENT , 1f,
                        TranslateAnimation.RELATIVE_TO_PARENT , 0f);
                translateAnimation.setDuration(600);
                translateAnimation.setFillAfter(true);
                boostButton.startAnimation(translateAnimation);
                boostButton.setVisibility(View.VISIBLE);
                mScanFinished = true;
                setupMoreMenu();

                updateBoostPlusHint();
            }
            Map<String, String> map = new HashMap<String, String>(1);
            map.put("scanTotalMem", String.valueOf(checkedTotalSize));
            map.put("appCount", String.valueOf(appAdapter.getCount()));
            // The scan duration in milliseconds, or 0 if the start time was never recorded.
            map.put("scanTime", scanStartTime > 0 ? String.valueOf(System.currentTimeMillis() - scanStartTime) : String.valueOf(0));
            Statistics.onEvent("boost_scan_status", map);
        }

    }

    // 移除被清理条目
    private void removeGridItems(int start, final int last) {
        // One shared set scales each checked cell to zero about its centre and fades it out over
        // 600 ms. Because the set is shared, the result-page listener is attached only when the
        // last position is reached.
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new ScaleAnimation(1.0f,
                0f,
                1.0f,
                0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(600);
        animationSet.addAnimation(animation);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(600);
        animationSet.addAnimation(alphaAnimation);
        Logger2.info(TAG, "mGridView.getChildCount=" + appGridView.getChildCount());

        // An empty range opens the result page at once.
        if (start <= last) {
            for (int i = start; i <= last; i++) {
                // Unchecked cells are not animated. If the last position is unchecked, the result
                // page opens after 600 ms to match the running animations.
                if (!appAdapter.isChecked(i)) {
                    if (i >= last) { // 最后一个被删除的view显示完动画后才跳转
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openResultPage(checkedTotalSize);
                            }
                        }, 600);
                    }
                    continue;
                }
                // Child views are indexed from the first visible position; with start 2 and last
                // 5, position 5 is child 3.
                View animationView = appGridView.getChildAt(i - start);
                Logger2.info(TAG, "removeGridViewItem:i=" + i + ",rootView=" + animationView);
                // A position without a child view cannot animate; if it is the last one, the
                // result page opens immediately.
                if (animationView == null) {
                    if (i >= last) { // 最后一个被删除的view显示完动画后才跳转
                        openResultPage(checkedTotalSize);
                    }
                } else {
                    if (i >= last) { // 最后一个被删除的view显示完动画后才跳转
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                openResultPage(checkedTotalSize);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    animationView.startAnimation(animationSet);
                }
            }
        } else {
            openResultPage(checkedTotalSize);
        }
    }

    private void showQuitDialog() {
        // Cancel only closes the dialog. Quit also stops the scan before finishing, so no later
        // scan callback can run.
        final MessageDialog dialog = new MessageDialog(BoostActivity.this);
        dialog.setTitle(R.string.boost_quit_dialog_title);
        dialog.setMessage(R.string.boost_quit_dialog_desc);
        dialog.setButtons(R.string.common_cancel, new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }, R.string.common_quit, new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                cancelScan();
                finish();
            }
        });
        dialog.show();
    }

    private void openResultPage(long totalSize) {
        // Opens the results without a transition and finishes, so back does not return to this
        // screen.
        BoostResultActivity.launch(this, totalSize);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * 显示百分比小于10%的时候不进行渐变色动画
     */
    private void startColorAnimation() {
        try {
            if (colorAnimator == null) {
                // Reads total memory only until a positive value has been obtained.
                if (totalMemory <= 0){
                    totalMemory = SystemStats.getTotalMemory();
                }
                // Integer percentage of total memory selected. For example, 500 MB selected of
                // 4096 MB gives 500*100/4096 = 12, so the fade starts; 300 MB gives 7 and it does
                // not.
                long percent = totalMemory > 0 ? checkedTotalSize * 100 / totalMemory : 0;
                if (percent >= 10){
                    ValueAnimator animator = ValueAnimator.ofInt(0,100);
                    final int startBgColor = getResources().getColor(R.color.theme_color_blue);
                    final int startRed = Color.red(startBgColor);
                    final int startGreen = Color.green(startBgColor);
                    final int startBlue = Color.blue(startBgColor);

                    final int endBgColor = getResources().getColor(R.color.alicleaner_bg_orange);
                    final int endRed = Color.red(endBgColor);
                    final int endGreen = Color.green(endBgColor);
                    final int endBlue = Color.blue(endBgColor);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        // Each channel is interpolated separately. At a fraction of 0.5, a blue
                        // channel going from 200 to 0 gives 100.
                        private IntEvaluator evaluator = new IntEvaluator();
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = (Integer)animation.getAnimatedValue() / (float)100;
                            int red = evaluator.evaluate(fraction, startRed, endRed);
                            int green = evaluator.evaluate(fraction, startGreen, endGreen);
                            int blue = evaluator.evaluate(fraction, startBlue, endBlue);
                            int result = Color.rgb(red, green, blue);
                            // The status bar, title bar and main view share the same colour at
                            // each step of the 2500 ms fade.
                            SystemBarHelper.setStatusBarTint(BoostActivity.this, result);
                            titleBar.setBackgroundColor(result);
                            mainView.setBackgroundColor(result);
                        }
                    });

                    animator.setDuration(2500);
                    // Clears any previous animator before the new one becomes the single tracked
                    // instance.
                    cancelColorAnimation();
                    colorAnimator = animator;
                    animator.start();
                }
            }
        } catch (Throwable e) {

        }
    }

    private void cancelColorAnimation() {
        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }
    }

    private boolean isBoostPlusEnabled() {
        // The mode counts as enabled only when the preference, the accessibility service and
        // float-window permission all hold, so revoking either permission turns it off.
        return CleanerPrefs.isBoostPlusEnabled()
                && CleanerUtil.isAccessibilityServiceEnabled()
                && CleanerUtil.hasFloatWindowPermission();
    }

    private void requestMissingPermission() {
        // Float-window permission is asked first. Accessibility is requested here only once it is
        // granted, and waitForDrawPermission can also prompt for it after the grant.
        if (!CleanerUtil.hasFloatWindowPermission()) {
            requestDrawPermission();
        } else if (!CleanerUtil.isAccessibilityServiceEnabled()) {
            requestAccessibilityPermission();
        }
    }

    private void waitForAccessibilityPermission() {
        // Polls every 500 ms on its own thread until the flag turns true or the service is
        // enabled. On a grant it reopens EmptyPermissionActivity with clear flags, marks the wait
        // finished and refreshes the hint 800 ms later on the main thread.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                while (true) {
                    if (accessibilityPermissionChecked) {
                        return;
                    } else if (!CleanerUtil.isAccessibilityServiceEnabled()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(BoostActivity.this, EmptyPermissionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        accessibilityPermissionChecked = true;

                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                updateBoostPlusHint();
                            }
                        }, 800);

                        Statistics.onEvent("boost_a11y_permission_get");
                        break;
                    }
                }
            }
        }).start();
    }

    private void waitForDrawPermission() {
        // Same polling as the accessibility wait. After a draw grant, the refresh also opens the
        // boost-plus dialog if accessibility is still off.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                while (true) {
                    if (drawPermissionChecked) {
                        return;
                    } else if (!CleanerUtil.hasFloatWindowPermission()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(BoostActivity.this, EmptyPermissionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        drawPermissionChecked = true;
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                updateBoostPlusHint();
                                if (!CleanerUtil.isAccessibilityServiceEnabled()) {
                                    showBoostPlusWindow();
                                }
                            }
                        }, 800);

                        Statistics.onEvent("boost_draw_permission_get");
                        break;
                    }
                }
            }
        }).start();
    }

    private void requestDrawPermission() {
        // The permission page is launched before the flag is cleared. The flag must be false
        // before the thread starts, or the thread would return on its first check.
        launchPermissionPage(1);
        drawPermissionChecked = false;
        waitForDrawPermission();

    }

    private void requestAccessibilityPermission() {
        launchPermissionPage(2);
        accessibilityPermissionChecked = false;
        waitForAccessibilityPermission();
    }

    private void launchPermissionPage(int permission) {
        Intent intent = new Intent(this, EmptyPermissionActivity.class);
        // Callers pass 1 for float-window permission and 2 for accessibility.
        intent.putExtra("permission", permission);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        overridePendingTransition(0, 0);
    }

    private void showBoostPlusWindow() {
        // Continue closes the dialog and requests accessibility, which starts its polling wait;
        // close just dismisses the dialog.
        final BoostPermissionDialog dialog = new BoostPermissionDialog(this);
        dialog.setContinueListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.onEvent("boost_plus_window_continue");
                dialog.dismiss();
                requestAccessibilityPermission();
            }
        });
        dialog.setCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Statistics.onEvent("boost_plus_window");
    }

    private int[] calcPopupPosition(View clickView, View popupView) {
        int[] popupXY = new int[2];
        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        // The click view's height is added to its top, so the popup sits just below it.
        int xOffset = clickView.getHeight(); // parent view's height is the offset
        // get the width of the screen
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Measuring with zero specs (unspecified) yields the menu's natural size before it is
        // shown.
        popupView.measure(0, 0);
        // Right-aligns the popup, minus half the click view's width. For example, 1080 - 300 -
        // 96/2 = 732.
        int leftOffset = screenWidth - popupView.getMeasuredWidth(); // newWindow's left offset
        leftOffset -= clickView.getMeasuredWidth() / 2;
        popupXY[0] = leftOffset;
        popupXY[1] = location[1] + xOffset; // x, y
        return popupXY;
    }
}
