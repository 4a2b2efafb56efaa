package com.alibaba.mobile.security.libui.Floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round action button of the voice recorder screen: the design library's button.
 */
public class FloatingActionButton extends android.support.design.widget.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
