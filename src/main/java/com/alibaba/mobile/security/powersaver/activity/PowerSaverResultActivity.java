/*
 * Shows the outcome of a power-saving run. launch packs the app count, setting count, extended
 * time and remaining time into intent extras, and onCreate reads them back under the same keys.
 * showResult then fills a clipped battery image, a moving marker and two text lines from those
 * values. When neither count is positive the screen takes the "best" form based on the remaining
 * time; otherwise it reports the extended time and what was optimized. The marker animation loops
 * by restarting itself from its end callback, so onDestroy must detach that listener before
 * cancelling.
 */
package com.alibaba.mobile.security.powersaver.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobile.security.powersaver.R;
import com.ali.money.shield.AliCleaner.utils.AnimatorEndListener;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;
import com.alibaba.mobile.security.powersaver.manager.BatteryInfoManager;
import com.alibaba.mobile.security.powersaver.manager.PowerSaverPolicy;
import com.alibaba.mobile.security.powersaver.util.PowerSaverPrefs;
import com.alibaba.mobile.security.powersaver.util.PowerSaverUtil;
import com.pnf.dex2jar0;

import java.util.HashMap;
import java.util.Map;

public class PowerSaverResultActivity extends BaseActivity {
    private ImageView batteryView;
    private ImageView movingView;
    private TextView titleView;
    private TextView descView;
    private ClipDrawable levelDrawable;
    private ViewPropertyAnimator moveAnimator;

    private int optimizeAppCount;
    private int optimizeSettingCount;
    private long extendTime;
    private long remainingTime;

    /**
     * The extra keys here must match the ones read in onCreate, because a mismatched key silently
     * yields 0 there.
     */
    public static void launch(Context context, int optimizeApps, int optimizeSettings, long extendTime, long remainingTime) {
        Logger2.info("AMPower.PowerSaverResultActivity", "startPowerSaverResultActivity:mOptiApps=" + optimizeApps
                + ",mOptiSettings=" + optimizeSettings
                + ",mExtendTime=" + extendTime
                + ",mOptiAfterRemaingTime=" + remainingTime);
        Intent intent = new Intent(context, PowerSaverResultActivity.class);
        intent.putExtra("optimize_apps", optimizeApps);
        intent.putExtra("optimize_settings", optimizeSettings);
        intent.putExtra("extend_time", extendTime);
        intent.putExtra("remaining_time", remainingTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_saver_result_activity);
        CommonTitleBar title = (CommonTitleBar) findViewById(com.ali.money.shield.AliCleaner.R.id.common_title);
        title.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        batteryView = (ImageView) findViewById(R.id.iv_result_battery);
        movingView = (ImageView) findViewById(R.id.iv_result_moving);
        titleView = (TextView) findViewById(R.id.tv_result_title);
        descView = (TextView) findViewById(R.id.tv_result_desc);
        // The battery image's drawable must be a ClipDrawable, or this cast throws.
        levelDrawable = (ClipDrawable) batteryView.getDrawable();

        Intent intent = getIntent();
        // Without an intent all four values stay 0, which sends showResult into the best branch.
        if (intent != null) {
            optimizeAppCount = intent.getIntExtra("optimize_apps", 0);
            optimizeSettingCount = intent.getIntExtra("optimize_settings", 0);
            extendTime = intent.getLongExtra("extend_time", 0);
            remainingTime = intent.getLongExtra("remaining_time", 0);
        }
        Logger2.info("AMPower.PowerSaverResultActivity", "mOptiApps=" + optimizeAppCount
                + ",mOptiSettings=" + optimizeSettingCount
                + ",mExtendTime=" + extendTime
                + ",mOptiAfterRemaingTime=" + remainingTime);
        showResult();
    }

    @Override
    protected void onDestroy() {
        if (moveAnimator != null) {
            // The listener is cleared before cancel so that no callback fired by the cancel can
            // restart the loop on a destroyed screen.
            moveAnimator.setListener(null);
            moveAnimator.cancel();
        }
        super.onDestroy();
    }

    private void showResult() {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        float ratio;
        long duration;
        // The level is treated as a percentage and is never drawn below 22. A level of 60 gives
        // ratio 0.6 with a 2500 ms sweep; a level of 15 gives 0.22 with 2000 ms.
        int level = BatteryInfoManager.getInstance().getVolume();
        if (level > 22) {
            ratio = level / 100.0F;
            duration = 2500;
        } else {
            ratio = 0.22F;
            duration = 2000;
        }
        // ClipDrawable levels run from 0 to 10000, so ratio 0.6 becomes 6000 and shows 60% of the
        // battery image.
        levelDrawable.setLevel((int) (ratio * 10000));
        final float finalRatio = ratio;
        final long finalDuration = duration;

        // View widths are only known after layout, so the sweep target is computed just before the
        // first draw.
        movingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
                // Removing the listener makes this run once. Returning true lets the pending draw
                // go ahead.
                movingView.getViewTreeObserver().removeOnPreDrawListener(this);
                movingView.setTranslationX(0);
                // The marker's right edge stops at the edge of the filled part. For example,
                // battery width 300, ratio 0.6 and marker width 40 give a target of 140 px.
                final int targetX = (int) (batteryView.getWidth() * finalRatio - movingView.getWidth());
                moveAnimator = movingView.animate();
                moveAnimator.translationX(targetX).setDuration(finalDuration).setListener(new AnimatorEndListener() {
                    @Override
                    public void onFinished(Animator animator) {
                        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
                        // Jumping back to 0 and restarting with the same listener repeats the
                        // sweep until onDestroy cancels it.
                        movingView.setTranslationX(0);
                        moveAnimator.translationX(targetX).setDuration(finalDuration).setListener(this).start();
                    }
                }).start();

                return true;
            }
        });

        boolean best = false;

        // The best case means nothing was optimized: both counts are zero or negative. Only the
        // other branch stores the current level as the last power-saving level.
        if (optimizeAppCount <= 0 && optimizeSettingCount <= 0) {
            best = true;
            titleView.setText(R.string.power_saver_result_best_title);
            // A missing remaining time falls back to the policy's estimate. Anything still not
            // positive becomes 1, so the formatted text never shows a zero or negative time.
            if (remainingTime <= 0) {
                remainingTime = PowerSaverPolicy.getInstance().getEstimatedSavingTime();
            }
            remainingTime = remainingTime <= 0 ? 1 : remainingTime;
            String timeText = PowerSaverUtil.formatRemainingTime(remainingTime);
            descView.setText(getString(R.string.power_saver_result_best_desc, timeText));
        } else {
            // The extended time gets the same floor of 1 before formatting into the title.
            extendTime = extendTime <= 0 ? 1 : extendTime;
            String timeText = PowerSaverUtil.formatRemainingTime(extendTime);
            titleView.setText(getString(R.string.power_saver_result_opti_title, timeText));
            StringBuilder builder = new StringBuilder(0);
            if (optimizeAppCount > 0) {
                builder.append(getString(R.string.power_saver_result_opti_app_desc, optimizeAppCount));
            }
            if (optimizeSettingCount > 0) {
                // A slash separates the two parts only when both counts are positive. With 3 apps
                // and 2 settings, both texts appear joined by "/"; with apps only, just the app
                // text appears.
                builder.append(builder.length() > 0 ? "/" : "").append(getString(R.string.power_saver_result_opti_settings_desc, optimizeSettingCount));
            }
            descView.setText(builder.toString());

            // 省电结束后，更新上一次的电池电量信息
            PowerSaverPrefs.setLastPowerSavingVolume(BatteryInfoManager.getInstance().getVolume());
        }

        Map<String, String> paramsMap = new HashMap<String, String>(1);
        // The event carries "1" for the best result and "0" when items were optimized.
        paramsMap.put("value", best ? "1" : "0");
        Statistics.onEvent("battery_result_show", paramsMap);
    }
}
