/*
 * Drives a two-step passcode creation: the user enters a PIN (lockType 1) or draws a pattern (any
 * other type), setupSecond stores the first entry in newPassword, and doConfirm compares the
 * second entry with it. A match either opens the security-question screen, whose result comes back
 * through onActivityResult, or calls confirmSucceed to report, optionally save pref.lock_type, set
 * the activity result and exit. A mismatch shows an error, and the textClearer runnable resets to
 * the first step. The flags first and passwordSet, shared with the base fragment, track which step
 * is active.
 */
package com.alibaba.mobile.applock.app.codecreater;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.app.activity.SecurityQuestionActivity;
import com.alibaba.mobile.applock.app.fragment.LockBaseFragment;
import com.alibaba.mobile.applock.app.view.PatternView;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.applock.util.ViewUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

public class LockCreateFragment extends LockBaseFragment{
    private static final String TAG = LockCreateFragment.class.getSimpleName();

    public static final String ARG_NEED_SECURITY_QUESTION = "security_question";

    public static final String LOCK_WAY_PINCODE = "lock_way_pincode";
    public static final String LOCK_WAY_PATTERN = "lock_way_pattern";

    /**
     * Request code for SecurityQuestionActivity. onActivityResult does not check it and finishes
     * the activity for any returning request.
     */
    private static final int REQUEST_SECURITY_QUESTION = 123;

    private boolean mNeedSecurityQuestion;
    private PatternHintAnimator patternController;
    private PasswordHintAnimator passwordController;

    public static LockCreateFragment newInstance(boolean needSecurityQuestion) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_NEED_SECURITY_QUESTION, needSecurityQuestion);
        LockCreateFragment fragment = new LockCreateFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments mean no security-question step.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mNeedSecurityQuestion = arguments.getBoolean(ARG_NEED_SECURITY_QUESTION);
        } else {
            mNeedSecurityQuestion = false;
        }
    }

    /**
     * Called by LockCreateActivity before the fragment is committed. The flag is held only in this
     * field, not in the arguments bundle.
     */
    public void setFirstSetCodeTag() {
        firstSetTag = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // rootView is kept because onViewCreated looks up the hint animation views in it and posts
        // the delayed animation restarts on it.
        rootView = inflater.inflate(R.layout.fragment_lock_create_first, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLockPatternView.setDrawables(R.drawable.skin_create_first_pattern_default,
                R.drawable.skin_create_first_pattern_selected,
                R.drawable.skin_create_first_pattern_error,
                R.color.color_new_user_guide_text,
                R.color.skin_color_ff6600);
        mLockPasswordView.setDrawables(R.drawable.skin_password_default_wallpaper,
                R.drawable.skin_password_selected_wallpaper,
                R.drawable.skin_delete_arrow,
                R.drawable.skin_password_delete_selected_anhei,
                R.color.skin_color_ffffff,
                R.color.skin_color_ffffff);
        View passwordAnimView = rootView.findViewById(R.id.password_anim_view);
        View patternAnimView = rootView.findViewById(R.id.pattern_anim_view);
        passwordController = new PasswordHintAnimator(passwordAnimView);
        patternController = new PatternHintAnimator(patternAnimView);
        // On a mode switch only the hint animator for the current options.lockType is made
        // visible. 500 ms later that animator is stopped and then played again.
        callback = new StateCallback() {
            @Override
            public void onModeSwitch() {
                if (options.lockType == 1) {
                    passwordController.setVisible(true);
                    patternController.setVisible(false);
                    rootView.postDelayed(new Runnable() {
                        public void run() {
                            passwordController.stop();
                            passwordController.playAnimation();
                        }
                    }, 500);
                } else {
                    passwordController.setVisible(false);
                    patternController.setVisible(true);
                    rootView.postDelayed(new Runnable() {
                        public void run() {
                            patternController.stop();
                            patternController.playAnimation();
                        }
                    }, 500);
                }

            }
        };
    }

    @Override
    public void onResume() {
        // The launching intent's action can force the type: LOCK_WAY_PINCODE selects 1 and
        // LOCK_WAY_PATTERN selects 2, and any other action keeps the stored type. The type is set
        // before super.onResume so the base resume runs with it.
        String action = getActivity().getIntent().getAction();
        if(LOCK_WAY_PINCODE.equals(action)){
            options.lockType = 1;
        } else if(LOCK_WAY_PATTERN.equals(action)){
            options.lockType = 2;
        }
        super.onResume();
        // Cleared after super returns, so it is false on this screen whatever the base resume left
        // in options.
        options.patternStealth = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from the security-question screen counts as success. Any other result just
        // closes the activity without calling confirmSucceed.
        if(resultCode == 2){
            confirmSucceed();
        }
        getActivity().finish();
    }

    @Override
    protected void showView() {
        super.showView();
        // The digit indicator is visible only in PIN mode. INVISIBLE keeps its layout space in
        // pattern mode.
        if (options.lockType == 1) {
            passwordIndicator.setVisibility(View.VISIBLE);
        } else {
            passwordIndicator.setVisibility(View.INVISIBLE);
        }
        setupFirst();
    }

    @Override
    public void onPasswordFinished(String password) {
        super.onPasswordFinished(password);
        // The first completed entry moves to the confirm step, and the second is checked by
        // doConfirm. passwordSet takes that result, so a mismatch counts as not set. Example: 1234
        // then 1243 leaves passwordSet false, and the reset runnable follows after 1000 ms.
        if (!passwordSet) {
            setupSecond();
            passwordSet = true;
        } else {
            passwordSet = doConfirm();
        }
    }

    @Override
    public void onPatternDetected(int size) {
        // Patterns under four cells are rejected in either step. The title reads pattern_too_short
        // on the first entry and pattern_not_match on the confirm entry, and the input is cleared
        // after 1000 ms through the runnable built by setCreateClearer.
        if (size < 4) {
            if(first){
                mViewTitle.setText(R.string.pattern_too_short);
            }else {
                mViewTitle.setText(R.string.pattern_not_match);
            }
            mViewTitle.setTextColor(getResources().getColor(R.color.skin_color_ff6600));
            mLockPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            mViewTitle.startAnimation(shakeAnimation);
            setCreateClearer();
            clearText(1000);

            // Logged only during first-time setup, before a first pattern has been accepted. It
            // records the rejected size and the screen size, e.g. wrong_pattern_size "3" and
            // wrong_pattern_display "1080*1920". The display entry is skipped if the fragment has
            // no activity.
            if (firstSetTag && !passwordSet) {
                DisplayMetrics dm = new DisplayMetrics();
                FragmentActivity activity = getActivity();
                Map<String, String> map = new HashMap<String, String>();
                map.put("wrong_pattern_size",size + "");
                if (activity != null) {
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    map.put("wrong_pattern_display",dm.widthPixels + "*" + dm.heightPixels);
                }
                Statistics.onEvent("first_wrong_pattern",map);
            }
        } else {
            // Patterns of four or more cells follow the same store-then-confirm path as a PIN.
            if (!passwordSet) {
                setupSecond();
                passwordSet = true;
            } else {
                passwordSet = doConfirm();
            }
        }
    }

    @Override
    public void onDrawCircle(int row, int clo, int cellNumber) {

    }

    /**
     * Resets to the first step and sets the title and switch-button text for the current type. It
     * sets first to true and passwordSet to false, and clears newPassword so a stale entry cannot
     * match.
     */
    private void setupFirst() {
        first = true;
        passwordSet = false;
        if (options.lockType == 1) {
            setupPasswordFirst();
            mViewTitle.setText(R.string.pincode_set);
            mViewTitle.setTextColor(getResources()
                    .getColor(R.color.color_new_user_guide_text));
            mSwitchButton.setText(R.string.switch_to_pattern);
        } else {
            setupPatternFirst();
            mViewTitle.setText(R.string.pattern_too_short);
            mViewTitle.setTextColor(getResources()
                    .getColor(R.color.color_new_user_guide_text));
            mSwitchButton.setText(R.string.switch_to_pincode);
        }
        newPassword = null;
    }

    private void setupPasswordFirst() {
        clearPassword(R.color.color_new_user_guide_text);
        updatePassword();
    }

    private void setupPatternFirst() {
        mLockPatternView.setInStealthMode(false);
        clearPattern(1000);
    }

    /**
     * Takes the first entry into newPassword from the view matching lockType. It is read before
     * setupPasswordSecond or setupPatternSecond clears that view for the confirm entry.
     */
    private void setupSecond() {
        if (firstSetTag) {
            Statistics.onEvent("create_first_passcode");
        }
        first = false;
        if (options.lockType == 1) {
            newPassword = mLockPasswordView.getPassword();
            setupPasswordSecond();
            mViewTitle.setText(R.string.pincode_set_confirm);
            // While confirming, the switch button offers a reset instead of a mode switch.
            mSwitchButton.setText(R.string.reset_pincode);
        } else {
            newPassword = mLockPatternView.getPatternString();
            setupPatternSecond();
            mViewTitle.setText(R.string.pattern_set_confirm);
            mSwitchButton.setText(R.string.reset_pattern);
        }
    }

    private void setupPasswordSecond() {
        clearPassword(R.color.color_new_user_guide_text);
        updatePassword();
    }

    private void setupPatternSecond() {
        clearPattern();
    }

    private boolean doConfirm() {
        // Reads the second entry from the view matching lockType. An empty or null newPassword
        // never matches, so confirming without a stored first entry fails.
        String currentPassword = (options.lockType == 1) ? mLockPasswordView
                .getPassword() : mLockPatternView.getPatternString();
        boolean result = !TextUtils.isEmpty(newPassword) && newPassword.equals(currentPassword);
        if (result) {
            // When a security question is required, success waits for SecurityQuestionActivity to
            // return result code 2 in onActivityResult, rather than finishing here.
            if (mNeedSecurityQuestion) {
                SecurityQuestionActivity.launch(this, 1, 6, REQUEST_SECURITY_QUESTION);
            } else {
                confirmSucceed();
                if (firstSetTag) {
                    Statistics.onEvent("applock_set_password_try_set_pattern",
                            "applock_boolean", Boolean.TRUE);
                }

            }
        } else {
            if (firstSetTag) {
                Statistics.onEvent("confirm_pwd_wrong");
            }
            // A PIN mismatch sets first back to true and marks the indicator as an error. A
            // pattern mismatch leaves first unchanged. Both rely on the delayed runnable to return
            // to the first step.
            if (options.lockType == 1) {
                first = true;
                showPasswordIndicatorError();
                mViewTitle.setText(R.string.pincode_not_match);
                mViewTitle.setTextColor(getResources().getColor(R.color.skin_color_ff6600));
                mViewTitle.startAnimation(shakeAnimation);
                setCreateClearer();
                clearText(1000);
            } else {
                mViewTitle.setText(R.string.pattern_not_match);
                mViewTitle.setTextColor(getResources().getColor(R.color.skin_color_ff6600));
                mLockPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                mViewTitle.startAnimation(shakeAnimation);
                setCreateClearer();
                clearText(1000);
            }
        }
        return result;
    }

    @Override
    protected void setCreateClearer(){
        // The runnable checks getActivity() because it runs after a delay and the fragment may no
        // longer be attached. It clears the current input and calls setupFirst, so a failed
        // attempt restarts the whole entry.
        textClearer = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    mViewTitle.setTextColor(getResources().getColor(R.color.color_new_user_guide_text));
                    if (options.lockType == 1) {
                        clearPassword(View.GONE);
                    } else {
                        mLockPatternView.clearPattern();
                    }
                    setupFirst();
                }

            }
        };
    }

    private void confirmSucceed() {
        // Every success reports the lock type and new code through ReportHelper. pref.lock_type is
        // committed only during first-time setup: 1 for a PIN, 2 for a pattern.
        Statistics.onEvent("applock_passcode_setpage_finish");
        ReportHelper.report(options.lockType, newPassword);
        if (firstSetTag) {
            if (options.lockType == 1) {
                Statistics.onEvent("create_pincode");
                PrefsUtils.putInt("pref.lock_type", 1).commit();
            } else {
                Statistics.onEvent("create_pattern");
                PrefsUtils.putInt("pref.lock_type", 2).commit();
            }
        }

        // 1 is the result the callers of startActivityForResult check for success.
        getActivity().setResult(1);
        exitCreate();
    }

    @Override
    public Menu prepareActionBarMenu(MenuInflater inflater, Menu menu) {
        return menu;
    }

    @Override
    public Drawable setNavigationButton() {
        // First-time setup shows no back button; otherwise the back icon is returned.
        return firstSetTag? null : getActivity().getResources().getDrawable(R.drawable.icon_back);
    }

    @Override
    public String setTitle() {
        return firstSetTag? getString(R.string.app_name) : getString(R.string.set_passcode_menu_name);
    }

    @Override
    public void onChangePasswordIndicator(int index, int type) {
        // Types 0, 1 and 2 pick the empty, filled and error indicator drawables. Any other type
        // leaves id at -1 and the cell unchanged. index selects a child of the indicator's first
        // TableRow.
        int id = -1;
        switch (type) {
        case 0:
            id = R.drawable.password_indicator_new;
            break;
        case 1:
            id = R.drawable.password_indicator_selected_new;
            break;
        case 2:
            id = R.drawable.password_indicator_error;
            break;
        }
        if (id != -1) {
            ViewUtils.setViewDrawable(((TableRow) passwordIndicator.getChildAt(0)).getChildAt(index), getResources().getDrawable(id));
        }
    }

    @Override
    public void onDeleteButtonLong() {
        // A long press on delete clears the whole PIN entry.
        clearPassword(R.color.color_new_user_guide_text);
    }

    @Override
    public void onPasswordStarted() {
        super.onPasswordStarted();
        // In the first step, starting a PIN resets that step. In the confirm step, only the title
        // is restored and newPassword is kept. Both paths clear the digits entered so far.
        if (first) {
            setupFirst();
        } else {
            mViewTitle.setText(R.string.pincode_set_confirm);
        }
        clearPassword(R.color.color_new_user_guide_text);
    }

    @Override
    public void onPatternStarted() {
        super.onPatternStarted();
        mViewTitle.setText(R.string.pattern_lift_finger_to_finish);
        mViewTitle.setTextColor(getResources().getColor(R.color.color_new_user_guide_text));
    }

    /**
     * Implemented in onViewCreated and stored in the base field callback. onModeSwitch reads
     * options.lockType to decide which hint animator to show.
     */
    public static interface StateCallback{
        public  void onModeSwitch();
    }
}
