/*
 * Skin resource lookup by logical key, built in or file based.
 */
package com.alibaba.mobile.applock.skin.resource;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface SkinProvider {
    Bitmap createBitmap(int id, View component);
    int getColor(int id);
    Drawable getDrawable(int id);
}
