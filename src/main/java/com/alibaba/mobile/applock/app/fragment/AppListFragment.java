/*
 * Shows the list of installed apps where the user locks or unlocks each one, and in recommend mode
 * lets the user check several apps and commit them together. The fragment registers with
 * PackageContainer in onCreate and feeds its package callbacks into AppListAdapter, moving
 * incremental changes onto the UI thread. The adapter reports taps and checks back through
 * OnAppListStateChangeListener, which drive LockManager, toasts and statistics. Checked packages
 * collect in initialLockedPkgMap, and doProtect commits them, either directly or after a
 * usage-access dialog when the system requires that permission. Packages queued in
 * AppListActivity.checkedPackages are locked by lockSelectApps, which runs from the dialog and
 * again shortly after each onResume.
 */
package com.alibaba.mobile.applock.app.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobile.applock.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.ali.babasecurity.appmonitor.util.FingerprintUtils;
import com.ali.babasecurity.appmonitor.util.SystemUtils;
import com.alibaba.mobile.applock.app.activity.AppListActivity;
import com.alibaba.mobile.applock.app.activity.PreferenceSettingActivity;
import com.alibaba.mobile.applock.app.activity.TipsActivity;
import com.alibaba.mobile.applock.app.adapter.AppListAdapter;
import com.alibaba.mobile.applock.app.navigation.NavigationAdapter;
import com.alibaba.mobile.applock.app.sticky.SectionStickyCallback;
import com.alibaba.mobile.applock.app.sticky.StickyHeaderDecoration;
import com.alibaba.mobile.applock.app.view.MessageDialog;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.packages.PackageChangeListener;
import com.alibaba.mobile.applock.packages.PackageContainer;
import com.alibaba.mobile.applock.packages.PackageInfo2;
import com.alibaba.mobile.applock.usageaccess.UsageAccessHelper;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.applock.util.DeviceUtils;
import com.alibaba.mobile.applock.util.MapUtils;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.alibaba.mobile.security.libui.util.ToastUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class AppListFragment extends BaseFragment implements AppListAdapter.OnAppListStateChangeListener, PackageChangeListener {
    private static final String TAG = AppListFragment.class.getSimpleName();
    /**
     * Created in onViewCreated, so it is null until then; the package callbacks and onDestroy
     * check it before use.
     */
    private RecyclerView recyclerView;
    private ViewGroup inflate;
    private AppListAdapter appListAdapter;
    private OptionMenu optionMenu;
    private NavigationAdapter naviAdapter;

    private String optionsMenuText;

    private StickyHeaderDecoration stickyDecoration;
    private boolean stickyDecorationAdded = false;

    /**
     * Set true once the package listener is added in onCreate and cleared after the first view
     * shows the progress bar, so the spinner appears only for the first load.
     */
    private boolean registerPackageListener;
    private Handler handler;

    private ProgressBar progressBar;

    /**
     * Set when recommend mode starts and subtracted in onPackagesChanged to report how long the
     * recommend list took to load.
     */
    private long startLoadingRecommendTime = 0;
    private long finishedLoadingRecommendTime = 0;

    private static final int APP_RECOMMAND_REQUEST = 10001;
    private static final int APP_TIP_REQUEST = 10002;

    private boolean fingerprintHasHardWare;

    /**
     * Apps the user has checked in recommend mode, keyed by package name, with "true" or "false"
     * for whether their lock mode equals 3; its size drives the commit button.
     */
    private ArrayMap<String, String> initialLockedPkgMap;

    private boolean isIntruderOpen;
    /**
     * Read in onStop, which stops LockManager monitoring only while this is true.
     */
    private boolean isGotoUsageStatSetting = false;

    private static final String REQUEST_USAGE_STATS = "request_usage_stats";

    private MessageDialog usageDialog = null;
    private boolean protect = false;
    private LockManager appLockManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.handler = new Handler();
        PackageContainer.getInstance().addPackageListener(this, handler);
        registerPackageListener = true;

        fingerprintHasHardWare = FingerprintUtils.hasHardware(getActivity());

        // The adapter learns whether fingerprint hardware is present, and this fragment receives
        // its click and check callbacks.
        appListAdapter = new AppListAdapter(getActivity(), fingerprintHasHardWare);
        appListAdapter.setOnAppListStateChangeListener(this);

        optionsMenuText = StringUtils.safeFormat(getString(R.string.checked_apps_format_simple));
        initialLockedPkgMap = new ArrayMap<>();

        appLockManager = AppMonitor.getInstance(AppContext.getApplication()).getManager(LockManager.class);
        PrefsUtils.putBoolean("pref.need_recommend", false).apply();

    }

    /**
     * 准备ActionBarItem
     */
    @Override
    protected Menu prepareActionBarMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.app_list_menu, menu);
        MenuItem skipMenuItem = menu.findItem(R.id.action_skip);
        final MenuItem settingItem = menu.findItem(R.id.action_settings);

        skipMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                PrefsUtils.putBoolean("pref.need_recommend", false).apply();
                doProtect(false);
                return true;
            }
        });

        settingItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(getActivity(), PreferenceSettingActivity.class);
                intent.putExtra("prefType", 4);
                startActivity(intent);
                return true;
            }
        });

        PrefsUtils.putBoolean("pref.need_recommend", false).apply();
        boolean needRecommend = PrefsUtils.getBoolean("pref.need_recommend", true);
        if (needRecommend) {
            skipMenuItem.setVisible(true);
            settingItem.setVisible(false);
        } else {
            skipMenuItem.setVisible(false);
            settingItem.setVisible(true);
        }

        // Returns null rather than the menu; the items are already inflated into the menu passed
        // in.
        return null;
    }

    @Override
    protected Drawable setNavigationButton() {
        return getActivity().getResources().getDrawable(R.drawable.icon_back);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.app_lock);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = (ViewGroup) inflater.inflate(R.layout.app_list_layout, container, false);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // menu view
        this.optionMenu = new OptionMenu(view);
        optionMenu.setListener(new OptionMenu.OptionListener() {
            @Override
            public void onOptionSelected(View view, int code) {
                // Code 2 is the only code OptionMenu sends, from its text button, so this is the
                // commit action.
                if (code == 2) {
                    PrefsUtils.putBoolean("pref.need_recommend", false).apply();
                    doProtect(true);
                }
            }
        });
        // Disabled until at least one app is checked; onChecked and onCheckChanged enable it.
        optionMenu.setEnabledState(false);

        // recyclerview
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.app_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(appListAdapter);

        // decoration
        stickyDecoration = new StickyHeaderDecoration();
        SectionStickyCallback callback = new SectionStickyCallback();
        // The adapter doubles as the section indexer, so headers follow its sections.
        callback.setSectionIndexer(appListAdapter);
        stickyDecoration.setCallback(callback);
        // The flag keeps the decoration from being added twice when the view is recreated, and it
        // is skipped while recommend mode is on.
        if (!stickyDecorationAdded && !PrefsUtils.getBoolean("pref.need_recommend", false)) {
            recyclerView.addItemDecoration(stickyDecoration);
            stickyDecorationAdded = true;
        }

        recyclerView.addOnScrollListener(appListAdapter.getScrollListener());

        setRecommendMode(PrefsUtils.getBoolean("pref.need_recommend", false));

        progressBar = (ProgressBar) inflate.findViewById(R.id.app_list_progress_bar);

        if (registerPackageListener) {
            progressBar.setVisibility(View.VISIBLE);
            registerPackageListener = false;
        }
        // The dialog is built once per view and shown from doProtect when usage access is still
        // needed.
        usageDialog = new MessageDialog(getActivity(), false);
        usageDialog.setTitle(R.string.usage_stats_guide_tips);
        usageDialog.setMessage(R.string.usage_stats_guide);
        usageDialog.setPositiveButton(R.string.allow_usage_access,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Locks the queued apps before leaving for the system settings, so the
                        // choice survives even if the user never returns.
                        lockSelectApps();
                        ActivityUtils.openUsageAccessSettings(getActivity());

                        // After 700 ms the tips screen is launched over the settings page, and the
                        // usage watch starts so the grant can be detected.
                        new Handler().postDelayed(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                TipsActivity.launch(getActivity());
                                UsageAccessHelper.startUsageWatch(1);
                            }
                        }, 700);
                    }
                });
        usageDialog.setNegativeButton(R.string.later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining leaves the checked apps unlocked and just exits check mode.
                        resetAppListState();
                    }
                });

    }

    /**
     * Switches between check mode with the bottom bar shown and plain mode with it hidden, and
     * reports which page was entered; in check mode it also records the start time for the
     * load-duration event.
     */
    private void setRecommendMode(boolean recommendMode) {
        Map map = new HashMap(1);
        if (recommendMode) {
            this.startLoadingRecommendTime = System.currentTimeMillis();
            appListAdapter.enableCheckState(true);
            optionMenu.show();
            map.put("page_category", "RecommandPage");
        } else {
            appListAdapter.enableCheckState(false);
            optionMenu.hide();
            map.put("page_category", "NormalPage");
        }
        Statistics.onEvent("enter_app_lock_page", map);
    }


    @Override
    public void onResume() {
        super.onResume();
        PrefsUtils.putBoolean("pref.need_recommend", false).apply();
        boolean isRecommendMode = PrefsUtils.getBoolean("pref.need_recommend", true);
        if (!isRecommendMode) {
            if (appLockManager.getLockedCount() > 0
                    && SystemUtils.needUsageAccess(getActivity())) {
                appLockManager.refreshLockState();
            }
            resetAppListState();
        }
        // After 200 ms, if usage access is now granted (for example after returning from the
        // settings page), the queued apps are locked and the package list is reloaded to show the
        // new state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SystemUtils.needUsageAccess(getActivity())) {
                    lockSelectApps();
                    PackageContainer.getInstance().reloadPackages();
                }
            }
        }, 200);
    }

    /**
     * Brings the screen back to normal browsing: the toolbar menu is rebuilt so
     * prepareActionBarMenu picks the item visibility again, the list scrolls to the top, and
     * checkboxes and the bottom bar go away.
     */
    private void resetAppListState() {
        // On Honeycomb and later the platform call is used; older versions use the support library
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().invalidateOptionsMenu();
        } else {
            getActivity().supportInvalidateOptionsMenu();
        }
        recyclerView.scrollToPosition(0);
        appListAdapter.enableCheckState(false);
        optionMenu.hide();
    }

    @Override
    public void onPackagesChanged(final List<PackageInfo2> pkgs) {

        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (PrefsUtils.getBoolean("pref.need_recommend", true)) {
                this.finishedLoadingRecommendTime = System.currentTimeMillis();
                long loadingRecommendTime = this.finishedLoadingRecommendTime - this.startLoadingRecommendTime;
                Map map = new HashMap();
                map.put("loadding_recommend_time", "" + loadingRecommendTime);
                Statistics.onEvent("finish_loading_recommend_list", map);
            }
            final List<PackageInfo2> packageList = pkgs == null ? new ArrayList<PackageInfo2>() : pkgs;
            appListAdapter.changePackages(packageList);
        } catch (Exception e) {
            LogUtil.warn(TAG, e.toString());
        }

    }

    @Override
    public void onPackageUpdated(final PackageInfo2 pi, final int pos) {

        try {
            if (this.recyclerView != null && !this.recyclerView.isComputingLayout()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppListFragment.this.appListAdapter.updatePackage(pi, pos);
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.error("AppListFragment", e.getMessage());
        }
    }

    @Override
    public void onPackageRemoved(final PackageInfo2 pi, final int pos) {

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppListFragment.this.appListAdapter.removePackage(pi, pos);
                }
            });
        } catch (Exception e) {
            LogUtil.error("AppListFragment", e.getMessage());
        }

    }

    @Override
    public void onPackageInserted(final PackageInfo2 pi, final int pos) {

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppListFragment.this.appListAdapter.insertPackage(pi, pos);
                }
            });
        } catch (Exception e) {
            LogUtil.error("AppListFragment", e.getMessage());
        }

    }

    /**
     * Clears the InputMethodManager's private root-view, served-view and next-served-view fields
     * through reflection, so the system service stops holding views of the context being torn
     * down. Each field is set to null only if it is currently non-null. If a field is missing on
     * the running platform, getDeclaredField throws and the whole call is logged and skipped.
     */
    static void fixInputMethodManagerLeak(Context desContext) {
        if (desContext == null) {
            return;
        }

        try {
            InputMethodManager imm = (InputMethodManager) desContext.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm == null) {
                return;
            }

            Field mCurRoot_field = imm.getClass().getDeclaredField("mCurRootView");
            Field mServedView_field = imm.getClass().getDeclaredField("mServedView");
            Field mNextServedView_field = imm.getClass().getDeclaredField("mNextServedView");

            if (!mCurRoot_field.isAccessible()) {
                mCurRoot_field.setAccessible(true);
            }

            if (mCurRoot_field.get(imm) != null) {
                mCurRoot_field.set(imm, null);
            }

            if (!mServedView_field.isAccessible()) {
                mServedView_field.setAccessible(true);
            }

            if (mServedView_field.get(imm) != null) {
                mServedView_field.set(imm, null);
            }

            if (!mNextServedView_field.isAccessible()) {
                mNextServedView_field.setAccessible(true);
            }
            if (mNextServedView_field.get(imm) != null) {
                mNextServedView_field.set(imm, null);
            }

        } catch (Throwable t) {
            LogUtil.error(TAG, t.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fixInputMethodManagerLeak(getActivity());
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.setAdapter(null);
        }
        if (appListAdapter != null) {
            appListAdapter.setOnAppListStateChangeListener(null);
        }
        PackageContainer.getInstance().removePackageListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (naviAdapter != null) {
            naviAdapter = null;
        }
    }

    @Override
    public void onItemClicked(boolean isLocked, final String packageName, int position, int lockMode, String appName) {
        if (isLocked) {
            AppMonitor.getInstance(AppContext.getApplication()).getManager(LockManager.class).insertPackage(packageName);
            if (SystemUtils.needUsageAccess(AppContext.getContext())) {
                TipsActivity.launch(getActivity());
                Statistics.onEvent("show_usage_access_mask");
            } else {
                ToastUtils.show(AppContext.getContext(),
                        StringUtils.safeFormat(getString(R.string.lock_hint), appName));
            }

        } else {
            AppMonitor.getInstance(AppContext.getApplication()).getManager(LockManager.class).deletePackage(packageName);
            ToastUtils.show(AppContext.getContext(),
                    StringUtils.safeFormat(getString(R.string.unlock_hint), appName));
        }
        appListAdapter.setLocked(isLocked, position);
        Map<String, String> map = new HashMap<>();
        // The package name is reported only for domestic users, as a map from package to whether
        // lockMode equals 3; other users send an empty map.
        if (DeviceUtils.isDomesticUser(getContext())) {
            ArrayMap<String, String> appLockInfo = new ArrayMap<>();
            appLockInfo.put(packageName, String.valueOf(lockMode == 3));

            map.put("package_name", MapUtils.mapToString(appLockInfo));
        }
        Statistics.onEvent(isLocked ? "applock_lock_app_click" : "applock_unlock_app_click", map);
    }

    @Override
    public void onIconClicked(final String packageName) {
        AppMonitor.getInstance(AppContext.getApplication()).getManager(LockManager.class).setLockState(packageName, 2);
        ActivityUtils.launchApp(getActivity(), packageName);
        Map<String, String> map = new HashMap<>();
        if (DeviceUtils.isDomesticUser(getContext())) {
            map.put("lock_state", String.valueOf(appLockManager.getLockState(packageName)));
            map.put("package_name", packageName);
        }
        Statistics.onEvent("open_application", map);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isGotoUsageStatSetting) {
            AppMonitor.getInstance(AppContext.getApplication()).getManager(LockManager.class).stopMonitoring();
            isGotoUsageStatSetting = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onChecked(boolean checked, String pkgName, int lockMode) {
        if (checked) {
            initialLockedPkgMap.put(pkgName, String.valueOf(lockMode == 3));
        } else {
            initialLockedPkgMap.remove(pkgName);
        }

        if (initialLockedPkgMap.size() == 0) {
            optionsMenuText = StringUtils.safeFormat(getString(R.string.checked_apps_format_simple));
            optionMenu.setEnabledState(false);
        } else {
            optionsMenuText = StringUtils.safeFormat(getString(R.string.checked_apps_format), String.valueOf(initialLockedPkgMap.size()));
            optionMenu.setEnabledState(true);
        }

        optionMenu.setText(optionsMenuText);
    }

    @Override
    public void onCheckChanged(boolean isSelectAll, List<Pair<String, Integer>> packages) {
        initialLockedPkgMap.clear();
        if (isSelectAll) {
            for (Pair<String, Integer> pair : packages) {
                initialLockedPkgMap.put(pair.first, String.valueOf(pair.second == 3));
            }
        }

        if (initialLockedPkgMap.size() == 0) {
            optionsMenuText = StringUtils.safeFormat(getString(R.string.checked_apps_format_simple));
            optionMenu.setEnabledState(false);
        } else {
            optionsMenuText = StringUtils.safeFormat(getString(R.string.checked_apps_format), String.valueOf(initialLockedPkgMap.size()));
            optionMenu.setEnabledState(true);
        }

        optionMenu.setText(optionsMenuText);
    }

    /**
     * Asks PackageContainer to reload one package; any resulting update comes back through the
     * onPackageUpdated(PackageInfo2, int) callback.
     */
    public void onPackageUpdated(String packageName) {
        PackageContainer.getInstance().refreshPackage(packageName);
    }


    /**
     * The bottom bar shown in recommend mode, holding a text button that shows the checked count
     * and forwards taps to OptionListener with code 2.
     */
    private static class OptionMenu implements View.OnClickListener {
        private View menuView;
        private TextView menuText;
        private OptionListener listener;

        OptionMenu(View parent) {
            this.menuView = parent.findViewById(R.id.option_menu);
            this.menuText = (TextView) parent.findViewById(R.id.setting_item2);

            // set listener
            this.menuText.setOnClickListener(this);
        }

        public void setListener(OptionListener listener) {
            this.listener = listener;
        }

        public void hide() {
            menuView.setVisibility(View.GONE);
        }

        public void show() {
            menuView.setVisibility(View.VISIBLE);
        }

        public void setText(String text) {
            menuText.setText(text);
        }

        /**
         * The enabled state and the background are switched together, so a disabled button both
         * looks inactive and ignores taps.
         */
        public void setEnabledState(boolean enabled) {
            menuText.setEnabled(enabled);
            if (enabled) {
                menuText.setBackgroundResource(R.drawable.option_right_btn_normal);
            } else {
                menuText.setBackgroundResource(R.drawable.toolbar_btn_bg_unclickable);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.setting_item2) {
                if (listener != null) {
                    listener.onOptionSelected(menuText, 2);
                }
            }
        }

        interface OptionListener {
            void onOptionSelected(View view, int code);
        }
    }

    /**
     * Commits (protect true) or skips (protect false) the recommend selection. It does nothing if
     * the fragment is detached, and also when committing with nothing checked, in which case no
     * events are sent and check mode stays on.
     */
    private void doProtect(boolean protect) {
        if (!this.isAdded()) return;

        this.protect = protect;
        if (this.protect) {
            if (initialLockedPkgMap.size() == 0) {
                return;
            }
            Map map = new HashMap(1);

            if (DeviceUtils.isDomesticUser(getContext())) {
                map.put("package_name", MapUtils.mapToString(initialLockedPkgMap));
            }
             Statistics.onEvent("click_commit_locked_application", map);
        } else {
            Statistics.onEvent("click_skip_lock_apps");
        }

        Map map = new HashMap(1);
        // has_api_limit is reported as true when usage access is not needed.
        if (!SystemUtils.needUsageAccess(AppContext.getContext())) {
            map.put("has_api_limit", String.valueOf(true));
        } else {
            map.put("has_api_limit", String.valueOf(false));
        }
        Statistics.onEvent("api_limit", map);

        // Committing while usage access is still needed defers locking to the dialog's buttons.
        // Otherwise the queued apps are locked only when committing, and check mode always ends.
        if (protect && SystemUtils.needUsageAccess(getActivity())) {
            usageDialog.show();
            Statistics.onEvent("show_usage_access_mask");
        } else {
            if (protect) {
                lockSelectApps();
            }
            resetAppListState();
        }

    }

    /**
     * AppListActivity.checkedPackages is a static list shared with the activity. It is cleared
     * after locking, so the calls from the dialog and from onResume lock each queued app only
     * once.
     */
    public void lockSelectApps() {
        if (AppListActivity.checkedPackages.size() != 0) {
            appListAdapter.setLocked(true, AppListActivity.checkedPackages);
            AppListActivity.checkedPackages.clear();
        }

    }

}
