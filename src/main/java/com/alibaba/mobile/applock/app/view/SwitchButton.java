/*
 * A hand-drawn on/off switch: a horizontal track with a knob at either end, which the user can tap
 * or drag. onFinishInflate creates the paints and radii from resources, so the view must be
 * inflated from XML before it draws or before setDisable or setEnable is called.
 * dispatchTouchEvent records the press point, follows the finger clamped to the track while
 * moving, and on release picks the new state, notifying the listener only when that state changes.
 * onDraw reads the isMoving, stateX and toggleState values the touch code writes.
 */
package com.alibaba.mobile.applock.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.log.LogUtil;
import com.pnf.dex2jar0;

public class SwitchButton extends View {
    private static final String TAG = "SwitchButton";
    private int circleRadius;
    private int transCircleRadius;    //透明圆半径
    /**
     * The track ends are inset by this amount, so the line runs under the halo's outer edge.
     */
    private int radiusDifference;
    private float stateX;//当前X值
    /**
     * Holds the press x after ACTION_DOWN and is overwritten with the drag distance on release.
     */
    private int moveLength;// 移动距离
    /**
     * Cached by onDraw and read by the touch code; both are 0 before the first draw.
     */
    private int width, height;
    private Paint circleOnPaint, circleOffPaint, transCirclePaint, linePaint, writeCirclePaint;
    private int writeCircleRadius;
    private boolean isMoving;
    private boolean toggleState;
    private boolean enable = true;
    private int useColor;
    private OnToggleChangeListener listener;
    private Resources resources;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onFinishInflate();
        resources = getResources();
        useColor = resources.getColor(R.color.switch_btn_color);
        //初始化Paint
        circleOnPaint = new Paint();
        circleOnPaint.setAntiAlias(true);
        circleOnPaint.setColor(useColor);
        circleOffPaint = new Paint();
        circleOffPaint.setAntiAlias(true);
        circleOffPaint.setColor(useColor);
        writeCirclePaint = new Paint();
        writeCirclePaint.setAntiAlias(true);
        writeCirclePaint.setColor(Color.WHITE);
        transCirclePaint = new Paint();
        transCirclePaint.setAntiAlias(true);
        transCirclePaint.setColor(resources.getColor(R.color.switch_btn_color_trans));
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(useColor);
        linePaint.setStrokeWidth(6);

        circleRadius = (int) resources.getDimension(R.dimen.circle_radius);
        transCircleRadius = (int) resources.getDimension(R.dimen.trans_circle_radius);
        writeCircleRadius = (int) resources.getDimension(R.dimen.write_circle_radius);
        // For example, a halo radius of 20 and a knob radius of 14 give 6, so the track runs from
        // x = 6 to width - 6.
        radiusDifference = transCircleRadius - circleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onDraw(canvas);
        //得到视图的宽和高
        width = this.getWidth();
        height = this.getHeight();
        //画中间的横线
        canvas.drawLine(radiusDifference, height / 2 - 1, width - radiusDifference,
                height / 2 - 1, linePaint);
        // At rest the knob center is transCircleRadius from either edge, the same points a drag is
        // clamped to. The translucent halo appears only while dragging.
        if (!isMoving) {//不是滑动状态
            if (toggleState) {//打开状态
                //画实心圆(参数:X轴坐标,y轴坐标,半径,填充的Paint)
                canvas.drawCircle(width - transCircleRadius, height / 2, circleRadius, circleOffPaint);
            } else {//关闭状态
                //关闭状态在圆中再画一个白色小圆
                canvas.drawCircle(transCircleRadius, height / 2, circleRadius, circleOffPaint);
                canvas.drawCircle(transCircleRadius, height / 2, writeCircleRadius, writeCirclePaint);
            }
        } else {//正在移动....
            if (toggleState) {//打开状态
                // While dragging, the knob follows stateX; toggleState keeps its old value until
                // release, which decides only whether the white inner dot is drawn.
                canvas.drawCircle(stateX, height / 2, transCircleRadius, transCirclePaint);
                canvas.drawCircle(stateX, height / 2, circleRadius, circleOnPaint);
            } else {//关闭状态
                //关闭状态在圆中再画一个白色小圆
                canvas.drawCircle(stateX, height / 2, transCircleRadius, transCirclePaint);
                canvas.drawCircle(stateX, height / 2, circleRadius, circleOffPaint);
                canvas.drawCircle(stateX, height / 2, writeCircleRadius, writeCirclePaint);
            }
        }
    }

    //处理触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        boolean processed = false;
        if (enable) {
            // When disabled, every event returns false and passes through unhandled.
            int x = (int) event.getX();
            switch (event.getAction()){
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Drag distance is the knob position minus the press x; for example, a press
                    // at 100 dragged to 140 gives 40.
                    moveLength = (int)(stateX - moveLength);
                    // A move under 5 px counts as a tap and flips the state, unless the knob sits
                    // exactly on a clamped end, in which case the side checks below decide. For
                    // example, in a 200-px view with halo radius 20, a tap at x = 50 toggles, but
                    // a tap at exactly x = 20 falls into the left branch and turns the switch off.
                    if (Math.abs(moveLength) < 5  && stateX != transCircleRadius && stateX != width - transCircleRadius) {
                        toggleState = !toggleState;// 小于5当成点击事件
                        if (listener != null) {
                            listener.onToggleChanged(toggleState);
                        }
                    } else if (stateX > width / 2) {          // 右侧
                        if (!toggleState) {
                            toggleState = true;
                            if (listener != null) {
                                listener.onToggleChanged(toggleState);
                            }
                        }
                    } else if (stateX <= width / 2) {         // 左侧
                        if (toggleState) {
                            toggleState = false;
                            if (listener != null) {
                                listener.onToggleChanged(toggleState);
                            }
                        }
                    }
                    // Clearing isMoving makes onDraw snap the knob back to the end that matches
                    // toggleState.
                    isMoving = false;

                    invalidate();
                    processed = true;
                    break;
                case MotionEvent.ACTION_DOWN:
                    // The press x is stored both as the drag start and as the knob position.
                    // Returning true here is what lets the MOVE and UP events that follow reach
                    // this view.
                    moveLength = x;
                    stateX = x;
                    processed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isMoving = true;
                    LogUtil.debug(TAG, "getX = " + x + "   transCircleRadius = " + transCircleRadius + "   width - transCircleRadius = " + (width - transCircleRadius));

                    // Clamps the knob center to the track; with width 200 and halo radius 20, x =
                    // 5 becomes 20 and x = 190 becomes 180.
                    if (x > transCircleRadius && x < (width - transCircleRadius)) {
                        stateX = x;
                    } else if (x <= transCircleRadius) {
                        LogUtil.debug(TAG, "edge left");
                        stateX = transCircleRadius;
                    } else if (x >= (width - transCircleRadius)) {
                        LogUtil.debug(TAG, "edge right");
                        stateX = width - transCircleRadius;
                    }
                    invalidate();
                    processed = true;
                    break;
            }
        }

        return processed;
    }

    /**
     * Changes the state and redraws without notifying the listener.
     */
    public void setChecked(boolean mChecked) {
        this.toggleState = mChecked;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnToggleChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return toggleState;
    }

    /**
     * Unlike setChecked, this always notifies, even when the state did not change; a listener must
     * be set first.
     */
    public void callCheckedChanged(boolean checkedStatus) {
        setChecked(checkedStatus);
        listener.onToggleChanged(checkedStatus);
    }

    public interface OnToggleChangeListener {
        void onToggleChanged(boolean checked);
    }

    /**
     * Greys the knob and track, forces the switch off without notifying the listener, and makes
     * touches pass through. The halo and white inner circle keep their colors.
     */
    public void setDisable() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        enable = false;
        resources = getResources();
        useColor = resources.getColor(android.R.color.darker_gray);
        circleOnPaint.setColor(useColor);
        circleOffPaint.setColor(useColor);
        linePaint.setColor(useColor);
        setChecked(false);
    }

    /**
     * Restores the normal color and touch handling, but not the checked state that setDisable
     * cleared.
     */
    public void setEnable() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        enable = true;
        resources = getResources();
        useColor = resources.getColor(R.color.switch_btn_color);
        circleOnPaint.setColor(useColor);
        circleOffPaint.setColor(useColor);
        linePaint.setColor(useColor);
    }

    @Override
    public boolean isEnabled() {
        return enable;
    }
}
