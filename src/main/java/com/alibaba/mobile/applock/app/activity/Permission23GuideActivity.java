/*
 * Plays a looping hand-gesture animation over a mock app list and icon, and logs whether usage
 * access is on. onCreate checks the intent and builds the views through initViews. It then starts
 * startAnimation after a decor-view post followed by a handler post. startAnimation chains six
 * animator sets. When the chain ends it schedules a usage-access report, rebuilds the views with
 * initViews and calls itself again. The loop runs until the user taps the setting item or the
 * activity is destroyed. The destroyed flag and the shared handler tie onDestroy to the loop.
 */
package com.alibaba.mobile.applock.app.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.mobile.applock.R;
import com.ali.babasecurity.appmonitor.util.UsageAccessUtils;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.applock.util.DisplayUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.pnf.dex2jar0;

import java.util.HashMap;

public class Permission23GuideActivity extends BaseActivity {

    private View handCircle;// 手掌压下的动画

    private View appIcon;// 应用图标
    private View switchButton;// 开关

    /**
     * Like every view field here, this one is rebound by each initViews call, so each pass's
     * animators target the freshly inflated views.
     */
    private View circle1;
    private View circle2;
    private View ocal1;
    private View ocal2;
    private View handCircle1;

    private View circle;
    private View appListLayout;
    private View handLayout;
    private View hand;
    private FrameLayout rootView;
    private LayoutInflater inflater;
    /**
     * Created on the thread that builds the activity. It carries both the deferred first start and
     * every pending 10-second report, so one removeCallbacksAndMessages in onDestroy drops them
     * all.
     */
    private Handler handler = new Handler();
    /**
     * Set only in onDestroy. The chain's end listener reads it to decide whether to loop again.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
        super.onCreate(savedInstanceState);
        // A rejected intent skips all remaining setup, including setContentView.
        if (!ActivityUtils.isValidIntent(getIntent())) {
            finish();
            return;
        }

        // The layout must be set before findViewById can resolve root_view on the next lines.
        setContentView(R.layout.activity_permission23_guide);

        inflater = LayoutInflater.from(this);
        rootView = (FrameLayout) findViewById(R.id.root_view);

        initViews();
        // Runs startAnimation only after the decor view's post executes. The inner handler.post
        // routes the start through the handler that onDestroy clears, so a screen destroyed first
        // never starts the chain.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation();
                    }
                });
            }
        });
    }

    @Override
    protected boolean isMonitorExempt(Intent intent) {
        return false;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Passing null removes every pending callback and message on this handler, including the
        // start post and each queued usage-access report.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
        // Dropping the previous pass's views means the new inflation restores layout defaults for
        // alpha, scale, translation and visibility. Without this, the next pass would start from
        // the faded, moved end state.
        rootView.removeAllViews();
        // With attachToRoot true the views land inside rootView, so the activity-level
        // findViewById calls below can find them.
        inflater.inflate(R.layout.permission23_guide_anim_layout, rootView,
                true);
        appIcon = findViewById(R.id.app_icon);
        appIcon.setEnabled(false);
        switchButton = appIcon.findViewById(R.id.switch_btn);
        switchButton.setVisibility(View.VISIBLE);

        circle1 = appIcon.findViewById(R.id.circle_1);
        circle2 = appIcon.findViewById(R.id.circle_2);
        circle = appIcon.findViewById(R.id.circle);

        ocal1 = appIcon.findViewById(R.id.ocal_1);
        ocal2 = appIcon.findViewById(R.id.ocal_2);

        hand = findViewById(R.id.hand);
        handLayout = findViewById(R.id.hand_ly);
        handCircle = findViewById(R.id.hand_circle);
        handCircle1 = findViewById(R.id.hand_circle1);
        appListLayout = findViewById(R.id.app_list_ly);

        // Captured per pass for the click handler. A "usage_stats" action logs the usage-access
        // event, while any other action, including null, logs the notification event.
        final String action = getIntent().getAction();
        findViewById(R.id.setting_item2).setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
                        if ("usage_stats".equals(action)) {
                            Statistics.onEvent("click_usage_access_mask_got_it");
                        } else {
                            Statistics.onEvent("click_notification_mask");
                        }
                        finish();
                    }
                });
    }

    /**
     * 开始动画
     */
    private void startAnimation() {
        dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);

        handCircle.setVisibility(View.VISIBLE);
        // Stage 1, 300 ms: the press circle grows from scale 0 to 1.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(handCircle, "scaleX", new float[]{0f, 1f});
        scaleX.setDuration(300);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(handCircle, "scaleY", new float[]{0f, 1f});
        scaleY.setDuration(300);
        final AnimatorSet handCircleDown = new AnimatorSet();
        handCircleDown.playTogether(scaleX, scaleY);

        // 手 上移距离
        final float handTranslationY = DisplayUtils.dpToPx(getResources(), 240);
        // handTranslationX (160dp) lifts the hand, while handTranslationY (240dp) scrolls the app
        // list. The list therefore moves 80dp further than the hand.
        final float handTranslationX = DisplayUtils.dpToPx(getResources(), 160);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(handLayout, "translationY", new float[]{
                0, -1 * handTranslationX});
        objectAnimator1.setDuration(400);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(appListLayout, "translationY", new float[]{0, -1 * handTranslationY});
        objectAnimator2.setDuration(400);

        final AnimatorSet handMoveSet = new AnimatorSet();
        handMoveSet.playTogether(objectAnimator1, objectAnimator2);

        // Stage 3, 200 ms: the press circle shrinks back to 0 and fades out.
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(handCircle, "scaleX", new float[]{1f, 0f});
        scaleX1.setDuration(200);

        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(handCircle, "scaleY", new float[]{1f, 0f});
        scaleY1.setDuration(200);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(handCircle, "alpha", new float[]{1f, 0f});
        alpha.setDuration(200);

        AnimatorSet handCircleUp = new AnimatorSet();
        handCircleUp.playTogether(scaleX1, scaleY1, alpha);

        // 手向右移动
        final float handTranslationXPixels = DisplayUtils.dpToPx(getResources(), 200);
        float handTranslationYPixels = DisplayUtils.dpToPx(getResources(), 22);
        ObjectAnimator handTranslationXObjectAnimator = ObjectAnimator.ofFloat(handLayout, "translationY", new float[]{
                -1 * handTranslationX, -1 * handTranslationXPixels});
        handTranslationXObjectAnimator.setDuration(400);
        ObjectAnimator handTranslationYObjectAnimator = ObjectAnimator.ofFloat(handLayout,
                "translationX", new float[]{0, handTranslationYPixels});
        handTranslationYObjectAnimator.setDuration(400);
        AnimatorSet handRightSet = new AnimatorSet();
        handRightSet.playTogether(handTranslationXObjectAnimator, handTranslationYObjectAnimator);
        // Inside the sequential chain this delay adds a 300 ms pause after stage 3 before the 400
        // ms move.
        handRightSet.setStartDelay(300);

        // 外圈 缩放动画
        ObjectAnimator outCircleScaleX = ObjectAnimator.ofFloat(handCircle1, "scaleX",
                new float[]{0, 1.0f});
        outCircleScaleX.setDuration(200);
        ObjectAnimator outCircleScaleY = ObjectAnimator.ofFloat(handCircle1, "scaleY",
                new float[]{0, 1.0f});
        outCircleScaleY.setDuration(200);
        ObjectAnimator circleAlpha = ObjectAnimator.ofFloat(handCircle1, "alpha", new float[]{1f,
                0f});
        circleAlpha.setDuration(200);
        AnimatorSet outCircleAnimSet = new AnimatorSet();
        outCircleAnimSet.playTogether(outCircleScaleX, outCircleScaleY, circleAlpha);

        // handCircle1 is visible only while its 200 ms pulse runs and is set to GONE when the
        // pulse ends.
        outCircleAnimSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
                handCircle1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
                handCircle1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });

        // 离开
        float handendTranslationXPixels = DisplayUtils.dpToPx(getResources(), 19);
        ObjectAnimator handObjectAnimator = ObjectAnimator.ofFloat(hand, "alpha", new float[]{1f,
                0f});
        handObjectAnimator.setDuration(300);
        ObjectAnimator circleXObjectAnimator = ObjectAnimator.ofFloat(circle, "translationX",
                new float[]{0, handendTranslationXPixels});
        circleXObjectAnimator.setDuration(300);
        ObjectAnimator circle2Alpha = ObjectAnimator.ofFloat(circle2, "alpha", new float[]{1,
                0});
        circle2Alpha.setDuration(300);
        ObjectAnimator ocal2Alpha = ObjectAnimator.ofFloat(ocal2, "alpha", new float[]{1,
                0});
        ocal2Alpha.setDuration(300);
        AnimatorSet endAnimSet = new AnimatorSet();
        endAnimSet.playTogether(handObjectAnimator, circle2Alpha, ocal2Alpha,
                circleXObjectAnimator);

        AnimatorSet animSet = new AnimatorSet();
        // Each set starts when the previous one ends. One pass lasts 300 + 400 + 200 + 300 + 400 +
        // 200 + 300 = 2100 ms.
        animSet.playSequentially(handCircleDown, handMoveSet, handCircleUp, handRightSet,
                outCircleAnimSet, endAnimSet);
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A cancelled Animator also reaches onAnimationEnd; once the screen is destroyed it
                // does nothing.
                dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
                if (destroyed) {
                    return;
                }
                // 10秒后上报使用权限是否已开启
                handler.postDelayed(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void run() {
                        dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
                        HashMap<String, String> extra = new HashMap<String, String>(1);
                        // The flag is inverted: a missing usage access is reported as "false" and
                        // granted access as "true".
                        if (UsageAccessUtils.isUsageAccessMissing(AppContext.getContext())) {
                            extra.put("usage_access_success", String.valueOf(false));
                        } else {
                            extra.put("usage_access_success", String.valueOf(true));
                        }
                        Statistics.onEvent("usage_access_on", extra);
                    }
                }, 10000);

                // Rebuilding comes before restarting, so the new animators bind to the new views
                // rather than the removed ones.
                initViews();
                startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        animSet.start();
    }
}
