/*
 * Drives a looping hint in which a hand draws a four-point pattern. Each cycle hides all marks,
 * glides the hand onto the first circle, then moves it right once and down twice. Each circle is
 * revealed as the hand reaches it, and the connecting lines appear as the hand leaves and arrives.
 * playAnimation builds a fresh two-stage chain each time and stores it in animatorSet. When the
 * second stage ends, its callback posts replayRunnable on rootView 500 ms later, which calls
 * playAnimation again; stop() cancels the chain and removes that runnable.
 */
package com.alibaba.mobile.applock.app.codecreater;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobile.applock.R;
import com.pnf.dex2jar0;

public class PatternHintAnimator {
    private View rootView;
    /**
     * Indexed 0 to 3 in the order the hand reaches them; the size of circle 0 sets every offset.
     */
    private ImageView[] circleImages = new ImageView[4];
    /**
     * The six lines are shown in pairs: the odd-numbered one as a move starts and the
     * even-numbered one when it ends.
     */
    private View patternLine1;
    private View patternLine2;
    private View patternLine3;
    private View patternLine4;
    private View patternLine5;
    private View patternLine6;
    private View patternHand;
    private AnimatorSet animatorSet;
    private Runnable replayRunnable;
    /**
     * Reset to 0 at the top of playAnimation and bumped to 1 by each replay, so it only ever holds
     * 0 or 1.
     */
    private int cycleCount = 0;

    public PatternHintAnimator(View rootView){
        this.rootView = rootView;
        patternHand = rootView.findViewById(R.id.pattern_hand);
        // Giving the root a click listener makes it clickable, so taps on the hint are consumed
        // here instead of reaching views beneath it.
        this.rootView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                return;
            }
        });
        circleImages[0] = (ImageView) rootView.findViewById(R.id.circle_image_1);
        circleImages[1] = (ImageView) rootView.findViewById(R.id.circle_image_2);
        circleImages[2] = (ImageView) rootView.findViewById(R.id.circle_image_3);
        circleImages[3] = (ImageView) rootView.findViewById(R.id.circle_image_4);
        patternLine1 = rootView.findViewById(R.id.pattern_line1);
        patternLine2 = rootView.findViewById(R.id.pattern_line2);
        patternLine3 = rootView.findViewById(R.id.pattern_line3);
        patternLine4 = rootView.findViewById(R.id.pattern_line4);
        patternLine5 = rootView.findViewById(R.id.pattern_line5);
        patternLine6 = rootView.findViewById(R.id.pattern_line6);
    }

    public void playAnimation(){
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if(cycleCount > 0){
            cycleCount = 0;
        }
        // cycleCount was just brought to 0, so this block runs on every call and each cycle starts
        // from a blank board with the hand hidden.
        if(cycleCount == 0){
            patternHand.setVisibility(View.INVISIBLE);
            for(ImageView circle : circleImages){
                circle.setVisibility(View.INVISIBLE);
            }
            patternLine1.setVisibility(View.INVISIBLE);
            patternLine2.setVisibility(View.INVISIBLE);
            patternLine3.setVisibility(View.INVISIBLE);
            patternLine4.setVisibility(View.INVISIBLE);
            patternLine5.setVisibility(View.INVISIBLE);
            patternLine6.setVisibility(View.INVISIBLE);
        }

        // Offsets come from the size of circle 0 at build time; before layout, getWidth() and
        // getHeight() return 0 and the hand does not move. With a 100 by 100 px circle, the hand
        // visits 50,50, then 150,50, 150,150 and 150,250.
        ObjectAnimator moveAnimatorX = ObjectAnimator.ofFloat(patternHand, "translationX", circleImages[0].getWidth() * 0.5f);

        ObjectAnimator moveAnimatorY = ObjectAnimator.ofFloat(patternHand, "translationY", circleImages[0].getHeight() * 0.5f);
        // Only the Y half of the first glide has a listener; both halves share the 200 ms of
        // animatorSet1, so circle 0 appears when the hand arrives.
        moveAnimatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator aniamtion) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[0].setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        ObjectAnimator moveAnimatorX1 = ObjectAnimator.ofFloat(patternHand, "translationX", circleImages[0].getWidth() * 1.5f);
        moveAnimatorX1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                patternLine1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[1].setVisibility(View.VISIBLE);
                patternLine2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        ObjectAnimator moveAnimatorY1 = ObjectAnimator.ofFloat(patternHand, "translationY", circleImages[0].getHeight() * 1.5f);
        moveAnimatorY1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                patternLine3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[2].setVisibility(View.VISIBLE);
                patternLine4.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        ObjectAnimator moveAnimatorY2 = ObjectAnimator.ofFloat(patternHand, "translationY", circleImages[0].getHeight() * 2.5f);
        moveAnimatorY2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                patternLine5.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[3].setVisibility(View.VISIBLE);
                patternLine6.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        final AnimatorSet animatorSet1 = new AnimatorSet();
        final AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet1.playTogether(moveAnimatorX, moveAnimatorY);
        // 200 ms for the glide onto the first circle, applied to both halves.
        animatorSet1.setDuration(200);
        animatorSet2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                // The hand stays hidden through the first glide and only appears once the drawing
                // moves begin.
                patternHand.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                // The runnable is recreated each cycle and kept in a field so that stop() can
                // remove it from the queue of rootView.
                replayRunnable = new Runnable(){
                    @Override
                    public void run(){
                        dex2jar0.b(dex2jar0.a() ? 1 : 0);
                        // On the first replay, cycleCount is 0 and the views are hidden here.
                        // Later replays find it at 1 and skip this block, but playAnimation resets
                        // the counter and hides the views in either case.
                        if(cycleCount == 0){
                            patternHand.setVisibility(View.INVISIBLE);
                            for(ImageView circle : circleImages){
                                circle.setVisibility(View.INVISIBLE);
                            }
                            patternLine1.setVisibility(View.INVISIBLE);
                            patternLine2.setVisibility(View.INVISIBLE);
                            patternLine3.setVisibility(View.INVISIBLE);
                            patternLine4.setVisibility(View.INVISIBLE);
                            patternLine5.setVisibility(View.INVISIBLE);
                            patternLine6.setVisibility(View.INVISIBLE);
                        }
                        playAnimation();
                        cycleCount ++;
                    }
                };
                rootView.postDelayed(replayRunnable, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animatorSet2.playSequentially(moveAnimatorX1, moveAnimatorY1, moveAnimatorY2);
        // 300 ms for each of the three drawing moves, so one cycle takes 200 + 900 ms before the
        // 500 ms pause.
        animatorSet2.setDuration(300);

        this.animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorSet1, animatorSet2);
        // A failure to start is printed and not rethrown to the caller.
        try {
            animatorSet.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setVisible(boolean visibility){
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // False hides the hint with INVISIBLE rather than GONE, so its layout space is kept.
        this.rootView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void stop(){
        if(animatorSet != null){
            animatorSet.cancel();
        }
        // This runs after cancel(), so it also removes a replay posted by an end callback fired
        // during the cancel.
        rootView.removeCallbacks(replayRunnable);
    }
}
