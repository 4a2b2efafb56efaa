/*
 * Supplies a fixed 3600-row time axis. Row 0 is a spacer whose line area takes its width from the
 * constructor value, and each later row labels one second as mm:ss. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all split on position 0, which keeps the holder casts in
 * onBindViewHolder matched to the created holders.
 */
package com.alibaba.mobile.callrecorder.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.pnf.dex2jar0;

/**
 * Time axis adapter for time axis.
 */
public class TimeAxisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Width in pixels applied to the spacer row's line layout.
     */
    private int firstItemWidth;

    public TimeAxisAdapter(int firstItemWidth) {
        this.firstItemWidth = firstItemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_axis_first_item, parent, false);
            return new FirstItemHolder(view, firstItemWidth);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_axis_common_item, parent, false);
            return new CommonItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (0 == position) {
            FirstItemHolder firstItemHolder = (FirstItemHolder) holder;
            firstItemHolder.lineLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            CommonItemHolder commonItemHolder = (CommonItemHolder) holder;
            // Row n shows second n - 1, so the first labeled row reads 00:00. Row 61 gives 60
            // seconds, which is minutes 1 and seconds 0, shown as 01:00. The last row, 3599, shows
            // 59:58.
            int minutes = (position - 1) / 60;
            int seconds = (position - 1) % 60;
            String timeStr = "";
            // Both fields are padded to two digits by hand; minutes never exceed 59 here.
            if (minutes < 10) {
                timeStr += "0" + minutes;
            } else {
                timeStr += "" + minutes;
            }
            if (seconds < 10) {
                timeStr += ":0" + seconds;
            } else {
                timeStr += ":" + seconds;
            }
            commonItemHolder.timeText.setText(timeStr);
        }
    }

    @Override
    public int getItemCount() {
        // One spacer row plus 3599 labeled seconds.
        return 3600;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public final static class CommonItemHolder extends RecyclerView.ViewHolder {

        public View leftLine;
        public TextView timeText;

        public CommonItemHolder(View itemView) {
            super(itemView);
            leftLine = itemView.findViewById(R.id.line_left);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    public final static class FirstItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout lineLayout;

        public FirstItemHolder(View itemView, int lineWidth) {
            super(itemView);
            lineLayout = (RelativeLayout) itemView.findViewById(R.id.rl_line);
            // The cast requires rl_line's params to be RecyclerView.LayoutParams, as they are for
            // an item's root view. The width comes from firstItemWidth and the height fills the
            // parent.
            ViewGroup.LayoutParams params = lineLayout.getLayoutParams();
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) params;
            layoutParams.width = lineWidth;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lineLayout.setLayoutParams(layoutParams);
        }
    }
}
