/*
 * An ImageView whose onDraw catches and logs any exception thrown while drawing instead of letting
 * it propagate. It also keeps a package name and has a helper that loads an installed
 * application's icon through the PackageManager, returning null when the lookup fails.
 */
package com.alibaba.mobile.applock.app.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.mobile.security.common.util.Logger2;

/**
 * 应用图标
 *
 */
public class AppIconView extends ImageView {

    private String packageName;

    public AppIconView(Context context) {
        super(context);
    }

    public AppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * @doc 订制了onDraw方法，捕获绘制异常
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A failure inside the framework draw is logged under the "AppIconView" tag and swallowed,
        // so the frame is left as far as it got.
        try {
            super.onDraw(canvas);

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("AppIconView", "onDraw error:" + e.getMessage(), e);
        }
    }

    /**
     * @return Drawable
     * @doc 获取图标
     */
    private Drawable getAppIcon(String pkgName) {
        PackageManager pm;
        Drawable icon = null;
        try {
            pm = getContext().getPackageManager();
            // getApplicationInfo throws for a package that is not installed; the catch below turns
            // any such failure into a null return.
            icon = pm.getApplicationInfo(pkgName, 0).loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return icon;
    }


}
