package com.ali.money.shield.AliCleaner.utils;

import android.animation.Animator;

import com.pnf.dex2jar0;

/**
 * Merges end and cancel into a single onFinished callback; isCancelled tells which one happened.
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {
    private boolean running;
    private boolean cancelled = false;

    @Override
    public final void onAnimationStart(Animator animation) {
        this.cancelled = false;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // The running guard drops an end or cancel raised while onFinished is still running, for
        // example if onFinished cancels the same animator. An end that follows a cancel was already reported.
        if (!this.running && !this.cancelled) {
            this.running = true;
            this.cancelled = false;
            onFinished(animation);
            this.running = false;
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (!this.running) {
            this.running = true;
            this.cancelled = true;
            onFinished(animation);
            this.running = false;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    /***
     *  Called when the animation ends or is cancelled; use {@link #isCancelled()} to tell the two apart.
     */
    public abstract void onFinished(Animator animation);

    public boolean isCancelled() {
        return this.cancelled;
    }
}
