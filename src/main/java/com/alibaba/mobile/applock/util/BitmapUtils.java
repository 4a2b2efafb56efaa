package com.alibaba.mobile.applock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;

/**
 * Decodes skin images, scaled down (by powers of two) to the size of the view that shows them
 * when that view has been laid out.
 */
public class BitmapUtils {

    public static Bitmap decodeResource(Context context, View component, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, component);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static Bitmap decodeFile(Context context, View component, File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = sampleSize(options, component);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static int sampleSize(BitmapFactory.Options options, View component) {
        int sampleSize = 1;
        if (component != null && component.getWidth() > 0 && component.getHeight() > 0) {
            while (options.outWidth / (sampleSize * 2) >= component.getWidth()
                    && options.outHeight / (sampleSize * 2) >= component.getHeight()) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }
}
