/*
 * Wraps a subclass's list of items in a RecyclerView adapter that can add one header row at
 * position 0 and one footer row at the last position. RecyclerView calls getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder here; they send the header and footer
 * slots to their own holders and bind hooks. Every other position is shifted down by one when a
 * header exists, then passed to the abstract real-item methods. A header or footer counts as
 * present when its View is non-null or its layout id is above zero. getItemCount, getItemViewType
 * and onBindViewHolder each repeat that test, so a change to it has to be made in all three.
 */
package com.alibaba.mobile.security.libui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobile.security.common.util.Logger2;
import com.pnf.dex2jar0;

/**
 * 添加上拉加载、头部广告功能的recyclerView.Adapter抽象类
 *
 * @param <VH>
 */
public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * ViewType.HEADER 头部广告栏的id
     */
    private int headerLayoutId = -1;
    /**
     * ViewType.FOOTER 底部上拉刷新view的id
     */
    private int footerLayoutId = -1;

    /**
     * When non-null, this View itself is wrapped as the header instead of inflating
     * headerLayoutId, and it counts as a header even if the id is not set.
     */
    private View headerView = null;
    private View footerView = null;

    protected LayoutInflater inflater;

    public HeaderFooterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Any id above zero turns the footer row on and adds one to getItemCount; the initial -1, or
     * zero, leaves it off.
     */
    public void setFooterLayoutId(int footerId) {
        this.footerLayoutId = footerId;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        RecyclerView.ViewHolder viewHolder = null;
        // A header or footer View given directly is wrapped as it is. Otherwise the layout id is
        // inflated against parent without attaching, so parent supplies the layout params. Every
        // other type goes to createRealViewHolder, whose holder must be a VH because
        // onBindViewHolder casts to it.
        switch (viewType) {
            case ViewType.HEADER:
                if (headerView != null) {
                    viewHolder = new HeaderViewHolder(headerView);
                } else {
                    viewHolder = new HeaderViewHolder(inflater.inflate(headerLayoutId, parent, false));
                }
                break;
            case ViewType.FOOTER:
                if (footerView != null) {
                    viewHolder = new FooterViewHolder(footerView);
                } else {
                    viewHolder = new FooterViewHolder(inflater.inflate(footerLayoutId, parent, false));
                }
                break;
            default:
                Logger2.log("BaseRecycleViewAdapter", "onCreateViewHolder viewType:" + viewType);
                viewHolder = createRealViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        switch (holder.getItemViewType()) {
            case ViewType.HEADER:
                // Header and footer bind hooks receive the adapter position unshifted, so the
                // footer's position equals getItemCount() - 1.
                bindHeaderViewHolder(holder, position);
                break;
            case ViewType.FOOTER:
                bindFooterViewHolder(holder, position);
                break;
            default:
                // With a header, adapter position 1 is real item 0, so one is subtracted: with a
                // header and 3 items, positions 1 to 3 bind items 0 to 2.
                if (headerView == null && headerLayoutId <= 0) {
                    bindRealViewHolder((VH) holder, position);
                } else {
                    bindRealViewHolder((VH) holder, position - 1);
                }
                Logger2.log("BaseRecycleViewAdapter", "onBindViewHolder viewType:" + position);
                break;
        }

    }

    @Override
    public final int getItemCount() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        int i = getRealItemCount();

        boolean hasFooter = footerView != null || footerLayoutId > 0;
        boolean hasHeader = headerView != null || headerLayoutId > 0;

        // Example: 3 real items with both a header and a footer give 5; with no real items and
        // both present the count is 2, header at 0 and footer at 1.
        return i + (hasFooter ? 1 : 0) + (hasHeader ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header test runs first, so position 0 is the header whenever one exists, even if the
        // footer would also claim that slot.
        if (position == 0 && (headerView != null || headerLayoutId > 0)) {
            return ViewType.HEADER;
        } else if ((footerView != null || footerLayoutId > 0) && position == getItemCount() - 1) {
            return ViewType.FOOTER;
        } else {
            return headerView == null && headerLayoutId <= 0 ? getRealItemViewType(position) : getRealItemViewType(position - 1);
        }
    }

    /**
     * Positions given to getRealItemViewType and bindRealViewHolder are already shifted past the
     * header, running from 0 to getRealItemCount() - 1.
     */
    abstract public int getRealItemViewType(int position);

    abstract public RecyclerView.ViewHolder createRealViewHolder(ViewGroup parent, int viewType);

    abstract public void bindRealViewHolder(VH holder, int position);

    abstract public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    abstract public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

    abstract public int getRealItemCount();

    public static class ViewType {
        /**
         * 1 << 15 is 32768 and 1 << 16 is 65536; real view types must differ from both, or
         * onCreateViewHolder and onBindViewHolder treat those items as header or footer.
         */
        public final static int HEADER = 1 << 15;
        public final static int FOOTER = 1 << 16;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
