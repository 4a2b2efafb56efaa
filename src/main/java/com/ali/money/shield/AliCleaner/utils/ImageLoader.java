package com.ali.money.shield.AliCleaner.utils;

import android.content.Context;
import android.widget.ImageView;

import com.ali.money.shield.AliCleaner.R;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.engine.g;
import com.bumptech.glide.request.f;

/**
 * Singleton that builds two request option sets once. They differ only in the last argument: g.d
 * for fullOptions and g.b for thumbOptions.
 */
public class ImageLoader {
    private static ImageLoader instance = null;
    private f fullOptions;
    private f thumbOptions;

    private ImageLoader() {
        fullOptions = new f();
        fullOptions.n()
                .f(R.color.place_holder_color)
                .k()
                .b(g.d);
        thumbOptions = new f();
        thumbOptions.n()
                .f(R.color.place_holder_color)
                .k()
                .b(g.b);
    }

    /**
     * Created on first use.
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

    /**
     * The request is tied to the view's own context.
     */
    public void display(String path, ImageView view, f options) {
        loadInto(view.getContext(), path, view, options);
    }

    public void loadInto(Context context, String path, ImageView view, f options) {
        e_2.b(context).d(options).b(path).a(view);
    }
}
