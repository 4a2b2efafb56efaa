/*
 * Custom View that draws a circular progress indicator: a ring, an optional solid background disc,
 * the progress as a whole percentage with an optional trailing symbol, and either an arc or a
 * filled pie sector for progress/max. Its look comes from styleable attributes read once in the
 * three-argument constructor, and the plain setters only store values without redrawing.
 * setProgress clamps the value to max and schedules a redraw with postInvalidate, while
 * setProgressWithAnim drives it through an ObjectAnimator. onDraw reuses one Paint and one RectF
 * and resets the color, style, stroke width and text size before each shape.
 */
package com.alibaba.mobile.security.libui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.mobile.security.libui.R;
import com.alibaba.android.arouter.utils.TextUtils;
import com.pnf.dex2jar0;

public class RoundProgressBar extends View {
    /**
     * 画笔对象
     */
    private Paint mPaint;

    /**
     * 圆环的颜色
     */
    private int roundColor;

    /**
     * 圆环进度的颜色
     */
    private int roundProgressColor;

    /**
     * 进度数字后面的符号
     */
    private String symbol;

    /**
     * 符号的颜色
     */
    private int symbolColor;

    /**
     * 符号的字体大小
     */
    private float symbolTextSize;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;

    /**
     * 中间进度百分比的字符串的字体
     */
    private float textSize;

    /**
     * 圆环的宽度
     */
    private float roundWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;
    /**
     * 是否显示中间的进度
     */
    private boolean textIsDisplayable;

    /**
     * 进度的风格，实心或者空心
     */
    private int style;

    /**
     * Values of style: STROKE draws the progress as an arc along the ring and is the only style
     * that shows the text; FILL draws a pie sector from the centre.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    /**
     * 递增风格，顺时针或者逆时针
     */
    private int direction;

    /**
     * Values of direction: CLOCKWISE sweeps a positive angle and ANTICLOCKWISE a negative one;
     * only the STROKE style reads it.
     */
    public static final int CLOCKWISE = 0;
    public static final int ANTICLOCKWISE = 1;

    /**
     * 起始角
     */
    private int startAngle;

    /**
     * 圆环的背景颜色
     */
    private int backColor;

    /**
     * 圆弧的形状和大小的界限
     */
    private RectF oval = new RectF();

    /**
     * Each attribute has a fallback: white ring and text, blue progress, 15 px text, symbol size
     * equal to the text size, 5 px ring, max 100, progress 0, STROKE, CLOCKWISE, a transparent
     * background, and start -90 degrees, which is 12 o'clock because drawArc measures 0 from 3
     * o'clock.
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        // 获取自定义属性和默认值
        roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.WHITE);
        roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.BLUE);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        symbol = mTypedArray.getString(R.styleable.RoundProgressBar_symbol);
        symbolColor = mTypedArray.getColor(R.styleable.RoundProgressBar_symbolColor, Color.WHITE);
        symbolTextSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_symbolTextSize, textSize);

        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        progress = mTypedArray.getInteger(R.styleable.RoundProgressBar_progress, 0);

        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);

        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
        direction = mTypedArray.getInt(R.styleable.RoundProgressBar_direction, 0);

        startAngle = mTypedArray.getInt(R.styleable.RoundProgressBar_startAngle, -90);
        backColor = mTypedArray.getColor(R.styleable.RoundProgressBar_backColor, Color.TRANSPARENT);
        // The TypedArray goes back to its pool only after every value has been copied into the
        // fields.
        mTypedArray.recycle();
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        float symbolTextWidth = 0;
        super.onDraw(canvas);
        /**
         * 画最外层的大圆环
         */
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // The circle's centre is (width/2, width/2), so the height is never read. The radius is
        // pulled in by half the ring width so the stroke stays inside the view: width 200 and
        // roundWidth 10 give centre 100, radius 95, and a stroke from 90 to 100 px out.
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径
        // Float division truncated to a whole percent: progress 1 of max 3 gives 33.
        int progress_percent = (int) ((float) progress / (float) max * 100); //百分比之前的进度
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
        mPaint.setColor(roundColor); // 设置圆环的颜色
        mPaint.setStyle(Paint.Style.STROKE); // 设置空心
        mPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        mPaint.setAntiAlias(true);  // 消除锯齿
        canvas.drawCircle(centre, centre, radius, mPaint); // 画出圆环

        // The disc is drawn after the ring with the FILL style, which ignores stroke width, so it
        // reaches the radius and covers the inner half of the ring stroke.
        if (backColor != Color.TRANSPARENT) {
            mPaint.setAntiAlias(true);  // 消除锯齿
            mPaint.setColor(backColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centre, centre, radius, mPaint);
        }
        /**
         * 画进度百分比
         */
        mPaint.setStrokeWidth(0);
        mPaint.setColor(textColor);
        mPaint.setTypeface(Typeface.DEFAULT); // 设置字体
        mPaint.setTextSize(symbolTextSize);  // 设置符号字体大小
        if (!TextUtils.isEmpty(symbol)) {
            symbolTextWidth = mPaint.measureText(symbol);   // 测量字体宽度，我们需要根据字体的长度来设置
        }
        mPaint.setTextSize(textSize);  // 设置百分比字体大小
        // Baseline that puts the text's vertical middle on the circle's centre: the oval's top
        // plus bottom, minus the font metrics' top and bottom, halved.
        int textVerticalCentre = (int) (oval.bottom + oval.top - mPaint.getFontMetricsInt().bottom - mPaint.getFontMetricsInt().top) / 2;
        float progressTextWidth = mPaint.measureText(String.valueOf(progress_percent)); // 测量字体宽度，我们需要根据字体的长度来设置
        // Worked example: digits 40 px wide and a symbol 20 px wide give textWidth 50, so the
        // digits start at centre - 25 and the symbol at centre + 15.
        float textWidth = progressTextWidth + symbolTextWidth / 2;   // 这样才能保证整个文字的位置处于中心
        if (textIsDisplayable && style == STROKE) {
            float x = centre - textWidth / 2;
            canvas.drawText(String.valueOf(progress_percent), x, textVerticalCentre, mPaint); // 画出进度百分比
        }
        /**
         * 画百分号后面的符号
         */
        if (!TextUtils.isEmpty(symbol)) {
            mPaint.setColor(symbolColor);
            mPaint.setTextSize(symbolTextSize);
            if (textIsDisplayable && style == STROKE) {
                canvas.drawText(symbol, centre - textWidth / 2 + progressTextWidth, textVerticalCentre, mPaint); // 画出mPaint进度百分比符号
            }
        }
        /**
         * 画圆弧 ，画圆环的进度
         */
        // 设置进度是实心还是空心
        mPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        mPaint.setColor(roundProgressColor);  // 设置进度的颜色
        switch (style) {
            case STROKE: {
                mPaint.setStyle(Paint.Style.STROKE);
                // The integer arithmetic before the cast truncates the sweep: progress 25 of max
                // 100 gives 90 degrees, or -90 anticlockwise. A max of 0 gives no sweep instead of
                // dividing by zero.
                canvas.drawArc(oval, startAngle, max == 0 ? 0 : direction == CLOCKWISE ? (float) (progress * 360 / max) : (float) (progress * (-360) / max), false, mPaint);  // 根据进度画圆弧
                break;
            }
            case FILL: {
                // useCenter true closes the arc to the centre, so FILL draws a pie sector. It
                // always sweeps clockwise and draws nothing when progress or max is zero.
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0 && max != 0)
                    canvas.drawArc(oval, startAngle, progress * 360 / max, true, mPaint);  //根据进度画圆弧
                break;
            }
            default:
                break;
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     *
     * @param max
     */
    public void setMax(int max) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Zero is accepted because onDraw guards the arcs against a zero max. A new max neither
        // clamps the stored progress nor triggers a redraw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        synchronized (this) {
            this.max = max;
        }
    }

    /**
     * 获取进度.需要同步
     *
     * @return
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public void setProgress(int progress) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        synchronized (this) {
            // Negative values throw, and values above max are clamped, so with max 100 a call with
            // 150 stores 100. postInvalidate lets this be called from a non-UI thread.
            if (progress < 0) {
                throw new IllegalArgumentException("progress not less than 0");
            }
            if (progress > max) {
                progress = max;
            }
            if (progress <= max) {
                this.progress = progress;
                postInvalidate();
            }
        }

    }

    public int getCircleColor() {
        return roundColor;
    }

    /**
     * Only stores the color; the ring shows it at the next redraw, as with the other plain setters
     * below.
     */
    public void setCircleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCircleProgressColor() {
        return roundProgressColor;
    }

    public void setCircleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * 带动画效果的进度设置
     *
     * @param progress
     */
    public void setProgressWithAnim(int progress) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // An unchanged value just redraws through setProgress. Otherwise the animator sets the
        // "progress" property by calling setProgress on each frame, counting from 100 to the
        // target over 1500 ms.
        if (progress == this.progress) {
            setProgress(progress);
        } else {
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "progress", 100, progress);
            animator.setDuration(1500);
            animator.start();
        }
    }

}
