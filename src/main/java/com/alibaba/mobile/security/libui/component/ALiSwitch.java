/*
 * Draws an on/off switch from two background and two thumb drawables, and lets the user tap it or
 * drag the thumb between x offset 0 and mScrollTotalDis. Touches move through idle, down and
 * dragging states in onTouchEvent. A drag ends in stopDrag, which picks the new state from fling
 * velocity or thumb position and passes it to animateThumbToCheckedState. That method stores the
 * final position and sets mFrameStep, and onDraw then steps through five frames toward it,
 * reposting through mHandler every 20 ms. setChecked jumps straight to the end for its first
 * change and animates every later one.
 */
package com.alibaba.mobile.security.libui.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.mobile.security.libui.R;
import com.pnf.dex2jar0;

public class ALiSwitch extends ALiBaseCompoundButton {

    private static final int TOUCH_STATION_IDLE = 0; // 空闲，判断按下的状态

    private static final int TOUCH_STATION_DOWN = 1; // 按下的状态，判断按在哪一个上面

    private static final int TOUCH_STATION_DRAGGING = 2; // 正在拖动



    private Drawable               mSliderOnDrawable;
    private Drawable               mSliderOffDrawable;

    private Drawable                mOnSliderBg;
    private Drawable                mOffSliderBg;
    private int                     mSliderTop;
    private int                     mSliderBGLeft;
    private int                     mSliderBottom;
    private boolean                 mDisable;
    private int                     mWidth, mHeight;
    /**
     * Frame index of a running slide animation, counted down by onDraw; -1 means no animation, so
     * onDraw draws the thumb at mSliderPosition.
     */
    private int                     mFrameStep         = -1;
    /**
     * Thumb x offset, kept between 0 and mScrollTotalDis; during an animation it already holds the
     * end position.
     */
    private float                   mSliderPosition;   // 滑块移动位置
    private float                   mScrollTotalDis;   // 可滑动总距离
    private int                     mTouchStation;     // 触摸状态
    /**
     * Last x used as the drag anchor; each drag step adds the distance moved since then to the
     * thumb position.
     */
    private float                   mTouchX;
    private float                   mTouchY;
    private int                     mTouchSlop;        // 最小判断拖动事件距离
    /**
     * Receives every event while the switch is in auto toggle mode and not disabled; stopDrag
     * reads the fling speed from it.
     */
    private VelocityTracker         mVelocityTracker   = VelocityTracker.obtain();
    private int                     mMinimumFlingVelocity;

    /**
     * Kept so stopDrag can call the listener itself when a drag changes the state.
     */
    private View.OnClickListener    mOnClickListener;

    private final static int        FRAME              = 20;                      // 摆动间隔
    private final static int        TOTAL_STEP         = 5;                       // 摆动分帧数

    public ALiSwitch(Context context) {
        super(context);
        init(context);
    }

    public ALiSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Loads the drawables and sizes the view from them: the width is the on background's intrinsic
     * width and the height is the thumb's intrinsic height.
     */
    private void init(Context context) {
        Resources resources = context.getResources();
        mOnSliderBg = resources.getDrawable(R.drawable.icon_recorder_set_bg_open);
        mOffSliderBg = resources.getDrawable(R.drawable.icon_recorder_set_bg_close);



        // 触摸事件
        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledTouchSlop();
        mMinimumFlingVelocity = conf.getScaledMinimumFlingVelocity();

        mSliderOnDrawable = context.getResources().getDrawable(R.drawable.icon_recorder_set_thumb_open);
        mSliderOffDrawable = context.getResources().getDrawable(R.drawable.icon_recorder_set_thumb_close);
        // The thumb's travel is the background width minus this width, so a 60 px background and a
        // 20 px thumb give mScrollTotalDis = 40 px.
        int sliderWidth = mSliderOnDrawable.getIntrinsicWidth();
        mHeight = mSliderOnDrawable.getIntrinsicHeight();

        mWidth = mOnSliderBg.getIntrinsicWidth();

        mSliderBGLeft = 0;
        mSliderTop = 0;
        mSliderBottom = mSliderOnDrawable.getIntrinsicHeight();

        mSliderOnDrawable.setBounds(0, 0, sliderWidth, mSliderBottom);
        mSliderOffDrawable.setBounds(0, 0, sliderWidth, mSliderBottom);

        // The backgrounds are inset 3 px on the left and 5 px on the right, start a quarter of the
        // thumb height down, and end at 1.3 times their own intrinsic height.
        mOnSliderBg.setBounds(3, mHeight/4, mWidth-5, (int) (mOnSliderBg.getIntrinsicHeight() * 1.3));
        mOffSliderBg.setBounds(3, mHeight/4, mWidth-5, (int) (mOffSliderBg.getIntrinsicHeight() * 1.3));

        // 可滑动总距离
        mScrollTotalDis = mWidth - sliderWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs and always reports the drawables' intrinsic size.
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Each message only forces a redraw, so onDraw advances to the next animation frame.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };


    @Override
    protected void onDraw(Canvas canvas) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        super.onDraw(canvas);
        float scrollTotalDis = mScrollTotalDis;

        int frameStep = mFrameStep;

        boolean disable = mDisable;
        float position;

        // With target 0 the thumb slides left from 0.8 to 0 of the distance; otherwise it slides
        // right from 0.2 to 1.0. For a 40 px distance and target 0, the frames are 32, 24, 16, 8
        // and 0.
        if (frameStep < 0) {
            position = mSliderPosition;
        } else {
            // 动画过程中按帧计算滑块位置
            if (mSliderPosition == 0f) {
                position = scrollTotalDis * (frameStep) / TOTAL_STEP;
            } else {
                position = scrollTotalDis * (TOTAL_STEP - frameStep) / TOTAL_STEP;
            }
            // The field is decremented while the local copy keeps the drawn frame, so drawing
            // frame 0 leaves mFrameStep at -1 and ends the animation.
            --mFrameStep;
        }

        if (isChecked()) {
            mOnSliderBg.draw(canvas);
        } else {
            mOffSliderBg.draw(canvas);
        }
        canvas.save();
        canvas.translate(position, 0f);
        if (isChecked()) {
            mSliderOnDrawable.draw(canvas);
        } else {
            mSliderOffDrawable.draw(canvas);
        }
        canvas.restore();

        // A further frame is scheduled only while frames remain, so the last one, index 0, posts
        // nothing.
        if (frameStep > 0) {
            mHandler.sendEmptyMessageDelayed(0, FRAME);
        }
    }

    /**
     * Counts a touch as on the thumb when it lies inside a box that starts one touch slop left of
     * and above the thumb, reaches mWidth plus one slop to the right, and ends one slop below
     * mSliderBottom.
     */
    private boolean hitThumb(float x, float y) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        float top = mSliderTop - mTouchSlop;
        float left = mSliderBGLeft + mSliderPosition - mTouchSlop;
        float right = left + mWidth + mTouchSlop;
        float bottom = mSliderBottom + mTouchSlop;

        return x > left && x < right && y > top && y < bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        boolean handled = true;
        // Without auto toggle the base class handles every touch; with mDisable set, the event is
        // consumed and nothing happens.
        if (!isAutoToggle()) {
            handled = super.onTouchEvent(ev);
        } else {
            if (!mDisable) {
                mVelocityTracker.addMovement(ev);

                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        float x = ev.getX();
                        float y = ev.getY();
                        // 判断是不是点在滑块上
                        if (isEnabled() && hitThumb(x, y)) {
                            // A down outside the thumb leaves the state idle, so later moves in
                            // this gesture are not treated as a drag.
                            mTouchStation = TOUCH_STATION_DOWN;
                            mTouchX = x;
                            mTouchY = y;
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        switch (mTouchStation) {
                            case TOUCH_STATION_DOWN: {
                                float x = ev.getX();
                                float y = ev.getY();
                                // Movement beyond the touch slop on either axis starts a drag: the
                                // parent is told not to intercept, and this event is not passed to
                                // the base class.
                                final boolean xMoved = Math.abs(x - mTouchX) > mTouchSlop;
                                final boolean yMoved = Math.abs(y - mTouchY) > mTouchSlop;
                                if (xMoved || yMoved) {
                                    mTouchStation = TOUCH_STATION_DRAGGING;
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                    mTouchX = x;
                                    mTouchY = y;
                                    return true;
                                }
                                break;
                            }

                            case TOUCH_STATION_DRAGGING: {
                                float x = ev.getX();
                                // Clamps the thumb between 0 and mScrollTotalDis; with a 40 px
                                // distance, a thumb at 30 moved 15 px right stops at 40. The
                                // anchor moves only when the position changes.
                                float newPos = Math.max(0,
                                                        Math.min(x - mTouchX + mSliderPosition,
                                                                 mScrollTotalDis));
                                if (newPos != mSliderPosition) {
                                    mSliderPosition = newPos;
                                    mTouchX = x;
                                    invalidate();
                                }
                                return true;
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // A drag ends in stopDrag. Any other up or cancel resets the state and
                        // velocity history and then goes on to the base class's onTouchEvent.
                        if (mTouchStation == TOUCH_STATION_DRAGGING) {
                            stopDrag(ev);
                            return true;
                        } else {
                            mTouchStation = TOUCH_STATION_IDLE;
                            mVelocityTracker.clear();
                        }
                        break;
                    }
                }

                handled = super.onTouchEvent(ev);
            }
        }

        return handled;
    }

    @Override
    public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        mOnClickListener = onClickListener;
    }

    /**
     * Sends the base class a cancelled copy of the event, so for it the gesture ends as a cancel
     * rather than an up; the copy is recycled after use.
     */
    private void cancelSuperTouch(MotionEvent ev) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private boolean getTargetCheckedState() {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        // Checked when the thumb is at or past half its travel: with 40 px of travel, position 20
        // gives true and 19 gives false.
        return mSliderPosition * 2 >= mScrollTotalDis;
    }

    private void animateThumbToCheckedState(boolean isChecked) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        // Uses the base setter so this class's setChecked does not run again. The thumb's position
        // is set to the end at once, and onDraw animates toward it starting from frame 4.
        super.setChecked(isChecked);
        float targetPos = isChecked ? mScrollTotalDis : 0;
        mFrameStep = TOTAL_STEP - 1;
        mSliderPosition = targetPos;
        invalidate();

    }

    private boolean mIsFirstSetCheck = true;

    @Override
    public void setChecked(boolean isChecked) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        // Only a real change does anything. The first change places the thumb without animation
        // and clears mIsFirstSetCheck; later changes animate.
        if (isChecked() != isChecked) {
            if (!mIsFirstSetCheck) {
                animateThumbToCheckedState(isChecked);
            } else {
                super.setChecked(isChecked);
                float targetPos = isChecked ? mScrollTotalDis : 0;
                mFrameStep = -1;
                mSliderPosition = targetPos;
                invalidate();
                mIsFirstSetCheck = false;
            }
        }
    }

    private void stopDrag(MotionEvent ev) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        mTouchStation = TOUCH_STATION_IDLE;

        // Up and not canceled, also checks the switch has not been disabled during the drag
        boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();

        cancelSuperTouch(ev);

        boolean newState;
        boolean isChecked = isChecked();
        if (commitChange) {
            // Velocity is in pixels per second. A fling faster than the system minimum decides by
            // direction, with rightward meaning checked; otherwise the thumb's position decides.
            mVelocityTracker.computeCurrentVelocity(1000);
            float xVelocity = mVelocityTracker.getXVelocity();
            if (Math.abs(xVelocity) > mMinimumFlingVelocity) {
                newState = xVelocity > 0;
            } else {
                newState = getTargetCheckedState();
            }
        } else {
            // A cancelled drag, or a switch disabled during the drag, animates back to the current
            // state.
            newState = isChecked;
        }
        animateThumbToCheckedState(newState);

        // Only a change sends the click accessibility event, and the sound and listener call
        // happen only when a listener was set.
        if (newState != isChecked) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            if (mOnClickListener != null) {
                playSoundEffect(SoundEffectConstants.CLICK);
                mOnClickListener.onClick(this);
            }

        }
    }

    public boolean isDisable() {
        return mDisable;
    }

    /**
     * mDisable is separate from isEnabled: it makes onTouchEvent consume events without acting and
     * makes performClick return false.
     */
    public void setDisable(boolean disable) {
        if (disable != mDisable) {
            mDisable = disable;
        }
    }

    @Override
    protected void drawableStateChanged() {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        super.drawableStateChanged();

        // Only the on thumb receives the drawable state.
        if (mSliderOnDrawable != null) {
            int[] myDrawableState = getDrawableState();
            mSliderOnDrawable.setState(myDrawableState);
        }

        invalidate();
    }

    @Override
    public void toggle() {
        // toggle does nothing while mIgnoreToggle is set.
        if (!mIgnoreToggle) {
            super.toggle();
        }
    }

    @Override
    public boolean performClick() {
        return mDisable ? false : super.performClick();
    }

}
