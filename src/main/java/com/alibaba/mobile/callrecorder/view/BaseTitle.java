/*
 * An abstract title bar that sizes itself to the screen width and a dimension-resource height by
 * default, and passes a click listener and title text on to child views that subclasses assign.
 * init runs from every constructor to capture those two defaults. onMeasure turns each incoming
 * spec into an EXACTLY spec and measures the children with it. The setters do nothing while
 * mLeftRoot or mCenterText is still null, so a subclass must fill those fields before the setters
 * take effect.
 */
package com.alibaba.mobile.callrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.util.DisplayUtils;
import com.pnf.dex2jar0;

public abstract class BaseTitle extends FrameLayout{

    /**
     * Screen width in pixels at construction time; the fallback width when the parent sets no
     * limit.
     */
    private int defaultWidth;
    /**
     * Pixel height read from main_home_title_height; the fallback height.
     */
    private int defaultHeight;
    protected ViewGroup mRoot;
    protected ViewGroup mLeftRoot;
    protected TextView mCenterText;
    protected ImageView mLeftIcon;

    public BaseTitle(Context context) {
        super(context);
        init();
    }

    public BaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        defaultWidth = DisplayUtils.getScreenWidth(getContext());
        defaultHeight = getResources().getDimensionPixelOffset(R.dimen.main_home_title_height);
    }

    public void setLeftListener(OnClickListener listener) {
        if(mLeftRoot != null) {
            mLeftRoot.setOnClickListener(listener);
        }
    }

    public void setTitle(String title){
        if(mCenterText != null){
            mCenterText.setText(title);
        }
    }

    public void setTitle(int resId){
        if(mCenterText != null){
            mCenterText.setText(resId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Both specs come back as EXACTLY, so every child is measured against the same fixed size
        // that the bar reports for itself.
        int width = resolveWidth(widthMeasureSpec);
        int height = resolveHeight(heightMeasureSpec);
        measureChildren(width, height);
        // setMeasuredDimension takes plain sizes, so the size is pulled back out of each spec
        // built above.
        setMeasuredDimension(MeasureSpec.getSize(width), MeasureSpec.getSize(height));
    }

    private int resolveWidth(int widthMeasureSpec) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // AT_MOST caps the size at the default plus horizontal padding. For example, a 1080 px
        // screen with 20 px padding on each side and a 720 px limit gives min(720, 1120) = 720.
        // EXACTLY falls to default and keeps the parent's size.
        switch (mode) {
        case MeasureSpec.AT_MOST:
            width = Math.min(width, defaultWidth + getPaddingLeft()
                    + getPaddingRight());
            break;
        case MeasureSpec.UNSPECIFIED:
            // With no limit the default is used without padding added, unlike the AT_MOST case.
            width = defaultWidth;
            break;
        default:
            break;
        }
        return MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    }

    private int resolveHeight(int heightMeasureSpec) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Same rule as resolveWidth, applied to the title height and the top and bottom padding.
        switch (mode) {
        case MeasureSpec.AT_MOST:
            height = Math.min(height, defaultHeight + getPaddingTop()
                    + getPaddingBottom());
            break;
        case MeasureSpec.UNSPECIFIED:
            height = defaultHeight;
            break;
        default:
            break;
        }
        return MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    }

}
