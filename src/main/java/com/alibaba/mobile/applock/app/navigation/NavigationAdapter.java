/*
 * Adapts a list of NavigationItem objects to a RecyclerView, with one extra header row. Adapter
 * position 0 is view type 1 (the header layout, whose clicks go to headerClickListener). Every
 * later position is view type 2, bound to items at position minus one. Each item row stores its
 * holder as the view tag so the shared touch listener can reach the bound item.
 */
package com.alibaba.mobile.applock.app.navigation;

import com.alibaba.mobile.applock.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 侧滑菜单列表适配器
 *
 */
public class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<NavigationItem> items;
    private View.OnTouchListener itemTouchListener;
    private View.OnClickListener headerClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Holds the row view, its title, divider, icon and red-dot children, and the item last bound.
     * A listener reading the row's tag therefore gets the current data.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View divider;
        public ImageView icon;
        public View rowView;
        public ImageView redDot;
        public NavigationItem item;

        public ItemViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            title = (TextView) rowView
                    .findViewById(R.id.navi_item_title);
            divider = rowView
                    .findViewById(R.id.navi_item_divider);
            icon = (ImageView) rowView
                    .findViewById(R.id.navi_item_icon);
            redDot = (ImageView) rowView
                    .findViewById(R.id.navi_item_red);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header, matching the offset in toDataIndex.
        if (position == 0){
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Extends ItemViewHolder, so its constructor also runs the item-view lookups against the
     * header layout before finding R.id.navi_header.
     */
    public class HeaderViewHolder extends ItemViewHolder {
        public RelativeLayout headerLayout;

        public HeaderViewHolder(View itemView){
            super(itemView);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.navi_header);
        }
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.nav_header, parent, false));
                break;
            case 2:
                ItemViewHolder holder = new ItemViewHolder(inflater.inflate(R.layout.navi_item, parent, false));
                viewHolder = holder;
                break;
            // Types other than 1 and 2 give a null holder; getItemViewType produces only those
            // two.
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).headerLayout.setOnClickListener(headerClickListener);
            }
        } else {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                NavigationItem item = items.get(toDataIndex(position));
                itemHolder.item = item;
                itemHolder.icon.setImageResource(item.getIconRes());
                // Red-dot and divider visibility are set both ways on every bind, because recycled
                // rows keep the previous item's visibility.
                if (item.hasRedDot()) {
                    itemHolder.redDot.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.redDot.setVisibility(View.GONE);
                }
                itemHolder.title.setText(item.getTitle());
                itemHolder.rowView.setTag(itemHolder);
                itemHolder.rowView.setOnTouchListener(itemTouchListener);
                itemHolder.divider
                        .setVisibility(item.hasDivider() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     *
     * @param position ViewHolder中的位置
     * @return 数据项中的位置
     */
    private int toDataIndex(int position) {
        return position - 1;
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, header included; otherwise there is one header plus one
        // row per item. For example, 3 items give 4 rows, with data indexes 0 to 2 at positions 1
        // to 3.
        return items == null ? 0 : items.size() + 1;
    }
}
