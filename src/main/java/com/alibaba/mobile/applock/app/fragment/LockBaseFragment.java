/*
 * Provides the shared behaviour of a lock screen that takes either a four-digit PIN keypad or a
 * drawn pattern, picked by options.lockType (1 means PIN, anything else means pattern).
 * onViewCreated builds both input views and the indicator row. onResume reads the target package
 * and its stored failure count from a content provider, then showView puts the active input into
 * mLockView. A title-reset Runnable kept in textClearer is built by setTextClearer, posted by
 * clearText once the shake animation ends, and removed whenever new input starts. Success paths go
 * through compareSucceed, which records the unlock, and createSucceed, which finishes the
 * activity.
 */
package com.alibaba.mobile.applock.app.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.mobile.applock.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.app.codecreater.LockCreateFragment;
import com.alibaba.mobile.applock.app.view.PasswordView;
import com.alibaba.mobile.applock.app.view.PatternView;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.packages.PackageContainer;
import com.alibaba.mobile.applock.preference.LockPreferences;
import com.alibaba.mobile.applock.provider.schema.IntruderErrorTimeTable;
import com.alibaba.mobile.applock.skin.SkinManager;
import com.alibaba.mobile.applock.util.DisplayUtils;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.ViewUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 屏幕锁界面的基类
 */
public class LockBaseFragment extends BaseFragment implements View.OnClickListener, PasswordView.PasswordListener, PatternView.PatternListener {
    private static final String TAG = LockBaseFragment.class.getSimpleName();
    // 屏幕锁密码最大长度
    protected static final int MAX_PASSWORD_LENGTH = 4;
    protected static final long PATTERN_DELAY = 1000L;

    protected String securityAnswer;
    protected String newPassword;
    /**
     * Shared task that restores the title and clears the input; it is set to null whenever a new
     * PIN or pattern entry starts.
     */
    protected Runnable textClearer;

    protected LockPreferences options;

    protected View rootView;

    protected TextView mViewTitle;
    // 图案和数字之间的切换按钮
    protected TextView mSwitchButton;
    protected ViewGroup mLockView;
    protected PasswordView mLockPasswordView;
    protected PatternView mLockPatternView;
    protected Animation shakeAnimation;
    protected View mFingerprintIcon;
    /**
     * While true, the switch button toggles between PIN and pattern; once false, the button runs
     * the clearer task instead.
     */
    protected boolean first = true;
    // 密码指示器
    protected TableLayout passwordIndicator;
    protected LockCreateFragment.StateCallback callback;

    protected Vibrator vibrator;
    /**
     * Re-read from preferences on every resume, so a settings change applies the next time the
     * screen is shown.
     */
    boolean patternVibrateChecked = true;

    /**
     * Reset to false on every resume.
     */
    protected boolean hasIntruder = false;
    /**
     * Loaded once in onCreate, defaulting to 3 when the preference is unset.
     */
    protected int errorTime;
    protected boolean isFaceUnlockFailed = false;
    protected boolean isIntruderDetectionOpen;
    /**
     * Stored failure count for currentPackageName, loaded in onResume from the content provider.
     */
    protected int intruderErrorCount;
    protected boolean passwordSet;
    protected String currentPackageName;
    protected String[] initialLockedPkgArray;
    protected String accountName;
    protected String accountType;


    public static final int COMPARE_SUCCEED_CODE = 1;
    protected boolean firstSetTag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Falls back to 3 when the preference has never been written.
        errorTime = PrefsUtils.getInt("pref.error_times", 3);
        isIntruderDetectionOpen = PrefsUtils.getBoolean("pref.intruder_detection", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any exception while wiring views is only logged, so fields assigned after the failing
        // step stay unset; rootView is read here but this class never assigns it.
        try {
            // 初始化屏幕锁参数
            if (options == null) {
                options = new LockPreferences(getActivity());
            }

            mViewTitle = (TextView) rootView.findViewById(R.id.lock_title);
            mLockView = (ViewGroup) rootView.findViewById(R.id.lock_lockview);
            mSwitchButton = (TextView) rootView.findViewById(R.id.switch_password_pattern_btn);
            mSwitchButton.setOnClickListener(this);

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            // 初始化数字键盘
            mLockPasswordView = (PasswordView) inflater.inflate(R.layout.view_lock_password, null);
            // The keypad is inflated without a parent so that showView can add it to mLockView and
            // remove it again.
            mLockPasswordView.setOnNumberListener(this);

            // 初始化图案解锁
            inflater.inflate(R.layout.view_lock_pattern, mLockView, true);
            // The pattern layout is attached to mLockView when it is inflated, which is why the
            // lookup goes through mLockView; showView later removes it and re-adds whichever input
            // is active.
            mLockPatternView = (PatternView) mLockView.findViewById(R.id.patternView);
            mLockPatternView.init();
            mLockPatternView.setOnPatternListener(this);
            mLockPatternView.setInStealthMode(options.patternStealth);
            mLockPatternView.setInErrorStealthMode(options.patternHideError);

            mFingerprintIcon = rootView.findViewById(R.id.fingerprint_image);

            // 密码指示器
            passwordIndicator = (TableLayout) rootView.findViewById(R.id.password_indicator);

            // View.GONE is passed through as the skin colour number for the indicator stroke.
            clearPasswordIndicator(View.GONE);

            shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_x);
        } catch (Exception e) {
            LogUtil.error("LockBaseFragment", e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The extras are read again on each resume, so a new intent's package takes effect
            // before the count below is queried.
            initialLockedPkgArray = intent.getStringArrayExtra("INITIAL_LOCKED_PACKAGE_NAME");
            currentPackageName = intent.getStringExtra("extra_lock_package_name");
            LogUtil.warn(TAG, "currentPackageName:" + currentPackageName);
        }

        // Must come after currentPackageName is read, because the provider query filters on that
        // name.
        intruderErrorCount = getSpecificErrorCount();
        patternVibrateChecked = PrefsUtils.getBoolean("pref.pattern.vibrate", true);
        securityAnswer = PrefsUtils.getDecryptedString("pref.security_question_answer");
        hasIntruder = false;

        // The input view is rebuilt on every resume to follow the current lockType.
        showView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.switch_password_pattern_btn) {
            // Example: lockType 1 becomes 2 and any other value becomes 1, after which showView
            // swaps the input and updates the button text.
            if (first) {
                if (options.lockType == 1) {
                    options.lockType = 2;
                } else {
                    options.lockType = 1;
                }
                showView();
            } else {
                // run() is called on whatever textClearer holds immediately after this hook
                // returns.
                setCreateClearer();
                textClearer.run();
            }
        }
    }

    /**
     * Empty hook that onClick calls before running textClearer.
     */
    protected void setCreateClearer() {

    }

    /**
     * Caps the keypad text at four characters; for example "12345" is set back as "1234", and text
     * of exactly four characters is set again unchanged.
     */
    protected void updatePassword() {
        final String password = mLockPasswordView.getPassword();
        if (password.length() >= MAX_PASSWORD_LENGTH) {
            mLockPasswordView.setPassword(password.substring(0, MAX_PASSWORD_LENGTH));
        }
    }

    protected void exitCreate() {
        createSucceed();
    }

    /**
     * Does nothing once the fragment is detached, because every step below needs the activity.
     */
    protected void createSucceed() {
        if (isAdded()) {
            if (initialLockedPkgArray != null && initialLockedPkgArray.length > 0) {
                try {
                    // A failure while adding the initial packages is only printed and does not
                    // stop the rest of the success path.
                    AppMonitor.getMonitor(AppContext.getApplication()).get(LockManager.class).insertPackages(Arrays.asList(initialLockedPkgArray));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With no package in the intent, the app's own package name is used.
            if (TextUtils.isEmpty(currentPackageName)) {
                currentPackageName = getActivity().getPackageName();
            }

            // Unless the lock_at_time preference is on, the package's lock state is set to 2
            // through LockManager.
            if (!PrefsUtils.getBoolean("lock_at_time", false)) {
                AppMonitor.getMonitor(AppContext.getApplication()).get(LockManager.class).setLockState(currentPackageName, 2);
            }

            getActivity().setResult(COMPARE_SUCCEED_CODE, new Intent());

            // The guide-done flag is written in every case except a create.pin.code launch whose
            // flag is still false; in that case nothing is stored.
            if (!"create.pin.code".equals(getActivity().getIntent().getAction()) || PrefsUtils.getBoolean("pref.user.guide.done", false)) {
                PrefsUtils.putBoolean("pref.user.guide.done", true).commit();
            }

            getActivity().finish();
        }
    }

    /**
     * Records an unlock event, then resets the stored failure count to zero.
     */
    protected void compareSucceed() {

        if (TextUtils.isEmpty(currentPackageName)) {
            currentPackageName = getActivity().getPackageName();
        }

        HashMap<String, String> argMap = new HashMap<String, String>();
        argMap.put("package_name", currentPackageName);
        Pair<String, Drawable> pair = PackageContainer.getInstance().getPackageLabelAndIcon(currentPackageName);
        // The label is added only when the package container returns a non-empty name.
        if (pair != null && !TextUtils.isEmpty(pair.first)) {
            argMap.put("package_label", pair.first);
        }
        // Joins the skin type and the current hour with a bar; for example, skin 2 at 14:05 gives
        // "2|14".
        argMap.put("skin_id", String.valueOf(SkinManager.getInstance().getSkinType()) + "|" + String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        Statistics.onEvent("unlock_application", argMap);

        resetSpecificErrorCount();
    }

    /**
     * Sets error_time to 0 only when a row for currentPackageName already exists; no row is
     * inserted. The cursor is used only for its row count and is closed in finally.
     */
    private void resetSpecificErrorCount() {
        ContentValues values = new ContentValues(1);
        values.put("error_time", 0);

        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(IntruderErrorTimeTable.getUri(), null, "package_name=?", new String[]{currentPackageName}, null);
            if (cursor == null) {
                return;
            }

            if (cursor.getCount() != 0) {
                int result = contentResolver.update(IntruderErrorTimeTable.getUri(), values, "package_name=?", new String[]{currentPackageName});
                LogUtil.warn(TAG, "result: " + result);
            }
        } catch (Exception ex) {
            LogUtil.warn(TAG, ex.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns error_time from the last matching row. It returns 0 when there is no row, when the
     * cursor is null, or when any Throwable is thrown, including the one from getInt when the
     * column is missing.
     */
    private int getSpecificErrorCount() {
        int errorTimes = 0;
        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(IntruderErrorTimeTable.getUri(), null, "package_name=?", new String[]{currentPackageName}, null);
            if (cursor == null) {
                return 0;
            }

            int columnIndex = cursor.getColumnIndex("error_time");
            while (cursor.moveToNext()) {
                errorTimes = cursor.getInt(columnIndex);
            }
        } catch (Throwable ex) {
            LogUtil.warn(TAG, ex.toString());
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return errorTimes;
    }

    /**
     * Updates the existing row for currentPackageName if there is one, and otherwise inserts a new
     * row with the count.
     */
    protected void updateSpecificErrorCount(int errorCount) {
        ContentValues values = new ContentValues(1);
        values.put("error_time", errorCount);

        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(IntruderErrorTimeTable.getUri(), null, "package_name=?", new String[]{currentPackageName}, null);
            if (cursor == null) {
                return;
            }

            if (cursor.getCount() != 0) {
                int result = contentResolver.update(IntruderErrorTimeTable.getUri(), values, "package_name=?", new String[]{currentPackageName});
                LogUtil.warn(TAG, "result: " + result);
            } else {
                // package_name is added only for the insert, because the update's selection
                // already pins the row.
                values.put("package_name", currentPackageName);
                contentResolver.insert(IntruderErrorTimeTable.getUri(), values);
            }
        } catch (Exception ex) {
            LogUtil.warn(TAG, ex.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 根据options设置显示密码输入还是图案输入框
     */
    protected void showView() {
        // Both inputs are removed first so that only the selected one is a child of mLockView; the
        // callback is told after the swap.
        mLockView.removeAllViews();
        if (options.lockType == 1) {
            mLockView.addView(mLockPasswordView);
            showPasswordView();

            mSwitchButton.setText(R.string.switch_to_pattern);
        } else {
            mLockView.addView(mLockPatternView);
            showPatternView();

            mSwitchButton.setText(R.string.switch_to_pincode);
        }

        if (callback != null)
            callback.onModeSwitch();
    }

    /**
     * 显示密码输入界面
     */
    protected void showPasswordView() {
        mLockPasswordView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示图案输入界面
     */
    protected void showPatternView() {
        // onShow is called before the pattern view is made visible.
        mLockPatternView.onShow();
        mLockPatternView.setVisibility(View.VISIBLE);
    }

    /**
     * 清除密码框的数字以及密码的指示器的图案
     *
     * @param clearIndicator 指示器描边所用的皮肤颜色编号
     */
    protected void clearPassword(int clearIndicator) {
        // The keypad is cleared only if it exists, while the indicator is reset in either case.
        if (mLockPasswordView != null) {
            mLockPasswordView.clearPassword();
        }
        clearPasswordIndicator(clearIndicator);
    }

    /**
     * 清除密码框的指示器的图案
     *
     * @param clearIndicator 指示器描边所用的皮肤颜色编号
     */
    private void clearPasswordIndicator(int clearIndicator) {
        // One GradientDrawable gets a 1 dp stroke in the skin colour numbered clearIndicator and
        // is set on the first four cells of the indicator's first row, so that row must hold at
        // least MAX_PASSWORD_LENGTH children.
        int color = SkinManager.getInstance().getSkinProvider().getColor(clearIndicator);
        GradientDrawable drawable = (GradientDrawable) getDrawable(R.drawable.skin_password_indicator_default);
        drawable.setStroke((int) DisplayUtils.dp2px(AppContext.getContext().getResources(), 1.0F), color);
        TableRow row = (TableRow) passwordIndicator.getChildAt(0);
        for (int i = 0; i < MAX_PASSWORD_LENGTH; i++) {
            View childAt = row.getChildAt(i);
            ViewUtils.setBackground(childAt, drawable);
        }
    }

    /**
     * 清楚图案输入框中的图案
     *
     * @param time 延时时间
     */
    protected void clearPattern(long time) {
        if (mLockPatternView != null) {
            mLockPatternView.clearPattern(time);
        }
    }

    /**
     * 清楚图案输入框中的图案
     */
    protected void clearPattern() {
        if (mLockPatternView != null) {
            mLockPatternView.clearPattern();
        }
    }


    /**
     * 密码输入框点击按钮后调用
     */
    @Override
    public void onPasswordStarted() {
        // New input stops the title shake, cancels any pending clear, and drops the task so that a
        // later post uses only a freshly set one.
        mViewTitle.clearAnimation();
        cancelClearDelay();
        textClearer = null;
    }

    @Override
    public void onPasswordEntered(String password) {
        // Mirrors the text reported by the keypad back into it.
        mLockPasswordView.setPassword(password);
    }

    @Override
    public void onPasswordFinished(String password) {
        mLockPasswordView.setPassword(password);
    }

    @Override
    public void onDeleteButton() {
        // After a delete, the text is capped again at four characters.
        updatePassword();
    }

    @Override
    public void onDeleteButtonLong() {
        // 长按删除按钮时候调用
    }

    @Override
    public void onChangePasswordIndicator(int beforeLength, int passwordLength) {

    }

    @Override
    public void onPatternStarted() {
        // Same reset as for PIN input, applied when a pattern starts.
        mViewTitle.clearAnimation();
        cancelClearDelay();
        textClearer = null;
    }

    @Override
    public void onPatternDetected(int limit) {

    }

    @Override
    public void onDrawCircle(int row, int column, int circleNum) {

    }

    @Override
    public void onPatternCircle() {

        try {
            // Gives a 20 ms vibration for each circle reached, only when the vibrate preference is
            // on; vibrator exceptions are only logged.
            if (patternVibrateChecked && vibrator != null) {
                vibrator.vibrate(20L);
            }
        } catch (Exception e) {
            LogUtil.warn("LockBaseFragment", e.getMessage());
        }
    }

    @Override
    public Menu prepareActionBarMenu(MenuInflater inflater, Menu menu) {
        return null;
    }

    @Override
    public Drawable setNavigationButton() {
        return null;
    }

    @Override
    public String setTitle() {
        return null;
    }

    /**
     * Starts nothing by itself: it arms shakeAnimation so that, when the shake ends, any pending
     * clear is removed and the current textClearer is posted on the title after delay
     * milliseconds.
     */
    protected void clearText(final long delay) {
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelClearDelay();
                mViewTitle.postDelayed(textClearer, delay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    protected void cancelClearDelay() {
        // Removes only pending posts of the Runnable that textClearer holds right now.
        mViewTitle.removeCallbacks(textClearer);
    }

    /**
     * 设置恢复标题文字并清除输入内容的任务
     * @param messageRes title的内容
     * @param normal 是否使用常规字体颜色
     */
    protected void setTextClearer(final int messageRes, final boolean normal) {
        // The task does nothing once the fragment is detached. A normal title uses color_333333,
        // otherwise skin colour number 4 is used, and then the PIN or pattern input chosen by
        // lockType is cleared.
        textClearer = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    mViewTitle.setText(messageRes);
                    if (normal) {
                        mViewTitle.setTextColor(getResources().getColor(R.color.color_333333));
                    } else {
                        mViewTitle.setTextColor(SkinManager.getInstance().getSkinProvider().getColor(4));
                    }
                    if (options.lockType == 1) {
                        clearPassword(View.GONE);
                    } else {
                        mLockPatternView.clearPattern();
                    }
                }
            }
        };
    }

    /**
     * Paints the first four cells of the indicator's first row with the error drawable, filled
     * with skin colour number 10; len starts as row index 0 and is then reused as the cell index.
     */
    protected void showPasswordIndicatorError() {
        int len = 0;
        TableRow row = (TableRow) passwordIndicator.getChildAt(len);
        GradientDrawable compoundDrawable = (GradientDrawable) getDrawable(R.drawable.password_indicator_error);
        compoundDrawable.setColor(SkinManager.getInstance().getSkinProvider().getColor(10));
        while (len < MAX_PASSWORD_LENGTH) {
            ViewUtils.setBackground(row.getChildAt(len), compoundDrawable);
            len++;
        }
    }
}
