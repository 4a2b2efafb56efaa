/*
 * Feeds a list view with plain description strings, one text row per string, as optimizing steps
 * are reported through addOptimizeItem. Each accepted string is appended and triggers a redraw.
 * getView reuses recycled rows through a holder stored in the row's tag.
 */
package com.alibaba.mobile.security.powersaver.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobile.security.powersaver.R;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

public class OptimizingAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mOptimizingList;

    public OptimizingAdapter(Context context) {
        mContext = context;
        // Starts empty. Nothing in this adapter removes items, so the list only grows for the
        // adapter's lifetime.
        mOptimizingList = new ArrayList<String>(0);
    }

    public void addOptimizeItem(String desc) {
        // Null or empty descriptions are dropped without notifying the list view.
        if (!TextUtils.isEmpty(desc)) {
            mOptimizingList.add(desc);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mOptimizingList != null ? mOptimizingList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < mOptimizingList.size() ? mOptimizingList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        OptimizingViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the inflater does not apply the layout root's layout
            // params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.power_saver_optimizing_item, null);
            holder = new OptimizingViewHolder();
            holder.descView = (TextView) convertView.findViewById(R.id.tv_optimize_desc);
            // The tag keeps the holder, so a recycled row skips findViewById on the next bind.
            convertView.setTag(holder);
        } else {
            holder = (OptimizingViewHolder) convertView.getTag();
        }
        String desc = mOptimizingList.get(position);
        holder.descView.setText(desc);
        return convertView;
    }

    static class OptimizingViewHolder {
        TextView descView;
    }
}
