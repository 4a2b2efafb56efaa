/*
 * Asks whether to lock an app named in the host activity's intent, showing its icon and
 * highlighted label, and finishes the activity when the package, label or icon can't be found.
 * Submit either locks the app at once, when ReportHelper reports ready, or launches pattern
 * creation and waits for onActivityResult. A successful result locks the app, rewrites the text
 * and relabels both buttons. The isLockSetFinish flag, set only there, switches submit from
 * locking to opening the app and cancel from a cancel event to a got-it event.
 */
package com.alibaba.mobile.applock.app.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobile.applock.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.app.codecreater.LockCreateActivity;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.packages.PackageContainer;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.alibaba.mobile.security.libui.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 安装推荐 dialog
 */
public class NewInstallRecommendFragment extends Fragment {

    /**
     * Key read from the host activity's intent, not from fragment arguments.
     */
    public static final String EXTRA_PACKAGE_NAME = "extra.package_name";
    private static final String TAG = "NewInstallRecommendFragment";
    private static final int REQUEST_CODE_CREATE_LOCK = 256;
    private String packageName;
    private TextView text;
    /**
     * Label (first) and icon (second) of the package; the label is highlighted again after a
     * pattern is created.
     */
    private Pair<String, Drawable> packageInfo;
    private TextView cancel;
    private TextView submit;
    /**
     * Stays false until LockCreateActivity returns success; decides what both buttons do.
     */
    private boolean isLockSetFinish;

    public NewInstallRecommendFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recommend_install_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        android.content.Intent intent = getActivity().getIntent();

        try {
            // A failure while reading the extras is printed and swallowed, which leaves
            // packageName null so the empty check below closes the screen.
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // TextUtils.isEmpty covers both null and an empty string; this check and the two below
        // share the same toast-and-finish exit.
        if (TextUtils.isEmpty(packageName)) {
            LogUtil.debug(TAG, "packageName is empty");
            ToastUtils.showToast(getContext(), R.string.no_app_install);
            getActivity().finish();
        } else {
            packageInfo = PackageContainer.getInstance()
                    .getPackageLabelAndIcon(packageName);
            if (packageInfo == null) {
                LogUtil.debug(TAG, "packageInfo is null");
                ToastUtils.showToast(getContext(), R.string.no_app_install);
                getActivity().finish();

            } else if (packageInfo.first == null || packageInfo.second == null) {
                LogUtil.debug(TAG, "label or icon is null");
                ToastUtils.showToast(getContext(), R.string.no_app_install);
                getActivity().finish();
            } else {
                ImageView appIcon = (ImageView) view.findViewById(R.id.recommend_app_icon);
                text = (TextView) view.findViewById(R.id.recommend_app_text);
                String descWithoutText = getString(R.string.recommend_app_text);
                try {
                    // The label is formatted into the template and its first occurrence colored.
                    // For example, with text "Lock Maps now" and label "Maps", start is 5 and the
                    // span covers 5 to 9. If formatting or setSpan throws, as when indexOf returns
                    // -1, the catch shows the text without color.
                    descWithoutText = StringUtils.safeFormat(descWithoutText, packageInfo.first);
                    SpannableString spannable = new SpannableString(descWithoutText);
                    int color = getResources().getColor(R.color.color_0d86ff);
                    int start = descWithoutText.indexOf(packageInfo.first);
                    spannable.setSpan(new ForegroundColorSpan(color), start, start + packageInfo.first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setText(spannable);
                } catch (Exception e) {
                    e.printStackTrace();
                    text.setText(descWithoutText);
                }

                cancel = (TextView) view.findViewById(R.id.cancel);
                submit = (TextView) view.findViewById(R.id.submit);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCancelClick();
                    }
                });

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSubmitClick();
                    }
                });

                appIcon.setImageDrawable(packageInfo.second);

            }
        }

    }

    /**
     * 点击了进入应用，或者点击了添加图案密码
     */
    private void onSubmitClick() {
        // 进入应用
        if (isLockSetFinish) {
            // After a pattern was created, submit opens the locked app, logs its package and
            // closes.
            ActivityUtils.openLockedApp(getActivity(), packageName);
            Map<String, String> kvs = new HashMap<>();
            kvs.put("package_name", packageName);
            Statistics.onEvent("enter_locked_app", kvs);
            getActivity().finish();
        } else {
            // 添加图案密码
            if (ReportHelper.isReady()) {
                // 如果先前已经设置了图案密码
                lockApp();
                // A pattern already exists, so the app is locked directly and no pattern is
                // requested.
                getActivity().finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), LockCreateActivity.class);
                // Started through the host activity; the outcome is matched by
                // REQUEST_CODE_CREATE_LOCK in onActivityResult.
                getActivity().startActivityForResult(intent, REQUEST_CODE_CREATE_LOCK);
            }
        }

    }

    /**
     * Adds the package to LockManager, then refreshes that entry and reloads PackageContainer so
     * its data reflects the new lock, and logs the lock event. Used by both the direct path and
     * the post-creation path.
     */
    private void lockApp() {
        AppMonitor.getInstance(AppContext.getApplication())
                .getService(LockManager.class).insertPackage(packageName);
        PackageContainer.getInstance().refreshPackage(packageName);
        PackageContainer.getInstance().reloadPackages();
        Map<String, String> kvs = new HashMap<>(1);
        kvs.put("package_name", packageName);
        Statistics.onEvent("click_dialog_lock_app", kvs);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code together with a result code of 1 counts as a created pattern; any
        // other result finishes the activity.
        if (requestCode == REQUEST_CODE_CREATE_LOCK && resultCode == 1) {
            // 图案密码设置结束
            isLockSetFinish = true;
            // Highlights the label in the new text the same way onViewCreated does, using the
            // packageInfo loaded there.
            String descWithoutText = getString(R.string.recommend_app_lock_text, packageInfo.first);
            SpannableString spannable = new SpannableString(descWithoutText);
            int color = getResources().getColor(R.color.color_0d86ff);
            int start = descWithoutText.indexOf(packageInfo.first);
            spannable.setSpan(new ForegroundColorSpan(color), start, start + packageInfo.first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(spannable);
            lockApp();
            // The new button labels match the isLockSetFinish branches that the next click will
            // take.
            submit.setText(R.string.recommend_app_lock_enter_text);
            cancel.setText(R.string.recommend_app_lock_got_it_text);
        } else {
            getActivity().finish();
        }

    }

    private void onCancelClick() {
        // Once the pattern flow is done, cancel reports the "got it" event and closes the
        // activity.
        if (isLockSetFinish) {
            // 图案密码流程走完
            Statistics.onEvent("click_locked_dialog_got_it");
            getActivity().finish();
        } else {
            // Before a pattern exists, cancel logs the package with the cancel event; both
            // branches close the activity.
            Map<String, String> kvs = new HashMap<>(1);
            kvs.put("package_name", packageName);
            Statistics.onEvent("click_cancel_new_added_app_dialog", kvs);
            getActivity().finish();
        }
    }
}
