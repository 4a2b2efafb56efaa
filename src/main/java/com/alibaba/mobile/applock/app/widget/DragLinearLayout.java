/*
 * A LinearLayout that follows the finger while it is dragged, fading as it moves away from its
 * start, and snaps back when released. Once it is dragged more than twice its own height, it
 * vibrates, hides itself and reports a statistics event. ACTION_DOWN records the original bounds
 * and the touch point that the MOVE, UP and CANCEL handling depends on. isDisable latches after a
 * dismissal, so later releases no longer restore the position and the vibration fires only once.
 */
package com.alibaba.mobile.applock.app.widget;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.alibaba.mobile.security.common.statistics.Statistics;
import com.pnf.dex2jar0;

/**
 * 可拖动的LinearLayout，拖动距离超过两倍高度时震动并隐藏
 */
public class DragLinearLayout extends LinearLayout {
    /**
     * Bounds captured on ACTION_DOWN and restored on UP or CANCEL.
     */
    private int orgLeft, orgRight, orgTop, orgBottom;
    private int left, right, top, bottom; //该布局距离左边，右边、顶部、底部距离
    private float startx, starty, endx, endy;//该布局滑动开始位置，结束位置坐标
    private int hor, ver, absVer;
    private int layoutheight; //该布局高度
    /**
     * Set to true only on dismissal and never reset in this class.
     */
    private boolean isDisable = false;
    Vibrator vibrator;
    /**
     * Overwritten in the constructor with the runtime API level, which gates setAlpha (available
     * from HONEYCOMB).
     */
    private int currentSDKVer = Build.VERSION_CODES.GINGERBREAD_MR1;    //sdk版本号

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        vibrator = (Vibrator) context.getSystemService(Context.
                VIBRATOR_SERVICE);
        currentSDKVer = Build.VERSION.SDK_INT;
    }

    /***
     * onInterceptTouchEvent 这个方法是 viewgroup里面有
     * 返回true包括子view都不会不会接收到MotionEvent
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    /**
     * 按下时记录初始位置，移动时跟随手指并渐隐，抬起时复位
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // getAction is not masked, so pointer actions that carry an index fall through to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                layoutheight = getHeight();
                orgLeft = getLeft();
                orgBottom = getBottom();
                orgRight = getRight();
                orgTop = getTop();
                startx = event.getX();
                starty = event.getY();
                // For the drag to work, the layout must consume DOWN (for example by being
                // clickable). If super returns false, no MOVE events arrive.
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                endx = event.getX();
                endy = event.getY();

                left = getLeft();
                top = getTop();
                right = getRight();
                bottom = getBottom();
                // Coordinates are view-local and the view has already moved with the finger, so
                // hor and ver are the step since the last layout, not the total offset.
                hor = (int) (endx - startx);
                ver = (int) (endy - starty);
                float ty = getTop() - orgTop;
                if (currentSDKVer >= Build.VERSION_CODES.HONEYCOMB) {
                    // Example: with a height of 100 and ty of 50, alpha is 1 - 50/200 = 0.75;
                    // alpha reaches 0 at ty = 200.
                    this.setAlpha(1 - Math.abs(ty / (2 * layoutheight)));
                }
                //移动距离过大，取消
                if(Math.abs(ty) - Math.abs(layoutheight) * 2 > 0 && isDisable == false && vibrator != null) {
                    vibrator.vibrate(70);
                    isDisable = true;
                    setVisibility(GONE);
                    Statistics.onEvent("slide_security_question_snackbar");
                }
                //有位移时才移动，否则保持原状
                if( hor != 0 || ver != 0) {
                    //移动控件由父控件提供的同级坐标决定.当hor和ver的值为零的时候控件的位置就不会发生变化的
                 layout(left + hor, top + ver, right + hor, bottom + ver);
                }
                this.postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A dismissed layout stays hidden where it is; only an active drag snaps back.
                if (isDisable == false) {
                    if(currentSDKVer >= Build.VERSION_CODES.HONEYCOMB) {
                        this.setAlpha(1);
                    }
                    layout(orgLeft, orgTop, orgRight, orgBottom);
                }
                break;
            default:
                return super.onTouchEvent(event);
        }
        // MOVE, UP and CANCEL are consumed here, not passed to LinearLayout.
        return true;
    }

}
