/*
 * Forwards RecyclerView scroll-state changes to a weakly held ScrollCallback, and when scrolling
 * stops it hands every attached child's holder and adapter position to that callback so rows can
 * be rebound at rest. setAdapter must be called before scroll events arrive, since adapterRef is
 * read without a null check.
 */
package com.alibaba.mobile.applock.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * ScrollListener.
 */
public class AppScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Weak so that this listener does not keep the callback alive; if it has been collected,
     * scroll events are ignored.
     */
    private WeakReference<ScrollCallback> adapterRef;

    public void setAdapter(ScrollCallback adapter) {
        adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        ScrollCallback adapter = adapterRef.get();
        if (adapter != null) {
            adapter.onScrollStateChanged(newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int count = recyclerView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = recyclerView.getChildAt(i);
                    int position = recyclerView.getChildAdapterPosition(view);
                    // -1 is RecyclerView.NO_POSITION, for children that are being removed or are
                    // not yet bound to a position.
                    if (-1 != position) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                        adapter.onCurrentBindHolder(holder, position);
                    }
                }
            }
        }
    }

    public interface ScrollCallback {
        void onScrollStateChanged(int newState);

        void onCurrentBindHolder(RecyclerView.ViewHolder holder, int position);
    }
}
