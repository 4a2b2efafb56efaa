/*
 * Plays a looping hand-gesture animation that guides the user to usage access, with a simulated
 * tap partway through, and logs whether access was granted. onCreate checks the intent and builds
 * the views through initViews. It then starts startAnimation after a decor-view post and a handler
 * post. startAnimation chains seven animator sets and keeps the chain in currentAnimSet. When the
 * chain ends it schedules a usage-access report, rebuilds the views and starts again. onDestroy
 * sets destroyed, clears the handler and cancels the current chain, which stops the loop from
 * restarting.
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
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.mobile.applock.R;
import com.ali.babasecurity.appmonitor.util.UsageAccessUtils;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.applock.util.DisplayUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.pnf.dex2jar0;

import java.util.HashMap;

public class PermissionGuideActivity extends BaseActivity {

    private View handCircle;// 手掌压下的动画

    private View appIcon;// 应用图标
    private View switchButton;// 开关

    private View circle1;
    private View circle2;
    private View ocal1;
    private View ocal2;
    private View handCircle1;

    private View circle;
    private View appListLayout;
    /**
     * Receives synthesized touch events at the end of the hand's first move, and gets a click
     * listener at that point.
     */
    private View fakeRipple;
    private View handLayout;
    private View hand;
    private FrameLayout rootView;
    private LayoutInflater inflater;
    /**
     * Holds the return of inflate with attachToRoot true, which is rootView itself rather than the
     * inflated child.
     */
    private View animLayout;
    private Handler handler = new Handler();
    /**
     * The most recently started chain. It is replaced on every pass, so onDestroy cancels only the
     * one still running.
     */
    private AnimatorSet currentAnimSet;
    /**
     * Set only in onDestroy. It is checked both at the top of startAnimation and in the chain's
     * end listener.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
        // super.onCreate must run even on the rejecting path, because Activity throws if a
        // subclass's onCreate never calls it.
        if (!ActivityUtils.isValidIntent(getIntent())) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        // The content view has to be set before root_view can be looked up.
        setContentView(R.layout.activity_permission_guide);

        inflater = LayoutInflater.from(this);
        rootView = (FrameLayout) findViewById(R.id.root_view);

        initViews();
        // The start waits for the decor view's post and is then handed to the handler, so clearing
        // that handler in onDestroy cancels a start that has not run yet.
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
        // Drops the pending start and every queued 10-second report in one call.
        handler.removeCallbacksAndMessages(null);
        // destroyed is set first because cancel() also delivers onAnimationEnd to the chain's
        // listener. That listener must already see true, or it would rebuild the views and
        // restart.
        if (currentAnimSet != null) {
            currentAnimSet.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
        // Clearing the old views lets the fresh inflation restore each view's default alpha,
        // scale, translation and visibility before the next pass.
        rootView.removeAllViews();
        animLayout = inflater.inflate(R.layout.permission_guide_anim_layout, rootView,
                true);
        appIcon = findViewById(R.id.app_icon);
        appIcon.setEnabled(false);
        switchButton = appIcon.findViewById(R.id.switch_btn);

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

        // Rebound every pass, so the synthesized touches and the click listener always go to the
        // current view.
        fakeRipple = findViewById(R.id.fake_ripple);

        // Unlike the action-dependent handler elsewhere, this one always logs the usage-access
        // event, whatever the intent action.
        findViewById(R.id.setting_item2).setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Statistics.onEvent("click_usage_access_mask_got_it");
                        finish();
                    }
                });
    }

    /**
     * 开始动画
     */
    private void startAnimation() {
        dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
        // After onDestroy this returns before building any animators, so a late call cannot start
        // a new chain.
        if (destroyed) {
            return;
        }

        handCircle.setVisibility(View.VISIBLE);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(handCircle, "scaleX", new float[]{0f, 1f});
        scaleX.setDuration(300);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(handCircle, "scaleY", new float[]{0f, 1f});
        scaleY.setDuration(300);
        final AnimatorSet handCircleDown = new AnimatorSet();
        handCircleDown.playTogether(scaleX, scaleY);

        // 手 上移距离
        final float handTranslationY = DisplayUtils.dpToPx(getResources(), 110);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(handLayout, "translationY", new float[]{
                0, -1 * handTranslationY});
        objectAnimator1.setDuration(400);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(appListLayout, "translationY", new float[]{0, -1 * handTranslationY});
        objectAnimator2.setDuration(400);

        final AnimatorSet handMoveSet = new AnimatorSet();
        handMoveSet.playTogether(objectAnimator1, objectAnimator2);

        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(handCircle, "scaleX", new float[]{1f, 0f});
        scaleX1.setDuration(200);

        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(handCircle, "scaleY", new float[]{1f, 0f});
        scaleY1.setDuration(200);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(handCircle, "alpha", new float[]{1f, 0f});
        alpha.setDuration(200);

        AnimatorSet handCircleUp = new AnimatorSet();
        handCircleUp.playTogether(scaleX1, scaleY1, alpha);

        // 手向左移动
        float endTranslationYPixels = DisplayUtils.dpToPx(getResources(), 65);
        float endTranslationXPixels = DisplayUtils.dpToPx(getResources(), 120);

        final ObjectAnimator endHandTranslationYObjectAnimator = ObjectAnimator.ofFloat(handLayout,
                "translationY", new float[]{-1 * handTranslationY, -1 * endTranslationYPixels});
        endHandTranslationYObjectAnimator.setDuration(400);

        ObjectAnimator endHandTranslationXObjectAnimator = ObjectAnimator.ofFloat(handLayout,
                "translationX", new float[]{0, -1 * endTranslationXPixels});
        endHandTranslationXObjectAnimator.setDuration(400);

        final AnimatorSet handMoveAnimSet = new AnimatorSet();
        // Inside the sequential chain this adds a 200 ms pause after the circle shrinks.
        handMoveAnimSet.setStartDelay(200);
        handMoveAnimSet.playTogether(endHandTranslationYObjectAnimator, endHandTranslationXObjectAnimator);
        handMoveAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
                if (animation == handMoveAnimSet) {
                    // The down and up events share one timestamp and sit 20px inside hand's left
                    // and top edges, using the coordinates hand reports within its parent.
                    MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                            hand.getLeft() + 20, hand.getTop() + 20, 0);
                    MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                            hand.getLeft() + 20, hand.getTop() + 20, 0);
                    // Feeding a down then an up straight into onTouchEvent gives fakeRipple a
                    // press and release without a real touch.
                    fakeRipple.onTouchEvent(downEvent);
                    fakeRipple.onTouchEvent(upEvent);

                    // Setting the listener also makes fakeRipple clickable. From here on, a click
                    // on it hides the app list and shows the icon with its switch.
                    fakeRipple.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dex2jar0.setFlag(dex2jar0.isEnabled() ? 1 : 0);
                            appListLayout.setVisibility(View.GONE);
                            appIcon.setVisibility(View.VISIBLE);
                            switchButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // 手向右移动
        float handTranslationYPixels = DisplayUtils.dpToPx(getResources(), 200);
        float handTranslationXPixels = DisplayUtils.dpToPx(getResources(), 4);
        ObjectAnimator handTranslationYObjectAnimator = ObjectAnimator.ofFloat(handLayout,
                "translationY", new float[]{-1 * endTranslationYPixels, -1 * handTranslationYPixels});
        handTranslationYObjectAnimator.setDuration(400);
        ObjectAnimator handTranslationXObjectAnimator = ObjectAnimator.ofFloat(handLayout,
                "translationX", new float[]{-1 * endTranslationXPixels, handTranslationXPixels});
        handTranslationXObjectAnimator.setDuration(400);
        AnimatorSet handRightSet = new AnimatorSet();
        handRightSet.playTogether(handTranslationYObjectAnimator, handTranslationXObjectAnimator);
        // Adds a 600 ms pause before the 400 ms move to the switch.
        handRightSet.setStartDelay(600);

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

        // handCircle1 shows only for its 200 ms pulse and is set to GONE afterwards.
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
        endAnimSet.playTogether(handObjectAnimator, circle2Alpha, ocal2Alpha, circleXObjectAnimator);

        AnimatorSet animSet = new AnimatorSet();
        // One pass lasts 300 + 400 + 200 + (200 + 400) + (600 + 400) + 200 + 300 = 3000 ms. Stage
        // 4's end listener therefore fires 1500 ms in.
        animSet.playSequentially(handCircleDown, handMoveSet, handCircleUp, handMoveAnimSet, handRightSet,
                outCircleAnimSet, endAnimSet);
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            // A cancelled Animator also reaches onAnimationEnd; once the screen is destroyed it
            // does nothing.
            @Override
            public void onAnimationEnd(Animator animator) {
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
                        // Uses the activity as the context. Missing access is logged as "false"
                        // and granted access as "true".
                        if (UsageAccessUtils.isUsageAccessMissing(PermissionGuideActivity.this)) {
                            extra.put("usage_access_success", String.valueOf(false));
                        } else {
                            extra.put("usage_access_success", String.valueOf(true));
                        }
                        Statistics.onEvent("usage_access_on", extra);
                    }
                }, 10000);

                // Views are rebuilt before the restart, so the new animators and the fakeRipple
                // listener attach to the new views.
                initViews();
                startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        // Stored before start() so onDestroy can cancel the chain while it runs.
        currentAnimSet = animSet;
        animSet.start();
    }
}
