/*
 * Holds one lazily created ImageLoader and loads image paths into ImageViews through Glide, with
 * RequestOptions supplied by the caller.
 */
package com.ali.money.shield.AliCleaner.utils;

import android.content.Context;
import android.widget.ImageView;

import com.ali.money.shield.AliCleaner.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Singleton that builds two request option sets once. They differ only in the disk cache strategy:
 * RESOURCE for fullOptions and NONE for thumbOptions.
 */
public class ImageLoader {
    private static ImageLoader instance = null;
    private RequestOptions fullOptions;
    private RequestOptions thumbOptions;

    private ImageLoader() {
        fullOptions = new RequestOptions();
        fullOptions.centerCrop()
                .placeholder(R.color.place_holder_color)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        thumbOptions = new RequestOptions();
        thumbOptions.centerCrop()
                .placeholder(R.color.place_holder_color)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * The first call creates the instance, and both option sets are built in the constructor at
     * that moment.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void display(String path, ImageView view, RequestOptions options) {
        // Uses the view's own context, so Glide ties the request to the lifecycle of whatever that
        // context belongs to.
        loadInto(view.getContext(), path, view, options);
    }

    public void loadInto(Context context, String path, ImageView view, RequestOptions options) {
        // path may be any string Glide accepts, including the cleaner-scheme strings that
        // SchemeModelLoader handles; loading into a view replaces any earlier request on that
        // view.
        Glide.with(context).load(path).apply(options).into(view);
    }
}
