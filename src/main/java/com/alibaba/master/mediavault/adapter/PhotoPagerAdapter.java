/*
 * Pager adapter that shows one zoomable photo per file in a full-screen browser. Each page is
 * inflated fresh in instantiateItem, added to the container and returned as its own key, so
 * isViewFromObject compares by identity and destroyItem removes that same view. Paths starting
 * with http go to Glide as they are; any other path, including an empty or null one, is wrapped in
 * VaultFileSource. Taps on any page go to the one tapListener set on the adapter, which can be
 * changed at any time because each page reads the field when the tap happens.
 */
package com.alibaba.master.mediavault.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.MediaFiles;
import com.alibaba.master.mediavault.loader.VaultFileSource;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * The PhotoPagerAdapter.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private ArrayList<MediaFiles.File> files;
    private LayoutInflater inflater;
    private PhotoViewAttacher.OnViewTapListener tapListener;
    private Activity activity;

    /**
     * Keeps the given list reference; getCount and each page read from it directly.
     */
    public PhotoPagerAdapter(Activity act, ArrayList<MediaFiles.File> imgArray) {
        files = imgArray;
        this.activity = act;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setTapListener(PhotoViewAttacher.OnViewTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    public View createPage(ViewGroup container, int position) {
        RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.item_safebox_image_browser, container, false);

        final PhotoView imgView = (PhotoView) itemView.findViewById(R.id.photo_view);
        final ImageView placeHolder = (ImageView) itemView.findViewById(R.id.place_holder);
        String path = files.get(position).path;
        // isEmpty runs first so that startsWith is never called on a null path.
        if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
            Glide.with(activity).load(path).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The placeholder hides only once the image is ready; returning false still
                    // lets Glide set the image on the PhotoView.
                    placeHolder.setVisibility(View.GONE);
                    return false;
                }
            }).into(imgView);
        } else {
            // The same placeholder handling as the http branch, for images read through
            // VaultFileSource.
            Glide.with(activity).load(new VaultFileSource(path)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    placeHolder.setVisibility(View.GONE);
                    return false;
                }
            }).into(imgView);
        }

        // Taps on the photo and elsewhere on the view are both forwarded to tapListener, and are
        // ignored while it is null.
        imgView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if(tapListener != null)
                    tapListener.onViewTap(view, x, y);
            }
        });
        imgView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if(tapListener != null)
                    tapListener.onViewTap(view, x, y);
            }
        });

        // The page must be attached here, because the pager expects instantiateItem to add the
        // view it returns.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that createPage returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // list changes show up even at unchanged positions.
        return POSITION_NONE;
    }
}
