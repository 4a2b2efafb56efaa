/*
 * Shows ContactInfo entries as icon-and-name rows in a RecyclerView. A click on a row's icon is
 * reported to an optional listener along with the row position. The list is set by reference
 * through setErrorApps and may stay null, which shows no rows.
 */
package com.alibaba.mobile.callrecorder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.model.ContactInfo;

import java.util.ArrayList;

/**
 * Adapter for error listview
 */
public class ErrorAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private LayoutInflater inflater;
    protected ArrayList<ContactInfo> errorApps;
    private OnItemClickListener itemClickListener = null;

    public ErrorAppAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Stores the caller's list by reference without notifying the adapter, so a RecyclerView
     * already showing it redraws only after the caller calls a notify method.
     */
    public void setErrorApps(ArrayList<ContactInfo> errorApps) {
        this.errorApps = errorApps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the item root's layout params apply.
        View v = LayoutInflater.from(context).inflate(R.layout.recorder_error_app_item, viewGroup,false);
        return new ErrorAppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ContactInfo info = errorApps.get(position);
        ErrorAppViewHolder holder = (ErrorAppViewHolder)viewHolder;
        holder.icon.setImageDrawable(info.icon);
        holder.nameText.setText(info.name);

        // A new listener per bind captures the bind-time position. Only the icon reports clicks,
        // not the whole row, and only when a listener is set.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached before
        // setErrorApps supplies a list.
        return (errorApps == null) ? 0 : errorApps.size();
    }

    private class ErrorAppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        /**
         * Looks the child views up once per holder; each later rebind reuses these references.
         */
        ErrorAppViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            nameText = (TextView) v.findViewById(R.id.tv_name);
        }
    }
}
