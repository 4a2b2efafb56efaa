package com.alibaba.master.mediavault.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView its gestures: pinch and double tap scale the view (1x to 3x, clipped by its
 * parent), a drag pans it while zoomed, and a single tap goes to the photo tap listener when it
 * hits the drawn photo, else to the view tap listener.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    private static final float MAX_SCALE = 3f;

    public interface OnPhotoTapListener {
        /**
         * x and y are the tap's position on the photo, from 0 to 1.
         */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        /**
         * x and y are the tap's position in the view, in pixels.
         */
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private float lastX;
    private float lastY;

    public PhotoViewAttacher(ImageView view) {
        this.imageView = view;
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                } else if (viewTapListener != null) {
                    viewTapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(imageView.getScaleX() > 1f ? 1f : 2f);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(imageView.getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        view.setOnTouchListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While zoomed the pager must not take the drag away.
        v.getParent().requestDisallowInterceptTouchEvent(imageView.getScaleX() > 1f);
        // Scale and pan are measured in the parent's coordinates, which do not move with the view.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(imageView.getMatrix());
        scaleDetector.onTouchEvent(parentEvent);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            pan(parentEvent.getX() - lastX, parentEvent.getY() - lastY);
        }
        lastX = parentEvent.getX();
        lastY = parentEvent.getY();
        parentEvent.recycle();
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The drawn photo's bounds in the view, or null while it has no drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageView.getImageMatrix().mapRect(rect);
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return rect;
    }

    private void setScale(float scale) {
        scale = clamp(scale, 1f, MAX_SCALE);
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        if (scale == 1f) {
            imageView.setTranslationX(0);
            imageView.setTranslationY(0);
        }
    }

    private void pan(float dx, float dy) {
        float scale = imageView.getScaleX();
        if (scale > 1f) {
            float maxX = imageView.getWidth() * (scale - 1) / 2;
            float maxY = imageView.getHeight() * (scale - 1) / 2;
            imageView.setTranslationX(clamp(imageView.getTranslationX() + dx, -maxX, maxX));
            imageView.setTranslationY(clamp(imageView.getTranslationY() + dy, -maxY, maxY));
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
