/*
 * Compound button whose click can skip the checked-state change. When auto toggle is off,
 * performClick raises a flag around the framework click so that the toggle() call made during the
 * click returns early, while click listeners still run.
 */
package com.alibaba.mobile.security.libui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.pnf.dex2jar0;

/**
 * Base class for compound buttons that can skip toggling on click.
 */
public abstract class ALiBaseCompoundButton extends CompoundButton {
    /**
     * True only while a click is in progress with auto toggle off. performClick clears it again
     * before returning.
     */
    protected boolean mIgnoreToggle = false;
    private boolean mAutoToggle = true;
    public ALiBaseCompoundButton(Context context) {
        super(context);

        setClickable(true);
    }

    public ALiBaseCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
    }

    public boolean isAutoToggle() {
        return mAutoToggle;
    }

    public void setAutoToggle(boolean mAutoToggle) {
        this.mAutoToggle = mAutoToggle;
    }

    @Override
    public void toggle() {
        // Direct toggle() calls made outside a click are not affected by mAutoToggle; only the
        // flag set in performClick blocks them.
        if (mIgnoreToggle) {
            return;
        }

        super.toggle();
    }

    @Override
    public boolean performClick() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        //mIgnoreToggle = true if toggling is no needing
        if (!mAutoToggle) {
            mIgnoreToggle = true;
        }
        final boolean handled = super.performClick();
        // Reset after the click so later programmatic toggles work again.
        mIgnoreToggle = false;
        return handled;
    }
}
