package com.alibaba.mobile.security.libui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws the icon glyphs (the icon_* strings) with the app's icon font.
 */
public class IconTextView extends TextView {
    private static final String ICON_FONT = "iconfont.ttf";
    private static Typeface sIconTypeface;

    public IconTextView(Context context) {
        super(context);
        init(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (sIconTypeface == null) {
            try {
                sIconTypeface = Typeface.createFromAsset(context.getAssets(), ICON_FONT);
            } catch (RuntimeException e) {
                return;
            }
        }
        setTypeface(sIconTypeface);
    }
}
