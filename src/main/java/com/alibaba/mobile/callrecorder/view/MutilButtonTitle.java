/*
 * Title bar built on BaseTitle that inflates a layout with a left icon text, three right icons, a
 * center title and a right text, and lets callers change them through index-based setters. The
 * setters share their indices: 1, 2 and 3 are the right icons in order, 4 is the left text and 5
 * is the right text. Only the clickable, listener and color setters accept 5. An index outside a
 * setter's cases is ignored. Each view is null-checked, so if the layout lacks one of the ids,
 * that view is simply skipped.
 */
package com.alibaba.mobile.callrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.security.libui.widget.IconTextView;

/**
 * 定义：带有文字和图标按钮
 **/
public class MutilButtonTitle extends BaseTitle {

    /**
     * Index 4 in the index-based setters.
     */
    private IconTextView mLeftText;
    /**
     * Indices 1, 2 and 3, in that order, in the index-based setters.
     */
    private IconTextView mRightIcon, mRightIconSec, mRightIconThird;
    /**
     * mRightText is index 5; mCenterText is reached only through setTitleText.
     */
    private TextView mCenterText, mRightText;

    public MutilButtonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MutilButtonTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as root and attaching returns this view, so mRoot is the title
        // bar itself and the lookups below search its inflated children.
        mRoot = (ViewGroup) inflater.inflate(R.layout.mutil_button_title_layout, this, true);

        if (mRoot != null) {
            mLeftText = (IconTextView) mRoot.findViewById(R.id.main_title_left_text);
            mRightIcon = (IconTextView) mRoot.findViewById(R.id.main_title_right_icon);
            mRightIconSec = (IconTextView) mRoot.findViewById(R.id.main_title_right_icon_sec);
            mRightIconThird = (IconTextView) mRoot.findViewById(R.id.main_title_right_icon_third);
            mCenterText = (TextView) mRoot.findViewById(R.id.main_title_center_text);
            mRightText = (TextView) mRoot.findViewById(R.id.main_title_right_text);
        }
    }

    /**
     * 设置控件图片资源
     * @param index 控件的index
     * @param iconType 图片的tag
     */
    public void setIconResIdByIndex(int index, int iconType) {
        // iconType is passed to setText as an int, so it must be a value that setText accepts
        // there. Index 5 and any other unlisted index fall through with no effect.
        switch (index) {
            case 1:
                if (mRightIcon != null) {
                    mRightIcon.setText(iconType);
                }
                break;
            case 2:
                if (mRightIconSec != null) {
                    mRightIconSec.setText(iconType);
                }
                break;
            case 3:
                if (mRightIconThird != null) {
                    mRightIconThird.setText(iconType);
                }
                break;
            // Unlike for the right icons, setting the left text also forces it visible, so it
            // shows even if it was hidden before.
            case 4:
                if (mLeftText != null) {
                    mLeftText.setText(iconType);
                    mLeftText.setVisibility(VISIBLE);
                }
                break;
        }
    }

    /**
     * 设置控件是否可以点击
     * @param index 控件的index
     * @param clickable 是否可以点击
     */
    public void setClickableByIndex(int index, boolean clickable) {
        // Setting a click listener makes a view clickable again, so when disabling a control, call
        // this after setListenerByIndex.
        switch (index) {
            case 1:
                if (mRightIcon != null) {
                    mRightIcon.setClickable(clickable);
                }
                break;
            case 2:
                if (mRightIconSec != null) {
                    mRightIconSec.setClickable(clickable);
                }
                break;
            case 3:
                if (mRightIconThird != null) {
                    mRightIconThird.setClickable(clickable);
                }
                break;
            case 4:
                if (mLeftText != null) {
                    mLeftText.setClickable(clickable);
                }
                break;
            case 5:
                if (mRightText != null) {
                    mRightText.setClickable(clickable);
                }
                break;
        }
    }

    /**
     * 设置控件的点击监听
     * @param index 控件的index
     */
    public void setListenerByIndex(int index, OnClickListener listener) {
        switch (index) {
            case 1:
                if (mRightIcon != null) {
                    mRightIcon.setOnClickListener(listener);
                }
                break;
            case 2:
                if (mRightIconSec != null) {
                    mRightIconSec.setOnClickListener(listener);
                }
                break;
            case 3:
                if (mRightIconThird != null) {
                    mRightIconThird.setOnClickListener(listener);
                }
                break;
            case 4:
                if (mLeftText != null) {
                    mLeftText.setOnClickListener(listener);
                }
                break;
            case 5:
                if (mRightText != null) {
                    mRightText.setOnClickListener(listener);
                }
                break;
        }
    }

    /**
     * 设置右侧第一个图标的点击监听
     */
    public void setRightListener(OnClickListener listener) {
        // Same effect as setListenerByIndex with index 1.
        if (mRightIcon != null) {
            mRightIcon.setOnClickListener(listener);
        }
    }

    /**
     * 设置第2,3个按钮的显示状态
     * @param visibility 显示状态
     */
    public void setRightIconsVisibility(int visibility) {
        // Leaves the first right icon unchanged; setAllRightIconsVisibility includes it.
        if (mRightIconSec != null) {
            mRightIconSec.setVisibility(visibility);
        }
        if (mRightIconThird != null) {
            mRightIconThird.setVisibility(visibility);
        }
    }

    /**
     * 设置某个按钮的显示状态
     */
    public void setRightIconVisibilityByIndex(int index, int visibility) {
        // Index 5 is not handled here; setRightTextVisibility covers the right text.
        switch (index) {
            case 1:
                if (mRightIcon != null) {
                    mRightIcon.setVisibility(visibility);
                }
                break;
            case 2:
                if (mRightIconSec != null) {
                    mRightIconSec.setVisibility(visibility);
                }
                break;
            case 3:
                if (mRightIconThird != null) {
                    mRightIconThird.setVisibility(visibility);
                }
                break;
            case 4:
                if (mLeftText != null) {
                    mLeftText.setVisibility(visibility);
                }
                break;
        }
    }

    /**
     * 设置某个控件的文字颜色
     */
    public void setRightIconColorByIndex(int index, int color) {
        // Despite the name, indices 4 and 5 recolor the left text and the right text as well.
        switch (index) {
            case 1:
                if (mRightIcon != null) {
                    mRightIcon.setTextColor(color);
                }
                break;
            case 2:
                if (mRightIconSec != null) {
                    mRightIconSec.setTextColor(color);
                }
                break;
            case 3:
                if (mRightIconThird != null) {
                    mRightIconThird.setTextColor(color);
                }
                break;
            case 4:
                if (mLeftText != null) {
                    mLeftText.setTextColor(color);
                }
                break;
            case 5:
                if (mRightText != null) {
                    mRightText.setTextColor(color);
                }
                break;
        }
    }

    /**
     * 设置右侧所有图标按钮的显示状态
     */
    public void setAllRightIconsVisibility(int visibility) {
        if (mRightIcon != null) {
            mRightIcon.setVisibility(visibility);
        }
        if (mRightIconSec != null) {
            mRightIconSec.setVisibility(visibility);
        }
        if (mRightIconThird != null) {
            mRightIconThird.setVisibility(visibility);
        }
    }

    /**
     * 设置右边文字的的显示状态
     */
    public void setRightTextVisibility(int visibility) {
        if (mRightText != null) {
            mRightText.setVisibility(visibility);
        }
    }

    /**
     * 设置中间文本
     */
    public void setTitleText(int resId) {
        // Both overloads write to the same center view; this one takes a string resource id.
        if (mCenterText != null) {
            mCenterText.setText(resId);
        }
    }

    /**
     * 设置中间文本
     */
    public void setTitleText(String text) {
        if (mCenterText != null) {
            mCenterText.setText(text);
        }
    }

}
