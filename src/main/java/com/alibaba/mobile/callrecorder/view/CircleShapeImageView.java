/*
 * Draws a bitmap-backed drawable clipped to a circle by filling an oval with a paint whose shader
 * is the bitmap, scaled so the bitmap's width fits the content width. onDraw builds the shader,
 * its scale matrix and the oval rectangle lazily and caches them. Setting a new image drops the
 * shader, so the next draw rebuilds it. onDraw falls back to ordinary ImageView drawing when
 * shaping is off, when the drawable is not a BitmapDrawable, when its bitmap is null, or when
 * shaping throws.
 */
package com.alibaba.mobile.callrecorder.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pnf.dex2jar0;

/**
 * 圆形显示的ImageView
 */
public class CircleShapeImageView extends ImageView {

    /**
     * Starts true, so shaping is on unless setNeedShape(false) is called.
     */
    private boolean needShape = true;
    private Paint mPaint = null;
    /**
     * A null value means the cache must be rebuilt on the next draw.
     */
    BitmapShader bmShader = null;
    private Matrix scaleMatrix = new Matrix();
    private RectF iconRect = new RectF();
    
    /**
     * Content width and bitmap width that the cached shader was built for.
     */
    private int oldWidth = 0;
    private int oldDrawableWidth = 0;

    public CircleShapeImageView(Context context) {
        super(context);
        init();
    }

    public CircleShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleShapeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() {
        this.needShape = true;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Runs only on API levels above HONEYCOMB; setLayerType does not exist before API 11.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_NONE, mPaint);
        }
    }

    @Deprecated
    public void setIconWidth(int width) {
    }

    /**
     * 设置是否使用圆形显示
     * 
     * @param needShape true圆形,false不使用圆形
     */
    public void setNeedShape(boolean needShape) {
        this.needShape = needShape;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.setImageDrawable(drawable);
        // Dropping the shader makes onDraw rebuild it from the new bitmap; otherwise the old
        // picture would keep being drawn.
        bmShader = null;
        if (mPaint != null) {
            mPaint.setShader(null);
        }
    }

    @Override
    public void setImageResource(int resId) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.setImageResource(resId);
        // Same cache reset as setImageDrawable, for images set by resource id.
        bmShader = null;
        if (mPaint != null) {
            mPaint.setShader(null);
        }
    }

    private void updateShader(int width, Bitmap bitmap) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        bmShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(bmShader);
        
        // Maps the bitmap width onto the content width. For example, a 300 px content width and a
        // 600 px bitmap give a scale of 0.5.
        float scale = (float) width / (float) bitmap.getWidth();
        scaleMatrix.reset();
        scaleMatrix.postScale(scale, scale);
        // The rectangle is in bitmap coordinates (width / scale is the bitmap width, 600 in the
        // example), so after the matrix it covers width by width (300 by 300). CLAMP repeats the
        // edge pixels where a bitmap is shorter than it is wide.
        iconRect.set(0, 0, (float) width / scale, (float) width / scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        boolean isShape = false;
        try {
            if (needShape && getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
                if (bitmap != null) {
                    // Rebuild when nothing is cached, or when the canvas width or the bitmap width
                    // no longer matches the cached value.
                    if (bmShader == null || oldWidth != canvas.getWidth() || oldDrawableWidth != bitmap.getWidth()) {
                        // The cached width is the content width: the canvas width minus the left
                        // and right padding.
                        oldWidth = canvas.getWidth() - (getPaddingLeft() + getPaddingRight());
                        oldDrawableWidth = bitmap.getWidth();
                        updateShader(oldWidth, bitmap);
                    }
                    if (bmShader != null && iconRect != null) {
                        canvas.save();
                        // Shifts the drawing into the content area first; the matrix is applied
                        // afterwards so scaling does not change the padding offset.
                        canvas.translate(getPaddingLeft(), getPaddingTop());
                        canvas.concat(scaleMatrix);
                        canvas.drawOval(iconRect, mPaint);
                        canvas.restore();
                        isShape = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        if (!isShape) {
            super.onDraw(canvas);
        }
    }
}
