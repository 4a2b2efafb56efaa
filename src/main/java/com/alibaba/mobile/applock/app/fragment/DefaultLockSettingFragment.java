/*
 * Shows and edits the app lock's unlock settings, all stored through PrefsUtils: the lock type
 * under "pref.lock_type" (2 pattern, 1 PIN, -1 unset), the fingerprint switch, pattern vibration
 * and hidden pattern. Choosing a lock type writes the new type at once and opens
 * LockCreateActivity with request code 1. onActivityResult keeps the new type only on result code
 * 1; otherwise it writes back prevLockMethodType and redraws the radios. refreshUnlockMethodUI
 * rereads the stored values after view creation, on resume and after a rollback, raising
 * isFromUserSetChecked so the radio listeners do not reopen the creation screen. The security
 * question row opens SecurityQuestionActivity, and its status label is refreshed on start and on
 * resume.
 */
package com.alibaba.mobile.applock.app.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.babasecurity.appmonitor.util.FingerprintUtils;
import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.app.activity.SecurityQuestionActivity;
import com.alibaba.mobile.applock.app.codecreater.LockCreateActivity;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.SecurityQuestionUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.component.ALiSwitch;

public class DefaultLockSettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = DefaultLockSettingFragment.class.getSimpleName();

    /**
     * Last lock type read from preferences; showPopUpWindow uses it to decide which entry gets the
     * selected icon.
     */
    private int type;
    /**
     * Type to restore when the creation screen ends with any result other than 1; it changes only
     * on a successful result.
     */
    private int prevLockMethodType = -1;
    private View divAfterHidePattern;

    private RadioButton cbPattern; // 手势锁
    private RadioButton cbPin; // 数字锁

    private ALiSwitch hidePatternToggle;
    private ALiSwitch patternVibrateToggle;
    private ALiSwitch swFingerPrint;

    private RelativeLayout unlockMethodPattern;//图形图
    private RelativeLayout unlockMethodPin;//数字锁
    private RelativeLayout unlockMethodFingerPrint;//指纹

    private View patternVibrateLayout;
    private View hidePatternLayout;

    private PopupWindow mPopupWindow;
    private TextView securityQuestionSetOrNot;
    /**
     * True only while refreshUnlockMethodUI runs, so checks made by code still save the type but
     * do not open LockCreateActivity.
     */
    private boolean isFromUserSetChecked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.password_setting_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        type = PrefsUtils.getIntOrMinusOne("pref.lock_type");
        // Starts as the stored type, so cancelling the first change made on this screen restores
        // whatever was saved before.
        prevLockMethodType = type;
        View layout = view.findViewById(R.id.security_question_layout);
        securityQuestionSetOrNot = (TextView) view.findViewById(R.id.security_question_set_or_not);

        //解锁方式
        try {
            initUnlockMethodUI(view);
            refreshUnlockMethodUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), SecurityQuestionActivity.class);
                int code = 1;
                i.putExtra("securityQuestionCode", code);
                i.putExtra("securityQuestionPlace", 6);
                startActivity(i);
                Statistics.onEvent("click_security_question");
            }
        });
        //其他设置
        boolean patternVibrateStatus = PrefsUtils.getBoolean("pref.pattern.vibrate", true);
        patternVibrateToggle = (ALiSwitch) view.findViewById(R.id.pattern_vibrate_toggle);
        patternVibrateToggle.setChecked(patternVibrateStatus);
        patternVibrateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsUtils.putBoolean("pref.pattern.vibrate", isChecked).apply();
            }
        });

        boolean patternInvisibleStatus = PrefsUtils.getBoolean("pref_invisible_pattern", false);
        hidePatternToggle = (ALiSwitch) view.findViewById(R.id.hide_pattern_toggle);
        hidePatternToggle.setChecked(patternInvisibleStatus);
        hidePatternToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean("pref_invisible_pattern", isChecked).apply();
            }
        });

        // Tapping the whole row flips the switch, and the switch's own listener then saves the new
        // value.
        patternVibrateLayout = view.findViewById(R.id.pattern_vibrate_layout);
        patternVibrateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = patternVibrateToggle.isChecked();
                patternVibrateToggle.setChecked(!isChecked);
            }
        });

        hidePatternLayout = view.findViewById(R.id.hide_pattern_layout);
        hidePatternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = hidePatternToggle.isChecked();
                hidePatternToggle.setChecked(!isChecked);
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Row ids and radio ids share this handler. CompoundButton toggles itself before calling
        // its click listener, so a tap on the radio has already fired the checked listener, which
        // saved the type and opened the screen; the isChecked tests below then skip a second
        // launch. Row taps reach these branches with the radio still unchecked.
        int id = v.getId();
        if (id == R.id.lock_method_pattern || id == R.id.cb_lock_method_pattern) {
            if (!cbPattern.isChecked()) {
                // commit writes synchronously, so the type is already stored before the creation
                // screen starts; onActivityResult undoes it if that screen is not completed.
                PrefsUtils.putInt("pref.lock_type", 2).commit();
                openPatternActivity();
            }
        } else if (id == R.id.lock_method_pin || id == R.id.cb_lock_method_pin) {
            if (!cbPin.isChecked()) {
                PrefsUtils.putInt("pref.lock_type", 1).commit();
                openPinActivity();
            }
        } else if (id == R.id.lock_method_fingerprint) {
            // swFingerPrint stays null when the device has no fingerprint support, because the row
            // is then hidden.
            if (null == swFingerPrint)
                return;
            // Flipping fires the switch's change listener, which saves the same value the branch
            // below writes. A tap on the switch itself carries a different id that this method
            // does not match, so the switch saves through its listener alone.
            swFingerPrint.setChecked(!swFingerPrint.isChecked());
            if (swFingerPrint.isChecked()) {
                PrefsUtils.putBoolean("pref.fingerprint.switch", true).apply();
            } else {
                PrefsUtils.putBoolean("pref.fingerprint.switch", false).apply();
            }

        }

    }

    /**
     * Both launchers start LockCreateActivity with request code 1 and an action naming the lock
     * way; the result comes back to onActivityResult.
     */
    private void openPatternActivity() {

        Intent i = new Intent();
        i.setClass(getActivity(), LockCreateActivity.class);
        i.setAction("lock_way_pattern");
        startActivityForResult(i, 1);

    }

    private void openPinActivity() {
        Intent i = new Intent();
        i.setClass(getActivity(), LockCreateActivity.class);
        i.setAction("lock_way_pincode");
        startActivityForResult(i, 1);

    }

    private void refreshUnlockMethodUI() {
        type = PrefsUtils.getIntOrMinusOne("pref.lock_type");
        Log.e("DefaultLockSetFragm", "refreshUnlockMethodUI - type = " + type);
        // Raised so that the setChecked calls below, which fire the radio listeners, do not launch
        // the creation screen.
        isFromUserSetChecked = true;
        // For example, a stored 2 checks pattern and clears PIN, and -1 clears both. Any other
        // value leaves the radios as they are.
        if (type == 2) {
            cbPattern.setChecked(true);
            cbPin.setChecked(false);
        } else if (type == 1) {
            cbPin.setChecked(true);
            cbPattern.setChecked(false);
        } else if (type == -1) {
            cbPin.setChecked(false);
            cbPattern.setChecked(false);
        }
        if (null != swFingerPrint) {
            // Fingerprint defaults to on when no value has been saved.
            swFingerPrint.setChecked(PrefsUtils.getBoolean("pref.fingerprint.switch", true));
        }
        isFromUserSetChecked = false;
    }

    private void initUnlockMethodUI(View v) {

        unlockMethodPattern = (RelativeLayout) v.findViewById(R.id.lock_method_pattern);
        if (unlockMethodPattern != null)
            unlockMethodPattern.setOnClickListener(this);
        unlockMethodPin = (RelativeLayout) v.findViewById(R.id.lock_method_pin);
        unlockMethodPin.setOnClickListener(this);

        unlockMethodFingerPrint = (RelativeLayout) v.findViewById(R.id.lock_method_fingerprint);
        unlockMethodFingerPrint.setOnClickListener(this);
        // Without fingerprint support, the row is hidden and swFingerPrint stays null, which every
        // later use checks for.
        if (!FingerprintUtils.isFingerprintAvailable(getActivity())) {
            unlockMethodFingerPrint.setVisibility(View.GONE);
        } else {
            unlockMethodFingerPrint.setOnClickListener(this);
            swFingerPrint = (ALiSwitch) v.findViewById(R.id.cb_lock_method_fingerprint);
            swFingerPrint.setOnClickListener(this);
            swFingerPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsUtils.putBoolean("pref.fingerprint.switch", isChecked).apply();
                }
            });
        }

        cbPattern = (RadioButton) v.findViewById(R.id.cb_lock_method_pattern);
        cbPattern.setOnClickListener(this);
        // A check saves type 2 and clears the PIN radio, so at most one of the two stays checked;
        // the PIN listener below mirrors this with type 1.
        cbPattern.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    //手势解锁
                    PrefsUtils.putInt("pref.lock_type", 2).commit();

                    cbPin.setChecked(false);
                    // Only a check made by the user opens the creation screen.
                    if (!isFromUserSetChecked) {
                        openPatternActivity();
                    }

                }
            }
        });
        cbPin = (RadioButton) v.findViewById(R.id.cb_lock_method_pin);
        cbPin.setOnClickListener(this);
        cbPin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    PrefsUtils.putInt("pref.lock_type", 1).commit();

                    cbPattern.setChecked(false);
                    if (!isFromUserSetChecked) {

                        openPinActivity();
                    }


                }
            }
        });

    }

    /**
     * Builds a dropdown listing both lock ways and marks the current one: type 1 marks PIN, and
     * any other value, including -1, marks pattern.
     */
    private void showPopUpWindow(View anchor) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_password, null);
        TextView patternText = (TextView) view.findViewById(R.id.lock_way_pattern);
        TextView pinText = (TextView) view.findViewById(R.id.lock_way_pincode);

        Drawable img_checked = getResources().getDrawable(R.drawable.icon_lock_way_selected);
        img_checked.setBounds(0, 0, img_checked.getMinimumWidth(), img_checked.getMinimumHeight());
        Drawable img_check = getResources().getDrawable(R.drawable.ic_action_accept);
        img_check.setBounds(0, 0, img_check.getMinimumWidth(), img_check.getMinimumHeight());
        if (type == 1) {
            pinText.setCompoundDrawables(img_checked, null, null, null);
            patternText.setCompoundDrawables(img_check, null, null, null);
        } else {
            pinText.setCompoundDrawables(img_check, null, null, null);
            patternText.setCompoundDrawables(img_checked, null, null, null);
        }
        // Passing true makes the popup focusable, so it takes touch and key input while shown.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setContentView(view);
        mPopupWindow.setBackgroundDrawable(getDrawable(R.drawable.shadow_bg_popup_window));
        mPopupWindow.setOutsideTouchable(true);//添加响应click，popuwindow之外消失popuwindow

        // Unlike the row taps, these entries open the creation screen without first writing
        // "pref.lock_type".
        patternText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                i.setClass(getActivity(), LockCreateActivity.class);
                i.setAction("lock_way_pattern");
                startActivityForResult(i, 1);
                mPopupWindow.dismiss();

            }
        });

        pinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), LockCreateActivity.class);
                i.setAction("lock_way_pincode");
                startActivityForResult(i, 1);
                mPopupWindow.dismiss();
            }
        });
        // Shown below the anchor, shifted 32 pixels to the right.
        mPopupWindow.showAsDropDown(anchor, 32, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so every result this fragment receives is handled here.
        // Result code 1 counts as success. Example: stored 1, the user taps pattern so 2 is
        // written, then leaves the creation screen without finishing; the else branch writes 1
        // back and redraws the radios without relaunching anything.
        if (resultCode == 1) {
            Toast.makeText(getActivity(), R.string.passcode_change_succeed, Toast.LENGTH_SHORT).show();
            prevLockMethodType = PrefsUtils.getIntOrMinusOne("pref.lock_type");
        } else {
            PrefsUtils.putInt("pref.lock_type", prevLockMethodType).commit();
            refreshUnlockMethodUI();
        }
    }

    @Override
    public Menu prepareActionBarMenu(MenuInflater inflater, Menu menu) {
        return menu;
    }

    @Override
    public Drawable setNavigationButton() {
        return getActivity().getResources().getDrawable(R.drawable.icon_back);
    }

    @Override
    public String setTitle() {
        return getString(R.string.lock_way_default);
    }

    /**
     * Sends statistics only for settings left away from their defaults: vibration off, hidden
     * pattern on, or fingerprint off when it is available.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!patternVibrateToggle.isChecked()) {
            Statistics.onEvent("applock_unlock_methor_vibration_off");
        }

        if (hidePatternToggle.isChecked()) {
            Statistics.onEvent("applock_unlock_methor_hidepattern_on");
        }
        if (null != swFingerPrint && !swFingerPrint.isChecked()) {
            Statistics.onEvent("applock_unlock_methor_fingerprint_off");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The same label update runs again in onResume.
        if (SecurityQuestionUtils.isSecurityQuestionSet()) {
            securityQuestionSetOrNot.setText(R.string.security_question_set);
        } else {
            securityQuestionSetOrNot.setText(R.string.security_question_not_set);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the stored values so changes made on screens opened from here show up when the
        // user returns.
        refreshUnlockMethodUI();
        if (SecurityQuestionUtils.isSecurityQuestionSet()) {
            securityQuestionSetOrNot.setText(R.string.security_question_set);
        } else {
            securityQuestionSetOrNot.setText(R.string.security_question_not_set);
        }
    }

    /**
     * Shows or hides the options that apply only to the pattern lock; the null checks let it run
     * before those views have been found.
     */
    private void setOptionsVisibilityOfPattern(boolean visible) {
        if (null != patternVibrateLayout)
            patternVibrateLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (null != hidePatternLayout)
            hidePatternLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (null != divAfterHidePattern)
            divAfterHidePattern.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
