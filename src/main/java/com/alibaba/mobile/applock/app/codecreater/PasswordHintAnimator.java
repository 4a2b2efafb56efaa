/*
 * Drives a looping hint in which a hand taps four circles in turn while a text field fills with
 * one asterisk per tap. Each call to playAnimation builds a fresh chain of animators: an instant
 * jump of the hand onto the first circle, then tap, move, tap, move, tap, move back and down, tap.
 * When that chain ends without being canceled, it schedules playAnimation again on rootView 500 ms
 * later. stop() removes any pending restart and cancels the chain held in animatorSet.
 */
package com.alibaba.mobile.applock.app.codecreater;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobile.applock.R;
import com.pnf.dex2jar0;

/**
 * Views are looked up once in the constructor, so rootView must already contain the hand, the text
 * and all four circle ids; a missing id leaves a null field that fails on first use in
 * playAnimation.
 */
public class PasswordHintAnimator {
    private View rootView;
    private ImageView handImage;
    /**
     * Indexed 0 to 3 in tap order; the size of circle 0 also sets every hand offset.
     */
    private ImageView[] circleImages = new ImageView[4];
    private TextView passwordText;
    /**
     * Outer sequence built by the latest playAnimation call; stop() cancels this one.
     */
    private AnimatorSet animatorSet;
    /**
     * Bumped to 1 by each scheduled restart and reset to 0 at the top of playAnimation, so it
     * never grows past 1.
     */
    private int cycleCount = 0;
    private Runnable restartRunnable;

    public PasswordHintAnimator(View rootView){
        this.rootView = rootView;
        handImage = (ImageView) rootView.findViewById(R.id.password_hand);
        // Giving the root a click listener makes it clickable, so taps on the hint are consumed
        // here and do nothing instead of reaching views beneath it.
        this.rootView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                return;
            }
        });
        passwordText = (TextView)rootView.findViewById(R.id.password_text);
        circleImages[0] = (ImageView) rootView.findViewById(R.id.circle_image_1);
        circleImages[1] = (ImageView) rootView.findViewById(R.id.circle_image_2);
        circleImages[2] = (ImageView) rootView.findViewById(R.id.circle_image_3);
        circleImages[3] = (ImageView) rootView.findViewById(R.id.circle_image_4);
    }

    public void playAnimation(){
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if(cycleCount > 0){
            cycleCount = 0;
        }
        // Clearing first lets the four end callbacks rebuild the text from empty to "****" on
        // every cycle.
        passwordText.setText("");

        // click 1
        final ValueAnimator dotAnimator1 = ValueAnimator.ofInt(0, 1).setDuration(80);
        dotAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[0].setVisibility(View.VISIBLE);
                handImage.setImageLevel(2);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[0].setVisibility(View.INVISIBLE);
                handImage.setImageLevel(1);
                passwordText.append("*");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // click 2
        final ValueAnimator dotAnimator2 = ValueAnimator.ofInt(0, 1).setDuration(80);
        dotAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[1].setVisibility(View.VISIBLE);
                handImage.setImageLevel(2);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[1].setVisibility(View.INVISIBLE);
                handImage.setImageLevel(1);
                passwordText.append("*");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // click 3
        final ValueAnimator dotAnimator3 = ValueAnimator.ofInt(0, 1).setDuration(80);
        dotAnimator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[2].setVisibility(View.VISIBLE);
                handImage.setImageLevel(2);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[2].setVisibility(View.INVISIBLE);
                handImage.setImageLevel(1);
                passwordText.append("*");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // click 4
        final ValueAnimator dotAnimator4 = ValueAnimator.ofInt(0, 1).setDuration(80);
        dotAnimator4.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[3].setVisibility(View.VISIBLE);
                handImage.setImageLevel(2);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                circleImages[3].setVisibility(View.INVISIBLE);
                handImage.setImageLevel(1);
                passwordText.append("*");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // hand move
        ObjectAnimator moveInitialAnimatorX = ObjectAnimator.ofFloat(handImage,"translationX", circleImages[0].getWidth() * 0.5f);

        ObjectAnimator moveInitialAnimatorY = ObjectAnimator.ofFloat(handImage,"translationY", circleImages[0].getHeight() * 0.5f);

        AnimatorSet moveInitialSet = new AnimatorSet();
        moveInitialSet.playTogether(moveInitialAnimatorX, moveInitialAnimatorY);
        // Zero duration makes this an instant jump onto the first circle rather than a visible
        // slide.
        moveInitialSet.setDuration(0);

        // With a 100 px circle, the first three taps land at x = 50, 150 and 250, one circle width
        // apart.
        ObjectAnimator moveAnimatorX1 = ObjectAnimator.ofFloat(handImage,"translationX", circleImages[0].getWidth() * 1.5f);

        ObjectAnimator moveAnimatorX2 = ObjectAnimator.ofFloat(handImage,"translationX", circleImages[0].getWidth() * 2.5f);

        ObjectAnimator moveBackAnimatorX = ObjectAnimator.ofFloat(handImage,"translationX", circleImages[0].getWidth() * 0.5f);

        // This Y target is taken from the width, not the height, so for a 100 px wide circle the
        // fourth tap sits at 50, 100.
        ObjectAnimator moveAnimatorY = ObjectAnimator.ofFloat(handImage,"translationY", circleImages[0].getWidth() * 1.0f);

        AnimatorSet moveSet = new AnimatorSet();

        AnimatorSet moveBackSet = new AnimatorSet();
        // Played together, so the hand slides diagonally back to the first column and down in one
        // step.
        moveBackSet.playTogether(moveBackAnimatorX, moveAnimatorY);

        // Taps and moves alternate; the fourth tap waits until moveBackSet finishes.
        moveSet.playSequentially(dotAnimator1, moveAnimatorX1, dotAnimator2, moveAnimatorX2, dotAnimator3, moveBackSet, dotAnimator4);
        // Applies 300 ms to every step of this sequence, including both halves of moveBackSet, so
        // the seven steps take about 2.1 s before the 500 ms pause.
        moveSet.setDuration(300);

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(moveInitialSet, moveSet);
        animatorSet.addListener(new Animator.AnimatorListener() {
            // One flag per listener. cancel() reports onAnimationCancel before onAnimationEnd, so
            // setting the flag there stops the end callback from scheduling another cycle.
            private boolean canceled = false;

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                if (canceled) {
                    return;
                }
                // Each cycle builds a new set and replaces animatorSet, so stop() cancels the
                // cycle currently running and removes any pending restart.
                restartRunnable = new Runnable(){
                    @Override
                    public void run(){
                        // playAnimation builds and starts a new chain, replacing animatorSet,
                        // before the counter is bumped.
                        playAnimation();
                        cycleCount ++;
                    }
                };
                // A 500 ms pause between the fourth tap and the next cycle.
                rootView.postDelayed(restartRunnable, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animatorSet.start();
    }

    public void setVisible(boolean visibility){
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // False hides the hint with INVISIBLE rather than GONE, so its layout space is kept.
        this.rootView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both null checks let this be called before any cycle has been started or scheduled.
     */
    public void stop(){
        if(restartRunnable != null){
            // Without this removal, a restart already posted would start a new chain after the
            // cancel.
            rootView.removeCallbacks(restartRunnable);
        }
        if(animatorSet != null){
            animatorSet.cancel();
        }
    }
}
