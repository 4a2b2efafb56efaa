/*
 * Shows one of four home-page cards (three feature guides or a system stats view) and tracks
 * per-card scene state. The card type comes from the arguments set by newInstance, is read in
 * onCreate, and is applied in onCreateView through showPage. onResume may swap the type via
 * nextPageType. Each card's state is stored in AppPreferences under its page name: setPageShown
 * writes Shown, onClick writes Clicked, and both also send a Statistics event. Any type change
 * calls showPage, which uses the view fields, so it needs onCreateView to have run.
 */
package com.alibaba.mobile.security.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.master.mediavault.activity.MediaVaultMainActivity;
import com.alibaba.mobile.applock.app.activity.AppListActivity;
import com.alibaba.mobile.applock.app.codecreater.LockCreateActivity;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.activity.MainHomeActivity;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.util.AppPreferences;
import com.alibaba.mobile.security.util.StorageUtils;
import com.alibaba.mobile.security.view.SystemStatsView;

/**
 * Home page card showing one feature guide (record, app lock, privacy vault) or the system stats.
 */
public class MainHomeSystemInfoPageFragment extends Fragment implements View.OnClickListener {

    /**
     * Per-card scene states kept in AppPreferences. Unknown is also returned for types that have
     * no page name.
     */
    public final static int HomePageSceneStateUnknown = 0;
    public final static int HomePageSceneStateShown = 1;
    public final static int HomePageSceneStateClicked = 2;

    /**
     * Used as preference keys and as the "scene" statistics value. getPageName maps types 1 to 4
     * onto these in this order.
     */
    private final static String HomepageSceneTypeVoiceRecord = "voice_record";
    private final static String HomepageSceneTypeAppLock = "app_lock";
    private final static String HomepageSceneTypePrivacyVault = "privacy_vault";
    private final static String HomepageSceneTypeSystemInfo = "system_info";

    /**
     * 指定引导对应的页号
     */
    public static final String ARG_SHOW_TYPE = "show_page";

    /**
     * 页面类型常数
     */
    public static final int GUIDE_PAGE_RECORD = 1;
    public static final int GUIDE_PAGE_APPLOCK = 2;
    public static final int GUIDE_PAGE_PRIVACY = 3;
    public static final int GUIDE_PAGE_SYSTEM = 4;

    /**
     * Request code passed to LockCreateActivity.start when the vault password must be created
     * first.
     */
    public static final int REQUEST_CREATE_PASSWORD = 10001;

    /**
     * onCreate always overwrites this default, with the argument value or with GUIDE_PAGE_RECORD.
     */
    private int showType = GUIDE_PAGE_SYSTEM;

    private View layout_guide_record;
    private View layout_guide_applock;
    private View layout_guide_privacy;
    private SystemStatsView layout_guide_system;
    private Button btn_guide_record_action;
    private Button btn_guide_applock_action;
    private Button btn_guide_privacy_action;
    private ImageView guide_record_img;
    private ImageView guide_applock_img;
    private ImageView guide_privacy_img;

    /**
     * Redraws only when the type actually changes, so an unchanged type leaves visibility
     * untouched.
     */
    public void setCurrentPageType(int newPageType) {
        if (showType != newPageType) {
            showType = newPageType;
            showPage();
        }
    }

    public int getCurrentPageType() {

        return showType;
    }

    /**
     * Returns only SYSTEM or RECORD. For example, a record state of Shown (1) gives SYSTEM, while
     * Unknown (0) with a first enter gives RECORD.
     */
    public static int nextPageType() {

        // Show the record guide only until its scene has been seen; otherwise fall back to system stats.
        if (getPageSceneState(GUIDE_PAGE_RECORD) != HomePageSceneStateUnknown
                || !RecorderUtils.isFirstEnter()) {
            return GUIDE_PAGE_SYSTEM;
        } else {
            return GUIDE_PAGE_RECORD;
        }
    }

    public String getCurrentPageName() {
        return getPageName(getCurrentPageType());
    }

    /**
     * An empty name, as for type 0 or 5, skips the preference lookup and yields Unknown.
     */
    public static int getPageSceneState(int pageType) {
        String prefKey = getPageName(pageType);

        return prefKey.length() > 0 ? AppPreferences.getSceneState(prefKey)
                : HomePageSceneStateUnknown;
    }

    public static String getPageName(int pageType) {
        String[] homepageSceneNames = { HomepageSceneTypeVoiceRecord, HomepageSceneTypeAppLock,
                HomepageSceneTypePrivacyVault, HomepageSceneTypeSystemInfo };

        // Type 3 picks index 2, "privacy_vault". Anything outside 1 to 4 returns "".
        return pageType > 0 && pageType <= homepageSceneNames.length ? homepageSceneNames[pageType - 1]
                : "";
    }

    /**
     * For types 1 to 4 exactly one layout is visible. Any other value, such as 0, hides all four.
     */
    private void showPage() {

        layout_guide_record.setVisibility(showType == GUIDE_PAGE_RECORD ? View.VISIBLE : View.GONE);
        layout_guide_applock.setVisibility(showType == GUIDE_PAGE_APPLOCK ? View.VISIBLE
                : View.GONE);
        layout_guide_privacy.setVisibility(showType == GUIDE_PAGE_PRIVACY ? View.VISIBLE
                : View.GONE);
        layout_guide_system.setVisibility(showType == GUIDE_PAGE_SYSTEM ? View.VISIBLE : View.GONE);
    }

    /**
     * Both this and onClick mark the record scene as non-Unknown, which makes nextPageType stop
     * returning RECORD.
     */
    public void setPageShown() {

        AppPreferences.setSceneState(getCurrentPageName(), HomePageSceneStateShown);
        Statistics.onEvent("homepage_scene_show", "scene", getCurrentPageName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All three buttons and all three images share this fragment as their click listener, and
        // onClick tells them apart by view id.
        View v = inflater.inflate(R.layout.cw, container, false);

        layout_guide_record = v.findViewById(R.id.oh);
        layout_guide_applock = v.findViewById(R.id.oi);
        layout_guide_privacy = v.findViewById(R.id.oj);
        layout_guide_system = (SystemStatsView) v.findViewById(R.id.ok);
        btn_guide_record_action = (Button) v.findViewById(R.id.ni);
        btn_guide_applock_action = (Button) v.findViewById(R.id.na);
        btn_guide_privacy_action = (Button) v.findViewById(R.id.ne);

        guide_record_img = (ImageView) v.findViewById(R.id.ng);
        guide_applock_img = (ImageView) v.findViewById(R.id.n9);
        guide_privacy_img = (ImageView) v.findViewById(R.id.nc);

        btn_guide_record_action.setOnClickListener(this);
        btn_guide_applock_action.setOnClickListener(this);
        btn_guide_privacy_action.setOnClickListener(this);
        guide_record_img.setOnClickListener(this);
        guide_applock_img.setOnClickListener(this);
        guide_privacy_img.setOnClickListener(this);

        // Needed because the type read in onCreate is never pushed through setCurrentPageType,
        // which would skip it anyway as unchanged.
        showPage();

        return v;
    }

    public static MainHomeSystemInfoPageFragment newInstance(int position) {
        Bundle args = new Bundle();
        // The position is stored directly as the card type, so callers must pass one of the
        // GUIDE_PAGE constants.
        args.putInt(ARG_SHOW_TYPE, position);

        MainHomeSystemInfoPageFragment f = new MainHomeSystemInfoPageFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, and type 0 leaves every layout
            // hidden.
            showType = args.getInt(ARG_SHOW_TYPE);
        } else {
            showType = GUIDE_PAGE_RECORD;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // A guide card is replaced when its condition holds: record once it is no longer a first
        // enter, app lock once its pref flag is true, or privacy once isFirstVaultEnter is true.
        // The replacement is SYSTEM or RECORD.
        if ((getCurrentPageType() == GUIDE_PAGE_RECORD && !RecorderUtils.isFirstEnter())
                || (getCurrentPageType() == GUIDE_PAGE_APPLOCK && PrefsUtils.getBoolean(
                        "pref.applock.show", false))
                || (getCurrentPageType() == GUIDE_PAGE_PRIVACY && StorageUtils.isFirstVaultEnter())) {
            setCurrentPageType(nextPageType());
        }
    }

    @Override
    public void onClick(View v) {

        // The Clicked state and the event are recorded for any of the six listened views, before
        // the id dispatch.
        AppPreferences.setSceneState(getCurrentPageName(), HomePageSceneStateClicked);
        Statistics.onEvent("homepage_scene_button_click", "scene", getCurrentPageName());

        // 响应按钮
        if (v.getId() == R.id.ni || v.getId() == R.id.ng) {
            // The record guide's button and image both open this route.
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/module/callrecorder").navigation();
        } else if (v.getId() == R.id.na || v.getId() == R.id.n9) {
            Intent intent = new Intent(v.getContext(), AppListActivity.class);
            v.getContext().startActivity(intent);
        } else if (v.getId() == R.id.ne || v.getId() == R.id.nc) {
            // If ReportHelper is not ready, the first-enter flag is saved and password creation is
            // started instead. The cast requires the view's context to be MainHomeActivity,
            // otherwise it throws ClassCastException.
            if (ReportHelper.isReady()) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/mediavault/activity_vault_main").navigation();
            } else {
                // 要求填写密码
                MediaVaultMainActivity.saveFirstEnter(true);
                LockCreateActivity.start((MainHomeActivity) v.getContext(),
                        4, true,
                        REQUEST_CREATE_PASSWORD, null);
            }
        }
    }

}
