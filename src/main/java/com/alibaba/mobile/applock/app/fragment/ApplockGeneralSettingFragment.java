/*
 * Builds the app-lock general settings screen: a master switch that turns locking on or off, and a
 * lock-frequency row that opens a two-choice popup. The switch state lives in the
 * "pref.app_lock_enable" preference and is pushed to the LockManager service fetched in
 * onCreateView. The frequency choice lives in "lock_at_time" and is mirrored in currentLockRule,
 * which indexes the lockRules string array for the label shown. Picking a popup item updates the
 * rule and the preference, and dismissing the popup then redraws the label. The frequency row and
 * its divider are shown only while locking is enabled.
 */
package com.alibaba.mobile.applock.app.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.util.DisplayUtils;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.component.ALiSwitch;
import com.pnf.dex2jar0;

/**
 * 应用锁常规设置界面
 */
public class ApplockGeneralSettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ApplockGeneralSettingFragment.class.getSimpleName();

    private View lockLayout;
    private ALiSwitch lockToggle;
    private TextView tvSelctectedLockFrequency;
    private LockManager appLockManager;
    private View lyLockFrequency;
    private String[] lockRules;
    /**
     * Index into lockRules for the label shown: 1 when "lock_at_time" is true, 0 otherwise, so the
     * applock_rules array must hold at least two entries.
     */
    private int currentLockRule = 0;
    /**
     * Holds the popup most recently shown so onClick can dismiss it; each showPopupWindow call
     * replaces it with a new instance.
     */
    private PopupWindow mMenuView;
    private View divAfterLockFrequency;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        rootView = inflater.inflate(R.layout.applock_general_setting_layout, container, false);
        lockRules = getResources().getStringArray(R.array.applock_rules);
        // Lock service whose startLock, stopLock and onLockAtTimeEnabled are called from the
        // switch listener and the popup clicks.
        appLockManager = AppMonitor.getInstance(AppContext.getContext()).getService(LockManager.class);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        lockLayout = view.findViewById(R.id.applock_switch_ly);
        lockToggle = (ALiSwitch) view.findViewById(R.id.toggleButton_applock_switch);
        // Tapping anywhere on the row flips the switch, which in turn fires the checked-change
        // listener below.
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                boolean checked = lockToggle.isChecked();
                lockToggle.setChecked(!checked);
            }
        });
        // Locking counts as enabled when the preference has never been written.
        boolean lockEnabled = PrefsUtils.getBoolean("pref.app_lock_enable", true);
        // Set before the listener is attached, so restoring the saved state does not call
        // startLock or touch the frequency views, which are not yet looked up at this point.
        lockToggle.setChecked(lockEnabled);
        lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                // Each toggle writes the preference, starts or stops the lock service, and shows
                // or hides the frequency row and its divider together.
                if (isChecked) {
                    PrefsUtils.putBoolean("pref.app_lock_enable", true).apply();
                    appLockManager.startLock();
                    lyLockFrequency.setVisibility(View.VISIBLE);
                    divAfterLockFrequency.setVisibility(View.VISIBLE);
                } else {
                    PrefsUtils.putBoolean("pref.app_lock_enable", false).apply();
                    appLockManager.stopLock();
                    lyLockFrequency.setVisibility(View.GONE);
                    divAfterLockFrequency.setVisibility(View.GONE);
                }
            }
        });

        lyLockFrequency = view.findViewById(R.id.applock_general_setting_lockFrequency_ly);
        tvSelctectedLockFrequency = (TextView) view.findViewById(R.id.tv_selected_lock_frequency);
        divAfterLockFrequency = view.findViewById(R.id.div_after_lock_frequency);
        // Applies the same visibility rule as the listener, once, for the restored state.
        if (!lockEnabled) {
            lyLockFrequency.setVisibility(View.GONE);
            divAfterLockFrequency.setVisibility(View.GONE);
        } else {
            lyLockFrequency.setVisibility(View.VISIBLE);
            divAfterLockFrequency.setVisibility(View.VISIBLE);
        }
        if (PrefsUtils.getBoolean("lock_at_time", false)) {
            currentLockRule = 1;
        } else {
            currentLockRule = 0;
        }
        // For example, "lock_at_time" true gives currentLockRule 1, so the label is lockRules[1].
        tvSelctectedLockFrequency.setText(lockRules[currentLockRule]);
        lyLockFrequency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds a fresh popup from popup_applock_global_setting, routes both item clicks to this
     * fragment's onClick, and shows it at the screen position from calcMenuViewPos; on dismissal
     * the frequency label is redrawn from currentLockRule.
     */
    private void showPopupWindow(View parent) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        mMenuView = new PopupWindow(getActivity());
        //加载布局
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View buttonLay = inflater.inflate(R.layout.popup_applock_global_setting, null);
        ((TextView) buttonLay.findViewById(R.id.txt1_rs_pop)).setOnClickListener(this);
        ((TextView) buttonLay.findViewById(R.id.txt2_rs_pop)).setOnClickListener(this);
        mMenuView.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuView.setContentView(buttonLay);
        mMenuView.setOutsideTouchable(true);
        // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
        mMenuView.setFocusable(true);
        // 这个很重要 ,这里不设置相应外侧的touch会掉到popupwindow的底层，会触发底层的touch相应
        mMenuView.setBackgroundDrawable(new BitmapDrawable());
        int[] pos = calcMenuViewPos(parent);
        mMenuView.setAnimationStyle(R.style.popwin_anim_style);
        mMenuView.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, pos[0], pos[1]);
        mMenuView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                refreshSettingText();
            }
        });
    }

    private void refreshSettingText() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        tvSelctectedLockFrequency.setText(lockRules[currentLockRule]);
    }

    /**
     * Returns the popup's top-left screen position: x is the parent's right edge minus 108 dp, y
     * is the parent's top. For example, a parent at x 0 that is 1080 px wide, with 108 dp
     * converting to 324 px, gives x 756.
     */
    private int[] calcMenuViewPos(View parent) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int[] pos = new int[2];
        int[] parentLoc = new int[2];
        parent.getLocationOnScreen(parentLoc);
        Log.d(TAG, "calcMenuViewPos - parentLoc[0] = " + parentLoc[0] + " parent.getWidth() = " + parent.getWidth());
        pos[0] = parentLoc[0] - (int) DisplayUtils.dpToPx(108.0F) + parent.getWidth();
        pos[1] = parentLoc[1];
        return pos;
    }

    @Override
    public String setTitle() {
        return getString(R.string.applock_general_setting_title);
    }

    @Override
    public Menu prepareActionBarMenu(MenuInflater inflater, Menu menu) {
        return menu;
    }

    @Override
    public Drawable setNavigationButton() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        return getActivity().getResources().getDrawable(R.drawable.icon_back);
    }

    /**
     * Saves the switch state once more as the view goes away; any exception from the write is
     * printed and swallowed.
     */
    @Override
    public void onDestroyView() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onDestroyView();
        try {
            if (lockToggle != null) {
                PrefsUtils.putBoolean("pref.app_lock_enable", lockToggle.isChecked()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles the two popup items: the first selects rule 1, sets "lock_at_time" true, logs an
     * event and tells the lock service; the second selects rule 0, clears the preference and logs
     * an event without calling the service.
     */
    @Override
    public void onClick(View v) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int id = v.getId();
        if (id == R.id.txt1_rs_pop) {
            // currentLockRule is set before dismiss because dismissing runs refreshSettingText,
            // which reads it to redraw the label.
            currentLockRule = 1;
            mMenuView.dismiss();
            PrefsUtils.putBoolean("lock_at_time", true).apply();
            Statistics.onEvent("turn_on_lock_every_time");
            appLockManager.onLockAtTimeEnabled();
        } else if (id == R.id.txt2_rs_pop) {
            currentLockRule = 0;
            mMenuView.dismiss();
            PrefsUtils.putBoolean("lock_at_time", false).apply();
            Statistics.onEvent("turn_off_lock_every_time");
        }

    }
}
