/*
 * Shows a tips screen whose commit button, close control and dialog area each end the hosting
 * activity with result 1 and log a dismiss statistic. For a zh device language, the screen-off
 * phrase inside the tip text is coloured with color_ffff00 and the separate screen-off label is
 * hidden.
 */
package com.alibaba.mobile.applock.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.util.DeviceUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;

public class LockTipsFragment extends Fragment {
    /**
     * Result code handed back to the caller when the tips are dismissed.
     */
    public static final int ACTIVITY_TIP_SUCCESS = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lock_tips_layout, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);


        View vCommit = rootView.findViewById(R.id.five_stars_btn);
        final View vClose = rootView.findViewById(R.id.five_stars_close);
        View vDialog = rootView.findViewById(R.id.five_stars_dialog);


        vCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        vDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog taps are routed through vClose's click listener; performClick uses the
                // listener set at click time, so that listener can be registered below this one.
                vClose.performClick();
            }
        });


        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // The language is compared without regard to case; for any other language the layout text
        // is left as inflated.
        if ("zh".equalsIgnoreCase(DeviceUtils.getLanguage(getContext()))) {
            String screenOffText = getString(R.string.screen_off);
            String tipsText = getString(R.string.unlock_success_tips);

            // Returns before touching the views if either string is empty, which leaves the
            // screen-off label visible.
            if (TextUtils.isEmpty(screenOffText) || TextUtils.isEmpty(tipsText)) {
                return;
            }

            TextView vUnlockTips = (TextView) rootView.findViewById(R.id.unlock_tips);
            TextView vUnlockScreenOff = (TextView) rootView.findViewById(R.id.screen_off);
            vUnlockScreenOff.setVisibility(View.GONE);

            // tipsText must contain screenOffText; otherwise begin is -1 and setSpan throws. For a
            // 4-character screenOffText found at index 6, the span covers 6 to 10.
            int begin = tipsText.indexOf(screenOffText);
            int end = begin + screenOffText.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(tipsText);
            builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_ffff00)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vUnlockTips.setText(builder);
        }
    }

    /**
     * Does nothing after detach, and the statistic is recorded only when an activity was actually
     * finished.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (null != activity) {
            activity.setResult(ACTIVITY_TIP_SUCCESS);
            activity.finish();

            Statistics.onEvent("dismiss_dialog_n_enter_app");
        }
    }
}
