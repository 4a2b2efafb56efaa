/*
 * Hosts the home screen: a side drawer of four items, a two-page pager whose first page reports a
 * state, and a card list that can be scrolled over the pager. State changes from the first page
 * drive a two-color background gradient, which is animated between color sets, also tints the
 * status bar, and may schedule an automatic switch to the second page. When the remote config
 * fetch reports back, it posts messages to a handler that holds the activity weakly. The handler
 * rebuilds the drawer items, may show an update dialog, and shows or hides a title-bar icon.
 * Intent extras can forward the user to another route as soon as the screen is created.
 */
package com.alibaba.mobile.security.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ali.money.shield.AliCleaner.utils.AnimatorEndListener;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.applock.app.activity.AppListActivity;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.adapter.ItemListAdapter;
import com.alibaba.mobile.security.sidebar.SideBarItem;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.config.TimeConstants;
import com.alibaba.mobile.security.common.network.ResultListener;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.ConditionChecker;
import com.alibaba.mobile.security.common.util.Logger;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.alibaba.mobile.security.util.AppPreferences;
import com.alibaba.mobile.security.util.StorageUtils;
import com.alibaba.mobile.security.view.SystemStatsView;
import com.alibaba.mobile.security.fragment.MainHomeDefaultPageFragment;
import com.alibaba.mobile.security.fragment.MainHomeSystemInfoPageFragment;
import com.alibaba.mobile.security.libui.component.MessageDialog;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import android.support.v4.graphics.ColorUtils;
import com.alibaba.mobile.security.libui.util.SystemBarHelper;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;
import com.alibaba.mobile.security.libui.widget.ContentRecyclerView;
import com.alibaba.mobile.security.libui.widget.PageIndicator;
import com.alibaba.mobile.security.libui.widget.TitledFragmentPagerAdapter;
import com.ali.money.shield.AliCleaner.utils.ShortcutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reachable through ARouter at this path, as well as by an explicit intent such as the one the
 * splash screen builds.
 */
@Route(path = "/main/main_home")
public class MainHomeActivity extends BaseActivity {

    private static final String TAG = "MainHomeActivity";
    private static final String PATH_WEB_ACTIVITY = "/main/web";
    /**
     * Message codes handled by MainHandler; the config callback sends both, in this order.
     */
    private static final int MSG_GET_CONFIG_FINISHED = 2;
    private static final int MSG_UPDATE_OPERATE_ICON = 3;

    /**
     * Top and bottom colors of the background gradient for each group of states; the first entry
     * also becomes the status bar tint. These arrays are only ever cloned or read, never written,
     * because currentColors is the array rewritten during animation.
     */
    static int[] defaultGradientColors = {0xff1251ff, 0xff48faff};
    static int[] warningGradientColors = {0xffff3a00, 0xffffe800};
    static int[] alertGradientColors = {0xffff0000, 0xffff7c00};

    /**
     * Created during construction on the main thread, so its messages are handled there.
     */
    private final MainHandler handler = new MainHandler(this);
    private DrawerLayout drawerLayout;
    private CommonTitleBar titleBar;
    private ItemListAdapter itemAdapter;
    private View overlayView;
    private HomeCardAdapter contentController;

    protected ContentRecyclerView contentRecyclerView;

    ViewPager viewPager;
    TitledFragmentPagerAdapter pagerAdapter;
    PageIndicator pageIndicator;

    ValueAnimator colorAnimator;
    /**
     * Colors currently drawn; null until the first setGradient call, and overwritten in place on
     * each animation frame.
     */
    int[] currentColors;
    ViewGroup rootLayout;
    GradientDrawable gradientDrawable;

    private RecyclerView shortcutRecyclerView;
    private List<SideBarItem> items = new ArrayList<SideBarItem>();
    /**
     * 0 means not resolved yet; getStatusBarColor fills it from resources, and applyGradient
     * replaces it with the gradient's top color.
     */
    private int statusBarColor = 0;

    MainHomeDefaultPageFragment defaultPageFragment;
    MainHomeSystemInfoPageFragment systemInfoPageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);

        // Must be looked up before setGradient below, because applyGradient sets this view's
        // background.
        rootLayout = (ViewGroup) findViewById(R.id.e6);

        ShortcutHelper.createShortcuts();

        applyStatusBarPadding();
        // initViews creates itemAdapter, which initItems needs for its notifyDataSetChanged call,
        // so the order of these two calls matters.
        initViews();
        // A null color set means the default colors; with currentColors still null there is
        // nothing to animate from, so the gradient is drawn at once.
        setGradient(null, false);
        initItems();

        // The result code and message are ignored: whatever the outcome, the handler first
        // rebuilds the items and checks the prompt, then refreshes the title-bar icon, both on the
        // main thread.
        AppPreferences.fetchConfig(new ResultListener() {
            @Override
            public void onResult(int what, String msg) {
                Message msgObj = Message.obtain();
                msgObj.what = MSG_GET_CONFIG_FINISHED;
                handler.sendMessage(msgObj);
                handler.sendEmptyMessage(MSG_UPDATE_OPERATE_ICON);
            }
        });

        // Runs after the views are built, so a forwarded route or URL opens on top of the home
        // screen.
        handleRouterUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The card adapter is asked to refresh each time the screen returns to the foreground.
        if (contentController != null) {
            contentController.refreshCards();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A pending automatic page switch is dropped when the screen leaves the foreground; only a
        // later state change from the first page schedules a new one.
        if (pageSwitchTimer != null) {
            pageSwitchTimer.cancel();
            pageSwitchTimer = null;
        }
    }

    @Override
    protected void onStop() {

        // Closing the drawer here means the user comes back to the home screen with the drawer
        // shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // Drops pending config messages, so none is handled after the activity is destroyed
            // while it is still reachable.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Each request code comes from a password-creation flow; only result code 1 together with
        // ReportHelper.isReady() goes on, to the route below or to tab 0 or 1 through
        // StorageUtils, and anything else is ignored.
        switch (requestCode) {
            case MainHomeSystemInfoPageFragment.REQUEST_CREATE_PASSWORD:
                if (resultCode == 1 && ReportHelper.isReady()) {
                    ARouter.getInstance().build("/mediavault/activity_vault_main").navigation();
                }
                break;
            case SystemStatsView.REQUEST_CREATE_PASSWORD_JUMP1:
                if (resultCode == 1 && ReportHelper.isReady()) {
                    StorageUtils.openVaultTab(0);
                }
                break;
            case SystemStatsView.REQUEST_CREATE_PASSWORD_JUMP2:
                if (resultCode == 1 && ReportHelper.isReady()) {
                    StorageUtils.openVaultTab(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // screen, and if the default handling throws, the activity is finished directly.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only the splash screen's hot launch puts startTime in the intent; the default 0 skips
        // the event. Example: startTime 1000 and a current time of 1350 report a hot launch of 350
        // ms with type 1.
        long startTime = getIntent().getLongExtra("startTime", 0);
        if (startTime > 0) {
            long hotTime = System.currentTimeMillis() - startTime;
            Statistics.onEvent("main_app_launch", "time", hotTime, "type", 1);
        }
    }

    @Override
    protected int getStatusBarColor() {
        if (statusBarColor == 0) {
            statusBarColor = getResources().getColor(R.color.ii);
        }
        return statusBarColor;
    }

    /**
     * Turns off system-window fitting on the root layout and the side bar, and pads each by the
     * status bar height so its content starts below the bar; lookup or cast failures are printed
     * and ignored.
     */
    public void applyStatusBarPadding() {
        try {
            RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.e6);
            titleBar.setFitsSystemWindows(false);
            titleBar.setPadding(0, (int) SystemBarHelper.getStatusBarHeight(this), 0, 0);
            LinearLayout sideBar = (LinearLayout) findViewById(R.id.eb);
            sideBar.setFitsSystemWindows(false);
            sideBar.setPadding(0, (int) SystemBarHelper.getStatusBarHeight(this), 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.e5);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        titleBar = (CommonTitleBar) findViewById(R.id.dg);
        // The left title-bar button opens the drawer; the right text button opens the app list
        // screen.
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
                Statistics.onEvent("main_open_side_bar");
            }
        });

        titleBar.setRightTextIcon(R.string.sp, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainHomeActivity.this, AppListActivity.class);
                startActivity(intent);
                Statistics.onEvent("main_click_applock_corner_entry");
            }
        });

        viewPager = (ViewPager) findViewById(R.id.e9);
        pagerAdapter = new TitledFragmentPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Called for swipes and for programmatic setCurrentItem alike; selectPage does not move
        // the pager when it is already on the page, so this does not loop.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectPage(position, false);
            }
        });

        // Needs pagerAdapter from above, since both pages are added to it.
        initFragments();

        shortcutRecyclerView = (RecyclerView) findViewById(R.id.ec);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        shortcutRecyclerView.setLayoutManager(layoutManager);
        itemAdapter = new ItemListAdapter(this);
        // The list is still empty here; initItems fills it afterwards and notifies the adapter.
        itemAdapter.setItems(items);
        shortcutRecyclerView.setAdapter(itemAdapter);

        overlayView = findViewById(R.id.ea);
        contentRecyclerView = (ContentRecyclerView) findViewById(R.id.e8);
        // Cards animate in and out over 200 ms.
        contentRecyclerView.getItemAnimator().setAddDuration(200);
        contentRecyclerView.getItemAnimator().setRemoveDuration(200);
        LinearLayoutManager cardLayoutManager = new LinearLayoutManager(this);
        cardLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contentRecyclerView.setLayoutManager(cardLayoutManager);
        contentController = new HomeCardAdapter(contentRecyclerView);
        contentRecyclerView.setAdapter(contentController);
        contentRecyclerView.setParent(findViewById(R.id.e7));
        contentRecyclerView.setOnScrolledListener(new ContentRecyclerView.OnScrolledListener() {
            @Override
            public void onAlphaChanged(float alpha) {
                // The alpha reported by the list is used directly as the overlay's opacity.
                overlayView.setAlpha(alpha);

                // Bring the card list above the pager while it is scrolled up, and back below when it is hidden
                ViewGroup parent = (ViewGroup) contentRecyclerView.getParent();
                // Z-order is changed only when it is wrong, judged by whether the list is the last
                // child. The overlay is raised before the list, which leaves the list on top of
                // the overlay. The pager is raised before the indicator, which keeps the indicator
                // above the pager.
                Boolean isContentFrontmost = parent.indexOfChild(contentRecyclerView) == parent.getChildCount() - 1;
                if (alpha > 0) {
                    if (!isContentFrontmost) {
                        overlayView.bringToFront();
                        contentRecyclerView.bringToFront();
                    }
                    // The guide arrow is hidden while the list is in front and shown again once
                    // the pager is back in front.
                    contentController.hideGuideArrow();
                } else if (alpha <= 0) {
                    if (isContentFrontmost) {
                        viewPager.bringToFront();
                        pageIndicator.bringToFront();
                    }
                    contentController.showGuideArrow();
                }
            }
        });
    }

    private void initFragments() {
        defaultPageFragment = new MainHomeDefaultPageFragment();
        defaultPageFragment.setOnStateChangeListerer(new MainHomeDefaultPageFragment.OnStateChangeListener() {
            @Override
            public void onStateChanged(int state) {

                // The state argument is not used; the fragment's current state is read instead,
                // and the delayed check below compares against this value.
                final int newState = defaultPageFragment.getCurrentState();
                updateGradientForState(newState);

                // An earlier scheduled switch is cancelled before deciding again, so at most one
                // timer is pending.
                if (pageSwitchTimer != null) {
                    pageSwitchTimer.cancel();
                    pageSwitchTimer = null;
                }

                // While analysis runs, only the gradient follows the state; the boost setting and
                // the page switch wait for a later change.
                if (defaultPageFragment.isAnalyzing()) {
                    return;
                }

                // Boost stays enabled on the cards unless the first page is itself in the boost
                // state.
                contentController.setBoostEnabled(newState != MainHomeDefaultPageFragment.SceneStateBoost);
                if (newState == MainHomeDefaultPageFragment.SceneStateOptimized) {
                    int pageType = systemInfoPageFragment.getCurrentPageType();
                    int pageState = MainHomeSystemInfoPageFragment.getPageSceneState(pageType);
                    if (pageState == MainHomeSystemInfoPageFragment.HomePageSceneStateUnknown) {
                        // Switch to the system info page after 3 seconds if the state has not changed meanwhile
                        final Timer timer = new Timer();
                        pageSwitchTimer = timer;
                        // The task runs on the timer's own thread. The timer cancels itself so
                        // that thread ends after this one run. The state is checked again, so a
                        // switch made stale by analysis or by a newer state is dropped. The page
                        // change is then posted to the UI thread.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                if (defaultPageFragment.isAnalyzing()
                                        || defaultPageFragment.getCurrentState() != newState) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Index 1 is the system info page, the second one added
                                        // below; the move is animated.
                                        selectPage(1, true);
                                    }
                                });
                            }
                        }, 3000);
                    }
                }
            }
        });
        // Pages are added in a fixed order, the default page at index 0 and the system info page
        // at 1, and selectPage(1, true) above depends on that order.
        pagerAdapter.addPage("default_page", defaultPageFragment);

        systemInfoPageFragment = MainHomeSystemInfoPageFragment
                .newInstance(MainHomeSystemInfoPageFragment.nextPageType());
        pagerAdapter.addPage("system_info", systemInfoPageFragment);

        pageIndicator = (PageIndicator) findViewById(R.id.e_);
        // The indicator gets the page count, 2 here, and the pager's starting page.
        pageIndicator.setCount(pagerAdapter.getCount());
        pageIndicator.onPageSelected(viewPager.getCurrentItem());

        pagerAdapter.notifyDataSetChanged();
    }

    private Timer pageSwitchTimer;

    /**
     * Every page selection, manual or timed, cancels a pending timed switch. The pager is moved
     * only when it is not already on the page, so the page-change callback does not come back with
     * the same position. The system info fragment is told each time it is selected.
     */
    private void selectPage(int position, boolean animate) {
        if (pageSwitchTimer != null) {
            pageSwitchTimer.cancel();
            pageSwitchTimer = null;
        }

        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, animate);
        }
        pageIndicator.onPageSelected(position);

        if (pagerAdapter.getPage(position) == systemInfoPageFragment) {
            systemInfoPageFragment.setPageShown();
        }
    }

    /**
     * Maps a state to a color set: never scanned, clean and boost use the warning colors, virus
     * risk the alert colors, and every other state the default. The change is animated except in
     * the analyzing state, where the colors switch at once.
     */
    private void updateGradientForState(int state) {
        if (rootLayout != null) {
            int[] targetColors = null;
            switch (state) {
                case MainHomeDefaultPageFragment.SceneStateNeverScanned:
                case MainHomeDefaultPageFragment.SceneStateClean:
                case MainHomeDefaultPageFragment.SceneStateBoost:
                    targetColors = warningGradientColors;
                    break;
                case MainHomeDefaultPageFragment.SceneStateVirusRisk:
                    targetColors = alertGradientColors;
                    break;
                default:
                    targetColors = defaultGradientColors;
                    break;
            }

            setGradient(targetColors, state != MainHomeDefaultPageFragment.SceneStateAnalyzing);
        }
    }

    private void setGradient(int[] colors, boolean animate) {
        if (colors == null) {
            colors = defaultGradientColors;
        }

        // Animation is skipped on the first call, when there are no drawn colors to start from,
        // and when the target equals what is already drawn.
        if (currentColors == null || Arrays.equals(currentColors, colors)) {
            animate = false;
        }

        // Cancelling a running animation leaves currentColors at its last blended frame, which
        // becomes the start of the new animation or is replaced outright below.
        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }

        if (animate) {
            // The start colors are copied because currentColors is overwritten on every frame.
            final int[] startColors = currentColors.clone();
            final int[] targetColors = colors;
            ValueAnimator gradientAnimator = ValueAnimator.ofFloat(0f, 1f);
            gradientAnimator.setDuration(1000);
            gradientAnimator.setInterpolator(new LinearInterpolator());
            gradientAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame blends each color linearly per channel; at ratio 0.5 a red
                    // channel going from 0x12 (18) to 0xff (255) becomes 136.
                    float ratio = (float) animation.getAnimatedValue();
                    for (int i = 0; i < currentColors.length; ++i) {
                        currentColors[i] = ColorUtils.blendARGB(startColors[i], targetColors[i], ratio);
                    }

                    applyGradient();
                }
            });
            // On a normal end the exact target colors are stored, so the final result does not
            // rest on the last animated ratio; a cancelled run leaves currentColors unchanged.
            gradientAnimator.addListener(new AnimatorEndListener() {
                @Override
                public void onFinished(Animator animation) {
                    if (!isCancelled()) {
                        currentColors = targetColors.clone();
                        applyGradient();
                    }
                }
            });
            gradientAnimator.start();
            // Kept so the next setGradient call can cancel it.
            colorAnimator = gradientAnimator;
        } else {
            currentColors = colors.clone();
            applyGradient();
        }
    }

    /**
     * The drawable is created and set as the root background only once; after that only its colors
     * are replaced, so every animation frame reuses it. The status bar takes the top color each
     * time.
     */
    private void applyGradient() {
        if (currentColors != null) {
            if (gradientDrawable == null) {
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, currentColors);
                rootLayout.setBackground(gradientDrawable);
            } else {
                gradientDrawable.setColors(currentColors);
            }

            statusBarColor = currentColors[0];
            SystemBarHelper.setStatusBarTint(this, statusBarColor);
        }
    }

    /**
     * Clears before adding, so that a second call, as the config message makes, rebuilds the four
     * drawer items instead of duplicating them.
     */
    private void initItems() {
        items.clear();

        SideBarItem appLocker = new SideBarItem(0);
        appLocker.setStatus(R.string.so);
        appLocker.setTitle(getString(R.string.md));
        items.add(appLocker);

        SideBarItem scanItem = new SideBarItem(1);
        scanItem.setStatus(R.string.rw);
        scanItem.setTitle(getString(R.string.gw));
        items.add(scanItem);

        SideBarItem cleaner = new SideBarItem(2);
        cleaner.setStatus(R.string.sc);
        cleaner.setTitle(getString(R.string.qh));
        items.add(cleaner);

        SideBarItem securityItem = new SideBarItem(3);
        securityItem.setStatus(R.string.rz);
        securityItem.setTitle(getString(R.string.v));
        items.add(securityItem);

        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Static, so it holds no implicit reference to the activity; a message is ignored once the
     * activity has been collected, and any exception from the work it triggers is printed and
     * swallowed.
     */
    private static class MainHandler extends Handler {
        WeakReference<MainHomeActivity> activityRef;

        MainHandler(MainHomeActivity activity) {
            activityRef = new WeakReference<MainHomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (activityRef.get() != null) {
                    switch (msg.what) {
                        case MSG_GET_CONFIG_FINISHED:
                            activityRef.get().initItems();
                            activityRef.get().showPromptDialog();
                            break;
                        case MSG_UPDATE_OPERATE_ICON:
                            activityRef.get().updateOperateIcon();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-empty routerUrl wins and is opened as a route; otherwise a non-empty url opens the web
     * route with the URL as its extra. The splash screen copies its own extras across, so both can
     * arrive from there.
     */
    private void handleRouterUrl() {
        try {
            String routerUrl = getIntent().getStringExtra("routerUrl");
            String url = getIntent().getStringExtra("url");
            Logger.info(TAG, "Router:" + routerUrl + " url:" + url);
            if (!TextUtils.isEmpty(routerUrl)) {
                ARouter.getInstance()
                        .build(routerUrl)
                        .navigation();
            } else if (!TextUtils.isEmpty(url)) {
                ARouter.getInstance()
                        .build(PATH_WEB_ACTIVITY)
                        .withString("url", url)
                        .navigation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the update dialog at most once every three days, and only when a network is available
     * and a new version exists. The time is saved only when the dialog is shown; with none saved,
     * the default 0 makes the gap huge and the first check passes. Example: a dialog last shown
     * two days ago gives a gap under three days, so nothing happens.
     */
    private void showPromptDialog() {
        long lastDisplayTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("lastDisplayTime", 0);
        long currDisplayTime = System.currentTimeMillis();
        long diffDisplayTime = currDisplayTime - lastDisplayTime;
        if (diffDisplayTime >= 3L * TimeConstants.DAY_MILLIS
                && ConditionChecker.isNetworkAvailable(this)) {
            if (AppPreferences.hasNewVersion()) {
                final MessageDialog dialog = new MessageDialog(this);
                dialog.setTitle(R.string.dq);
                dialog.setMessage(R.string.dp);
                dialog.setButtons(android.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, R.string.er, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An update URL that fails validation falls back to opening the app
                        // market.
                        final String url = AppPreferences.getUpdateUrl();
                        if (!StringUtils.isValidUrl(url)) {
                            SystemBarHelper.openMarket(AppContext.getContext());
                        } else {
                            SystemBarHelper.openUrl(AppContext.getContext(), url);
                        }
                    }
                });
                dialog.show();

                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("lastDisplayTime", System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * Shows the config-driven icon on the title bar when it is enabled and hides it otherwise;
     * nothing changes while titleBar is still null.
     */
    private void updateOperateIcon() {
        if (titleBar != null) {
            if (AppPreferences.isEnabled()) {
                Statistics.onEvent("operate_show");

                View.OnClickListener iconClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Statistics.onEvent("operate_click");
                        // Show mode 1 opens the URL through any app that handles ACTION_VIEW, mode
                        // 2 navigates to the configured route when one is set, and any other mode
                        // opens the URL in the web route.
                        int mode = AppPreferences.getShowMode();
                        String url = AppPreferences.getOperateUrl();
                        if (mode == 1) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        } else if (mode == 2) {
                            String vuiModeEntry = AppPreferences.getModeEntry();
                            if (!TextUtils.isEmpty(vuiModeEntry)) {
                                try {
                                    ARouter.getInstance().build(vuiModeEntry).navigation();
                                    Map<String, String> params = new HashMap<>();
                                    // The event records a from value of 3 and a status of 1 when
                                    // any records exist, or 0 when none do.
                                    params.put("from", String.valueOf(3));
                                    if (RecordDao.getRecordCount() > 0) {
                                        params.put("status", String.valueOf(1));
                                    } else {
                                        params.put("status", String.valueOf(0));
                                    }
                                    Statistics.onEvent("voice_rec_wishcard_enter", params);
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            ARouter.getInstance()
                                    .build(PATH_WEB_ACTIVITY)
                                    .withString("url", url)
                                    .navigation();
                        }
                    }
                };

                String url = AppPreferences.getIconUrl();

                // The same image stands in while loading, on error and when the URL is null; only
                // the decoded resource is cached on disk.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.mipmap.g)
                        .error(R.mipmap.g)
                        .fallback(R.mipmap.g);

                Glide.with(this).applyDefaultRequestOptions(options).load(url).into(titleBar.getRightImageView());
                titleBar.setRightIconVisibility(View.VISIBLE);
                titleBar.setRightIconOnClickListener(iconClickListener);
            } else {
                titleBar.setRightIconVisibility(View.GONE);
            }
        }
    }
}
