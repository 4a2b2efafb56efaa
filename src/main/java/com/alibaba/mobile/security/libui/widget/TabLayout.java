package com.alibaba.mobile.security.libui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the recorder and vault screens: the design library's TabLayout.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
