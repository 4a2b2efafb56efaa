/*
 * Builds a title bar by inflating a fixed layout into this FrameLayout, then configures a title,
 * left and right image icons and left and right font-icon TextViews from XML attributes. init
 * reads the attributes, inflates, finds the child views, and shows each icon only when its
 * resource id is positive, hiding it with GONE otherwise. The public setters change text, icons
 * and listeners on those same child views, which exist once the constructor has run init. The
 * listener setters that check visibility only attach to icons that are VISIBLE at call time, so
 * icons must be shown before those setters are called.
 */
package com.alibaba.mobile.security.libui.widget;

import com.alibaba.mobile.security.libui.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用标题栏控件。
 */
public class CommonTitleBar extends FrameLayout {

    /**
     * Inner container from the inflated layout; background changes go here rather than to this
     * FrameLayout.
     */
    private ViewGroup titleBar;
    // 左侧图标
    private ImageView ivLeftIcon;
    // 左侧字体图标
    private TextView itvLeftFontIcon;
    // 右侧图标
    private ImageView ivRightIcon;
    // 最右侧的字体图标
    private TextView itvRightFontIcon;
    // 标题文字
    private TextView tvTitle;
    // 标题文字
    private String mTitle;
    // 左侧图标Drawable资源ID
    private int mLeftIconId;
    // 右侧图标Drawable资源ID
    private int mRightIconId;
    // 左侧字体图标font资源ID
    private int mLeftFontIconId;
    // 右侧字体图标font资源ID
    private int mRightFontIconId;
    // 标题栏背景
    private int mBackground;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 初始化标题栏。
     */
    private void init(Context context, AttributeSet attrs) {
        // 从布局文件中获取参数
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        // Null when the title attribute is absent.
        mTitle = typedArray.getString(R.styleable.CommonTitleBar_title);
        boolean isTitleInCenter = typedArray.getBoolean(R.styleable.CommonTitleBar_titleInCenter, false);
        // Without attributes the bar is opaque black with a white title.
        int backgroundColor = typedArray.getColor(R.styleable.CommonTitleBar_backgroundColor, 0xff000000);
        int titleColor = typedArray.getColor(R.styleable.CommonTitleBar_titleColor, 0xffffffff);
        // A resource id of 0 means the attribute was not set; the checks below treat only positive
        // ids as present.
        mLeftIconId = typedArray.getResourceId(R.styleable.CommonTitleBar_leftDrawable, 0);
        mRightIconId = typedArray.getResourceId(R.styleable.CommonTitleBar_rightDrawable, 0);
        mLeftFontIconId = typedArray.getResourceId(R.styleable.CommonTitleBar_leftFontIcon, 0);
        mRightFontIconId = typedArray.getResourceId(R.styleable.CommonTitleBar_rightFontIcon, 0);
        mBackground = typedArray.getResourceId(R.styleable.CommonTitleBar_background, 0);
        typedArray.recycle();

        // 将布局文件填充到CommonTitleBar中
        View root = LayoutInflater.from(context).inflate(R.layout.widget_base_title, this);
        titleBar = (ViewGroup) root.findViewById(R.id.ll_title_bar);
        // The color is applied first, then a background resource, when given, replaces it.
        titleBar.setBackgroundColor(backgroundColor);
        //设置背景
        if (mBackground > 0) {
            titleBar.setBackgroundResource(mBackground);
        }
        ivLeftIcon = (ImageView) root.findViewById(R.id.iv_left_icon);
        ivRightIcon = (ImageView) root.findViewById(R.id.iv_right_icon);
        tvTitle = (TextView) root.findViewById(R.id.tv_title);
        itvLeftFontIcon = (TextView) root.findViewById(R.id.itv_left_icon);
        itvRightFontIcon = (TextView) root.findViewById(R.id.itv_right_icon);
        tvTitle.setText(mTitle);
        // Only gravity changes here; the text itself was set just above.
        setTitleInCenter(isTitleInCenter);
        tvTitle.setTextColor(titleColor);
        if (mLeftIconId > 0) {
            ivLeftIcon.setImageResource(mLeftIconId);
            ivLeftIcon.setVisibility(View.VISIBLE);
        } else {
            ivLeftIcon.setVisibility(View.GONE);
        }
        //设置左侧字体图标
        if (mLeftFontIconId > 0) {
            itvLeftFontIcon.setText(mLeftFontIconId);
            itvLeftFontIcon.setVisibility(View.VISIBLE);
            // Font icons take the title color; the image icons are not tinted.
            itvLeftFontIcon.setTextColor(titleColor);
        } else {
            itvLeftFontIcon.setVisibility(View.GONE);
        }
        //设置右侧字体图标
        if (mRightFontIconId > 0) {
            itvRightFontIcon.setText(mRightFontIconId);
            itvRightFontIcon.setVisibility(View.VISIBLE);
            itvRightFontIcon.setTextColor(titleColor);
        } else {
            itvRightFontIcon.setVisibility(View.GONE);
        }

        if (mRightIconId > 0) {
            ivRightIcon.setImageResource(mRightIconId);
            ivRightIcon.setVisibility(View.VISIBLE);
        } else {
            ivRightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 获取标题栏的标题文字。
     *
     * @return 标题文字
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 设置标题栏的文字。
     *
     * @param title 要设置的文字
     */
    public void setTitle(String title) {
        // The field is updated too so getTitle returns the value set here rather than the XML
        // title.
        this.mTitle = title;
        tvTitle.setText(title);
    }

    /**
     * Redirects to the inner bar, so this FrameLayout's own background stays unchanged.
     */
    @Override
    public void setBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    /**
     * 设置左侧图标效果。
     *
     * @param leftIconResId 左侧图标drawable资源id
     * @param listener      左侧图标点击回调
     */
    public void setLeftIcon(int leftIconResId, View.OnClickListener listener) {
        // Shows the icon even if init hid it, and replaces any earlier listener.
        ivLeftIcon.setVisibility(View.VISIBLE);
        ivLeftIcon.setImageResource(leftIconResId);
        ivLeftIcon.setOnClickListener(listener);
    }
    /**
     * Only icons visible now get the listener; an icon shown later does not receive it, and if
     * both are visible both share the same listener.
     */
    public void setLeftOnClickListener(OnClickListener listener){
        if (ivLeftIcon.getVisibility() == VISIBLE){
            ivLeftIcon.setOnClickListener(listener);
        }
        if (itvLeftFontIcon.getVisibility() == VISIBLE){
            itvLeftFontIcon.setOnClickListener(listener);
        }
    }

    /**
     * 设置右侧图标效果。
     *
     * @param rightIconResId 右侧图标drawable资源id
     * @param listener       右侧图标点击回调
     */
    public void setRightIcon(int rightIconResId, View.OnClickListener listener) {
        ivRightIcon.setVisibility(View.VISIBLE);
        ivRightIcon.setImageResource(rightIconResId);
        ivRightIcon.setOnClickListener(listener);
    }

    /**
     * 设置右侧字体图标效果。
     *
     * @param unicode  字体图标unicode
     * @param listener 右侧字体点击回调
     */
    public void setRightTextIcon(String unicode, View.OnClickListener listener) {
        // Only text, visibility and listener change; the text color stays whatever the layout or
        // init gave it.
        itvRightFontIcon.setVisibility(View.VISIBLE);
        itvRightFontIcon.setText(unicode);
        itvRightFontIcon.setOnClickListener(listener);
    }

    /**
     * 设置右侧字体图标效果。
     *
     * @param unicodeRes 字体图标stringId
     * @param listener   右侧字体点击回调
     */
    public void setRightTextIcon(int unicodeRes, View.OnClickListener listener) {
        itvRightFontIcon.setVisibility(View.VISIBLE);
        itvRightFontIcon.setText(unicodeRes);
        itvRightFontIcon.setOnClickListener(listener);
    }

    /**
     * 设置右侧字体图标效果。
     *
     * @param unicode 字体图标unicode
     */
    public void setRightTextIcon(String unicode) {
        // No listener is touched, so one set earlier stays attached.
        itvRightFontIcon.setVisibility(View.VISIBLE);
        itvRightFontIcon.setText(unicode);
    }

    /**
     * 设置左侧字体图标效果。
     *
     * @param unicode 字体图标unicode
     */
    public void setLeftTextIcon(String unicode) {
        itvLeftFontIcon.setVisibility(View.VISIBLE);
        itvLeftFontIcon.setText(unicode);
    }

    /**
     * 设置右侧图标是否显示。
     *
     * @param visibility 是否显示:VISIBLE、INVISIBLE、GONE
     */
    public void setRightIconVisibility(int visibility) {
        // Affects only the image icon, not the right font icon.
        ivRightIcon.setVisibility(visibility);
    }

    /**
     * 返回右侧图标。
     *
     * @return 右侧图标imageView
     */
    public ImageView getRightImageView() {
        return ivRightIcon;
    }

    /**
     * 返回右侧字体图标。
     *
     * @return 字体图标textView
     */
    public TextView getRightFontView() {
        return itvRightFontIcon;
    }

    /**
     * 设置右侧图标/字体图标统一监听事件。
     *
     * @param listener 点击事件
     */
    public void setRightOnClickListener(View.OnClickListener listener) {
        // Same visibility rule as the left side: hidden icons are skipped and do not receive the
        // listener later.
        if (ivRightIcon.getVisibility() == View.VISIBLE) {
            ivRightIcon.setOnClickListener(listener);
        }
        if (itvRightFontIcon.getVisibility() == View.VISIBLE) {
            itvRightFontIcon.setOnClickListener(listener);
        }
    }
    public void setRightIconOnClickListener(View.OnClickListener listener){
        if (ivRightIcon.getVisibility() == View.VISIBLE) {
            ivRightIcon.setOnClickListener(listener);
        }
    }
    public void setRightFontIconOnClickListener(View.OnClickListener listener){
        if (itvRightFontIcon.getVisibility() == View.VISIBLE) {
            itvRightFontIcon.setOnClickListener(listener);
        }
    }

    /**
     * 设置标题栏文字居中或偏左。
     *
     * @param isTitleInCenter true:居中；false:偏左。
     */
    public void setTitleInCenter(boolean isTitleInCenter) {
        // Vertical centering is kept either way, e.g. true gives CENTER_VERTICAL |
        // CENTER_HORIZONTAL and false gives CENTER_VERTICAL | START.
        tvTitle.setGravity(Gravity.CENTER_VERTICAL | (isTitleInCenter?Gravity.CENTER_HORIZONTAL:Gravity.START));
    }
}
