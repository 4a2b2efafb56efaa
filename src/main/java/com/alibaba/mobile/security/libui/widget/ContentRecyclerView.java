/*
 * Makes a RecyclerView snap its first item either fully back into view or fully past the top, and
 * report a fading alpha to a listener as that item moves. A scroll listener added in init caches
 * the first item's height, records its top offset and the last scroll direction, and when
 * scrolling goes idle uses a one-sixth threshold to pick which way to finish with scrollBy.
 * mCurrentState records whether the first item is shown (0) or moved up (1); it is saved with the
 * height and offset in CustomeSavedState so a restore in state 1 scrolls back down. Short taps
 * above the second child also scroll back down. The layout manager must be a LinearLayoutManager,
 * and setParent must be called before dragging, scrollUp or scrollDown, since those paths use
 * mParentView directly.
 */
package com.alibaba.mobile.security.libui.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alibaba.mobile.security.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页recyclerView。
 * <p>
 * 封装首页的recyclerView类，增加动画效果以及顶部渐变色联动效果。
 */
public class ContentRecyclerView extends RecyclerView {

    // 滑动回调
    private OnScrolledListener mOnScrollListener;
    // 点击时间
    private long mTouchDownTime;
    // 点击y坐标
    private float mTouchDownY;
    // 父view
    private View mParentView;
    //标记当前状态 0为未处理 1为整体上移状态
    private int mCurrentState;
    //标记第一个view高度
    private int mFirstPostionHeight;
    //标记第一个view当前的top值
    private int mMarginTop;
    //滑动过程中最大alpha值
    private float mMaxAlpha = 0.3f;
    /**
     * Direction of the last nonzero scroll delta; D_UP means dy was positive.
     */
    private MoveDirection moveDirection;
    /**
     * True until the first drag starts; while true, onScrolled relayouts the parent whenever item
     * 0 is visible.
     */
    private boolean isIdle;

    public ContentRecyclerView(Context context) {
        super(context);
        init();
    }

    public ContentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public ContentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.moveDirection = MoveDirection.D_UP;
        mFirstPostionHeight = -1;
        this.isIdle = true;
        // All snapping and alpha reporting is driven from this listener.
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //获取布局管理器
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                //获取最上面item的position
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                // At drag start the height of item 0 is measured once and cached, so every later
                // threshold uses the same value.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    if (-1 == mFirstPostionHeight){
                        mFirstPostionHeight = layoutManager.findViewByPosition(0).getHeight();
                    }
                    isIdle = false;
                    mParentView.requestLayout();
                    mParentView.invalidate();
                    mCurrentState = 1;
                }

                // Idle with item 0 visible means it is partly scrolled, so the branch below
                // chooses which way to snap.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstPosition == 0) {
                        // Scrolling up: e.g. height 600 gives a threshold of 100; top -80 scrolls
                        // by -80 back to item 0's top, top -250 scrolls by 600-250 = 350 so item 0
                        // leaves the screen.
                        if (moveDirection == MoveDirection.D_UP){
                            if (-1 == mFirstPostionHeight){
                                mFirstPostionHeight = layoutManager.findViewByPosition(0).getHeight();
                            }
                            //判断是哪种位移的类型
                            if (Math.abs(mMarginTop) < mFirstPostionHeight / 6){
                                //回滚到首页效果
                                scrollBy(0, mMarginTop);
                                mParentView.requestLayout();
                                mParentView.invalidate();
                                mCurrentState = 0;
                                if (mOnScrollListener != null){
                                    //滑动到整体上移状态
                                    mOnScrollListener.onAlphaChanged(0);
                                }
                                // The swipe statistic sends value 1 when snapping back to item 0
                                // and value 0 when snapping past it.
                                Map<String, String>  map = new HashMap<String, String>(1);
                                map.put("value",String.valueOf(1));
                                Statistics.onEvent("main_func_area_swipe", map);
                            } else{
                                //滑动到第一页最底部
                                scrollBy(0, mFirstPostionHeight + mMarginTop);
                                if (mOnScrollListener != null){
                                    mOnScrollListener.onAlphaChanged(mMaxAlpha);
                                }
                                Map<String, String>  map = new HashMap<String, String>(1);
                                map.put("value",String.valueOf(0));
                                Statistics.onEvent("main_func_area_swipe", map);
                            }

                        } else {
                            //判断手指滑动是哪种类型
                            if (mFirstPostionHeight +mMarginTop < mFirstPostionHeight / 6){
                                //回滚到第一页底部效果
                                scrollBy(0,  mFirstPostionHeight + mMarginTop);
                                if (mOnScrollListener != null){
                                    mOnScrollListener.onAlphaChanged(mMaxAlpha);
                                }
                                Map<String, String>  map = new HashMap<String, String>(1);
                                map.put("value",String.valueOf(0));
                                Statistics.onEvent("main_func_area_swipe", map);
                            } else{
                                //滑动到首页整体上移到状态
                                scrollBy(0, mMarginTop);
                                mParentView.requestLayout();
                                mParentView.invalidate();
                                mCurrentState = 0;
                                if (mOnScrollListener != null){
                                    //滑动到整体上移状态
                                    mOnScrollListener.onAlphaChanged(0);
                                }
                                Map<String, String>  map = new HashMap<String, String>(1);
                                map.put("value",String.valueOf(1));
                                Statistics.onEvent("main_func_area_swipe", map);
                            }
                        }
                    } else if (1 == firstPosition) {
                        if (mOnScrollListener != null) {
                            mOnScrollListener.onAlphaChanged(mMaxAlpha);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //获取布局管理器
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                //获取最上面item的position
                int firstPosition = layoutManager.findFirstVisibleItemPosition();

                // Alpha grows with how far item 0 has moved up, capped at mMaxAlpha; e.g. height
                // 600 and top -120 give 0.2, top -300 gives 0.5, reported as 0.3.
                if (firstPosition == 0) {
                    if (mParentView != null && isIdle == true) {
                        mParentView.requestLayout();
                        mParentView.invalidate();
                        mCurrentState = 0;
                    }
                    // Stored offset is later used by scrollUp, scrollDown and the idle snap.
                    mMarginTop = layoutManager.findViewByPosition(0).getTop();
                    if (mOnScrollListener != null) {
                        float alpha = Math.abs(mMarginTop) / (float) mFirstPostionHeight;
                        if (alpha > mMaxAlpha){
                            alpha = mMaxAlpha;
                        }
                        mOnScrollListener.onAlphaChanged(alpha);
                    }
                }

                if (1 == firstPosition) {
                    if (mOnScrollListener != null) {
                        mOnScrollListener.onAlphaChanged(mMaxAlpha);
                    }
                }

                // A dy of 0 keeps the previous direction.
                if (dy > 0) {
                    moveDirection = MoveDirection.D_UP;
                } else if (dy < 0) {
                    moveDirection = MoveDirection.D_DOWN;
                }
            }
        });
    }

    /**
     * 设置滑动监听器
     * @param onScrolledListener 滑动回调
     */
    public void setOnScrolledListener(OnScrolledListener onScrolledListener) {
        mOnScrollListener = onScrolledListener;
    }

    /**
     * 设置父容器。
     * @param parentView 父view
     */
    public void setParent(View parentView) {
        mParentView = parentView;
    }

    /**
     * 向上滑一屏。
     */
    public void scrollUp() {
        mParentView.requestLayout();
        mParentView.invalidate();

        // Height is measured here only if no drag has cached it and item 0 is attached.
        if (-1 == mFirstPostionHeight) {
            View firstView = getLayoutManager().findViewByPosition(0);
            if (firstView != null) {
                mFirstPostionHeight = firstView.getHeight();
            }
        }
        // Scrolls so item 0's bottom reaches the top, e.g. height 600 and top 0 scroll by 600.
        scrollBy(0, mFirstPostionHeight + mMarginTop);
        mCurrentState = 1;
    }
    /**
     * 滚动回首页。
     */
    public void scrollDown() {
        // Scrolls by the last recorded offset of item 0, which brings its top back to 0 when that
        // offset is current, e.g. -200 scrolls by -200.
        this.scrollBy(0, mMarginTop);
        mParentView.requestLayout();
        mParentView.invalidate();
        mCurrentState = 0;
    }

    /**
     * 恢复状态记录。
     */
    private void restoreState() {
        // Exceptions thrown while scrolling back are ignored so a restore does not fail on them.
        try {
            if (1 == mCurrentState) {
                scrollDown();
            }
        } catch (Exception e) {
            //doNothing()
        }
    }

    /**
     * 滑动方向枚举。
     */
    private enum  MoveDirection{
        /**
         * 向上类型。
         */
        D_UP,

        /**
         * 向下类型。
         */
        D_DOWN
    };

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state coming from onSaveInstanceState, which always returns this
        // type; fields are set before restoreState so it sees the saved values.
        CustomeSavedState customeSavedState = (CustomeSavedState) state;
        mCurrentState = customeSavedState.currentState;
        mFirstPostionHeight = customeSavedState.firstPositionHeight;
        mMarginTop = customeSavedState.marginTop;
        super.onRestoreInstanceState(customeSavedState.getSuperState());
        restoreState();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        CustomeSavedState ss = new CustomeSavedState(superState);
        ss.currentState = mCurrentState;
        ss.firstPositionHeight = mFirstPostionHeight;
        ss.marginTop = mMarginTop;
        return ss;
    }

    /**
     * Parcel holds the super state followed by currentState, firstPositionHeight and marginTop,
     * and the write and read below keep that order.
     */
    static class CustomeSavedState implements Parcelable {
        Parcelable superState;
        int currentState;
        int firstPositionHeight;
        int marginTop;

        /**
         * Constructor used for the empty state.
         */
        private CustomeSavedState() {
            superState = null;
        }

        /**
         * Constructor called from {@link ContentRecyclerView#onSaveInstanceState()}
         */
        CustomeSavedState(Parcelable superState) {
            // The EMPTY_STATE sentinel is stored as null.
            this.superState = superState != EMPTY_STATE ? superState : null;
        }

        /**
         * Sentinel instance made through the empty constructor.
         */
        public static final CustomeSavedState EMPTY_STATE = new CustomeSavedState() {
        };


        /**
         * Constructor used when reading from a parcel. Reads the state of the superclass.
         *
         * @param source parcel to read from
         */
        private CustomeSavedState(Parcel source) {
            // A null super state read from the parcel is mapped to EMPTY_STATE.
            Parcelable superState = source.readParcelable(RecyclerView.class.getClassLoader());
            this.superState = superState != null ? superState : EMPTY_STATE;
            this.currentState = source.readInt();
            this.firstPositionHeight = source.readInt();
            this.marginTop = source.readInt();
        }

        public Parcelable getSuperState() {
            return superState;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(superState, flags);
            out.writeInt(this.currentState);
            out.writeInt(this.firstPositionHeight);
            out.writeInt(this.marginTop);
        }

        public static final Creator<CustomeSavedState> CREATOR = new Creator<CustomeSavedState>() {
            @Override
            public CustomeSavedState createFromParcel(Parcel source) {
                return new CustomeSavedState(source);
            }

            @Override
            public CustomeSavedState[] newArray(int size) {
                return new CustomeSavedState[size];
            }
        };
    }

    /**
     * 滑动到头部调用
     * get alpha
     */
    public interface OnScrolledListener {
        /**
         * @param alpha 实时监听首页滑动参数
         */
        void onAlphaChanged(float alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Time and raw Y of the press are kept to tell a tap from a drag on release.
            case MotionEvent.ACTION_DOWN: {
                mTouchDownTime = System.currentTimeMillis();
                mTouchDownY = event.getRawY();
                break;
            }

            case MotionEvent.ACTION_UP: {
                //按下到抬起不超过200毫秒视为点击
                if (System.currentTimeMillis() - mTouchDownTime <= 200
                        && Math.abs(event.getRawY() - mTouchDownY)
                        < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // Child 1 is the second attached child; e.g. with its screen top at y 800, a
                    // tap at y 500 lies above it and scrolls back down.
                    View secondItem = getChildAt(1);
                    if (secondItem != null) {
                        int[] location = new int[2];
                        secondItem.getLocationOnScreen(location);
                        //点击的位置在第二个子view上面
                        if (mTouchDownY < location[1]) {
                            scrollDown();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // The event always goes on to the superclass, so normal scrolling still works after a tap.
        return super.onTouchEvent(event);
    }
}
