/*
 * Abstract title bar that holds shared views and measures itself to a default size. Subclasses
 * inflate the layout and assign mRoot, mLeftRoot, mLeftIcon and mCenterText; until then the
 * setters here do nothing. onMeasure turns each incoming spec into an EXACTLY spec, measures the
 * children against it, then uses the same sizes for the bar.
 */
package com.alibaba.mobile.security.libui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobile.security.libui.R;
import com.alibaba.mobile.security.libui.util.ScreenUtils;
import com.pnf.dex2jar0;

/**
 * Common title bar that, unless measured exactly, sizes itself to the
 * screen width and the default title height.
 */
public abstract class ALiBaseTitle extends FrameLayout {
    protected ViewGroup mRoot;
    protected ViewGroup mLeftRoot;
    protected ImageView mLeftIcon;
    protected TextView mCenterText;
    /**
     * Both this class and its subclasses have private init methods, so neither overrides the
     * other. This init runs first, then the subclass init runs after super returns.
     */
    public ALiBaseTitle(Context context) {
        super(context);
        init();
    }

    public ALiBaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ALiBaseTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int defaultWidth;
    private int defaultHeight;

    /**
     * Default width is the full screen width and default height is the main_home_title_height
     * dimension, both in pixels.
     */
    private void init() {
        defaultWidth = ScreenUtils.getScreenWidth(getContext());
        defaultHeight = getResources().getDimensionPixelOffset(
                R.dimen.main_home_title_height);
    }

    /**
     * Ignored while mLeftRoot is null, which happens when a subclass has not bound it.
     */
    public void setLeftListener(OnClickListener listener){
        if(mLeftRoot != null){
            mLeftRoot.setOnClickListener(listener);
        }
    }

    public void setTitle(String title){
        if(mCenterText != null){
            mCenterText.setText(title);
        }
    }

    public void setTitle(int titleId){
        if(mCenterText != null){
            mCenterText.setText(titleId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int width = resolveWidth(widthMeasureSpec);
        int height = resolveHeight(heightMeasureSpec);
        // Children are measured against the resolved EXACTLY specs, so they see the final bar size
        // rather than the parent's original constraint.
        measureChildren(width, height);
        setMeasuredDimension(MeasureSpec.getSize(width), MeasureSpec.getSize(height));
    }

    private int resolveWidth(int widthMeasureSpec) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int size;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // An AT_MOST limit caps the default plus horizontal padding; for example, a limit
                // of 1080 with a 720 default and 16 padding on each side gives 752.
                size = Math.min(specSize, defaultWidth + getPaddingLeft() + getPaddingRight());
                break;
            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                // Without a limit the default width is used as it is, without adding padding.
                size = defaultWidth;
                break;
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private int resolveHeight(int heightMeasureSpec) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // Same as width: for an AT_MOST limit of 200, a default of 48 and padding of 4 on
                // each side give 56.
                size = Math.min(specSize, defaultHeight + getPaddingTop() + getPaddingBottom());
                break;
            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                size = defaultHeight;
                break;
        }
        // Always converted to EXACTLY so onMeasure can hand it straight to measureChildren.
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }
}
