/*
 * RecyclerView item decoration that pads every item by the same pixel amount on all four sides,
 * resolving the dimension resource once when it is constructed.
 */
package com.alibaba.mobile.security.libui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pnf.dex2jar0;

/**
 * GridView 间隔设置
 */

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(Context context, @DimenRes int spacingResId) {
        this.spacing = context.getResources().getDimensionPixelSize(spacingResId);
    }

    // 左右上下使用相同的间距
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Neighbouring offsets add up: with 8 px spacing, items sit 16 px apart and 8 px from the
        // list's edges.
        rect.set(spacing, spacing, spacing, spacing);
    }
}
