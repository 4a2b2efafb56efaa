/*
 * Hosts the call recording screen: a two-page pager of recording lists under a header with totals,
 * a title bar, and a bottom action panel for batch delete, star and share. The activity keeps one
 * shared selection list fed by the pages' select listener, and a mode flag that switches the
 * active page and the title bar between normal and multi-select. Leaving select mode goes through
 * clearSelection and then resetToNormalMode. Startup work is queued as what-codes on a main-thread
 * Handler, and file loading and database updates are pushed to plain threads. Runtime permission
 * requests, their results and a no-permission prompt fragment are handled here, and most user
 * actions also emit statistics events.
 */
package com.alibaba.mobile.callrecorder.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.callrecorder.adapter.ErrorAppAdapter;
import com.alibaba.mobile.callrecorder.adapter.TabPagerAdapter;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.database.DatabaseSchema;
import com.alibaba.mobile.callrecorder.fragment.AllAudioFragment;
import com.alibaba.mobile.callrecorder.fragment.AudioSelectListener;
import com.alibaba.mobile.callrecorder.fragment.ImportantFragment;
import com.alibaba.mobile.callrecorder.fragment.RecordFragmentController;
import com.alibaba.mobile.callrecorder.fragment.RecordNoPermissionPrompt;
import com.alibaba.mobile.callrecorder.model.ContactInfo;
import com.alibaba.mobile.callrecorder.model.RecordInfo;
import com.alibaba.mobile.callrecorder.model.Range;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.callrecorder.settings.RecorderSettings;
import com.alibaba.mobile.callrecorder.util.PermissionUtils;
import com.alibaba.mobile.callrecorder.util.PrefsUtils;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;
import com.alibaba.mobile.callrecorder.view.MutilButtonTitle;
import com.alibaba.mobile.callrecorder.view.ScrollableLayout;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.alibaba.mobile.security.libui.activity.BaseFragmentActivity;
import com.alibaba.mobile.security.libui.component.MessageDialog;
import com.alibaba.mobile.security.libui.widget.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通话录音模块入口界面
 */
@Route(path = "/module/callrecorder")
public class CallRecorderMainActivity extends BaseFragmentActivity implements OnClickListener, ScrollableLayout.OnScrollListener,
        TabLayout.OnTabSelectedListener {

    /**
     * Title bar icons are addressed by index: 4 is the left back/close slot, 1 the more menu, 2
     * settings, and 3 the permission error icon.
     */
    private MutilButtonTitle titleBar;
    private ScrollableLayout scrollLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * Updated on every tab switch, and copied into activeTab only when select mode starts.
     */
    private int selectedTab = 0;    // 选择的Tab索引
    /**
     * The page whose controller receives mode changes and action panel updates. Index 0 is all
     * recordings and 1 is important ones, matching the order in setupTabs.
     */
    private int activeTab = 0;      // 最后活动的Tab

    /**
     * Holds RecordMode.defaultQuality while multi-select is on and RecordMode.defaultMode
     * otherwise. onBackPressed and onTabSelected branch on it.
     */
    private int mode = RecordMode.defaultMode;  // 当前列表的模式
    private ImageView iconView;
    private TextView voiceNumText, voiceMinText;

    // 用户选择的录音
    private ArrayList<RecordInfo> selectedRecordings = new ArrayList<RecordInfo>();
    /**
     * Rebuilt on each tap of the more icon. onClick dismisses it, so it must be non-null whenever
     * its menu items fire.
     */
    private PopupWindow morePopup;  // 右上角弹出菜单
    private LinearLayout actionPanel;
    /**
     * Its text is switched between star and unstar labels by updateActionPanel.
     */
    private TextView panelMarkText;
    /**
     * Set in onResume and reset in onPause, which reports the elapsed milliseconds as use
     * duration.
     */
    private long resumeTime = 0;

    /**
     * Touched only by triggerRefresh.
     */
    private AtomicBoolean refreshPending = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recorder_activity_main_home);

        titleBar = (MutilButtonTitle) findViewById(R.id.ctb_title_bar);
        initTitleBar();
        // initTitleBar above reads RecorderUtils.isFirstEnter before this line clears it. The
        // permission error icon is therefore evaluated only on entries where the flag was already
        // false.
        RecorderUtils.setFirstEnter(false);

        initActionPanel();

        scrollLayout = (ScrollableLayout) findViewById(R.id.scroll_view);
        scrollLayout.setOnScrollListener(this);

        iconView = (ImageView) findViewById(R.id.iv_icon);
        voiceNumText = (TextView) findViewById(R.id.tv_voice_num);
        voiceMinText = (TextView) findViewById(R.id.tv_voice_min);

        // Viewpager和Tab
        tabLayout = (TabLayout) findViewById(R.id.tl_tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        // setupTabs must run before setAudioSelectListenerAll below, which skips every page while
        // pagerAdapter is null.
        setupTabs(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // onTabSelected also drives the pager itself through setCurrentItem.
        tabLayout.setOnTabSelectedListener(this);

        // 用户选择录音监听
        setAudioSelectListenerAll(audioSelectListener);

        // These messages are handled only after onCreate returns. Cleanup runs before the failure
        // reminder because they are queued in that order, and the one-side tips wait one second.
        handler.sendEmptyMessage(MSG_CLEANUP_REC);
        handler.sendEmptyMessage(MSG_FOREGROUND_REMINDER);
        handler.sendEmptyMessageDelayed(MSG_SHOW_TIPS, 1000);    // 稍稍延迟显示提示

        // 请求默认权限
        requestDefaultPermissions();

        // 上报相关信息
        reportRecordingCount();

        // 进入界面行为
        try {
            Map<String, String> map = new HashMap<String, String>();
            // A missing from_where extra is reported as "0". Statistics failures are swallowed, so
            // they cannot abort onCreate.
            map.put("from", String.valueOf(getIntent().getIntExtra("from_where", 0)));
            Statistics.onEvent("enter_call_recorder", map);
        } catch (Exception e) {
        }

        // Set only after all the setup above has run; onDestroy clears it again.
        instance = this;
    }

    /**
     * 初始化底部编辑面板
     */
    private void initActionPanel() {
        actionPanel = (LinearLayout) findViewById(R.id.action_panel);
        panelMarkText = (TextView) findViewById(R.id.tv_panel_mark);

        // All three panel buttons route through onClick, which tells them apart by view id.
        LinearLayout deleteLayout = (LinearLayout) actionPanel.findViewById(R.id.ll_delete);
        deleteLayout.setOnClickListener(this);

        LinearLayout starLayout = (LinearLayout) actionPanel.findViewById(R.id.ll_star);
        starLayout.setOnClickListener(this);

        LinearLayout shareLayout = (LinearLayout) actionPanel.findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(this);
    }

    @Override
    protected boolean isLockAtForeground(Intent intent) {
        // Each lock check unregisters this activity from the lock manager. onResume calls
        // refreshAppMonitor, which registers it again when the lock setting is off. The return
        // value is that setting alone.
        AppMonitor.getInstance(AppContext.getApplication()).getService(LockManager.class).unregisterActivity(this);
        final RecorderSettings settings = new RecorderSettings(getApplicationContext());
        boolean isLockEnabled = settings.isLockEnabled();
        return isLockEnabled;
    }

    @Override
    public void onBackPressed() {
        try {
            // In select mode the back key only leaves multi-select. Otherwise every page is told
            // through onBackClick and the activity closes. Exceptions from either path are
            // dropped, so a failure leaves the screen as it is.
            if (mode == RecordMode.defaultQuality) {
                clearSelection(false);
                resetToNormalMode();
            } else { // 正常模式，实际返回
                backAllFragments();
                super.onBackPressed();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 遍历各Fragment,处理返回事件
     */
    private void backAllFragments() {
        if (pagerAdapter != null) {
            // Each page is cast to RecordFragmentController, so every fragment added in setupTabs
            // must implement it or this throws.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                RecordFragmentController controller = (RecordFragmentController) pagerAdapter.getItem(i);
                controller.onBackClick();
            }
        }
    }

    /**
     * 初始化普通模式标题栏
     */
    private void initTitleBar() {
        if (titleBar != null) {
            // Restores the normal title text, which clearSelection replaced with a selected-count
            // string.
            titleBar.setTitleText(R.string.recorder); // 标题
            titleBar.setIconResIdByIndex(4, R.string.icon_back); // 返回
            titleBar.setListenerByIndex(4, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    backAllFragments();
                    finish();
                }
            });

            // 右上角
            titleBar.setRightIconVisibilityByIndex(1, View.VISIBLE);
            titleBar.setIconResIdByIndex(1, R.string.icon_more); // 更多
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMorePopup(v);
                }
            };
            titleBar.setListenerByIndex(1, listener);


            titleBar.setRightIconVisibilityByIndex(2, View.VISIBLE);
            titleBar.setIconResIdByIndex(2, R.string.icon_setting);  // 设置
            listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Statistics.onEvent("setting_click");
                    ARouter.getInstance().build("/module/callrecorder/settings").navigation();
                }
            };
            titleBar.setListenerByIndex(2, listener);

            // missingPerms is captured once here, and the dialog built below requests exactly this
            // list even if some permissions were granted since. When nothing is missing, slot 3 is
            // hidden and keeps whatever listener it had before.
            if (!RecorderUtils.isFirstEnter()) {
                // 默认权限
                final ArrayList<String> missingPerms = PermissionUtils.getMissingRequiredPermissions(this);
                if (missingPerms.size() <= 0) {
                    titleBar.setRightIconVisibilityByIndex(3, View.GONE);
                } else {
                    Statistics.onEvent("callrecorder_default_permissions");
                    titleBar.setRightIconVisibilityByIndex(3, View.VISIBLE);
                    titleBar.setIconResIdByIndex(3, R.string.icon_error);  // 默认程序设置错误
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Statistics.onEvent("callrecorder_default_permissions_click");
                            final MessageDialog dialog = new MessageDialog(CallRecorderMainActivity.this);
                            dialog.setTitle(R.string.call_record_dialog_record_fail_title);
                            dialog.setMessage(R.string.call_record_dialog_perm_abnormal_content);
                            dialog.setButtons(R.string.call_record_dialog_perm_abnormal_btn_cancel, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }, R.string.call_record_dialog_perm_abnormal_btn_ok, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Copies the list into the array form requestPermissions
                                    // needs. The result comes back with REQ_CODE_2 and is handled
                                    // in onRequestPermissionsResult.
                                    String[] permsArray = new String[missingPerms.size()];
                                    for (int i = 0; i < missingPerms.size(); i++) {
                                        permsArray[i] = missingPerms.get(i);
                                    }
                                    ActivityCompat.requestPermissions(CallRecorderMainActivity.this, permsArray, PermissionUtils.REQ_CODE_2);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    };
                    titleBar.setListenerByIndex(3, listener);
                }
            }
        }
    }

    /**
     * 设置多选状态下的标题栏
     */
    private void setSelectModeTitleBar() {
        if (titleBar != null) {
            // Swaps back for close and hides all right icons. Only initTitleBar brings them back,
            // and both the close listener and resetToNormalMode call it.
            titleBar.setIconResIdByIndex(4, R.string.icon_close);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same steps as onBackPressed in select mode: empty the selection, reset the
                    // active page's mode, and rebuild the normal title bar.
                    clearSelection(false);
                    setMode2(RecordMode.defaultMode);
                    initTitleBar();
                }
            };
            titleBar.setListenerByIndex(4, listener);
            titleBar.setAllRightIconsVisibility(View.GONE);
        }
    }

    /**
     * 恢复普通模式
     */
    private void resetToNormalMode() {
        // Does not clear selectedRecordings or hide the action panel. Callers that need that call
        // clearSelection first.
        setMode2(RecordMode.defaultMode);
        initTitleBar();
    }

    /**
     * 右上角弹出选择菜单
     */
    private void showMorePopup(View v) {
        // A fresh popup and content view are created on every tap, replacing the previous
        // morePopup reference.
        morePopup = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.recorder_popup_window, null);
        TextView tvSelect = (TextView) view.findViewById(R.id.tv_select);
        tvSelect.setOnClickListener(this);

        TextView tvFeedback = (TextView) view.findViewById(R.id.tv_feedback);
        tvFeedback.setOnClickListener(this);

        morePopup.setWidth(LayoutParams.WRAP_CONTENT);
        morePopup.setHeight(LayoutParams.WRAP_CONTENT);
        morePopup.setContentView(view);
        morePopup.setOutsideTouchable(true);
        morePopup.setFocusable(true);
        // A background drawable is set together with setOutsideTouchable(true) so that touches
        // outside can dismiss the popup on older platform versions.
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setAnimationStyle(R.style.popwin_anim_style);

        // 显示位置
        int[] loc = calcPopupLocation(v);
        // Moves the popup up from the anchor's top edge by the list top padding.
        morePopup.showAtLocation(v, Gravity.TOP | Gravity.START, loc[0], loc[1]
                - this.getResources().getDimensionPixelOffset(R.dimen.list_view_padding_top));
    }

    private int[] calcPopupLocation(View v) {
        int[] res = new int[2];
        int[] parentLoc = new int[2];

        v.getLocationOnScreen(parentLoc);
        // Aligns the popup's right edge with the anchor's right edge. For example, with the anchor
        // at x=900, 120 px wide, and a 400 px menu width, x = 900 - 400 + 120 = 620. The y value
        // is the anchor's top, and the caller adjusts it.
        res[0] = parentLoc[0] - this.getResources().getDimensionPixelOffset(R.dimen.popup_menu_item_width)
                + v.getWidth();
        res[1] = parentLoc[1];

        return res;
    }

    /**
     * 设置ViewPager
     */
    private void setupTabs(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Page order fixes indexes used elsewhere: on activeTab 0 the star button stars, on 1 it
        // unstars, and showPlusOnePopup anchors on tab 1.
        pagerAdapter.addFragment(getResources().getString(R.string.recorder_tab_first), AllAudioFragment.newInstance());
        pagerAdapter.addFragment(getResources().getString(R.string.recorder_tab_second), ImportantFragment.newInstance());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers or unregisters with the lock manager on every resume, because
        // isLockAtForeground unregisters unconditionally.
        refreshAppMonitor();

        // 刷新一次数据
        updateStats();
        resumeTime = System.currentTimeMillis();
        Statistics.onEvent("show_main_view");
    }

    protected void refreshAppMonitor() {
        // 注册后台锁
        final RecorderSettings settings = new RecorderSettings(getApplicationContext());
        boolean isLockEnabled = settings.isLockEnabled();
        if (!isLockEnabled) {
            AppMonitor.getInstance(AppContext.getApplication()).getService(LockManager.class).registerActivity(this);
        } else {
            AppMonitor.getInstance(AppContext.getApplication()).getService(LockManager.class).unregisterActivity(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Duration is measured from the last onResume, and resumeTime is zeroed so the next
        // measurement starts fresh.
        final long duration = System.currentTimeMillis() - resumeTime;
        resumeTime = 0;
        Map<String, String> arg = new HashMap<String, String>(1);
        arg.put("duration", String.valueOf(duration));
        Statistics.onEvent("use_duration", arg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static handle, so code reaching the activity through it gets null after
        // destruction.
        instance = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_select) {
            // Starts multi-select on the visible tab. clearSelection runs while activeTab still
            // names the previous page, and setMode2 then copies selectedTab into activeTab.
            clearSelection(false);
            setSelectModeTitleBar();        // 修改顶部操作栏
            setMode2(RecordMode.defaultQuality);
            morePopup.dismiss();
        } else if (id == R.id.tv_feedback) {
            Statistics.onEvent("feedback_click");
            morePopup.dismiss();
            ARouter.getInstance().build("/main/activity_feedback").navigation();
        } else if (id == R.id.ll_delete) {
            deleteSelected();
        } else if (id == R.id.ll_star) {

            // The star button toggles by page: on all recordings it marks important, and on the
            // important page it marks normal. The panel label set in updateActionPanel matches
            // this.
            if (activeTab == 0) {
                starSelected(DatabaseSchema.MARK_IMPORTANT);
            } else if (activeTab == 1) {
                starSelected(DatabaseSchema.MARK_NORMAL);
            }
        } else if (id == R.id.ll_share) {
            shareSelected();
        }
    }

    /**
     * 设置列表底部面板变化
     */
    private void setFragmentActionPanel(boolean b) {
        if (pagerAdapter != null) {
            // Only the active page's controller is notified, and only once the panel slide has
            // finished.
            RecordFragmentController controller = (RecordFragmentController) pagerAdapter.getItem(activeTab);
            controller.showActionPanel(b);
        }
    }

    /**
     * 切换底部编辑面板，根据当前列表模式决定显示的按钮
     */
    public void updateActionPanel(final boolean b) {
        if (actionPanel != null) {
            // The label follows activeTab, so it matches what the star button does in onClick.
            if (activeTab == 0) {    // 所有录音
                panelMarkText.setText(R.string.reoord_action_star);
            } else if (activeTab == 1) {  // 重点录音
                panelMarkText.setText(R.string.reoord_action_unstar);
            }

            // Visibility changes only in onAnimationEnd, so during the 200 ms slide the panel
            // still reports its old visibility. The controller is told only after the panel has
            // settled.
            if (b) {
                if (actionPanel.getVisibility() != View.VISIBLE) {
                    // Slides in from one panel height below its resting place (y goes from 1 to 0
                    // of its own height).
                    TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                            0f);
                    anim.setDuration(200);
                    anim.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removes the finished animation before the visibility change, so the
                            // panel stays at its laid-out position.
                            actionPanel.clearAnimation();
                            actionPanel.setVisibility(View.VISIBLE);
                            setFragmentActionPanel(b);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    anim.setInterpolator(new LinearInterpolator());
                    actionPanel.startAnimation(anim);
                }
            } else {
                if (actionPanel.getVisibility() == View.VISIBLE) {
                    // Mirror of the show slide: from the resting place down by its own height,
                    // then GONE.
                    TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                            1f);
                    anim.setDuration(200);
                    anim.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            actionPanel.clearAnimation();
                            actionPanel.setVisibility(View.GONE);
                            setFragmentActionPanel(b);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    anim.setInterpolator(new LinearInterpolator());
                    actionPanel.startAnimation(anim);
                }
            }
        }
    }

    public void shareSelected() {
        // Paths are passed in selection order. An empty selection does nothing and sends no share
        // event.
        if (selectedRecordings.size() > 0) {
            Statistics.onEvent("share_click");
            final String[] filePaths = new String[selectedRecordings.size()];
            for (int i = 0; i < selectedRecordings.size(); i++) {
                filePaths[i] = selectedRecordings.get(i).getFilePath();
            }
            RecorderUtils.shareRecords(filePaths);
        }
    }

    /**
     * 进入多选模式
     */
    public void enterSelectMode() {
        // Public entry to the same sequence the more menu's select item runs, without touching the
        // popup.
        clearSelection(false);
        setSelectModeTitleBar();        // 修改顶部操作栏
        setMode2(RecordMode.defaultQuality);
    }

    /**
     * 刷新统计数据
     */
    public void updateStats() {
        // Removing first collapses repeated requests into one pending MSG_REFRESH_STAT.
        handler.removeMessages(MSG_REFRESH_STAT);
        handler.sendEmptyMessage(MSG_REFRESH_STAT);
    }

    /**
     * 滚动内容
     */
    public void scrollContentTo(int y) {
        // Scrolls only vertically, and onScrollChanged then fades the header by the new offset.
        if (this.scrollLayout != null) {
            this.scrollLayout.scrollTo(0, y);
        }
    }

    /**
     * 如果需要，退出多选模式
     */
    public void exitSelectModeIf(boolean isMultiSelectMode) {
        // Callers pass whether they were in multi-select, and false makes this a no-op.
        if (isMultiSelectMode) {
            clearSelection(false);
            resetToNormalMode();
        }
    }

    /**
     * 删除选中的录音
     */
    public void deleteSelected() {
        // The id and path arrays are parallel by index. The dialog handles confirmation,
        // and the selection is not cleared here. Any exception is ignored.
        if (selectedRecordings.size() > 0) {
            final int[] ids = new int[selectedRecordings.size()];
            final String[] filePaths = new String[selectedRecordings.size()];
            for (int i = 0; i < selectedRecordings.size(); i++) {
                ids[i] = selectedRecordings.get(i).getId();
                filePaths[i] = selectedRecordings.get(i).getFilePath();
            }
            try {
                RecorderUtils.deleteRecordsWithDialog(this, ids, filePaths);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 标记选中的录音
     */
    public void starSelected(int source) {
        // The ids are gathered before resetToNormalMode switches the page back to normal mode.
        // source is the mark value written for every id, and an empty selection does nothing.
        if (selectedRecordings.size() > 0) {
            final int[] ids = new int[selectedRecordings.size()];
            for (int i = 0; i < selectedRecordings.size(); i++) {
                ids[i] = selectedRecordings.get(i).getId();
            }
            resetToNormalMode();
            RecordDao.markRecordsImportant(ids, source);
        }
    }

    /**
     * 主动请求默认权限，异步接口，适用于用户进入我的录音界面
     */
    private void requestDefaultPermissions() {
        // From Marshmallow on, permissions are requested at runtime and answered in
        // onRequestPermissionsResult under REQ_CODE_1. Below that they are granted at install, so
        // only the prompt is refreshed. Both branches report "perms" as "1" when something is
        // missing and "0" otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final ArrayList<String> missingPerms = PermissionUtils.getMissingRequiredPermissions(this);
            final int size = missingPerms.size();
            final Map<String, String> map = new HashMap<String, String>();
            if (size > 0) {
                map.put("perms", String.valueOf("1"));
                // 先请求
                String[] permsArray = new String[size];
                for (int i = 0; i < size; i++) {
                    permsArray[i] = missingPerms.get(i);
                    // Each requested permission is counted once before the system dialog appears.
                    reportPermissionRequest(permsArray[i]);
                }
                ActivityCompat.requestPermissions(this, permsArray, PermissionUtils.REQ_CODE_1);
            } else {
                map.put("perms", String.valueOf("0"));
            }
            Statistics.onEvent("default_perms", map);
        } else {
            updatePermissionPrompt();
            final Map<String, String> map = new HashMap<String, String>();
            if (PermissionUtils.getMissingRequiredPermissions(this).size() > 0) {
                map.put("perms", String.valueOf("1"));
            } else {
                map.put("perms", String.valueOf("0"));
            }
            Statistics.onEvent("default_perms", map);
        }
    }

    /**
     * 处理权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // REQ_CODE_1 is the startup request. Every result is reported, and any denial refreshes
        // the no-permission prompt.
        if (requestCode == PermissionUtils.REQ_CODE_1) {
            boolean denyShow = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 有未授权的
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        Log.w("GP", "need permission: " + permissions[i]);
                    }
                    reportPermissionResult(permissions[i], false);
                    denyShow = true;
                } else {
                    // 授权成功
                    reportPermissionResult(permissions[i], true);
                }
            }

            if (denyShow) {
                updatePermissionPrompt();
            }

        } else if (requestCode == PermissionUtils.REQ_CODE_3 || requestCode == PermissionUtils.REQ_CODE_2
                || requestCode == PermissionUtils.REQ_CODE_4) {
            // 录音权限设置请求返回
            boolean denyShow = false;
            // For the other request codes, any denied permission that no longer offers a rationale
            // causes the app details settings page to open, with the permission guide shown over
            // it.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 有未授权的
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        denyShow = true; // 拒绝并勾选了不再提示
                    }
                }
            }

            if (denyShow) {
                try {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", "com.alibaba.mobile.security", null));
                    startIntentDelayed(intent); // 打开设置
                } catch (Exception e) {
                }
            }

            // Only REQ_CODE_4 also rechecks the prompt fragment.
            if (requestCode == PermissionUtils.REQ_CODE_4) {
                updatePermissionPrompt();
            }
        }
    }

    /**
     * 检查是否需要显示无权限提示页面
     */
    private void updatePermissionPrompt() {
        // Uses the platform fragment manager, and the tag "perm" is the only handle to the prompt.
        // With all permissions granted, the prompt is removed if present. With some missing, it is
        // added only when there are no recordings yet. Missing permissions with existing
        // recordings leave everything unchanged.
        if (PermissionUtils.hasAllPermissions(this)) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            RecordNoPermissionPrompt permPrompt = (RecordNoPermissionPrompt) getFragmentManager().findFragmentByTag(
                    "perm");
            if (permPrompt != null) {
                ft.remove(permPrompt);
                ft.commit();
            }
        } else if (!RecorderUtils.hasRecordFiles()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            RecordNoPermissionPrompt permPrompt = (RecordNoPermissionPrompt) getFragmentManager().findFragmentByTag(
                    "perm");
            if (permPrompt == null) {
                permPrompt = new RecordNoPermissionPrompt();
                ft.add(R.id.fl_root, permPrompt, "perm");
                ft.commit();
            }
        }
    }

    private void clearSelection(boolean updateActionPanel) {
        // Empties the selection, shows a zero count in the title, and shows or hides the action
        // panel per the flag. Every caller here passes false, which hides it.
        selectedRecordings.clear();
        titleBar.setTitleText(StringUtils.safeFormat(getString(R.string.record_audio_selected), 0));
        updateActionPanel(updateActionPanel);
    }

    /**
     * Static handle to the live activity, set at the end of onCreate and cleared in onDestroy.
     */
    public static CallRecorderMainActivity instance = null;

    /**
     * Built with the no-argument constructor during field initialisation, so it binds to the
     * constructing thread's looper, the main thread. Every case below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEANUP_REC: // 更新数据库
                    // RecorderUtils.init runs synchronously first. The file load and the
                    // mark-all-read then run on separate threads with no ordering between them.
                    RecorderUtils.init();
                    runRecorderTask();
                    cleanupRecordings();
                    break;
                case MSG_SHOW_TIPS:
                    // The one-side tips show only while the recorder reports STATE_RECORDING and
                    // the show_tips preference is still true, which is its default.
                    if (RecorderUtils.getRecorderCap() == RecordMode.RecordState.STATE_RECORDING) {
                        // 目前录音程序在工作
                        if (PrefsUtils.getBoolean(AppContext.getContext(), "recorder_pref", "show_tips", true)) {
                            try {
                                showOneSideTips();
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                case MSG_FOREGROUND_REMINDER:
                    // After three or more recorded failures, a dialog lists other installed
                    // recorder apps. The counter is then reset to 0, so the dialog appears again
                    // only after three more failures.
                    if (RecorderUtils.getFailCount() >= 3) { // 三次通话录音失败
                        ArrayList<ContactInfo> errApps = RecorderUtils.getInstalledRecorderApps();
                        showOtherProductDialog(errApps);
                        RecorderUtils.setFailCount(0);
                    }
                    break;
                case MSG_REFRESH_STAT:
                    // Range is used as a pair here: start is the recording count and end the total
                    // time. A count of 0 or less switches both labels to their empty strings.
                    Range range = RecordDao.getRecordStats();
                    if (range.start > 0) {
                        if (voiceNumText != null)
                            voiceNumText.setText(StringUtils.safeFormat(getString(R.string.record_total_voice_saved), range.start));
                        if (voiceMinText != null)
                            voiceMinText.setText(StringUtils.safeFormat(getString(R.string.record_total_voice_time), range.end));
                    } else {
                        if (voiceNumText != null)
                            voiceNumText.setText(R.string.record_total_voice_saved_empty);
                        if (voiceMinText != null)
                            voiceMinText.setText(R.string.record_total_voice_time_empty);
                    }
                    break;
                case MSG_PLUS_ONE:
                    // Posted by triggerRefresh.
                    showPlusOnePopup();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pages report each check change here, and duplicates are not filtered. remove drops the first
     * element equal to the recording. The title shows the list size; the panel is shown for one or
     * more items and hidden at zero.
     */
    private AudioSelectListener audioSelectListener = new AudioSelectListener() {
        @Override
        public void onAudioSelected(RecordInfo recording, boolean selected) {
            if (selected) {
                selectedRecordings.add(recording);
            } else {
                selectedRecordings.remove(recording);
            }
            int num = selectedRecordings.size();
            if (num > 0) {
                updateActionPanel(true);
                titleBar.setTitleText(StringUtils.safeFormat(getString(R.string.record_audio_selected), selectedRecordings.size()));
            } else {
                updateActionPanel(false);
                titleBar.setTitleText(StringUtils.safeFormat(getString(R.string.record_audio_selected), 0));
            }
        }
    };

    /**
     * Loads recording files off the main thread, and nothing waits for it.
     */
    private void runRecorderTask() {
        new Thread() {
            @Override
            public void run() {
                RecorderUtils.loadRecordFiles();
            }
        }.start();
    }

    /**
     * Counts recordings off the main thread and reports only a positive count.
     */
    private void reportRecordingCount() {
        new Thread() {
            @Override
            public void run() {
                int recordCount = RecordDao.getRecordCount();
                if (recordCount > 0) {
                    try {
                        final Map<String, String> map = new HashMap<String, String>();
                        map.put("count", String.valueOf(recordCount));
                        Statistics.onEvent("recordings", map);
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Marks every recording read on a background thread.
     */
    private void cleanupRecordings() {
        new Thread() {
            @Override
            public void run() {
                RecordDao.markAllRead();
            }
        }.start();
    }

    /**
     * Entering select mode pins activeTab to the visible page. Leaving it keeps activeTab, so the
     * same page that entered multi-select is switched back even if selectedTab has changed since.
     */
    private void setMode2(int mode) {
        this.mode = mode;
        if (pagerAdapter != null) {
            if (mode == RecordMode.defaultQuality) {
                activeTab = selectedTab;
            }
            RecordFragmentController controller = (RecordFragmentController) pagerAdapter.getItem(activeTab);

            controller.setMode(mode);
        }
    }

    /**
     * Gives both pages the same listener, so the one selection list collects picks from either
     * page.
     */
    private void setAudioSelectListenerAll(AudioSelectListener listener) {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                RecordFragmentController controller = (RecordFragmentController) pagerAdapter.getItem(i);
                controller.setAudioSelectListener(listener);
            }
        }
    }

    /**
     * Starts the target screen, then 500 ms later opens the permission guide on top of it. A null
     * intent starts neither.
     */
    private void startIntentDelayed(Intent intent) {
        if (intent != null) {
            startActivity(intent);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    openPermissionGuide();
                }
            }, 500L);
        }
    }

    private void openPermissionGuide() {
        // NEW_TASK, NO_ANIMATION and overridePendingTransition(0, 0) together make the guide
        // appear over the settings screen without a transition.
        Intent intent = new Intent(this, PermissionSettingGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        CallRecorderMainActivity.this.overridePendingTransition(0, 0);
    }


    /**
     * 显示底部录音提示对话框
     */
    private void showOneSideTips() {
        // Shows as a bottom sheet: full width, content height, and no decor padding.
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.recorder_one_side_record_tips_layout, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0); // 不留边距
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        dialog.setContentView(view);

        View btn = view.findViewById(R.id.ll_got_it);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button stops this tip permanently by storing false for show_tips.
                PrefsUtils
                        .putBoolean2(AppContext.getContext(), "recorder_pref", "show_tips", false);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * If other recorder apps were found, the first button expands the list inside the same dialog,
     * replacing its content and buttons. With none, a feedback shortcut is offered instead. The
     * "value" parameter of the event records which branch was used.
     */
    private void showOtherProductDialog(final ArrayList<ContactInfo> errApps) {
        final Map<String, String> map = new HashMap<String, String>();
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.call_record_dialog_record_fail_title);
        dialog.setMessage(R.string.call_record_dialog_other_product_content);
        if (errApps.size() > 0) {
            map.put("value", String.valueOf(1));
            dialog.setButtons(R.string.call_record_dialog_other_product_btn_ok, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Statistics.onEvent("callrecorder_default_others_unfold");

                    final View view = LayoutInflater.from(CallRecorderMainActivity.this).
                            inflate(R.layout.recorder_error_app_list, null);
                    RecyclerView errAppList = (RecyclerView) view.findViewById(R.id.app_list);
                    errAppList.setLayoutManager(new LinearLayoutManager(CallRecorderMainActivity.this));
                    final ErrorAppAdapter adapter = new ErrorAppAdapter(CallRecorderMainActivity.this);
                    adapter.setErrorApps(errApps);
                    // Tapping any app row and the confirm button both open the system application
                    // list. The row click reports value 0 and the button value 1.
                    adapter.setOnItemClickListener(new ErrorAppAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            final Map<String, String> map = new HashMap<String, String>();
                            map.put("value", String.valueOf(0));
                            Statistics.onEvent("callrecorder_default_app", map);
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_MAIN);
                                // Targets the settings app's application list by explicit
                                // component. If that screen cannot be started, the exception is
                                // dropped and the dialog still closes.
                                intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
                                startIntentDelayed(intent);
                            } catch (Exception e) {
                            }
                            dialog.dismiss();
                        }
                    });
                    errAppList.setAdapter(adapter);
                    dialog.setCustomView(view);
                    dialog.setButtons(R.string.call_record_dialog_btn_cancel, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, R.string.call_record_dialog_other_product_list_btn_ok, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Map<String, String> map = new HashMap<String, String>();
                            map.put("value", String.valueOf(1));
                            Statistics.onEvent("callrecorder_default_app", map);
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
                                startIntentDelayed(intent);
                            } catch (Exception e) {
                            }
                            dialog.dismiss();
                        }
                    });
                }
            }, R.string.call_record_dialog_other_product_btn_cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            map.put("value", String.valueOf(0));
            dialog.setButtons(R.string.call_record_feedback_option, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/main/activity_feedback").navigation();
                    dialog.dismiss();
                }
            }, R.string.call_record_dialog_other_product_btn_cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
        Statistics.onEvent("callrecorder_default_others", map);
    }

    /**
     * Maps each of five known permissions to its own show event. Any other permission name reports
     * nothing.
     */
    private void reportPermissionRequest(String permName) {
        Map<String, String> arg = new HashMap<String, String>(1);
        arg.put("from", "callrecorder");
        if (permName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Statistics.onEvent("show_permission_write_external_storage", arg);
        } else if (permName.equals(Manifest.permission.READ_PHONE_STATE)) {
            Statistics.onEvent("show_permission_read_phone_state", arg);
        } else if (permName.equals(Manifest.permission.RECORD_AUDIO)) {
            Statistics.onEvent("show_permission_record_audio", arg);
        } else if (permName.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            Statistics.onEvent("show_permission_process_outgoing_calls", arg);
        } else if (permName.equals(Manifest.permission.READ_CONTACTS)) {
            Statistics.onEvent("show_permission_read_contacts", arg);
        }
    }

    /**
     * Result events reuse the same mapping, with result "1" for granted and "0" for denied.
     */
    private void reportPermissionResult(String permName, boolean res) {
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("from", "callrecorder");
        if (res) {
            arg.put("result", String.valueOf(1));
        } else {
            arg.put("result", String.valueOf(0));
        }
        if (permName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Statistics.onEvent("result_permission_write_external_storage", arg);
        } else if (permName.equals(Manifest.permission.READ_PHONE_STATE)) {
            Statistics.onEvent("result_permission_read_phone_state", arg);
        } else if (permName.equals(Manifest.permission.RECORD_AUDIO)) {
            Statistics.onEvent("result_permission_record_audio", arg);
        } else if (permName.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            Statistics.onEvent("result_permission_process_outgoing_calls", arg);
        } else if (permName.equals(Manifest.permission.READ_CONTACTS)) {
            Statistics.onEvent("result_permission_read_contacts", arg);
        }
    }

    /**
     * What-codes for the handler above; each must stay distinct.
     */
    private final static int MSG_SHOW_TIPS = 0;
    private final static int MSG_CLEANUP_REC = 1;
    private final static int MSG_FOREGROUND_REMINDER = 2;
    private final static int MSG_REFRESH_STAT = 3;          // 中心位置刷新统计信息
    private final static int MSG_PLUS_ONE = 4;              // 显示+1的闪动效果

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();

        // Switching to a different tab while in select mode leaves that mode first. Because
        // activeTab still points at the old page, that page's controller is the one reset.
        // Reselecting the same tab keeps the selection.
        if (mode == RecordMode.defaultQuality && position != selectedTab) {
            clearSelection(false);
            resetToNormalMode();
        }
        selectedTab = position;
        viewPager.setCurrentItem(selectedTab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void triggerRefresh() {
        // Sets the flag, clears it again through compareAndSet in the same call, and posts
        // MSG_PLUS_ONE, so each call shows one +1 popup.
        refreshPending.set(true);
        if (refreshPending.compareAndSet(true, false)) {
            handler.sendEmptyMessage(MSG_PLUS_ONE);
        }
    }

    private View findTabView(TabLayout tabLayout, int index) {
        // An out-of-range index, a null layout or any reflection failure yields null, which makes
        // showPlusOnePopup do nothing.
        if (tabLayout != null && tabLayout.getTabCount() > index && index >= 0) {
            try {
                // Reads the private mTabStrip field reflectively; its children are the tab views
                // in order.
                Field tabStripField = TabLayout.class.getDeclaredField("mTabStrip");
                tabStripField.setAccessible(true);

                ViewGroup tabStrip = (ViewGroup) tabStripField.get(tabLayout);
                return tabStrip.getChildAt(index);
            } catch (Exception e) {
                Log.w("GP", "e: " + e.getMessage());
            }
        }

        return null;
    }

    // 显示+1动画
    private void showPlusOnePopup() {
        // Index 1 is the important tab set up in setupTabs.
        View view = findTabView(tabLayout, 1); // 第二个tab
        if (view != null) {
            final TextView textView = new TextView(this);
            textView.setWidth(view.getWidth());
            textView.setHeight(view.getHeight());
            textView.setText("+1");
            textView.setTextSize(16f);
            textView.setTextColor(Color.argb(200, 0, 255, 0));
            textView.setGravity(Gravity.CENTER);
            textView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_slip_anim));
            final PopupWindow popup = new PopupWindow(textView, view.getWidth(), view.getHeight());
            popup.setFocusable(false);
            // A negative y offset equal to the tab height places the popup over the tab instead of
            // below it.
            popup.showAsDropDown(view, 0, -view.getHeight()); // 向上移动一个popup的高度

            // Dismissed after the configured slide duration, and errors from dismissing are
            // ignored.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        popup.dismiss();
                    } catch (Exception e) {
                    }
                }
            }, getResources().getInteger(R.integer.config_popup_slip_duration));
        }
    }

    @Override
    public void onScrollChanged(int scrollY, int h) {
        // Fades the header as the content scrolls. With h=300, scrollY=150 gives 0.5, and
        // scrollY=450 gives -0.5, which is clamped to 0.
        float alpha = 1.0f - (float) scrollY / h;
        if (alpha < 0) {
            alpha = 0;
        }
        if (iconView != null)
            iconView.setAlpha(alpha);
        if (voiceNumText != null)
            voiceNumText.setAlpha(alpha);
        if (voiceMinText != null)
            voiceMinText.setAlpha(alpha);
    }
}
