/*
 * Title bar that inflates the uilib_main_title layout and binds the left, centre and right views
 * that ALiBaseTitle declares. The setModeReturn overloads set up a back-button title: left click
 * listener and icon, left-aligned text, and the right area hidden or showing one icon or one text
 * with its own listener. Other methods toggle the right area, show a numeric badge, or reduce the
 * bar to centred text.
 */
package com.alibaba.mobile.security.libui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobile.security.libui.R;
import com.pnf.dex2jar0;

public class ALiCommonTitle extends ALiBaseTitle {
    private ViewGroup mRightRoot;
    private ImageView mRightIcon;
    public TextView mRightText;
    /**
     * Badge next to the right area; setRightInfoNum shows or hides it.
     */
    public TextView mRightInfoNum;

    public void setLeftClickable(boolean clickable){
        // Needs init to have bound mLeftRoot; there is no null check here.
        mLeftRoot.setClickable(clickable);
    }

    public void setRightListener(OnClickListener listener){
        if(mRightRoot != null){
            mRightRoot.setOnClickListener(listener);
        }
    }

    public void setTitle(CharSequence title){
        mCenterText.setText(title);
    }

    @Override
    public void setTitle(int titleId){
        mCenterText.setText(titleId);
    }

    /**
     * Index 0 sets the left icon's background and index 1 sets the right text's background; any
     * other index is ignored.
     */
    @SuppressWarnings("deprecation")
    public void setIconResIdByIndex(int index, int iconResId) {
        switch (index) {
            case 0:
                if (mLeftIcon != null) {
                    mLeftIcon.setBackgroundResource(iconResId);
                }
                break;
            case 1:
                if (mRightText != null) {
                    mRightText.setBackgroundResource(iconResId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set up right button's visibility
     * 
     * @param visible
     *            true then it will be shown, otherwise it'll be invisible.
     */
    public void setRightRootVisibility(final boolean visible) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (mRightRoot != null) {
            // INVISIBLE keeps the space the right area takes up, and clickability follows
            // visibility so a hidden area cannot take taps.
            mRightRoot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            mRightRoot.setClickable(visible);
        }
    }

    /**
     * ALiBaseTitle's constructor has already read the default sizes before this init inflates the
     * views.
     */
    public ALiCommonTitle(Context context) {
        super(context);
        init();
    }

    public ALiCommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ALiCommonTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     *  All components inside of title should be initialized here.
     */
    private void init() {
        // With attachToRoot true, inflate returns this view itself, so mRoot is the title, and the
        // layout's views become its children.
        mRoot = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.uilib_main_title, this, true);
        if (mRoot != null) {
            mRightIcon = (ImageView) mRoot.findViewById(R.id.main_title_right_icon);
            mRightText = (TextView) mRoot.findViewById(R.id.main_title_right_text);
            mLeftIcon = (ImageView) mRoot.findViewById(R.id.main_title_left_icon);
            mCenterText = (TextView) mRoot.findViewById(R.id.main_title_center_text);
            mRightRoot = (ViewGroup) mRoot.findViewById(R.id.main_title_right_root);
            mLeftRoot = (ViewGroup) mRoot.findViewById(R.id.main_title_left_root);
            mRightInfoNum = (TextView) mRoot.findViewById(R.id.main_title_right_info_num);
            // Runs without a null check, so the layout must contain main_title_right_info_num.
            mRightInfoNum.setBackgroundResource(R.drawable.reddot);
        }
    }

    @SuppressWarnings("deprecation")
    public void setModeReturn(OnClickListener leftOnClickListener){
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        mLeftRoot.setOnClickListener(leftOnClickListener);
        setIconResIdByIndex(0, R.drawable.selector_icon_back);
        // GONE frees the right area's space, unlike setRightRootVisibility(false).
        mRightRoot.setVisibility(View.GONE);
        mCenterText.setGravity(Gravity.LEFT);
    }

    @SuppressWarnings("deprecation")
    public void setModeReturn(int titleResId, OnClickListener leftOnClickListener) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        mLeftRoot.setOnClickListener(leftOnClickListener);
        setIconResIdByIndex(0, R.drawable.selector_icon_back);
        mRightRoot.setVisibility(View.GONE);
        mCenterText.setText(titleResId);
        mCenterText.setGravity(Gravity.LEFT);
    }

    @SuppressWarnings("deprecation")
    public void setModeReturn(String titleStr, OnClickListener leftOnClickListener){
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        mLeftRoot.setOnClickListener(leftOnClickListener);
        setIconResIdByIndex(0, R.drawable.selector_icon_back);
        mRightRoot.setVisibility(View.GONE);
        mCenterText.setText(titleStr);
        mCenterText.setGravity(Gravity.LEFT);
    }

    public void setModeReturn(int titleResId, int rightIconResId, OnClickListener leftOnClickListener) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        mLeftRoot.setOnClickListener(leftOnClickListener);
        // The given resource is set as the left icon's background through index 0.
        setIconResIdByIndex(0, rightIconResId);
        mRightRoot.setVisibility(View.GONE);
        mCenterText.setText(titleResId);
        mCenterText.setGravity(Gravity.LEFT);
    }

    @SuppressWarnings("deprecation")
    public void setModeReturn(int titleResId, OnClickListener leftOnClickListener,
                              int iconResId, OnClickListener rightOnClickListener) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        mLeftRoot.setOnClickListener(leftOnClickListener);
        setIconResIdByIndex(0, R.drawable.selector_icon_back);

        // The right area is shown with the icon visible and the text GONE, so only the icon takes
        // space.
        mRightRoot.setVisibility(View.VISIBLE);
        mRightIcon.setVisibility(View.VISIBLE);
        mRightIcon.setImageResource(iconResId);
        mRightText.setVisibility(View.GONE);

        mRightRoot.setOnClickListener(rightOnClickListener);
        mCenterText.setText(titleResId);
        mCenterText.setGravity(Gravity.LEFT);
    }

    @SuppressWarnings("deprecation")
    public void setModeReturn(int titleResId, OnClickListener leftOnClickListener,
                              String rightStr, OnClickListener rightOnClickListener) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        mLeftRoot.setOnClickListener(leftOnClickListener);
        setIconResIdByIndex(0, R.drawable.selector_icon_back);

        mRightRoot.setVisibility(View.VISIBLE);
        mRightText.setText(rightStr);
        mRightText.setVisibility(View.VISIBLE);
        // The right text's background is cleared to transparent, replacing any background set
        // earlier through setIconResIdByIndex index 1.
        mRightText.setBackgroundResource(R.color.transparent);
        mRightIcon.setVisibility(View.GONE);

        mRightRoot.setOnClickListener(rightOnClickListener);
        mCenterText.setText(titleResId);
        mCenterText.setGravity(Gravity.LEFT);
    }

    /**
     * Setting the number of information on the right.
     * <p>
     * if number is not positive, info hidden, otherwise display.
     */
    public void setRightInfoNum(int num) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // For example, 3 shows the badge with "3", while 0 or -5 hides it with GONE.
        if (num > 0) {
            mRightInfoNum.setVisibility(View.VISIBLE);
            mRightInfoNum.setText(String.valueOf(num));
        } else {
            mRightInfoNum.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both sides but leaves the centre text alignment unchanged.
     */
    public void disableModeReturn(){
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        mRightRoot.setVisibility(View.GONE);
        mLeftRoot.setVisibility(View.GONE);
    }

    public void setOnlyTextMode(){
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        mRightRoot.setVisibility(View.GONE);
        mLeftRoot.setVisibility(View.GONE);
        mCenterText.setGravity(Gravity.CENTER);
    }

    public void setRightIconVisibility(int visibility){
        mRightIcon.setVisibility(visibility);
    }
}
