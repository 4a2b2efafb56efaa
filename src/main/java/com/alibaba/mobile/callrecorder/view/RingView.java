/*
 * Draws a filled outer circle and a concentric white inner circle, producing a ring whose
 * thickness follows a progress value. The outer radius is set to half the view width in
 * onSizeChanged, and onDraw shrinks the inner radius from that value toward zero as progress goes
 * from 0 to 1. OUTER_CIRCLE_RADIUS_PROGRESS exposes the progress as a Property so an animator can
 * drive it, and each set schedules a redraw.
 */
package com.alibaba.mobile.callrecorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import com.alibaba.mobile.callrecorder.R;
import com.pnf.dex2jar0;

public class RingView extends View {

    // 属性
    public static final Property<RingView, Float> OUTER_CIRCLE_RADIUS_PROGRESS = new Property<RingView, Float>(Float.class, "outerCircleRadiusProgress") {
        @Override
        public Float get(RingView object) {
            return object.getOuterCircleRadiusProgress();
        }

        @Override
        public void set(RingView object, Float value) {
            object.setOuterCircleRadiusProgress(value);
        }
    };

    // 绘制相关
    private Paint mCirclePaint;
    private int mMaxCircleSize; // 外圈的圆半径
    private float mOuterCircleRadiusProgress = 0f;

    // 位图相关
    private Bitmap mTempBitmap;
    private Canvas mTempCanvas;

    public RingView(Context context) {
        super(context);
        init();
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer half of the width, so a 201-pixel width gives radius 100; the height only sets
        // the vertical center, never the radius.
        mMaxCircleSize = w / 2;

        mTempBitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.ARGB_8888);
        mTempCanvas = new Canvas(mTempBitmap);
    }

    @Override
    protected void onDraw(Canvas c) {
        dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
        super.onDraw(c);
        // With radius 100 and progress 0.3 the inner radius is 70, leaving a 30-pixel ring;
        // progress 0 covers the outer circle with white, and progress 1 leaves a solid outer disc.
        float defaultCircleSize = mMaxCircleSize - mOuterCircleRadiusProgress * mMaxCircleSize;
        // 绘制外圈
        mCirclePaint.setColor(getResources().getColor(R.color.record_color_b4bcc5));
        c.drawCircle(getWidth() / 2, getHeight() / 2, mMaxCircleSize, mCirclePaint);
        // 绘制内圈
        mCirclePaint.setColor(Color.WHITE);
        // The white circle is drawn second so that it covers the center of the outer one.
        c.drawCircle(getWidth() / 2, getHeight() / 2, defaultCircleSize, mCirclePaint);
    }

    public float getOuterCircleRadiusProgress() {
        return mOuterCircleRadiusProgress;
    }

    public void setOuterCircleRadiusProgress(float outerCircleRadiusProgress) {
        mOuterCircleRadiusProgress = outerCircleRadiusProgress;
        // postInvalidate schedules a redraw and may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }
}
