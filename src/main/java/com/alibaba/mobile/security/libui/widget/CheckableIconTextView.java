/*
 * Shows an icon glyph from a string resource whose text and color switch with a checked flag. The
 * constructor reads both colors, both string resource ids and the initial checked state from XML
 * attributes, then calls setChecked so the matching text and color are applied at once. When
 * checked and the checked string is the default check box resource, onDraw paints a filled white
 * circle at the view center before the superclass draws the glyph, so the glyph sits on top of the
 * circle.
 */
package com.alibaba.mobile.security.libui.widget;

import com.alibaba.mobile.security.libui.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Icon图标带着文字的View。
 * <p>
 * 和{@link IconTextView}不同，本View是可勾选的。
 * 并且根据勾选的状态使用不同颜色的图标和文字。
 */
public class CheckableIconTextView extends IconTextView {
    // 当前的勾选状态
    private boolean mChecked;
    // 勾选时显示的字符串资源ID
    private int checkedIconResId = R.string.icon_check_box;
    // 未勾选时显示的字符串资源ID
    private int uncheckedIconResId = R.string.icon_check_box;
    // 勾选时字符串的颜色
    private int checkedColor;
    // 未勾选时字符串的颜色
    private int uncheckedColor;
    //打勾画笔
    private Paint mPaint = new Paint();


    public CheckableIconTextView(Context context) {
        this(context, null);
    }

    public CheckableIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckableIconTextView);
        checkedColor = typedArray.getColor(R.styleable.CheckableIconTextView_checkedColor,
                                           getResources().getColor(R.color.uilib_common_green_bg));
        uncheckedColor = typedArray.getColor(R.styleable.CheckableIconTextView_uncheckedColor,
                                             getResources().getColor(R.color.common_gray));
        checkedIconResId = typedArray.getResourceId(R.styleable.CheckableIconTextView_checkedStringResId,
                                                     R.string.icon_check_box);
        uncheckedIconResId = typedArray.getResourceId(R.styleable.CheckableIconTextView_uncheckedStringResId,
                                                       R.string.icon_check_box);
        // With no checked attribute in XML the view starts checked.
        boolean checked = typedArray.getBoolean(R.styleable.CheckableIconTextView_checked, true);
        typedArray.recycle();

        // mChecked starts false, so this call is what applies the unchecked text and color when
        // the attribute is false.
        setChecked(checked); // 初始化状态
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Text and color are reapplied on every call, even when the state does not change.
     */
    public void setChecked(boolean checked) {
        if (this.mChecked != checked) {
            this.mChecked = checked;
        }

        // 根据状态切换图标和颜色
        if (this.mChecked) {
            setText(checkedIconResId);
            setTextColor(checkedColor);
        } else {
            setText(uncheckedIconResId);
            setTextColor(uncheckedColor);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (mChecked) {
            if (checkedIconResId == R.string.icon_check_box) {
                // Center uses integer halves of the view size, e.g. width 45 gives 22.
                float radiusX = getWidth() / 2;
                float radiusY = getHeight() / 2;
                // Radius is a third of the text size truncated to whole pixels, e.g. text size 30
                // gives 10.
                float radius = (int) (getTextSize() / 3f);
                mPaint.setAntiAlias(true);
                mPaint.setColor(getResources().getColor(R.color.white));
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(radiusX,radiusY,radius,mPaint);
            }
        }
        // The circle is drawn first so the superclass text is painted over it.
        super.onDraw(canvas);
    }
}
