package com.alibaba.mobile.callrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the record guide card.
 */
public class IconButton extends Button {

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
