/*
 * Shows a list of SideBarItem rows in a RecyclerView, each with an icon text, a title and an
 * optional badge. Clicking a row passes the click to the item's handleClick together with a
 * ResultListener. When that listener reports back, the adapter refreshes only that row, found by
 * its current adapter position.
 */
package com.alibaba.mobile.security.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.common.network.ResultListener;
import com.alibaba.mobile.security.libui.widget.IconTextView;
import com.alibaba.mobile.security.sidebar.SideBarItem;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list, so getItemCount returns 0 until setItems is called.
     */
    private List<SideBarItem> items = new ArrayList<>();
    private Context context;

    public ItemListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and does not notify the RecyclerView, so callers must
     * notify the adapter after calling this. Passing null would make getItemCount throw.
     */
    public void setItems(List<SideBarItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.cb, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
        final SideBarItem item = this.items.get(position);
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.icon.setText(item.getStatus());
        holder.title.setText(item.getTitle());
        // A label resource id of 0 or less means no badge. Otherwise setText(int) resolves the id
        // as a string resource.
        if (item.getLabelRes() > 0) {
            holder.badge.setText(item.getLabelRes());
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dex2jar0.mark(dex2jar0.check() ? 1 : 0);
                item.handleClick(context,new ResultListener(){
                    @Override
                    public void onResult(int status, String msg) {
                        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
                        try {
                            // The position is read when the result arrives instead of using the
                            // bind-time position, which may be stale if rows have shifted.
                            // NO_POSITION means the holder no longer maps to an item, so the
                            // refresh is skipped.
                            int adapterPosition = viewHolder.getAdapterPosition();
                            if (adapterPosition != RecyclerView.NO_POSITION) {
                                notifyItemChanged(adapterPosition);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    /**
     * Looks up the three child views once per inflated row, so rebinding a recycled row does not
     * repeat findViewById.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        IconTextView icon;
        TextView title;
        TextView badge;

        ItemViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ma);
            title = view.findViewById(R.id.mb);
            badge = view.findViewById(R.id.mc);
        }
    }
}
