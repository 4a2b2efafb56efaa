package com.alibaba.mobile.callrecorder.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.pnf.dex2jar0;

/**
 * Helper for checking whether a scrollable view is at its top and for flinging it.
 */
public class ScrollHelper {
    /**
     * Every check treats a missing provider as having no view.
     */
    private ViewProvider viewProvider;

    public void setCurrentScrollableContainer(ViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    private View getScrollableView() {
        return viewProvider == null ? null : viewProvider.getView();
    }

    /**
     * Provides the scrollable view.
     */
    public interface ViewProvider {
        /**
         * Your scrollable view, it must be an instance of AdapterView, ScrollView, RecyclerView or WebView.
         */
        View getView();
    }

    /**
     * Check if the scrollable view at top.
     *
     * @return True if the scrollable view at top, otherwise return false;
     */
    public boolean isAtTop() {
        dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);

        View scrollableView = getScrollableView();
        // With no view, the content counts as being at the top.
        if (scrollableView == null) {
            return true;
        }

        if (scrollableView instanceof AdapterView<?>) {
            return isAdapterViewAtTop((AdapterView<?>) scrollableView);
        }

        if (scrollableView instanceof ScrollView) {
            return isScrollViewAtTop((ScrollView) scrollableView);
        }

        if (scrollableView instanceof RecyclerView) {
            return isRecyclerAtTop((RecyclerView) scrollableView);
        }

        if (scrollableView instanceof WebView) {
            return isWebViewAtTop((WebView) scrollableView);
        }

        // Any other view type is rejected rather than guessed at.
        throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
    }

    private static boolean isRecyclerAtTop(RecyclerView scrollableView) {

        if (null == scrollableView) {
            return false;
        }

        RecyclerView.LayoutManager layoutManager = scrollableView.getLayoutManager();
        // Layouts that are not linear are always reported as not at top.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }

        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        int firstVisiblePosition = llm.findFirstVisibleItemPosition();

        // An empty list is at the top. Otherwise the first item must be position 0 and its top
        // edge must sit at 0, measured with decorations.
        View targetView = scrollableView.getChildAt(0);
        return targetView == null || firstVisiblePosition == 0 && layoutManager.getDecoratedTop(targetView) == 0;
    }

    /**
     * Check if the adapterView at top.
     *
     * @param adapterView The adapterView to check, maybe null.
     * @return True if the adapterView has no child, or index at 0 and the top is 0; false if it is null;
     */
    private static boolean isAdapterViewAtTop(AdapterView<?> adapterView) {
        if (adapterView == null) {
            return false;
        }

        int firstVisiblePosition = adapterView.getFirstVisiblePosition();
        View firstChild = adapterView.getChildAt(0);
        // An empty adapter view counts as at top. The first child must be position 0 and sit flush
        // with the top edge.
        return firstChild == null || firstVisiblePosition == 0 && firstChild.getTop() == 0;
    }

    /**
     * Check if the ScrollView is at top.
     *
     * @param scrollView The scrollView to check, maybe null.
     * @return True if SCROLL Y is not above 0; false if the scrollView is null;
     */
    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        if (scrollView == null) {
            return false;
        }

        // The <= also treats a negative overscroll offset as top.
        return scrollView.getScrollY() <= 0;
    }

    private static boolean isWebViewAtTop(WebView webView) {
        if (null == webView) {
            return false;
        }
        return webView.getScrollY() <= 0;
    }

    /**
     * Flings the scrollable view with the given velocity. Before Lollipop an AbsListView
     * is scrolled smoothly by the given distance and duration instead.
     *
     * @param velocityPx        the initial fling velocity
     * @param shownListPosition the distance for smoothScrollBy before Lollipop
     * @param imageLayoutWidth  the duration for smoothScrollBy before Lollipop
     */
    @SuppressLint("NewApi")
    public void fling2(int velocityPx, int shownListPosition, int imageLayoutWidth) {
        dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
        View scrollableView = getScrollableView();

        // A null view or an unsupported type falls through every branch and is ignored.
        if (scrollableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) scrollableView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                absListView.fling(velocityPx);
            } else {
                // 兼容 5.0 以下
                absListView.smoothScrollBy(shownListPosition, imageLayoutWidth);
            }
            return;
        }

        if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            scrollView.fling(velocityPx);
            return;
        }

        if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            // Only a vertical fling is applied; horizontal velocity is 0.
            recyclerView.fling(0, velocityPx);
            return;
        }

        if (scrollableView instanceof WebView) {
            WebView webView = (WebView) scrollableView;
            // Vertical only, matching the RecyclerView branch.
            webView.flingScroll(0, velocityPx);
            return;
        }
    }
}
