/*
 * Drives the unlock screen that asks for the stored PIN or pattern, or a fingerprint, before the
 * user gets into a locked app. Typed input arrives through base-class hooks (showView,
 * onPasswordFinished, onPatternDetected), which all lead to doCompare. Fingerprint results arrive
 * through fingerCallback. Both success paths end in compareSucceed and finishSelf, which either
 * opens the lock tip screen or calls doFinish to record the lock state and close the activity. The
 * fingerprint manager is fetched in onActivityCreated, listened to in onStart and released in
 * onStop, and the shared fingerLockOn flag decides which prompt and indicator appear.
 */
package com.alibaba.mobile.applock.app.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobile.applock.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.b.LockMonitor;
import com.ali.babasecurity.appmonitor.c.AuthManager;
import com.ali.babasecurity.appmonitor.module.FingerprintAuthManager;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.ali.babasecurity.appmonitor.util.FingerprintUtils;
import com.alibaba.master.mediavault.util.SdcardUtils;
import com.alibaba.mobile.applock.app.activity.LockTipsActivity;
import com.alibaba.mobile.applock.app.activity.SecurityQuestionActivity;
import com.alibaba.mobile.applock.app.codecreater.LockCreateActivity;
import com.alibaba.mobile.applock.app.view.PatternView;
import com.alibaba.mobile.applock.app.widget.DragLinearLayout;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.skin.SkinListener;
import com.alibaba.mobile.applock.skin.SkinManager;
import com.alibaba.mobile.applock.util.DeviceUtils;
import com.alibaba.mobile.applock.util.DisplayUtils;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.SecurityQuestionUtils;
import com.alibaba.mobile.applock.util.ViewUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.util.ToastUtils;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;

import java.util.HashMap;

/**
 * Registered as a skin listener in onCreate and removed in onDestroy, so onSkinChanged can restyle
 * the lock views while the fragment lives.
 */
public class LockCompareFragment extends LockBaseFragment implements SkinListener {

    private static final String TAG = LockCompareFragment.class.getSimpleName();

    /**
     * Intent extra key; doReset sends it with value 1 to LockCreateActivity.
     */
    public static final String LOCK_CREATE_CODE = "LOCK_CREATE_CODE";
    private static final String SKIN_ICON_IS_CLICK = "skin_icon_is_click";
    protected View containerView;
    protected View originContainerView;
    private PopupWindow mMenuView;
    /**
     * Failed PIN or pattern attempts since the last onStop, which resets it to 0. Fingerprint
     * failures are counted separately in onErrorCountInFingerprint.
     */
    private int errorCount;
    TextView setQuestionTextView;
    DragLinearLayout lockQuestionToastLayout;

    private LockManager appLockManager;
    private AuthManager authManager;
    /**
     * Static, so the single PackageManager fetched by loadImage is shared by every instance of
     * this fragment.
     */
    static PackageManager mPackageManager = null;
    private AlertDialog.Builder dialogFindPassword;
    private AlertDialog dialog;

    private ImageView mAppIcon;

    private boolean isPatternInvisible;

    /**
     * Request codes that onActivityResult tells apart: 10001 for the security-question screen and
     * 10002 for the lock tip screen.
     */
    private static final int ACTIVITY_REQUEST_QUE = 10001;
    private static final int ACTIVITY_REQUEST_TIP = 10002;
    private CommonTitleBar commonTitleBar;
    //提示Activity 退出成功
    public static final int ACTIVITY_TIP_SUCCESS = 1;

    //finger begin
    private FingerprintAuthManager mFingerMgr;
    //是否开启指纹开关,boolean,默认为true
    private boolean fingerLockOn;
    /**
     * Reset to 0 each time onStart starts fingerprint listening. resetLockWay reads it to decide
     * whether to overwrite the title.
     */
    private int onErrorCountInFingerprint = 0;
    //finger end

    private HashMap<String, String> reportMap = new HashMap<String, String>(1);
    /**
     * Computed once per fragment instance when it is constructed, and sent with the unlock-page
     * event in onStart.
     */
    private String deviceid = DeviceUtils.getDeviceFingerprint(AppContext.getContext());

    /**
     * Receives fingerprint results from mFingerMgr once onStart registers it. startMonitoring is
     * the success path: it calls compareSucceed and finishSelf, as a correct PIN or pattern does
     * when no question page was requested. notifyPackageChanged reports one failed read.
     * setLockState abandons fingerprint and switches to PIN or pattern input.
     */
    private LockMonitor fingerCallback = new LockMonitor() {
		@Override
		public void startMonitoring() {//回调,匹配成功，打开应用。
			LogUtil.debug("AuthenticateFingerprintManager", "onAuthenticated");
            Statistics.onEvent("fingerprint_unlock_succeed");
            compareSucceed();
            finishSelf();
        }

        @Override
        public void notifyPackageChanged(String message) {
            String errMsg = message;

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = getContext().getResources().getString(R.string.fingerprint_not_recognized);
            }

            LogUtil.debug("AuthenticateFingerprintManager", "onError" + options.lockType + "onErrorCountInFingerprint=" + onErrorCountInFingerprint);
            // Counted before the UI update. Once this is above 0, resetLockWay keeps the current
            // title instead of replacing it with the input prompt.
            onErrorCountInFingerprint++;

            // Only the PIN layout (lockType 1) also flashes the password indicator error. The
            // pattern branch shows the same shaking title in skin color slot 5.
            if (options.lockType == 1) {
                showPasswordIndicatorError();
                mViewTitle.setText(R.string.fingerprint_not_recognized);
                mViewTitle.setTextColor(SkinManager.getInstance().getSkinProvider().getColor(5));
                mViewTitle.startAnimation(shakeAnimation);
                setTextClearer(R.string.fingerprint_enter, false);//解锁
                clearText(1000L);

            } else {//手势
                mViewTitle.setText(R.string.fingerprint_not_recognized);
                mViewTitle.setTextColor(SkinManager.getInstance().getSkinProvider().getColor(5));
                mViewTitle.startAnimation(shakeAnimation);
                setTextClearer(R.string.fingerprint_enter, false);//解锁
                clearText(1000L);

            }

            HashMap<String, String> map = new HashMap<String, String>(1);
            map.put("package_name", currentPackageName);
            Statistics.onEvent("fingerprint_unlock_failed", map);
        }

        @Override
        public void setLockState(int state, String errMsg) {
            LogUtil.debug("AuthenticateFingerprintManager", "errorTooManyTimes onErrorCountInFingerprint=" + onErrorCountInFingerprint);
            resetLockWay(errMsg);
            // Every call falls back to PIN or pattern input. Only state 7 is also reported as
            // fingerprint being disabled after repeated failures.
            if(state==7){
                Statistics.onEvent("disable_fingerprint_after_multiple_failures");
            }
        }

        @Override
        public void stopMonitoring() {

        }
    };

    /**
     * Switches the screen from fingerprint to PIN or pattern input. Clearing fingerLockOn also
     * changes what doCompare and showView display from then on. The title is replaced only if no
     * fingerprint read has failed yet, so after a failure the not-recognized text stays. errMsg is
     * shown as a toast in both branches.
     */
    private void resetLockWay(String errMsg) {
        fingerLockOn = false;
        mLockView.setVisibility(View.VISIBLE);

        mFingerprintIcon.setVisibility(View.GONE);

        if (options.lockType == 1) {
            if (onErrorCountInFingerprint == 0) {
                mViewTitle.setText(R.string.pincode_enter);
            }
            setTextClearer(R.string.pincode_enter, false);//密码
            passwordIndicator.setVisibility(View.VISIBLE);
            ToastUtils.show(getActivity(), errMsg);
        } else {
            if (onErrorCountInFingerprint == 0) {
                mViewTitle.setText(R.string.pattern_enter);
            }
            setTextClearer(R.string.pattern_enter, false);//手势密码
            ToastUtils.show(getActivity(), errMsg);
            // The numeric indicator is hidden for patterns.
            passwordIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.debug("gzw", "oncreate fragment");
        super.onCreate(savedInstanceState);
        LogUtil.debug("AuthenticateFingerprintManager", "LocalCompareFragment created=" + hashCode());

        // Builds a single-choice chooser with one security-question entry; dialogFindPassword
        // holds the builder.
        CharSequence[] items = {getString(R.string.security_question)};
        dialogFindPassword = new AlertDialog.Builder(getActivity());
        dialogFindPassword.setCancelable(true);
        dialogFindPassword.setTitle(R.string.choose_to_find_passcode);
        dialogFindPassword.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        LockCompareFragment.this.dialog.dismiss();
                        break;
                    case 1:
                        LockCompareFragment.this.dialog.dismiss();
                        findPwdBySecurityQuestion();
                        break;
                }
            }
        });
        dialogFindPassword.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Paired with removeListener in onDestroy, so the skin manager does not keep calling a
        // destroyed fragment.
        SkinManager.getInstance().addListener(this);

        // Both managers come from the AppMonitor module registry. authManager is what doCompare
        // uses to check the entered PIN or pattern.
        appLockManager = AppMonitor.getInstance(AppContext.getApplication()).getModule(LockManager.class);
        authManager = AppMonitor.getInstance(AppContext.getApplication()).getModule(AuthManager.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is a base-class field; onViewCreated and onResume rely on it being set here.
        rootView = inflater.inflate(R.layout.fragment_lock_compare, container, false);
        LogUtil.debug("AuthenticateFingerprintManager", "onCreateView view = " + rootView.hashCode());
        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        originContainerView = view.findViewById(R.id.container);
        mAppIcon = (ImageView) rootView.findViewById(R.id.lock_iv_app_icon);
        containerView = view.findViewById(R.id.main_frame);

        setQuestionTextView = (TextView) rootView.findViewById(R.id.set_question_toas_got);
        lockQuestionToastLayout = (DragLinearLayout) rootView.findViewById(R.id.lock_question_toast_layout);

        PrefsUtils.getIntOrMinusOne("pref.security_question_id");
        this.getActivity().getIntent().getBooleanExtra("intoQuestionPage", false);

        mLockPatternView.isInComparePattern(true);

        // onSkinChanged repeats these two setDrawables calls with the same arguments, so both
        // views follow the active skin.
        mLockPatternView.setDrawables(1, 2, 3, 1, 2);

        mLockPasswordView.setDrawables(5, 6, 7, 8, 6, 7);

        mViewTitle.setTextColor(SkinManager.getInstance().getSkinProvider().getColor(4));
        commonTitleBar = (CommonTitleBar) view.findViewById(R.id.applock_compare_title);
        // The right icon of the title bar opens the popup menu, anchored at that icon.
        commonTitleBar.setRightFontIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuViw(v);
            }
        });
    }

    /**
     * 显示菜单View
     *
     * @param v
     */
    private void showMenuViw(View v) {
        //显示菜单
        mMenuView = new PopupWindow(getActivity());
        // A fresh PopupWindow and layout are created on every tap, so each opening re-reads the
        // preferences below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.applock_popup_window, null);
        isPatternInvisible = PrefsUtils.getBoolean("pref_invisible_pattern", false);
        TextView findPwdMenu = (TextView) view.findViewById(R.id.tv_forget_passwd);
        // The forget-passcode entry appears only when a security question has been set.
        final boolean isQuestionSet = SecurityQuestionUtils.isSecurityQuestionSet();
        if (!isQuestionSet) {
            findPwdMenu.setVisibility(View.GONE);
        } else {
            findPwdMenu.setVisibility(View.VISIBLE);
        }
        findPwdMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.onEvent("forget_passcode");

                findPwdBySecurityQuestion();

                mMenuView.dismiss();
            }
        });

        TextView mVibrateTxt = (TextView) view.findViewById(R.id.tv_vibrate);
        // Vibration applies only to patterns, so the entry is hidden for the PIN lock (lockType
        // 1).
        if (options.lockType == 1) {
            mVibrateTxt.setVisibility(View.GONE);
        } else {
            boolean vibrateChecked = PrefsUtils.getBoolean("pref.pattern.vibrate", true);
            mVibrateTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-read at click time rather than reusing the value captured when the menu
                    // was built, so the toggle flips whatever is stored now. Example: stored true
                    // becomes false, the toast says vibration is off, and patternVibrateChecked
                    // becomes false. doCompare checks patternVibrateChecked before vibrating.
                    boolean vibrateChecked = PrefsUtils.getBoolean("pref.pattern.vibrate", true);

                    PrefsUtils.putBoolean("pref.pattern.vibrate", !vibrateChecked).apply();
                    int toastResId = vibrateChecked ? R.string.vibrate_is_off : R.string.vibrate_is_on;
                    Toast.makeText(getActivity(), toastResId, Toast.LENGTH_SHORT).show();
                    getActivity().supportInvalidateOptionsMenu();
                    patternVibrateChecked = !vibrateChecked;
                    if (!vibrateChecked)
                        ((TextView) v).setText(getString(R.string.cancel_pattern_vibrate));
                    else
                        ((TextView) v).setText(getString(R.string.use_pattern_vibrate));

                    Statistics.onEvent("click_toggle_vibrate");

                    mMenuView.dismiss();

                }
            });
            // The label names the action the next tap will take: cancel when vibration is on, use
            // when it is off.
            if (vibrateChecked) {
                mVibrateTxt.setText(getString(R.string.cancel_pattern_vibrate));
            } else {
                mVibrateTxt.setText(getString(R.string.use_pattern_vibrate));
            }
        }

        TextView mHidePatternTxt = (TextView) view.findViewById(R.id.tv_hide_pattern);
        if (options.lockType == 1) {
            mHidePatternTxt.setVisibility(View.GONE);
        } else {
            final HashMap<String, String> extras = new HashMap<String, String>(1);

            mHidePatternTxt.setVisibility(View.VISIBLE);
            mHidePatternTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same read-then-flip pattern as vibration. Example: stored false (pattern
                    // visible) becomes true, the toast shows the hide message, the label switches
                    // to the show action, and the event carries hide_pattern "true".
                    isPatternInvisible = PrefsUtils.getBoolean("pref_invisible_pattern", false);
                    Toast.makeText(getActivity(), isPatternInvisible ? R.string.show_patterns : R.string.hide_patterns, Toast.LENGTH_SHORT).show();
                    PrefsUtils.putBoolean("pref_invisible_pattern", !isPatternInvisible).apply();
                    getActivity().supportInvalidateOptionsMenu();
                    if (!isPatternInvisible)
                        ((TextView) v).setText(getString(R.string.show_pattern_menu_name));
                    else
                        ((TextView) v).setText(getString(R.string.hide_pattern_menu_name));

                    extras.put("hide_pattern", String.valueOf(!isPatternInvisible));
                    Statistics.onEvent("click_hide_pattern", extras);
                    mMenuView.dismiss();
                }
            });
        }

        // Uses the value read when the menu opened. This runs for both lock types, though the
        // entry is hidden for PIN.
        if (isPatternInvisible) {
            mHidePatternTxt.setText(getString(R.string.show_pattern_menu_name));
        } else {
            mHidePatternTxt.setText(getString(R.string.hide_pattern_menu_name));
        }
        mMenuView.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mMenuView.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mMenuView.setContentView(view);// 设置view
        // 设置弹出窗体的背景
        mMenuView.setOutsideTouchable(true);// 设置点击外部隐藏自身
        mMenuView.setFocusable(true);// 设置焦点
        mMenuView.setBackgroundDrawable(new BitmapDrawable());
        // 设置动画
        mMenuView.setAnimationStyle(R.style.popwin_anim_style);
        // 设置位置
        int[] xy = calcMenuViewPos(v);

        // Anchored at the screen's top-left origin. y is the anchor's top minus the list's top
        // padding.
        mMenuView.showAtLocation(v, Gravity.TOP | Gravity.START,
                xy[0], xy[1] - getResources().getDimensionPixelOffset(R.dimen.list_view_padding_top));

    }

    /**
     * Returns a screen x that puts the menu's right edge at the anchor's right edge, taking the
     * menu as popup_menu_item_width wide. Example: an anchor at x 980 with width 100 and an item
     * width of 400 gives 980 - 400 + 100 = 680. y is the anchor's screen top.
     */
    private int[] calcMenuViewPos(View v){
        int[] xy = new int[2];
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        xy[0] = location[0] - getResources().getDimensionPixelOffset(R.dimen.popup_menu_item_width) + v.getWidth();
        xy[1] = location[1];
        return xy;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Chooses between fingerprint and PIN/pattern mode each time the fragment becomes visible.
        // The switch defaults to true; while it is on, the fingerprint icon and prompt are shown.
        if (FingerprintUtils.isSupported(getActivity())) {
            fingerLockOn = PrefsUtils.getBoolean("pref.fingerprint.switch", true);//默认为true,开启指纹开关
            if (fingerLockOn) {
                mViewTitle.setText(R.string.fingerprint_enter);
                mFingerprintIcon.setVisibility(View.VISIBLE);
                Statistics.onEvent("show_fingerprint_lock_screen");
                
            } else {
                mLockView.setVisibility(View.VISIBLE);
                passwordIndicator.setVisibility(View.VISIBLE);
                mFingerprintIcon.setVisibility(View.GONE);

                if (options.lockType == 2) {
                    mViewTitle.setText(R.string.pattern_enter);
                } else {
                    mViewTitle.setText(R.string.pincode_enter);
                }
            }
            LogUtil.debug("AuthenticateFingerprintManager", "ready to listen in onResume fingerLockOn=" + fingerLockOn);
            // A switched-on preference is overridden, with a toast, when the device has no
            // enrolled fingerprint.
            if (fingerLockOn && FingerprintUtils.isSupported(getActivity()) && !FingerprintUtils.hasEnrolledFingerprints(getActivity())) {
                fingerLockOn = false;//没有指纹，就重置密码手势解锁了
                ToastUtils.show(getActivity(), R.string.fingerprint_not_added_toast);
            } else if (fingerLockOn && !FingerprintUtils.isSupported(getActivity())) {
                fingerLockOn = false;//自动重置解决密码手势
            }
            // mFingerMgr is only fetched in onActivityCreated, and only if the switch was on then.
            // If the switch was off at that point, no listening starts here even if it is on now.
            // The fingerprint failure count restarts with every listening session.
            if (mFingerMgr != null && fingerLockOn) {
            	//开启指纹模块的锁屏回调监听
                mFingerMgr.startListening(fingerCallback);
                onErrorCountInFingerprint = 0;

                //finger end
            }
        } else {
            mLockView.setVisibility(View.VISIBLE);


            passwordIndicator.setVisibility(View.VISIBLE);
            mFingerprintIcon.setVisibility(View.GONE);

            if (options.lockType == 2) {
                mViewTitle.setText(R.string.pattern_enter);
            } else {
                mViewTitle.setText(R.string.pincode_enter);
            }

        }

        // reportMap is reused across onStart calls, so its two keys are simply overwritten.
        if (!TextUtils.isEmpty(currentPackageName)) {
            reportMap.put("package_name", currentPackageName);
            reportMap.put("device_id", deviceid);

            Statistics.onEvent("applock_unlock_page_show", reportMap);
        }

        // Posted to the icon view to run 100 ms later on the UI thread, using currentPackageName
        // as it is at that time.
        mAppIcon.postDelayed(new Runnable() {
            @Override
            public void run() {

                updateIcon(currentPackageName);
            }
        }, 100);

    }

    /**
     * Any failure leaves the existing icon in place, including a null package name. A recycled
     * bitmap is skipped as well.
     */
    void updateIcon(String mCurrentPackageName){
        try {
            Bitmap icon = loadImage(mCurrentPackageName);

            if (icon != null && !icon.isRecycled())
                mAppIcon.setImageBitmap(icon);
        } catch (Throwable ignore) {
        }

    }

    /**
     * Returns null when the package is not found or its icon is not a BitmapDrawable (for example
     * an adaptive or vector icon). Only bitmap icons are ever shown.
     */
    private Bitmap loadImage(String packageName) {
        Bitmap icon = null;
        try {
            if (mPackageManager == null)
                mPackageManager = AppContext.getContext().getPackageManager();

            if (mPackageManager != null) {
                Drawable d = mPackageManager.getApplicationIcon(packageName);
                if (d instanceof BitmapDrawable)
                    icon = ((BitmapDrawable) d).getBitmap();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return icon;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug("gzw", "onActivityCreated fragment");
        super.onActivityCreated(savedInstanceState);


        // The only place mFingerMgr is obtained, and only when the hardware is supported and the
        // switch is on. Otherwise it stays null, and onStart and onStop skip it.
        if (FingerprintUtils.isSupported(getActivity())) {
            fingerLockOn = PrefsUtils.getBoolean("pref.fingerprint.switch", true);
            if (fingerLockOn) {
                mFingerMgr = AppMonitor.getInstance(getActivity().getApplication()).getModule(FingerprintAuthManager.class);
            }
        }

        LogUtil.debug("AuthenticateFingerprintManager", "fingerLockOn? " + fingerLockOn + " mFingerMgr created in onActivityCreated mFingerMgr not null?" + (mFingerMgr != null));

    }

    @Override
    public void onResume() {
        LogUtil.debug("gzw", "onresume fragment");
        super.onResume();

        // Hides any soft keyboard attached to this window on every resume.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }

        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        LogUtil.debug("gzw", "onPause fragment");
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ACTIVITY_TIP_SUCCESS results act. A passed security question leads to doReset to
        // create a new passcode, and a confirmed tip leads to doFinish. Any other result code,
        // such as a cancel, leaves the lock screen as it is.
        switch (requestCode) {
            case ACTIVITY_REQUEST_QUE:
                switch (resultCode) {
                    case ACTIVITY_TIP_SUCCESS:
                        doReset();
                        break;
                }
                break;
            case ACTIVITY_REQUEST_TIP:
                switch (resultCode) {
                    case ACTIVITY_TIP_SUCCESS:
                        doFinish();
                        break;
                }
                break;
        }
    }

    @Override
    protected void showView() {
        super.showView();
        if (!fingerLockOn) {
            passwordIndicator.setVisibility(View.VISIBLE);
        } else {
            passwordIndicator.setVisibility(View.INVISIBLE);
        }

        if (options.lockType != 1) {
            passwordIndicator.setVisibility(View.INVISIBLE);
        }

        doCompare(true);
    }

    @Override
    public void onPasswordFinished(String password) {
        super.onPasswordFinished(password);
        doCompare(false);
    }

    @Override
    public void onPatternStarted() {
        super.onPatternStarted();
        mViewTitle.setText(R.string.pattern_enter);
        mViewTitle.setTextColor(SkinManager.getInstance().getSkinProvider().getColor(4));
    }

    @Override
    public void onPatternDetected(int numSelectDot) {
        super.onPatternDetected(numSelectDot);
        doCompare(false);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void doCompare(boolean showView) {
        mSwitchButton.setVisibility(View.INVISIBLE);
        if (fingerLockOn) {
            mViewTitle.setText(R.string.fingerprint_enter);
        } else if (options.lockType == 1) {
            mViewTitle.setText(R.string.pincode_enter);
        } else {
            mViewTitle.setText(R.string.pattern_enter);
        }
        boolean isValid = false;
        if (!showView) {
            String inputPassword;
            if (options.lockType == 1) {
                inputPassword = mLockPasswordView.getPassword();
                if (inputPassword.length() < 4) {
                    return;
                }
            } else {
                inputPassword = mLockPatternView.getPatternString();
            }

            // An empty pattern string stays invalid without calling checkPassword.
            if (!TextUtils.isEmpty(inputPassword)) {
                isValid = authManager.checkPassword(inputPassword);
            }


            if (isValid) {
                boolean intoQuestionPage = this.getActivity().getIntent().getBooleanExtra("intoQuestionPage", false);
                if (intoQuestionPage) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SecurityQuestionActivity.class);
                    intent.putExtra("securityQuestionCode", 1);
                    intent.putExtra("securityQuestionPlace", 5);
                    startActivity(intent);
                    finishSelf();
                } else {
                    compareSucceed();
                    finishSelf();
                }
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("package_name", currentPackageName);

                Statistics.onEvent("unlock_passcode_failed", map);
                // Vibrates for 400 ms only when a vibrator exists and patternVibrateChecked,
                // updated by the menu toggle, is true.
                if (vibrator != null && patternVibrateChecked) {
                    vibrator.vibrate(400L);
                }

                errorCount++;
                if (errorCount >= 3) {

                    if ((TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountType)) && !TextUtils.isEmpty(securityAnswer)) {
                    }

                }

                Log.e("lil", this.getClass().getSimpleName()
                        + ".doCompare:isIntruderDetectionOpen" + isIntruderDetectionOpen + " StorageUtils.hasSdcard()=" + SdcardUtils.hasSdcard());

                if (isIntruderDetectionOpen && SdcardUtils.hasSdcard()) {
                    boolean isTakePicture = false;

                    // The intruder counter is clamped to 0 if negative, then counted up, and
                    // restarts at 0 when it reaches errorTime. Example with errorTime 3, starting
                    // from 0: the third failure gives isTakePicture true because errorCount 3 is
                    // not above 3. The sixth failure in the same session gives false because
                    // errorCount is 6.
                    if (intruderErrorCount < 0) {
                        intruderErrorCount = 0;
                    }

                    intruderErrorCount++;
                    if (intruderErrorCount == errorTime) {
                        if (errorCount <= errorTime) {
                            isTakePicture = true;
                        } else {
                            isTakePicture = false;
                        }
                        intruderErrorCount = 0;
                    }

                    // The updated counter, which is 0 right after reaching errorTime, is handed to
                    // updateSpecificErrorCount.
                    updateSpecificErrorCount(intruderErrorCount);

                    Log.e("lil", this.getClass().getSimpleName()
                            + ".doCompare.fail:isIntruderDetectionOpen && StorageUtils.hasSdcard----isTakePicture=" + isTakePicture);
                }

                // After a failure, the retry prompt follows the active mode: the fingerprint
                // prompt while fingerprint is on, otherwise the PIN or pattern prompt.
                if (options.lockType == 1) {
                    showPasswordIndicatorError();
                    mViewTitle.setText(R.string.invalid_pincode);
                    mViewTitle.setTextColor(SkinManager.getInstance().getSkinProvider().getColor(5));
                    mViewTitle.startAnimation(shakeAnimation);
                    if (fingerLockOn) {//指纹
                        setTextClearer(R.string.fingerprint_enter, false);//解锁
                    } else {//密码
                        setTextClearer(R.string.pincode_enter, false);//密码
                    }
                    clearText(1000L);
                } else {
                    mViewTitle.setText(R.string.invalid_pattern);
                    mViewTitle.setTextColor(SkinManager.getInstance().getSkinProvider().getColor(5));
                    // Pattern failures also switch the pattern view to its Wrong display mode.
                    mLockPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                    mViewTitle.startAnimation(shakeAnimation);
                    if (fingerLockOn) {//指纹
                        setTextClearer(R.string.fingerprint_enter, false);//解锁
                    } else {//手势 pattern_enter
                        setTextClearer(R.string.pattern_enter, false);//手势密码
                    }
                    clearText(1000L);
                }
            }
        }
    }

    /**
     * Sends securityQuestionCode 3 with ACTIVITY_REQUEST_QUE, so a success result comes back
     * through onActivityResult to doReset. doCompare uses code 1 with plain startActivity, so no
     * result returns in that case.
     */
    private void findPwdBySecurityQuestion() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SecurityQuestionActivity.class);
        intent.putExtra("securityQuestionCode", 3);
        startActivityForResult(intent, ACTIVITY_REQUEST_QUE);
    }

    /**
     * Opens LockCreateActivity with LOCK_CREATE_CODE 1 and closes the host activity. If the
     * fragment is detached, getActivity() is null, and the resulting NullPointerException is
     * logged instead.
     */
    protected void doReset() {
        try {
            Intent activityIntent = new Intent();
            activityIntent.putExtra(LOCK_CREATE_CODE, 1);
            activityIntent.setClass(getActivity(), LockCreateActivity.class);
            startActivity(activityIntent);
            getActivity().finish();
        } catch (NullPointerException e) {
            LogUtil.error(TAG, e.toString());
        }
    }

    @Override
    public String setTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public void onChangePasswordIndicator(int index, int state) {
        GradientDrawable drawable = null;
        int appearencePassword = -1;
        switch (state) {
            case 0:
                drawable = (GradientDrawable) getDrawable(R.drawable.skin_password_indicator_default);
                drawable.setStroke((int) (DisplayUtils.dpToPx(AppContext.getContext().getResources(), 1.0F)), SkinManager.getInstance().getSkinProvider().getColor(8));
                appearencePassword = 8;
                break;
            case 1:
                drawable = (GradientDrawable) getDrawable(R.drawable.skin_password_indicator_selected);
                drawable.setColor(SkinManager.getInstance().getSkinProvider().getColor(9));
                appearencePassword = 9;
                break;

        }
        if (appearencePassword != -1 && drawable != null) {
            TableRow passworkIndicatorTableRow = (TableRow) passwordIndicator.getChildAt(0);
            View indicator = passworkIndicatorTableRow.getChildAt(index);
            ViewUtils.setBackground(indicator, drawable);
        }
    }

    @Override
    public void onDeleteButtonLong() {
        clearPassword(R.color.color_999999);
    }

    @Override
    public void onPasswordStarted() {
        super.onPasswordStarted();
        mViewTitle.setText(R.string.pincode_enter);
        clearPassword(8);
        mViewTitle.setTextColor(SkinManager.getInstance().getSkinProvider().getColor(4));
    }

    @Override
    public void onStop() {
        LogUtil.debug("gzw", "onStop fragment");
        LogUtil.debug("AuthenticateFingerprintManager", "ready to stopListeningin onPause");
        // Stops fingerprint listening whenever the fragment stops being visible; onStart starts it
        // again. errorCount also restarts at 0 here, so failed attempts are counted per visible
        // session.
        if (mFingerMgr != null) {
            mFingerMgr.stopListening();
        }

        super.onStop();
        errorCount = 0;
    }

    @Override
    public void onDestroy() {
        LogUtil.debug("gzw", "onDestroy fragment");
        super.onDestroy();
        SkinManager.getInstance().removeListener(this);
    }

    public void onSkinChanged(int type) {
        // Reapplies the same arguments used in onViewCreated, so the views pick up drawables and
        // the title color from the new skin.
        mLockPatternView.setDrawables(1, 2, 3, 1, 2);

        mLockPasswordView.setDrawables(5, 6, 7, 8, 6, 7);

        mViewTitle.setTextColor(SkinManager.getInstance().getSkinProvider().getColor(4));
    }

    /**
     * Returns early if the fragment is detached. Otherwise it sets the lock state of
     * currentPackageName to 1 when it matches click_first_exp and to 2 otherwise, then empties
     * click_first_exp and finishes the activity. Example: if click_first_exp names the current
     * package, the state becomes 1, and the next call for that package sets 2.
     */
    private void doFinish() {

        Activity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }

        String guide_package_name = "";

        try {
            guide_package_name = PrefsUtils.getRawString("click_first_exp");
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }

        if (!TextUtils.isEmpty(guide_package_name) && guide_package_name.equals(currentPackageName)) {
            appLockManager.setLockState(currentPackageName, 1);
        } else {
            appLockManager.setLockState(currentPackageName, 2);
        }

        try {
            PrefsUtils.putString("click_first_exp", "");
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }

        activity.finish();

    }

    /**
     * Shows LockTipsActivity instead of finishing only when all of these hold: lock_at_time is
     * off, the fragment is attached, need_lock_tip is still true, and currentPackageName is
     * non-empty, differs from click_first_exp and is not this app itself. need_lock_tip is cleared
     * before launching, so the tip appears at most once, and its success result leads to doFinish.
     * All other cases go straight to doFinish.
     */
    private void finishSelf() {
        final boolean show_tip = PrefsUtils.getBoolean("need_lock_tip", true);
        String guide_package_name = "";
        try {
            guide_package_name = PrefsUtils.getRawString("click_first_exp");
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }
        // True when no guide package is stored or when it names a different package.
        boolean is_first_exp = TextUtils.isEmpty(guide_package_name) || !guide_package_name.equals(currentPackageName);


        Activity activity = getActivity();
        if (!PrefsUtils.getBoolean("lock_at_time", false)
                && isAdded() && activity != null
                && show_tip && is_first_exp
                && !TextUtils.isEmpty(currentPackageName)
                && !currentPackageName.equals(activity.getPackageName())) {
            PrefsUtils.putBoolean("need_lock_tip", false).apply();//下次加锁成功不再提示

            Intent i = new Intent(activity, LockTipsActivity.class);
            startActivityForResult(i, ACTIVITY_REQUEST_TIP);
            Statistics.onEvent("display_unlock_success_dialog");
        } else {
            doFinish();
        }
    }
}
