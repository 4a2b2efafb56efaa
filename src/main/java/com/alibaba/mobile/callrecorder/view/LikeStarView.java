/*
 * Plays a short star burst on a centered icon. It inflates a layout into itself and keeps its star
 * glyph; on startStarAnimation it shrinks that star, pops it back slightly oversized, and flings
 * two newly created smaller stars up and out before fading them. All the timing lives in one
 * AnimatorSet that is rebuilt on each call. Its end listener removes the two extra stars and nulls
 * them, so each run starts from new ones. setText and setTextColor restyle the main star, but the
 * start of the scale-up always swaps in the fixed star glyph and the selected color.
 */
package com.alibaba.mobile.callrecorder.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.util.DisplayUtils;
import com.alibaba.mobile.security.libui.widget.IconTextView;

public class LikeStarView extends RelativeLayout {

    private LinearInterpolator mInterpolator;
    private AnimatorSet mAnimatorSetBig,mAnimatorSetSmall,mAnimatorAlpha;
    private IconTextView mStar,mStar1,mStar2;
    private RingView mRing;
    private RelativeLayout mView;

    /**
     * Text sizes for the two burst stars: mStar1 uses the small size and mStar2 the big one.
     */
    private int smallStarSize = 4;
    private int bigStarSize = 6;

    /**
     * End offsets in dp, converted with DisplayUtils.dpToPx. mStar1 ends 15 left of and 16 above
     * center, and mStar2 ends 14 right of and 18 above center, so the two fly apart upward.
     */
    private int smallStarXDist = -15;
    private int smallStarYDist = -16;
    private int bigStarXDist = 14;
    private int bigStarYDist = -18;

    public LikeStarView(Context context) {
        super(context);
        init();
    }

    public LikeStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LikeStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with attachToRoot set to true returns the root, so mView is this layout
        // itself, and the burst stars are later added beside the inflated children.
        mView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_like_star, this, true);
        mStar = (IconTextView) findViewById(R.id.star_view);

        mInterpolator = new LinearInterpolator();
    }

    public void setText(int iconRes) {
        if (mStar != null) mStar.setText(iconRes);
    }

    public void setTextColor(int color) {
        if (mStar != null) mStar.setTextColor(color);
    }

    /**
     * The timeline runs in 100 ms steps. From 0 to 100 ms the star shrinks to 0.1. From 100 to 200
     * ms it grows through 1.125 back to 1 while the burst stars travel out. From 200 to 300 ms the
     * burst stars fade, for 300 ms in all.
     */
    public void startStarAnimation() {
        // Cancelling a running set also fires its end listener, which removes and nulls the old
        // burst stars before new ones are made below.
        if (mAnimatorSetBig != null) {
            mAnimatorSetBig.cancel();
        }

        if (mAnimatorSetSmall != null) {
            mAnimatorSetSmall.cancel();
        }

        mAnimatorSetBig = new AnimatorSet();
        mAnimatorSetSmall = new AnimatorSet();
        mAnimatorAlpha = new AnimatorSet();

        // After a completed or cancelled run these are null, so new stars are created. They start
        // INVISIBLE, so they stay hidden during the shrink.
        if (mStar1 == null) {
            mStar1 = creatStar(smallStarSize);
        }

        if (mStar2 == null) {
            mStar2 = creatStar(bigStarSize);
        }

        addStar(mStar1);
        addStar(mStar2);


        ObjectAnimator starScaleDown = ObjectAnimator.ofFloat(mStar,ImageView.SCALE_Y, 1,0.1f);
        starScaleDown.setDuration(100);
        ObjectAnimator starScaleDown2 = ObjectAnimator.ofFloat(mStar,ImageView.SCALE_X, 1,0.1f);
        starScaleDown2.setDuration(100);

        ObjectAnimator starScaleUp = ObjectAnimator.ofFloat(mStar,ImageView.SCALE_Y, 0.1f,1.125f,1);
        starScaleUp.setDuration(100);
        starScaleUp.setStartDelay(100);
        ObjectAnimator starScaleUp2 = ObjectAnimator.ofFloat(mStar,ImageView.SCALE_X, 0.1f,1.125f,1);
        starScaleUp2.setDuration(100);
        starScaleUp2.setStartDelay(100);

        ObjectAnimator starSmallTranslationX = ObjectAnimator.ofFloat(mStar1, "translationX", 0, DisplayUtils.dpToPx(smallStarXDist));
        starSmallTranslationX.setDuration(100);
        starSmallTranslationX.setStartDelay(100);

        ObjectAnimator starSmallTranslationY = ObjectAnimator.ofFloat(mStar1, "translationY", 0, DisplayUtils.dpToPx(smallStarYDist));
        starSmallTranslationY.setDuration(100);
        starSmallTranslationY.setStartDelay(100);

        ObjectAnimator starBigTranslationX = ObjectAnimator.ofFloat(mStar2, "translationX", 0, DisplayUtils.dpToPx(bigStarXDist));
        starBigTranslationX.setDuration(100);
        starBigTranslationX.setStartDelay(100);

        ObjectAnimator starBigTranslationY = ObjectAnimator.ofFloat(mStar2, "translationY", 0, DisplayUtils.dpToPx(bigStarYDist));
        starBigTranslationY.setDuration(100);
        starBigTranslationY.setStartDelay(100);

        ObjectAnimator starAlpha = ObjectAnimator.ofFloat(mStar1, "alpha", 1, 0);
        starAlpha.setDuration(100);
        starAlpha.setStartDelay(200);

        ObjectAnimator starAlpha2 = ObjectAnimator.ofFloat(mStar2, "alpha", 1, 0);
        starAlpha2.setDuration(100);
        starAlpha2.setStartDelay(200);

        starScaleUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Swapping the glyph and color when the star is at scale 0.1 hides the change, and
                // the burst stars appear at the same moment they begin to move.
                mStar.setText(R.string.icon_star);
                mStar.setTextColor(getResources().getColor(R.color.record_important_selected));
                mStar1.setVisibility(VISIBLE);
                mStar2.setVisibility(VISIBLE);
            }
        });

        mAnimatorSetBig.playTogether(starScaleDown, starScaleDown2,
                starScaleUp, starScaleUp2,
                starSmallTranslationX, starSmallTranslationY,
                starBigTranslationX, starBigTranslationY,
                starAlpha, starAlpha2 );
        // An interpolator set on the AnimatorSet applies to every child animator, so all of the
        // motion is linear.
        mAnimatorSetBig.setInterpolator(mInterpolator);

        mAnimatorSetBig.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the stars here keeps them from piling up in the layout across repeated
                // runs.
                if (mStar1 != null) {
                    mView.removeView(mStar1);
                    mStar1 = null;
                }

                if (mStar2 != null) {
                    mView.removeView(mStar2);
                    mStar2 = null;
                }
            }
        });

        mAnimatorSetBig.start();
    }

    private IconTextView creatStar(float size) {
        IconTextView star = new IconTextView(getContext());
        star.setText(R.string.icon_star);
        star.setTextColor(getResources().getColor(R.color.record_important_selected));
        star.setTextSize(size);
        star.setVisibility(INVISIBLE);
        return star;
    }

    private void addStar(IconTextView star) {
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each star is centered, so the translations in startStarAnimation are measured from the
        // middle of this view.
        params.addRule(CENTER_IN_PARENT);
        star.setLayoutParams(params);
        mView.addView(star);
    }
}
