/*
 * Renders groups of call records as one flat RecyclerView list. When showHeaders is true, each
 * RecordGroup adds a header row followed by its records; otherwise only records appear.
 * getItemCount, getItem and getItemViewType walk the groups in the same order, so their positions
 * agree. Each bound view carries its position as a tag. Click handlers use that tag to find the
 * item again, then either toggle its selection and redraw the whole list, or open a playback
 * dialog for a Record.
 */
package com.alibaba.mobile.callrecorder.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.activity.CallRecorderMainActivity;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.model.Record;
import com.alibaba.mobile.callrecorder.model.RecordGroup;
import com.alibaba.mobile.callrecorder.model.RecordInfo;
import com.alibaba.mobile.callrecorder.util.FileUtils2;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;
import com.alibaba.mobile.callrecorder.util.TimeUtils;
import com.alibaba.mobile.callrecorder.view.CircleShapeImageView;
import com.alibaba.mobile.callrecorder.view.RecordPlayerDialog;
import com.alibaba.mobile.security.libui.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音列表Adapter，渲染录音列表
 */
public class RecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    protected List<RecordGroup> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * When true, each group adds one header row ahead of its records, shifting every later
     * position by one per group.
     */
    private boolean showHeaders;
    /**
     * Handed to every playback dialog this adapter opens, when set.
     */
    private RecordPlayerDialog.DismissListener itemActionListener = null;

    public RecordListAdapter(Context context, boolean showHeaders) {
        this.context = context;
        this.showHeaders = showHeaders;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference without notifying; null is allowed, and every reader checks for
     * it and then behaves as an empty list.
     */
    public void setItems(List<RecordGroup> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Example: groups of 2 and 3 records give 5 rows, or 7 with headers.
        int length = 0;
        if (items != null) {
            if (showHeaders) {
                length += items.size();
            }
            for (RecordGroup group : items) {
                length += group.getRecordCount();
            }
        }
        return length;
    }

    /**
     * Walks the groups, skipping one slot for each header and then the group's record count.
     * Example with headers and groups of 2 and 3 records: position 4 passes group A (index 0
     * header, then records at 1 and 2, so index becomes 3), then hits B's header slot 3, and maps
     * to B's record 4-4=0. A position past the end returns null.
     */
    public Object getItem(int position) {
        if (items != null) {
            int index = 0;
            for (RecordGroup group : items) {
                if (showHeaders) {
                    if (index == position) {
                        return group;
                    }
                    index++;
                }
                int length = group.getRecordCount();
                if (position - index < length) {
                    return group.getRecord(position - index);
                }
                index += length;
            }
            return null;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows the slot rather than the record.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is a record row; any other value inflates a header row.
        return viewType == 1 ?
                new ContentViewHolder(inflater.inflate(R.layout.recorder_list_item_content, parent, false)) :
                new TitleViewHolder(inflater.inflate(R.layout.recorder_list_item_title, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null) {
            // Header groups and records are both cast to RecordInfo, so each must be one.
            // getMode() is compared with RecordMode values, so it carries the list mode, not a
            // row index.
            RecordInfo info = (RecordInfo)getItem(position);
            int model = info.getMode();
            if (holder instanceof TitleViewHolder) {
                bindTitleHolder(((TitleViewHolder) holder), info, model, position);
            } else if (holder instanceof ContentViewHolder) {
                bindContentHolder(((ContentViewHolder) holder), info, model, position);
            }
        }
    }

    private void bindTitleHolder(TitleViewHolder holder, RecordInfo info, int model, int position) {
        holder.titleText.setText(info.getDisplayName());
        // defaultMode hides the header checkbox; defaultQuality shows it with a checked or empty
        // glyph from the group's selection state.
        if (model == RecordMode.defaultMode) {
            holder.selectTitleButton.setVisibility(View.GONE);
        } else if (model == RecordMode.defaultQuality){
            holder.selectTitleButton.setVisibility(View.VISIBLE);
            if (info.isSelected()) {
                holder.selectTitleButton.setText(R.string.icon_check_box);
                holder.selectTitleButton.setTextColor(context.getResources().getColor(R.color.callrecord_green));
            } else {
                holder.selectTitleButton.setText(R.string.icon_singlebox_2);
                holder.selectTitleButton.setTextColor(context.getResources().getColor(R.color.color_player_icon));
            }

            // The position tag lets onClick find this header again through getItem.
            holder.selectTitleButton.setOnClickListener(this);
            holder.selectTitleButton.setTag(position);
        }
    }

    private void bindContentHolder(ContentViewHolder holder, RecordInfo info, int model, int position) {
        // Important records show the VIP badge; the visibility is reset on every bind because
        // holders are recycled.
        if (info.isImportant()) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
        bindIcon(holder, info);
        holder.fileNameText.setText(info.getDisplayName());
        holder.timeText.setText(TimeUtils.formatDate(info.getStartTime()));
        holder.fileSizeText.setText(FileUtils2.formatSize(info.getSize()));
        // An empty recording file shows the warning icon.
        if (info.isFileEmpty()) {
            holder.warnIcon.setVisibility(View.VISIBLE);
        } else {
            holder.warnIcon.setVisibility(View.GONE);
        }
        holder.durationText.setText(TimeUtils.formatMinuteSecond(info.getDuration()));
        // A direction of exactly 1 picks the incoming icon; every other value shows the outgoing
        // one.
        if (info.getDirection() == 1) {
            holder.directionIcon.setText(R.string.icon_call_in);
            holder.directionIcon.setTextColor(context.getResources().getColor(R.color.callrecord_green));
        } else {
            holder.directionIcon.setText(R.string.icon_call_out);
            holder.directionIcon.setTextColor(context.getResources().getColor(R.color.color_warning_icon));
        }

        // bind note
        if (TextUtils.isEmpty(info.getNote())) {
            holder.noteView.setVisibility(View.GONE);
        }else {
            holder.noteView.setVisibility(View.VISIBLE);
            holder.noteText.setText(info.getNote());
        }

        // In defaultMode an empty-file item swaps the play button for a trash icon; otherwise the
        // play button shows. In defaultQuality the select button is a checkbox.
        if (model == RecordMode.defaultMode) {
            if (info.isFileEmpty()) {
                holder.playButton.setVisibility(View.GONE);
                holder.selectButton.setVisibility(View.VISIBLE);
                holder.selectButton.setText(R.string.icon_trash);
                holder.selectButton.setTextColor(context.getResources().getColor(R.color.color_player_icon));
            } else {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.selectButton.setVisibility(View.GONE);
            }
        } else if (model == RecordMode.defaultQuality) {
            holder.playButton.setVisibility(View.GONE);
            holder.selectButton.setVisibility(View.VISIBLE);
            if (info.isSelected()) {
                holder.selectButton.setText(R.string.icon_check_box);
                holder.selectButton.setTextColor(context.getResources().getColor(R.color.callrecord_green));
            } else {
                holder.selectButton.setText(R.string.icon_singlebox_2);
                holder.selectButton.setTextColor(context.getResources().getColor(R.color.color_player_icon));
            }
        }
        // Listeners and position tags are set on every bind, so a recycled holder always points to
        // its current row; onClick and onLongClick read the tag back as the position.
        holder.playButton.setOnClickListener(this);
        holder.playButton.setOnLongClickListener(this);
        holder.playButton.setTag(position);
        holder.selectButton.setOnClickListener(this);
        holder.selectButton.setTag(position);
        holder.rootView.setOnClickListener(this);
        holder.rootView.setOnLongClickListener(this);
        holder.rootView.setTag(position);
    }

    /**
     * Icon priority: imported items get the description glyph, then an avatar bitmap, then the
     * name's first character on a colour chosen from the number, otherwise the generic person
     * glyph. Each cast needs the icon background to be a GradientDrawable.
     */
    private void bindIcon(ContentViewHolder holder, RecordInfo info) {
        if (info.isImported()) {
            ((GradientDrawable)holder.iconBackground.getBackground()).setColor(context.getResources().
                    getColor(R.color.record_icon_stranger_person_color_background));
            holder.iconBackground.setVisibility(View.VISIBLE);
            holder.contactIcon.setVisibility(View.GONE);
            holder.iconText.setText(R.string.icon_description_black);
            holder.iconText.setTextColor(context.getResources().getColor(R.color.record_icon_stranger_person_color));
        } else {
            Bitmap bitmap = info.getAvatar();
            if (bitmap != null) {
                holder.iconBackground.setVisibility(View.GONE);
                holder.contactIcon.setVisibility(View.VISIBLE);
                holder.contactIcon.setImageBitmap(bitmap);
            } else {
                String language = RecorderUtils.getLanguage();
                // The name's initial is drawn only when the language ends with zh or en; an empty
                // or any other language falls back to the generic person glyph.
                if (TextUtils.isEmpty(language) || !(language.endsWith("zh") || language.endsWith("en"))) {
                    ((GradientDrawable)holder.iconBackground.getBackground()).setColor(context.getResources().
                            getColor(R.color.record_icon_stranger_person_color_background));
                    holder.iconBackground.setVisibility(View.VISIBLE);
                    holder.contactIcon.setVisibility(View.GONE);
                    holder.iconText.setText(R.string.icon_person_black);
                    holder.iconText.setTextColor(context.getResources().getColor(R.color.record_icon_stranger_person_color));
                } else {
                    if (!TextUtils.isEmpty(info.getName())) {
                        // Only the first character of the name is drawn, upper-cased when
                        // alphabetic, so "alice" shows "A".
                        String first = info.getName().substring(0, 1);
                        if (RecorderUtils.isAlphabetic(first)) {
                            first = first.toUpperCase();
                        }
                        // The background colour resource is picked from the phone number, so the
                        // same number gets the same colour.
                        int color = RecorderUtils.getIconColor(info.getNumber());
                        ((GradientDrawable)holder.iconBackground.getBackground()).setColor(context.getResources().
                                getColor(color));
                        holder.iconBackground.setVisibility(View.VISIBLE);
                        holder.contactIcon.setVisibility(View.GONE);
                        holder.iconText.setText(first);
                        holder.iconText.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        ((GradientDrawable)holder.iconBackground.getBackground()).setColor(context.getResources().
                                getColor(R.color.record_icon_stranger_person_color_background));
                        holder.iconBackground.setVisibility(View.VISIBLE);
                        holder.contactIcon.setVisibility(View.GONE);
                        holder.iconText.setText(R.string.icon_person_black);
                        holder.iconText.setTextColor(context.getResources().getColor(R.color.record_icon_stranger_person_color));
                    }
                }
            }
        }
    }

    /**
     * 设置录音播放弹窗的监听
     *
     * @param listener listener
     */
    public void setItemActionListener(RecordPlayerDialog.DismissListener listener) {
        this.itemActionListener = listener;
    }


    /**
     * Mirrors the walk in getItem: a header slot returns 0, and a slot inside a group's records
     * returns 1. Example with headers and groups of 2 and 3: positions 0 and 3 are 0, while 1, 2,
     * 4, 5 and 6 are 1. Out-of-range positions also return 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            int index = 0;
            for (RecordGroup group : items) {
                if (showHeaders) {
                    if (index == position) {
                        return 0;
                    }
                    index++;
                }
                int length = group.getRecordCount();
                if (position - index < length) {
                    return 1;
                }
                index += length;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Dispatches on the id of the clicked view. The tag cast needs the Integer position set during
     * binding. Select buttons toggle the item's own selection and redraw everything. The play
     * button opens the dialog as played from the list. A root-view tap toggles selection in
     * defaultQuality, and in any other mode it opens the dialog with isPlayFromList false.
     */
    @Override
    public void onClick(View v) {
        if (items != null) {
            int id = v.getId();
            int position = (int) v.getTag();
            if (id == R.id.cb_select_title) {
                RecordInfo item = (RecordInfo) getItem(position);
                item.setSelected(!item.isSelected());
                notifyDataSetChanged();
            } else if (id == R.id.tv_play) {
                showBottomDialog((RecordInfo) getItem(position),true);
            } else if (id == R.id.cb_select_item) {
                RecordInfo item = (RecordInfo) getItem(position);
                item.setSelected(!item.isSelected());
                notifyDataSetChanged();
            } else if (id == R.id.root_view) {
                RecordInfo item = (RecordInfo)getItem(position);
                if (item != null) {
                    if (item.getMode() == RecordMode.defaultQuality) {
                        item.setSelected(!item.isSelected());
                        notifyDataSetChanged();
                    }else {
                        showBottomDialog(item, false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean isEdit= false;
        int position = (int) v.getTag();
        RecordInfo info = (RecordInfo)getItem(position);
        if (info != null && (info.getMode() == RecordMode.defaultMode) &&
                context instanceof CallRecorderMainActivity) {
            isEdit = true;
            ((CallRecorderMainActivity)context).enterSelectMode();
            info.setSelected(!info.isSelected());
            notifyDataSetChanged();
        } else {
            isEdit = false;
        }

        return isEdit;
    }

    /**
     * Holds each record row's views. The ids tv_play, cb_select_item and root_view are the same
     * ones onClick dispatches on.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView vipIcon;
        View iconBackground;
        IconTextView iconText;
        CircleShapeImageView contactIcon;
        TextView fileNameText;
        TextView fileSizeText;
        TextView durationText;
        TextView timeText;
        IconTextView warnIcon;
        IconTextView directionIcon;
        IconTextView playButton;
        IconTextView selectButton;
        View noteView;
        TextView noteText;


        public ContentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
            fileNameText = (TextView) itemView.findViewById(R.id.tv_filename);
            fileSizeText = (TextView) itemView.findViewById(R.id.tv_filesize);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            iconBackground = itemView.findViewById(R.id.icon);
            iconText = (IconTextView) itemView.findViewById(R.id.icon_text);
            contactIcon = (CircleShapeImageView) itemView.findViewById(R.id.iv_contact_icon);
            warnIcon = (IconTextView) itemView.findViewById(R.id.tv_warn);
            directionIcon = (IconTextView) itemView.findViewById(R.id.iv_direct);
            playButton = (IconTextView) itemView.findViewById(R.id.tv_play);
            selectButton = (IconTextView) itemView.findViewById(R.id.cb_select_item);
            noteView = itemView.findViewById(R.id.ll_note_view);
            noteText = (TextView) itemView.findViewById(R.id.tv_note);
        }
    }

    /**
     * The header layout reuses the tv_filename id for its title, and cb_select_title for the
     * checkbox that onClick recognises.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        IconTextView selectTitleButton;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_filename);
            selectTitleButton = (IconTextView) itemView.findViewById(R.id.cb_select_title);
        }
    }

    private void showBottomDialog(RecordInfo record, boolean isPlayFromList) {
        // Only Record items open the dialog; header groups and any other RecordInfo are ignored.
        if (record != null && record instanceof Record) {
            RecordPlayerDialog dialog = new RecordPlayerDialog(context, R.style.BottomDialog);
            dialog.setRecord((Record)record, isPlayFromList);
            if (itemActionListener != null) {
                dialog.setDismissListener(itemActionListener);
            }
            dialog.show();
        }
    }
}
