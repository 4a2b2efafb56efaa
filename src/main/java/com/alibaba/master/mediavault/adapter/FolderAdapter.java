/*
 * Shows one row per folder, with a single radio-style selection tracked by bucket id. Each folder
 * is a MediaFiles.File whose count gives the number of items, whose title is the cover image
 * source and whose bucket name labels the row. Tapping a row stores its bucket id, redraws every
 * row so only that radio stays checked, and then reports the choice to the listener.
 */
package com.alibaba.master.mediavault.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.MediaFiles;
import com.alibaba.mobile.security.libui.widget.CheckableIconTextView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
    private List<MediaFiles.File> folders = new ArrayList<>();
    private LayoutInflater inflater;
    private String selectedBucketId;
    private FolderSelectionListener selectionListener;
    private Context context;

    public interface FolderSelectionListener {
        void onFolderSelected(String bucketId, String bucketName);
    }

    public FolderAdapter(Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
    }

    /**
     * Stores the list reference without refreshing; callers need notifyDataSetChanged for the rows
     * to change.
     */
    public void setFolders(List<MediaFiles.File> folders) {
        this.folders = folders;
    }

    public void setSelectedBucketId(String selectedBucketId) {
        this.selectedBucketId = selectedBucketId;
    }

    public void setSelectionListener(FolderSelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(inflater.inflate(R.layout.item_media_vault, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FolderViewHolder folderHolder = (FolderViewHolder) holder;
        final MediaFiles.File folder = folders.get(position);

        // The folder's count field holds the number of items in it, shown as plain digits.
        folderHolder.count.setText(String.valueOf(folder.getCount()));
        // A folder with no bucket name is labelled with the string resource for all.
        if (!TextUtils.isEmpty(folder.bucketName))
            folderHolder.name.setText(String.valueOf(folder.bucketName));
        else
            folderHolder.name.setText(context.getString(R.string.all));
        // The title field holds the cover source that Glide loads into the row image.
        Glide.with(this.context).load(folder.getTitle()).into(folderHolder.cover);

        folderHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redrawing every row after storing the id is what unchecks the radio of the
                // previous choice.
                selectedBucketId = folder.bucketId;
                notifyDataSetChanged();

                if (selectionListener != null)
                    selectionListener.onFolderSelected(selectedBucketId, folder.bucketName);
            }
        });

        // With no selection yet, the entry with an empty bucket id is the checked one. Example:
        // selectedBucketId null and bucketId "" give checked; with selectedBucketId "a", only the
        // folder whose id equals "a" is checked.
        if (TextUtils.isEmpty(selectedBucketId) && TextUtils.isEmpty(folder.bucketId))
            folderHolder.radio.setChecked(true);
        else
            folderHolder.radio.setChecked(!TextUtils.isEmpty(selectedBucketId) && selectedBucketId.equals(folder.bucketId));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        CheckableIconTextView radio;

        FolderViewHolder(View view) {
            super(view);
            this.cover = (ImageView) view.findViewById(R.id.media_cover);
            this.name = (TextView) view.findViewById(R.id.media_name);
            this.count = (TextView) view.findViewById(R.id.media_count);
            this.radio = (CheckableIconTextView) view.findViewById(R.id.media_folder_radio_button);
        }
    }
}
