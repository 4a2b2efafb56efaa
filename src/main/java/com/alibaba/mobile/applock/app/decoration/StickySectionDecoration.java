package com.alibaba.mobile.applock.app.decoration;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StickySectionDecoration {

    /**
     * Header states returned by StickyHeaderCallback.getHeaderState: -1, 0 or 1.
     */
    @IntDef({-1, 0, 1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StickyDrawTypeDef {
    }
}
