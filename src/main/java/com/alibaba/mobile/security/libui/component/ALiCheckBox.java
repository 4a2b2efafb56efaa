/*
 * Check box built on ALiBaseCompoundButton whose background drawable comes from a selector
 * resource. The XML constructor reads the background_selector attribute and falls back to
 * selector_checkbox; the plain constructor always uses selector_checkbox. init applies that
 * drawable, but skips it in the layout editor.
 */
package com.alibaba.mobile.security.libui.component;

import com.alibaba.mobile.security.libui.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * The object ALiCheckBox could be used for the checkbox state.
 * Receiving different type of checkbox which could be set up for the
 * different pictures.
 */
public class ALiCheckBox extends ALiBaseCompoundButton {
    private static final int sDefaultBackgroundRes = R.drawable.selector_checkbox;
    protected Context mContext;

    /**
     * Public, so it can be called again to re-apply mBackgroundRes; mBackgroundRes and mContext
     * must be set before the first call.
     */
    @SuppressWarnings("deprecation")
    public void init() {
        if (!isInEditMode()) {
            setBackgroundDrawable(mContext.getResources().getDrawable(mBackgroundRes));
        }
    }

    private final int mBackgroundRes;

    public ALiCheckBox(Context context) {
        super(context);
        mContext = context;
        mBackgroundRes = sDefaultBackgroundRes;
        init();
    }

    public ALiCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ALiCheckBox,
                0, 0);
        // The TypedArray is recycled in finally so it is released even if the lookup throws.
        try {
            mBackgroundRes = attributes.getResourceId(
                    R.styleable.ALiCheckBox_background_selector,
                    sDefaultBackgroundRes);
        } finally {
            attributes.recycle();
        }
        init();
    }
}
