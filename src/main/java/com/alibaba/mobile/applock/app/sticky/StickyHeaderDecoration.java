/*
 * Draws a single sticky section header on top of a RecyclerView's children. Each pass creates and
 * measures the header once through the callback. It then walks the visible children in order,
 * binds the header to the first child's position and lets the callback stop the walk, set an
 * offset or cancel drawing. When the children's tops are out of order, the last pass's result is
 * reused.
 */
package com.alibaba.mobile.applock.app.sticky;

import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobile.applock.app.decoration.StickySectionDecoration;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int count = parent.getChildCount();
        if (count == 0) {
            return;
        }
        if (callback == null) {
            return;
        }
        View header = this.headerView;
        // Created and measured only once; later changes to the parent's size do not remeasure it.
        if (header == null) {
            header = callback.createHeaderView(parent);
            this.headerView = header;
            measureHeader(parent, header);
        }
        if (this.headerOffset == null) {
            this.headerOffset = new Point();
        }
        // headerOffset and headerDrawn still hold the last pass's values, so the header is redrawn
        // where it was, or not at all.
        if (hasUnorderedChildren(parent)) {
            if (headerDrawn) {
                drawHeader(c, header, headerOffset);
            }
            return;
        }
        // Reset on each pass, so if no child returns 1 the header is drawn at the origin.
        headerOffset.set(0, 0);
        boolean binded = false;
        for (int i = 0; i < count; ++i) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            final int state_now = callback.getHeaderState(parent, child, position, header, headerOffset);
            // -1: no header is shown, 1: this child fixes the header offset, 0: keep scanning
            if (state_now == -1) {
                headerDrawn = false;
                return;
            }
            // Bound only to the first child's position, the topmost child in child order.
            if (!binded) {
                callback.bindHeader(header, position);
                binded = true;
            }
            if (state_now == 1) {
                break;
            }
        }
        drawHeader(c, header, this.headerOffset);
        headerDrawn = true;
    }

    public void setCallback(StickyHeaderCallback callback) {
        this.callback = callback;
    }

    public interface StickyHeaderCallback {

        void bindHeader(View header, int position);

        @StickySectionDecoration.StickyDrawTypeDef
        int getHeaderState(RecyclerView parent, View child, int position, View header, Point offset);

        View createHeaderView(RecyclerView parent);
    }

    /**
     * Cached between passes; headerDrawn records whether the last full pass drew the header.
     */
    private View headerView;
    private Point headerOffset;
    private StickyHeaderCallback callback;
    private boolean headerDrawn;

    /**
     * When drawHeaderCompat has not drawn (API 14 and up), the header is drawn directly and
     * translated only for a non-zero offset.
     */
    private static void drawHeader(Canvas c, View header, Point offset) {
        if(!drawHeaderCompat(c,header,offset)){
            if (offset.x == 0 && offset.y == 0) {
                header.draw(c);
            } else {
                c.save();
                c.translate(offset.x, offset.y);
                header.draw(c);
                c.restore();
            }
        }
    }

    // Before API 14 the header is drawn with an explicit clip to its bounds.
    private static boolean drawHeaderCompat(Canvas c, View header, Point offset) {
        boolean result = false;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            if (offset.x == 0 && offset.y == 0) {
                c.save();
                c.clipRect(0, 0, header.getWidth(), header.getHeight());
                header.draw(c);
                c.restore();
                result = true;
            } else {
                c.save();
                c.translate(offset.x, offset.y);
                // The clip is in translated coordinates. With offset y -15 it starts at header y
                // 15, which is canvas y 0, so the part pushed above the list is cut off.
                c.clipRect(0, -offset.y, header.getWidth(), header.getHeight());
                header.draw(c);
                c.restore();
                result = true;
            }
        }
        return result;
    }

    /**
     * Width is measured from the parent's width less horizontal padding and the header's layout
     * params. Height comes from an unspecified spec, so a wrap_content header takes its own
     * height. It is laid out at 0,0 and moved only by canvas translation.
     */
    private static void measureHeader(RecyclerView parent, View header) {
        header.measure(
                ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                        parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width),
                ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED),
                        parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height));

        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * Returns true at the first child whose top is above the previous child's top in child order;
     * with zero or one child it returns false.
     */
    private static boolean hasUnorderedChildren(RecyclerView parent) {
        boolean result = false;
        int last = Integer.MIN_VALUE;
        final int childcount = parent.getChildCount();
        for (int i = 0; i < childcount; ++i) {
            final View child = parent.getChildAt(i);
            if (last > child.getTop()) {
                result = true;
                break;
            }
            last = child.getTop();
        }
        return result;

    }

}
