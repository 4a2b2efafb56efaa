/*
 * Lists app packages for the user to choose which to lock, and runs the follow-up steps once the
 * choice is confirmed. PackageContainer pushes full lists and single-item changes into the
 * listener methods, which move the work onto the UI thread and feed the adapter. The chosen
 * package names live in the static set mInitialCheckedPkgList. Full lists reset that set, and item
 * clicks, toggles and removals edit it; each change redraws the protect button. Confirming either
 * opens password creation or goes straight to AppListActivity. The mShouldShowFingerPrintUserGuide
 * flag carries that outcome to onResume, which also brings the fingerprint and intruder
 * preferences in line with the device.
 */
package com.alibaba.mobile.applock.app.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.ali.babasecurity.appmonitor.util.FingerprintUtils;
import com.alibaba.master.mediavault.util.SdcardUtils;
import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.app.activity.AppListActivity;
import com.alibaba.mobile.applock.app.activity.PreferenceSettingActivity;
import com.alibaba.mobile.applock.app.activity.SecurityQuestionActivity;
import com.alibaba.mobile.applock.app.activity.TipsActivity;
import com.alibaba.mobile.applock.app.adapter.AppListAdapter2;
import com.alibaba.mobile.applock.app.adapter.SectionedAppListAdapter;
import com.alibaba.mobile.applock.app.codecreater.LockCreateActivity;
import com.alibaba.mobile.applock.app.guard.ProcessChecker;
import com.alibaba.mobile.applock.app.view.AppListViewHolder;
import com.alibaba.mobile.applock.packages.PackageChangeListener;
import com.alibaba.mobile.applock.packages.PackageContainer;
import com.alibaba.mobile.applock.packages.PackageInfo2;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.applock.util.ToastUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.component.MessageDialog;
import com.alibaba.mobile.security.libui.view.ALiLoadingView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppRecyclerFragment extends ExtensionFragment implements PackageChangeListener {
    private static final String TAG = AppRecyclerFragment.class.getSimpleName();

    /**
     * Request code for LockCreateActivity; its result is handled in onActivityResult, which
     * finishes the locking steps there.
     */
    private static final int REQUEST_CREATE_PASSWORD = 10001;
    private static final int REQUEST_USER_STATS_PERMISSION = 10002;

    private MessageDialog mDialog;
    private ViewGroup mRootView;

    private RecyclerView mRecyclerView;
    private ALiLoadingView mProgressBar;
    private AppListAdapter2 mRecyclerAdapter;

    /**
     * Looked up once in onCreate from the application-wide AppMonitor.
     */
    private LockManager appLockManager;

    /**
     * Set in onCreate and cleared the first time onViewCreated runs, so the loading spinner is
     * only started for the first view; a view rebuilt later on the same instance keeps the spinner
     * hidden.
     */
    private boolean mRegisterPackageListener;

    private ViewGroup mBottomBar;
    private TextView mProtectButton;

    /**
     * 需要引导至空页面
     */
    private View mEmptyPageView;


    /**
     * Static, so it outlives this fragment and is shared by every instance. The protect button
     * passes it to AppListActivity.checkedPackages. It holds package names, and set semantics drop
     * duplicates.
     */
    public static Set<String> mInitialCheckedPkgList = new HashSet<>();
    /**
     * Set true once apps have been locked without the guard active, or when
     * REQUEST_USER_STATS_PERMISSION returns. syncFingerprintSettings consumes it and sets it back
     * to false once it has shown a toast or hint.
     */
    private boolean mShouldShowFingerPrintUserGuide = false;
    /**
     * Set by the security-question dialog's positive button, so its dismiss listener can tell the
     * two buttons apart.
     */
    private boolean mIsClickOkBtn;
    private Handler mHandler;

    /**
     * Clears three private InputMethodManager fields that can keep references to views, so the
     * long-lived system service does not hold on to the dying activity's views. Reflection fails
     * on platforms that lack these fields; any Throwable is only logged, so each platform gets a
     * best-effort attempt.
     */
    private static void fixInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm == null) {
                return;
            }
            // All three lookups run before any field is changed, so a single missing field aborts
            // the whole cleanup.
            Field f_mCurRootView = imm.getClass().getDeclaredField("mCurRootView");
            Field f_mServedView = imm.getClass().getDeclaredField("mServedView");
            Field f_mNextServedView = imm.getClass().getDeclaredField("mNextServedView");
            if (!f_mCurRootView.isAccessible()) {
                f_mCurRootView.setAccessible(true);
            }
            Object obj_mCurRootView = f_mCurRootView.get(imm);
            if (obj_mCurRootView != null) {
                f_mCurRootView.set(imm, null);
            }
            if (!f_mServedView.isAccessible()) {
                f_mServedView.setAccessible(true);
            }
            Object obj_mServedView = f_mServedView.get(imm);
            if (obj_mServedView != null) {
                f_mServedView.set(imm, null);
            }
            if (!f_mNextServedView.isAccessible()) {
                f_mNextServedView.setAccessible(true);
            }

            Object obj_mNextServedView = f_mNextServedView.get(imm);
            if (obj_mNextServedView != null) {
                f_mNextServedView.set(imm, null);
            }
        } catch (Throwable t) {
            Log.e(TAG,t.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the thread that runs onCreate (the main thread), then handed to
        // PackageContainer with the listener and used for the delayed posts below.
        mHandler = new Handler();
        mRegisterPackageListener = true;
        mRecyclerAdapter = new SectionedAppListAdapter();
        appLockManager = AppMonitor
                .with(AppContext.getApplication())
                .get(LockManager.class);
        // Registered here and removed in onDestroy, so package callbacks can arrive while no view
        // exists; each callback checks getActivity() before touching the UI.
        PackageContainer.getInstance().addPackageListener(AppRecyclerFragment.this, mHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.app_recycler_layout, container, false);
        return mRootView;
    }

    @Override
    protected void onFindViews(View view) {
        mEmptyPageView = find(mRootView, R.id.empty_page_view);
        mRecyclerView = (RecyclerView) find(mRootView, R.id.applock_app_list);
        mBottomBar = (ViewGroup) find(mRootView, R.id.bottom_bar);
        mProtectButton = (TextView) find(mBottomBar, R.id.btn_protect);
        mProgressBar = (ALiLoadingView) find(mRootView, R.id.app_list_progress_bar);
    }

    @Override
    protected void onRegisterListeners(View view) {

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Tags are refreshed only when scrolling stops, not on every frame. Only
                // AppListViewHolder children are refreshed; any other holder type the sectioned
                // adapter makes is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    float childCount = manager.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(manager.getChildAt(i));
                        if (holder instanceof AppListViewHolder) {
                            ((AppListViewHolder) holder).refreshTag();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mProtectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen, the click does nothing, not even the preference write or
                // the statistics event.
                if (!mInitialCheckedPkgList.isEmpty()) {
                    String[] ps = new String[mInitialCheckedPkgList.size()];
                    ps = mInitialCheckedPkgList.toArray(ps);
                    // When ReportHelper is not ready, the user is sent to LockCreateActivity
                    // first. The REQUEST_CREATE_PASSWORD branch of onActivityResult then repeats
                    // the steps of the else branch.
                    if (!ReportHelper.isReady()) {
                        LockCreateActivity.start(getActivity(), 3, true, REQUEST_CREATE_PASSWORD, ps);
                    } else {
                        mRecyclerAdapter.updateSelection(true, false, mInitialCheckedPkgList);
                        Intent intent = new Intent(getActivity(), AppListActivity.class);
                        startActivity(intent);
                        // The shared set object itself is handed over, not a copy, so later edits
                        // to the selection in this fragment are visible through
                        // AppListActivity.checkedPackages.
                        AppListActivity.checkedPackages = mInitialCheckedPkgList;
                        // An active guard sends the user to the permission tips after a delay.
                        // Otherwise the fingerprint hint is armed for the next onResume, and the
                        // event is logged when the device has a vendor auto-start screen.
                        if (ProcessChecker.getInstance().isGuardActive()) {
                            goToPermissionTipsActivity();
                        } else {
                            mShouldShowFingerPrintUserGuide = true;
                            if(needAutoStartPermission(getActivity())){
                                Statistics.onEvent("need_turn_on_autostart");
                            }
                        }
                        Statistics.onEvent("lock_succeed", "locked_app_count", mInitialCheckedPkgList.size());
                    }
                    // Written on both branches, so the recommendation flag is cleared as soon as a
                    // non-empty selection is confirmed.
                    PrefsUtils.putBoolean("pref.applock.recommand", false).apply();
                    Statistics.onEvent("applock_guidepage_btn_click");
                }

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        configAdapter();
        mBottomBar.setVisibility(View.VISIBLE);
        // The spinner stays up until onPackagesChanged delivers the first list and hides it.
        if (mRegisterPackageListener) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.startRotationAnimation();
            mEmptyPageView.setVisibility(View.GONE);
            mRegisterPackageListener = false;
        }
    }

    private void configAdapter() {
        mRecyclerAdapter.setRecyclerView(mRecyclerView);
        mRecyclerAdapter.setItemClickListener(new AppListAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(AppListViewHolder holder, PackageInfo2 item) {
                holder.toggleLockState(item);
                recordCheckedPackage(item.isExtended(), item.getPackageName());
            }
        });
        mRecyclerAdapter.setToggleListener(new AppListAdapter2.ToggleListener() {
            @Override
            public void onToggle(boolean enabled, String packageName) {
                recordCheckedPackage(enabled, packageName);
            }
        });
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so settings changed in other screens (for example, after the
        // fingerprint hint) are re-evaluated when the user comes back.
        syncIntruderSettings();
        syncFingerprintSettings();
    }

    private void syncFingerprintSettings() {
        // The switch has three states: null means never set, and each state is handled separately
        // below.
        Boolean fingerSwitch = PrefsUtils.getBooleanOrNull("pref.fingerprint.switch");
        boolean needFingerPrint = PrefsUtils.getBoolean("pref.fingerprint.need.hint", true);
        // Without usable hardware, the switch is forced off and no hint is shown, whatever the
        // other flags say.
        if(!FingerprintUtils.isFingerprintHardwareAvailable(getContext())) {
            PrefsUtils.putBoolean("pref.fingerprint.switch", false).apply();
            return;
        }
        if (FingerprintUtils.hasEnrolledFingerprint(getContext())) {
            // First time with an enrolled fingerprint: the switch defaults to on, and the user
            // only gets a toast if the guide is armed.
            if (fingerSwitch == null) {
                PrefsUtils.putBoolean("pref.fingerprint.switch", true).apply();
                if (mShouldShowFingerPrintUserGuide) {
                    ToastUtils.showLongToast(
                            AppContext.getContext(),
                            R.string.fingerprint_hint_could_use);
                    mShouldShowFingerPrintUserGuide = false;
                }
            } else if (!fingerSwitch) {
                if (needFingerPrint && mShouldShowFingerPrintUserGuide) {
                    hintUserUseFingerprint();
                    mShouldShowFingerPrintUserGuide = false;
                    PrefsUtils.putBoolean("pref.fingerprint.need.hint", false).apply();
                }
            } else {
                if (mShouldShowFingerPrintUserGuide) {
                    ToastUtils.showLongToast(
                            AppContext.getContext(),
                            R.string.fingerprint_hint_could_use);
                    mShouldShowFingerPrintUserGuide = false;
                }
            }
        } else {
            // The switch was on but no fingerprint is enrolled any more. Removing the key returns
            // it to the never-set state, so a later enrolment defaults it on again through the
            // null branch.
            if (fingerSwitch != null && fingerSwitch) {
                PrefsUtils.getEditor().remove("pref.fingerprint.switch").apply();
            } else if (needFingerPrint && mShouldShowFingerPrintUserGuide) {
                hintUserUseFingerprint();
                mShouldShowFingerPrintUserGuide = false;
                PrefsUtils.putBoolean("pref.fingerprint.need.hint", false).apply();
            }
        }
    }

    private void syncIntruderSettings() {
        // For example, enabled and card full: the toast is shown and the local copy is set false,
        // so the camera check is skipped and the stored preference is left as it is. The toast
        // therefore comes back on each resume while the card stays full. The stored value is
        // turned off only when the card has room and no front camera exists.
        boolean intruderDetectionEnabled = PrefsUtils.getBoolean("pref.intruder_detection", true);
        if (intruderDetectionEnabled && SdcardUtils.isSdcardFull()) {
            ToastUtils.showShortToast(getActivity(), R.string.intruder_sdcard_is_full);
            intruderDetectionEnabled = false;
        }
        if (intruderDetectionEnabled && !hasFrontCamera()) {
            PrefsUtils.putBoolean("pref.intruder_detection", false).apply();
        }
    }

    private boolean hasFrontCamera() {
        // -1 means no front camera was found. The loop stops at the first front-facing camera. Any
        // exception from the camera API also leaves -1, so the method then returns false.
        int cameraId = -1;
        try {
            // Search for the front facing camera
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                int numberOfCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cameraId != -1;
    }

    @Override
    public void onPackagesChanged(final List<PackageInfo2> packages) {
        try {
            List<PackageInfo2> list = packages;
            // A null list is treated as empty, so the adapter is cleared and the empty page is
            // shown rather than failing.
            if (list == null) {
                list = new ArrayList<PackageInfo2>();
            }
            final List<PackageInfo2> packageList = list;
            final Activity activity = getActivity();
            // When the fragment is detached there is no activity, and the update is dropped.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerAdapter.setItems(packageList);
                        if (mProgressBar != null) {
                            mProgressBar.stopRotationAnimation();
                            mProgressBar.setVisibility(View.GONE);
                            // The empty page is only shown from inside this branch, so it depends
                            // on the progress bar view having been found.
                            if (packageList.size() == 0) {
                                mEmptyPageView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Rebuilds the selection from the new list, replacing any choices made
                        // before the refresh.
                        initCheckedPackages(packageList);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPackageUpdated(final PackageInfo2 packageInfo2, final int index) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The index from PackageContainer is passed through unchanged, so it must
                    // match the adapter's own item order.
                    mRecyclerAdapter.replaceItem(packageInfo2, index);
                }
            });
        }
    }

    private void notifyAdapter(PackageInfo2 packageInfo2) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onPackageRemoved(final PackageInfo2 packageInfo2, final int index) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The package is unchecked before the row goes, so the count on the protect
                    // button drops with it.
                    recordCheckedPackage(false, packageInfo2.getPackageName());
                    mRecyclerAdapter.removeItem(packageInfo2, index);
                }
            });
        }
    }

    @Override
    public void onPackageInserted(final PackageInfo2 packageInfo2, final int index) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerAdapter.insertItem(packageInfo2, index);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(), while getActivity() still returns the host, so the input
        // method cleanup gets a non-null context.
        fixInputMethodManagerLeak(getActivity());
        if (mBottomBar != null) {
            mBottomBar.setOnClickListener(null);
        }
        PackageContainer.getInstance().removePackageListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView.removeView(mBottomBar);
    }


    private boolean isLowLOLLIPOP_MR1() {
        try {
            // Parses the old string form of the SDK level. For example, "21" gives 21 < 22
            // (LOLLIPOP_MR1), which is true. A value that cannot be parsed gives false.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            return sdkVersion < Build.VERSION_CODES.LOLLIPOP_MR1;
        } catch (NumberFormatException ignore) {
        }
        return false;
    }

    /**
     * 首次且未设置密保问题时弹出设置密保问题对话框
     */
    private boolean processAnswerQuestionDialog() {
        // Returns true only when the dialog was actually shown.
        boolean shown = true;
        boolean firstTime = PrefsUtils.getBoolean("pref.security_question_one_times", true);
        int questionId = PrefsUtils.getIntOrMinusOne("pref.security_question_id");
        // All three must hold: the first-time flag is still set, no security question id is stored
        // (-1), and the SDK is below LOLLIPOP_MR1.
        if (firstTime && questionId == -1 && isLowLOLLIPOP_MR1()) {
            MessageDialog.create(getContext())
                    .setTitle(R.string.security_question_title)
                    .setMessage(R.string.security_question_dialog_message_tip)
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrefsUtils.putBoolean("pref.security_question_one_times", false).apply();
                            Statistics.onEvent("click_security_question_cancel");
                        }
                    })
                    .setPositiveButton(R.string.question_go, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mIsClickOkBtn lets the dismiss listener skip its own write after
                            // this button has already cleared the first-time flag.
                            PrefsUtils.putBoolean("pref.security_question_one_times", false).apply();
                            mIsClickOkBtn = true;
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), SecurityQuestionActivity.class);
                            intent.putExtra("securityQuestionCode", 1);
                            intent.putExtra("securityQuestionPlace", 5);
                            startActivity(intent);
                            Statistics.onEvent("click_setting_security_question");
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs 100 ms after dismissal. With an enrolled fingerprint the user
                            // gets a toast; with hardware but no enrolment, the hint dialog
                            // appears. The guide flag is cleared at once, so
                            // syncFingerprintSettings will not show a second hint.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (FingerprintUtils.hasEnrolledFingerprint(getMainActivity())) {
                                        ToastUtils.showLongToast(
                                                AppContext.getContext(),
                                                R.string.fingerprint_hint_could_use);
                                    } else if (FingerprintUtils.isFingerprintHardwareAvailable(getActivity())) {
                                        hintUserUseFingerprint();
                                    }
                                }
                            }, 100L);
                            mShouldShowFingerPrintUserGuide = false;
                            if (!mIsClickOkBtn) {
                                PrefsUtils.putBoolean("pref.security_question_one_times", false).apply();
                            }
                        }
                    })
                    .show();
            Statistics.onEvent("pop_up_security_question_dialog");
        } else {
            shown = false;
        }
        return shown;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CREATE_PASSWORD:
                // A result code of 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so only
                // that exact code counts as success here.
                if (resultCode == 1) {
                    mRecyclerAdapter.updateSelection(true, true, mInitialCheckedPkgList);
                    // This passes a copy, so the clear() below does not empty what
                    // AppListActivity.checkedPackages refers to.
                    AppListActivity.checkedPackages = new HashSet<>(mInitialCheckedPkgList);
                    startActivity(new Intent(getActivity(), AppListActivity.class));
                    if (ProcessChecker.getInstance().isGuardActive()) {
                        goToPermissionTipsActivity();
                    } else {
                        mShouldShowFingerPrintUserGuide = true;
                        if(needAutoStartPermission(getActivity())){
                            Statistics.onEvent("need_turn_on_autostart");
                        }
                    }
                    Statistics.onEvent("lock_succeed", "locked_app_count", mInitialCheckedPkgList.size());
                    // Empties the selection once the locking is done; AppListActivity keeps its
                    // own copy.
                    mInitialCheckedPkgList.clear();
                }
                break;
            case REQUEST_USER_STATS_PERMISSION:
                // Arms the fingerprint hint for the following onResume.
                mShouldShowFingerPrintUserGuide = true;
                break;
            default:
                break;
        }

    }

    private void switchToLockedState() {

    }

    private void goToPermissionTipsActivity() {
        // Delayed by 700 ms. The isAdded() check stops the launch if the fragment has been
        // detached in the meantime. The tips activity is started through the host activity, so its
        // result goes to the host. Any exception, including one from a missing host, is logged.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    try {
                        Intent intent = new Intent(getActivity(), TipsActivity.class);
                        intent.putExtra("for_guide_tips", 1);
                        getActivity().startActivityForResult(intent, REQUEST_USER_STATS_PERMISSION);
                        getMainActivity().tipsEnabled = false;
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }, 700);
    }

    private boolean isFingerprintReady() {
        Context context = getContext();
        // True only when the device has usable hardware and at least one enrolled fingerprint.
        return FingerprintUtils.isFingerprintHardwareAvailable(context)
                && FingerprintUtils.hasEnrolledFingerprint(context);
    }


    private void sendFingerStatistic() {
        HashMap<String, String> values = new HashMap<String, String>(2);
        // Enrolment is checked first, so a device with a fingerprint enrolled is reported with
        // both values true without a separate hardware check.
        if (FingerprintUtils.hasEnrolledFingerprint(getMainActivity())) {
            values.put("fingerprint_hardware_could_use", "true");
            values.put("fingerprint_has_enrolled", "true");
        } else if (FingerprintUtils.isFingerprintHardwareAvailable(getActivity())) {
            values.put("fingerprint_hardware_could_use", "true");
            values.put("fingerprint_has_enrolled", "false");
        } else {
            values.put("fingerprint_hardware_could_use", "false");
            values.put("fingerprint_has_enrolled", "false");
        }
        Statistics.onEvent("fingerprint_status_after_locking_recommended_apps", values);
    }


    private void hintUserUseFingerprint() {
        // Kept in mDialog. Only the positive button has an action: it opens
        // PreferenceSettingActivity on preference type 2, with the hint extra set.
        mDialog = MessageDialog.create(getContext())
                .setTitle(R.string.fingerprint_hint_title)
                .setMessage(R.string.fingerprint_hint)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.fingerprint_hint_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), PreferenceSettingActivity.class);
                        intent.putExtra("prefType", 2);
                        intent.putExtra("extra.fingerprint.need.hint", true);
                        startActivity(intent);
                    }
                })
                .build();
        mDialog.show();
    }

    public void initCheckedPackages(List<PackageInfo2> packageInfo2s) {
        // For example, three items of which two have isExtended() true and a non-null name give a
        // set of two. Null items and null names are skipped.
        mInitialCheckedPkgList.clear();
        if (packageInfo2s != null) {
            for (PackageInfo2 packageInfo2 : packageInfo2s) {
                if (packageInfo2 != null && packageInfo2.isExtended() && packageInfo2.getPackageName() != null) {
                    mInitialCheckedPkgList.add(packageInfo2.getPackageName());
                }
            }
        }
        updateProtectButton();
    }

    /**
     * Adding an existing name or removing a missing one leaves the set unchanged, but the button
     * is redrawn either way.
     */
    public void recordCheckedPackage(boolean lock, String packageName) {
        if (lock) {
            mInitialCheckedPkgList.add(packageName);
        } else {
            mInitialCheckedPkgList.remove(packageName);
        }
        updateProtectButton();
    }

    @SuppressLint("StringFormatMatches")
    private void updateProtectButton() {
        // getString needs the fragment to be attached, so callbacks that arrive before attach or
        // after detach leave the button as it is.
        if (isAdded()) {
            String protectBtnString;
            if (mInitialCheckedPkgList.isEmpty()) {
                protectBtnString = getString(R.string.checked_apps_format_simple);
                mProtectButton.setBackgroundResource(R.drawable.app_list_btn_dark_bg);
            } else {
                // For example, three chosen apps: the format string receives 3 and the button uses
                // the bright background. With an empty set, the simple text and the dark
                // background are used.
                protectBtnString = String.format(getString(R.string.checked_apps_format), mInitialCheckedPkgList.size());
                mProtectButton.setBackgroundResource(R.drawable.app_list_btn_bg);
            }
            mProtectButton.setText(protectBtnString);
        }
    }

    private void adjustLayout(boolean isShowOptionMenu) {
        // The bottom margin is the options-menu height when the menu is shown, and 0 otherwise.
        int bottomMargin = 0;
        boolean isLayoutChanged = false;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        if (isShowOptionMenu) {
            bottomMargin = (int) (getResources().getDimension(R.dimen.options_menu_height));
        }
        if (params.bottomMargin != bottomMargin) {
            params.bottomMargin = bottomMargin;
            isLayoutChanged = true;
        }

        // setLayoutParams, which asks for a new layout, is only called when the margin actually
        // changed.
        if (isLayoutChanged) {
            mRecyclerView.setLayoutParams(params);
        }
    }


    /**
     * Returns null when the host is not an AppListActivity or the fragment is detached, so callers
     * can receive null.
     */
    public AppListActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppListActivity) {
            return (AppListActivity) activity;
        }
        return null;
    }

    /**
     * 判断是否需要自启动权限
     */
    private boolean needAutoStartPermission(Context context) {
        // True only when the device brand matches one of the listed brands (ignoring case) and one
        // of that brand's vendor settings activities resolves. Every other brand gives false.
        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                if (Build.BRAND.equalsIgnoreCase("xiaomi")) { // 小米
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    // If the first component does not resolve, a second component is tried before
                    // giving up.
                    if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        result = true;
                    } else {
                        intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(new ComponentName("com.android.settings", "com.miui.securitycenter.permission.PermMainActivity"));
                        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            result = true;
                        }
                    }
                } else if (Build.BRAND.equalsIgnoreCase("samsung")) { // 三星
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"));
                    if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        result = true;
                    } else {
                        intent.setComponent(new ComponentName("com.samsung.memorymanager", "com.samsung.memorymanager.RamActivity"));
                        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            result = true;
                        }
                    }
                } else if (Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor")) { // 华为
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                    if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        result = true;
                    }
                } else if (Build.BRAND.equalsIgnoreCase("meizu")) { // 魅族
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.SecurityCenterActivity"));
                    if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        result = true;
                    }
                } else if (Build.BRAND.equalsIgnoreCase("vivo")) { // vivo
                    // Uses the launch intent of the vendor package instead of a fixed component.
                    // If that package is missing, the null intent ends in the catch below.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during the probe leaves result false, so the caller skips the auto-start
            // event.
            e.printStackTrace();
        }
        return result;
    }
}
