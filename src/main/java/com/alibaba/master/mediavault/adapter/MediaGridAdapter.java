/*
 * Grid adapter for vault media, drawing each MediaItem as a timeline label, an image tile or a
 * video tile according to its type. It has two modes: in normal mode a tile tap reports the file
 * to the MediaActionListener, and in select mode the tap toggles the file in selectedFiles and
 * reports onSelectChange. The adapter owns its item list and selection; setItems replaces the
 * items, while setSelectMode, selectAll and clearSelection change the selection. Image and video
 * tiles keep the last loaded path in a view tag, so binding the same file again skips a new Glide
 * load.
 */
package com.alibaba.master.mediavault.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.MediaFiles;
import com.alibaba.master.mediavault.loader.VaultFileSource;
import com.alibaba.master.mediavault.loader.VaultTempFile;
import com.alibaba.master.mediavault.model.MediaItem;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.libui.widget.CheckableIconTextView;
import com.alibaba.mobile.security.libui.widget.HeaderFooterAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The MediaGridAdapter.
 */
public class MediaGridAdapter extends HeaderFooterAdapter {
    private Context context;
    private final int itemSize;
    private boolean selectMode = false;
    private MediaActionListener listener;
    /**
     * Files picked in select mode; contains and remove use File.equals, so entries match by path.
     */
    private List<MediaFiles.File> selectedFiles = new ArrayList<>();
    private List<MediaItem> items = new ArrayList<>();

    public MediaGridAdapter(Context ctx) {
        super(ctx);
        this.context = ctx;
        // Square tile edge for three columns separated by four margins, with integer division.
        // Example: width 1080 and margin 12 give (1080 - 48) / 3 = 344 pixels.
        this.itemSize = (context.getResources().getDisplayMetrics().widthPixels
                - context.getResources().getDimensionPixelSize(R.dimen.media_list_horizontal_margin) * 4)
                / 3;
    }

    public void setListener(MediaActionListener l) {
        this.listener = l;
    }

    /**
     * Leaving select mode drops the selection; in either case every row is rebound so checkboxes
     * and scaling follow the new mode.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!this.selectMode)
            selectedFiles.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * Returns the live list, so changes made by the caller also change what the tiles show as
     * selected.
     */
    public List<MediaFiles.File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Does not rebind rows, so visible checkboxes keep their state until the next refresh.
     */
    public void clearSelection() {
        selectedFiles.clear();
    }

    @Override
    public RecyclerView.ViewHolder createRealViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than those listed leaves the holder null.
        RecyclerView.ViewHolder viewHolder = null;
        // 0: timeline, 1 and 3: image, 2 and 4: video
        switch (viewType) {
            case 0:
                viewHolder = new TimelineViewHolder(inflater.inflate(R.layout.item_timeline, parent, false));
                break;
            case 1:
            case 3:
                viewHolder = new ImageViewHolder(inflater.inflate(R.layout.item_vault_image, parent, false));
                break;
            case 2:
            case 4:
                viewHolder = new VideoViewHolder(inflater.inflate(R.layout.item_vault_video, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void bindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions at or past the end of the item list bind nothing here.
        if(position < items.size()) {
            MediaItem item = items.get(position);
            switch (item.getType()) {
                case 0:
                    bindTimeline((TimelineViewHolder) holder, item);
                    break;
                case 1:
                case 3:
                    bindImage(item, (ImageViewHolder) holder, position);
                    break;
                case 2:
                case 4:
                    bindVideo(item, (VideoViewHolder) holder);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Timeline rows report type 0 here directly; every other row goes through the base class.
        if(position < items.size() && items.get(position).getType() == 0)
            return 0;

        return super.getItemViewType(position);
    }

    private void bindTimeline(final TimelineViewHolder holder, MediaItem item) {
        // The item's position value is passed to formatDateTime as the time in milliseconds.
        holder.timeline.setText(DateUtils.formatDateTime(context, item.getPosition(), 65568));
    }

    private void bindImage(final MediaItem item, final ImageViewHolder holder, final int position) {
        // Holders are recycled, so checkbox state and scale are set on every bind: 0.85 for a
        // selected tile in select mode, 1 otherwise.
        if (selectMode) {
            holder.checkbox.setChecked(selectedFiles.contains(item.getFile()));
            // The checkbox forwards taps to the cover so that both share one toggle handler.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.cover.performClick();
                }
            });
            holder.checkbox.setVisibility(View.VISIBLE);
            if (selectedFiles.contains(item.getFile())) {
                ViewCompat.setScaleY(holder.greyCover, 0.85f);
                ViewCompat.setScaleX(holder.greyCover, 0.85f);
                ViewCompat.setScaleY(holder.cover, 0.85f);
                ViewCompat.setScaleX(holder.cover, 0.85f);
            }
            else {
                ViewCompat.setScaleY(holder.greyCover, 1f);
                ViewCompat.setScaleX(holder.greyCover, 1f);
                ViewCompat.setScaleY(holder.cover, 1f);
                ViewCompat.setScaleX(holder.cover, 1f);
            }
        } else {
            holder.checkbox.setVisibility(View.GONE);
            ViewCompat.setScaleY(holder.greyCover, 1f);
            ViewCompat.setScaleX(holder.greyCover, 1f);
            ViewCompat.setScaleY(holder.cover, 1f);
            ViewCompat.setScaleX(holder.cover, 1f);
        }

        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_grey_bg));

        // Reads selectMode when the tap happens, so a handler set in one mode still acts correctly
        // after the mode changes.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectMode) {
                    if (listener != null)
                        listener.onMediaClick(item.getFile());
                } else {
                    // Toggles membership, then syncs the checkbox and animates both layers to the
                    // matching scale before telling the listener.
                    if (!selectedFiles.contains(item.getFile()))
                        selectedFiles.add(item.getFile());
                    else
                        selectedFiles.remove(item.getFile());
                    holder.checkbox.setChecked(selectedFiles.contains(item.getFile()));
                    animateScale(selectedFiles.contains(item.getFile()), holder.cover);
                    animateScale(selectedFiles.contains(item.getFile()), holder.greyCover);
                    if (listener != null)
                        listener.onSelectChange();
                }
            }
        });

        // Sizes the cover and the grey layer as squares of itemSize, so tiles fill their three
        // columns.
        ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
        if (params != null) {
            params.width = this.itemSize;
            params.height = this.itemSize;
            holder.cover.setLayoutParams(params);
        }
        params = holder.greyCover.getLayoutParams();
        if (params != null) {
            params.width = this.itemSize;
            params.height = this.itemSize;
            holder.greyCover.setLayoutParams(params);
        }

        // Image loads bypass Glide's disk cache and are centre-cropped to fill the square.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop();

        // The grey layer's tag holds the path last loaded into this holder; a new Glide load
        // starts only when the path differs, so a rebind of the same file, such as after a
        // selection change, does not reload the image.
        String previous = (String) holder.greyCover.getTag();
        Logger2.log("bindPhotoView", "previous position:" + holder.checkbox.getTag() + "/" + position);
        if (TextUtils.isEmpty(previous) || !previous.equals(item.getFile().path)) {
            holder.greyCover.setTag(item.getFile().path);
            Glide.with(AppContext.getContext())
                    .load(new VaultFileSource(item.getFile().path))
                    .apply(options)
                    .into(holder.cover);
            // The position kept on the checkbox tag is read only by the log line above.
            holder.checkbox.setTag(position);
        }
    }

    private void bindVideo(final MediaItem item, final VideoViewHolder holder) {
        final MediaFiles.File file = item.getFile();

        // Unlike images, video tiles change only the checkbox with the mode; no scaling is
        // applied.
        if (isSelectMode()) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setChecked(selectedFiles.contains(file));

            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.cover.performClick();
                }
            });
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectMode) {
                    if (listener != null)
                        listener.onMediaClick(item.getFile());
                } else {
                    // The same toggle as for images, without the scale animation.
                    if (!selectedFiles.contains(file))
                        selectedFiles.add(file);
                    else
                        selectedFiles.remove(file);
                    holder.checkbox.setChecked(selectedFiles.contains(file));
                    if (listener != null)
                        listener.onSelectChange();
                }
            }
        });

        // Cuts the name at the first .alibabamv marker unless the name starts with it. Example:
        // clip.mp4.alibabamv shows as clip.mp4, while a name beginning with the marker is shown
        // whole.
        if (!TextUtils.isEmpty(file.fileName)) {
            int index = file.fileName.indexOf(".alibabamv");
            String name = file.fileName;
            if (index > 0) {
                name = name.substring(0, index);
            }
            holder.name.setText(name);
        }

        // Video rows (media type 2) show the play icon at alpha 128 out of 255.
        if (item.getType() == 2) {
            holder.playIcon.setImageAlpha(128);
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        // Duration is treated as milliseconds and shown as elapsed time. Example: 75000 becomes 75
        // seconds and reads 01:15.
        if (file.getDuration() > 0) {
            holder.duration.setText(DateUtils.formatElapsedTime(file.getDuration() / 1000));
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
        }

        // The same reload guard as for images, with the path kept in the play icon's tag.
        String previous = (String) holder.playIcon.getTag();
        RequestOptions options = new RequestOptions().centerCrop();
        if (TextUtils.isEmpty(previous) || !previous.equals(item.getFile().path)) {
            holder.playIcon.setTag(item.getFile().path);
            Glide.with(AppContext.getContext())
                    .load(new VaultTempFile(file.path))
                    .apply(options)
                    .into(holder.cover);
        }
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int pos) {

    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int pos) {

    }

    @Override
    public int getRealItemCount() {
        return items.size();
    }

    @Override
    public int getRealItemViewType(int position) {
        // Positions beyond the items map to the timeline type 0.
        return position < items.size() ? items.get(position).getType() : 0;
    }

    /**
     * Copies the given items into the adapter's own list and redraws; the selection is left
     * unchanged.
     */
    public void setItems(List<MediaItem> mediaItems) {
        items.clear();
        items.addAll(mediaItems);
        notifyDataSetChanged();
    }

    /**
     * true selects every item that has a file and is not a timeline row, and false leaves the
     * selection empty; rows are redrawn in both cases.
     */
    public void selectAll(boolean selected){
        selectedFiles.clear();
        if(selected){
            for(MediaItem item : items){
                if(item.getFile() != null && item.getType() != 0){
                    selectedFiles.add(item.getFile());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever the items shift.
        return position;
    }

    /**
     * Views of a video tile; the play icon's tag also serves as the reload guard.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        CheckableIconTextView checkbox;
        TextView name;
        TextView duration;
        ImageView playIcon;

        VideoViewHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.image_cover);
            this.checkbox = (CheckableIconTextView) itemView.findViewById(R.id.checkbox);
            this.name = (TextView) itemView.findViewById(R.id.video_name);
            this.duration = (TextView) itemView.findViewById(R.id.video_time);
            this.playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
        }
    }

    /**
     * Views of an image tile; the grey cover's tag also serves as the reload guard.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        View greyCover;
        ImageView cover;
        CheckableIconTextView checkbox;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.greyCover = itemView.findViewById(R.id.grey_cover);
            this.cover = (ImageView) itemView.findViewById(R.id.image_cover);
            this.checkbox = (CheckableIconTextView) itemView.findViewById(R.id.checkbox);
        }
    }

    private class TimelineViewHolder extends RecyclerView.ViewHolder {
        TextView timeline;

        TimelineViewHolder(View itemView) {
            super(itemView);
            this.timeline = (TextView) itemView.findViewById(R.id.timeline);
        }
    }

    public interface MediaActionListener {
        /**
         * Will not call on batch mode
         *
         * @param file - media open
         */
        void onMediaClick(MediaFiles.File file);

        /**
         * Will not call on normal mode
         */
        void onSelectChange();
    }

    /**
     * Animates over 150 ms to the same scales that bindImage sets directly: 0.85 when selected, 1
     * when not.
     */
    private void animateScale(boolean isEnter, View view) {
        if (isEnter) {
            ViewCompat.animate(view)
                    .setDuration(150)
                    .scaleX(0.85f)
                    .scaleY(0.85f)
                    .setInterpolator(new LinearInterpolator());
        } else {
            ViewCompat.animate(view)
                    .setDuration(150)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setInterpolator(new LinearInterpolator());
        }
    }
}
