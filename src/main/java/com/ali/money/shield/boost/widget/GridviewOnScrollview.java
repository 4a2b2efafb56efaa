package com.ali.money.shield.boost.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView inside a ScrollView: it measures the full height of all its rows, so the scroll view
 * scrolls the whole grid.
 */
public class GridviewOnScrollview extends GridView {

    public GridviewOnScrollview(Context context) {
        super(context);
    }

    public GridviewOnScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridviewOnScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
