/*
 * Flattens a list of record groups into RecyclerView rows, optionally placing each group's title
 * row before its records, and binds each row to a title or content layout. getItemCount, getItem
 * and getItemViewType each walk the groups in the same order with a running position, so they must
 * agree on how title rows are counted. Rows show a play button or a selection box depending on the
 * record's mode. Clicks and long clicks find the record through the position stored in the view's
 * tag, then either flip its selected flag and redraw the list or open a player dialog.
 */
package com.alibaba.mobile.callrecorder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.activity.VoiceRecorderMainActivity;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.model.Record;
import com.alibaba.mobile.callrecorder.model.RecordGroup;
import com.alibaba.mobile.callrecorder.model.RecordInfo;
import com.alibaba.mobile.callrecorder.util.FileUtils2;
import com.alibaba.mobile.callrecorder.util.TimeUtils;
import com.alibaba.mobile.callrecorder.view.RecordPlayerDialog;
import com.alibaba.mobile.security.libui.widget.IconTextView;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

/**
 * Record list adapter for record list, shows title and content items.
 */
public class RecordListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Groups in display order. A null list is treated as empty: getItemCount returns 0 and getItem
     * returns null.
     */
    protected List<RecordGroup> items = new ArrayList<RecordGroup>();

    /**
     * When true, each group adds one extra title row ahead of its records.
     */
    private boolean withHeaders;

    private Context context;
    private LayoutInflater inflater;

    public RecordListAdapter2(Context context, boolean withHeaders) {
        this.context = context;
        this.withHeaders = withHeaders;
        inflater = LayoutInflater.from(context) ;
    }

    /**
     * Stores the caller's list by reference and does not notify the RecyclerView, so a refresh has
     * to be triggered separately.
     */
    public void setItems(List<RecordGroup> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // With headers, groups of 3 and 2 records give 2 + 3 + 2 = 7 rows; without headers they
        // give 5.
        int itemCount = 0;
        if (items != null) {
            if (withHeaders) {
                itemCount += items.size();
            }
            for (RecordGroup item : items) {
                itemCount += item.getRecordCount();
            }
        }
        return itemCount;
    }

    /**
     * Advances curPosition past each title row and each group's records until position falls
     * inside one of them. It returns the group for a title row, a record for a content row, and
     * null past the end. Example with headers and groups of 3 and 2: position 0 is group one,
     * positions 1 to 3 are its records 0 to 2, position 4 is group two, and positions 5 and 6 are
     * its records.
     */
    public Object getItem(int position) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (items != null) {
            int curPosition = 0;
            for (RecordGroup item : items) {
                if (withHeaders) {
                    if (curPosition == position) {
                        return item;
                    }
                    curPosition += 1;
                }
                int itemCount = item.getRecordCount();
                if (position - curPosition < itemCount) {
                    return item.getRecord(position - curPosition);
                }
                curPosition += itemCount;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (items != null) {
            int curPosition = 0;
            for (RecordGroup item : items) {
                if (withHeaders) {
                    if (curPosition == position) {
                        return 0;
                    }
                    curPosition += 1;
                }
                int itemCount = item.getRecordCount();
                if (position - curPosition < itemCount) {
                    return 1;
                }
                curPosition += itemCount;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Type 1 gets the content layout; every other type gets the title layout.
        if (viewType == 1) {
            return new ContentHolder(inflater.inflate(R.layout.voice_list_item_content, parent, false));
        }
        else {
            return new TitleHolder(inflater.inflate(R.layout.recorder_list_item_title, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (items != null) {
            // Title rows return a RecordGroup from getItem and content rows return a record, so
            // this cast requires both to be RecordInfo.
            RecordInfo recordInfo = (RecordInfo)getItem(position);
            // The value from getMode() is compared against RecordMode. In content rows
            // defaultMode shows the play button and hides the selection box, while defaultQuality
            // does the reverse.
            int recordMode = recordInfo.getMode();

            if (viewHolder instanceof TitleHolder) {
                bindTitle((TitleHolder)viewHolder, recordInfo, recordMode, position);
            } else if (viewHolder instanceof ContentHolder) {
                bindContent((ContentHolder)viewHolder, recordInfo, recordMode, position);
            }
        }
    }

    /**
     * In selection mode the title shows a box whose glyph and color follow the group's selected
     * flag. The listener and position tag let onClick find the group again.
     */
    private void bindTitle(TitleHolder viewHolder, RecordInfo recordInfo, int recordMode, int position){
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        viewHolder.titleText.setText(recordInfo.getDisplayName());

        if (recordMode == RecordMode.defaultMode) {
            viewHolder.selectTitleBox.setVisibility(View.GONE);
        } else if (recordMode == RecordMode.defaultQuality) {
            viewHolder.selectTitleBox.setVisibility(View.VISIBLE);

            if (recordInfo.isSelected()) {
                viewHolder.selectTitleBox.setText(R.string.icon_check_box);
                viewHolder.selectTitleBox.setTextColor(context.getResources().getColor(R.color.callrecord_green));
            }
            else {
                viewHolder.selectTitleBox.setText(R.string.icon_singlebox_2);
                viewHolder.selectTitleBox.setTextColor(context.getResources().getColor(R.color.color_player_icon));
            }
            viewHolder.selectTitleBox.setOnClickListener(this);
            viewHolder.selectTitleBox.setTag(Integer.valueOf(position));
        }
    }
    private void bindContent(ContentHolder viewHolder, RecordInfo recordInfo, int recordMode, int position){
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (recordInfo.isImportant()) {
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipIcon.setVisibility(View.GONE);
        }

        viewHolder.fileNameText.setText(recordInfo.getDisplayName());
        viewHolder.timeText.setText(TimeUtils.formatDate(recordInfo.getStartTime()));
        viewHolder.fileSizeText.setText(FileUtils2.formatSize(recordInfo.getSize()));
        viewHolder.durationText.setText(TimeUtils.formatMinuteSecond(recordInfo.getDuration()));

        // TextUtils.isEmpty is true for both null and an empty note, and either one hides the
        // whole note row.
        if (TextUtils.isEmpty(recordInfo.getNote())) {
            viewHolder.noteLayout.setVisibility(View.GONE);
        }
        else {
            viewHolder.noteLayout.setVisibility(View.VISIBLE);
            viewHolder.noteText.setText(recordInfo.getNote());
        }

        if (recordMode == RecordMode.defaultMode) {
            viewHolder.playButton.setVisibility(View.VISIBLE);
            viewHolder.selectItemBox.setVisibility(View.GONE);

        } else if (recordMode == RecordMode.defaultQuality) {
            viewHolder.playButton.setVisibility(View.GONE);
            viewHolder.selectItemBox.setVisibility(View.VISIBLE);

            if (recordInfo.isSelected()) {
                viewHolder.selectItemBox.setText(R.string.icon_check_box);
                viewHolder.selectItemBox.setTextColor(context.getResources().getColor(R.color.callrecord_green));
            }
            else {
                viewHolder.selectItemBox.setText(R.string.icon_singlebox_2);
                viewHolder.selectItemBox.setTextColor(context.getResources().getColor(R.color.color_player_icon));
            }
        }

        // Listeners and tags are set in every mode, even on hidden views. Because holders are
        // reused, each bind must refresh the tag so it points at the current position.
        viewHolder.playButton.setOnClickListener(this);
        viewHolder.playButton.setOnLongClickListener(this);
        viewHolder.playButton.setTag(Integer.valueOf(position));

        viewHolder.selectItemBox.setOnClickListener(this);
        viewHolder.selectItemBox.setTag(Integer.valueOf(position));

        viewHolder.rootView.setOnClickListener(this);
        viewHolder.rootView.setOnLongClickListener(this);
        viewHolder.rootView.setTag(Integer.valueOf(position));
    }

    /**
     * Branches on the view id. Both select boxes flip the selected flag. The play button opens the
     * player dialog with clickPlay true. The row body toggles selection when the record is in
     * defaultQuality mode, and otherwise opens the dialog with clickPlay false.
     */
    @Override
    public void onClick(View v) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (items != null) {
            int vId = v.getId();
            // Unboxing the tag assumes the view received an Integer tag in bindTitle or
            // bindContent.
            int position = (Integer) v.getTag();

            if (vId == R.id.cb_select_title) {
                RecordInfo recordInfo = (RecordInfo)getItem(position);
                recordInfo.setSelected(!recordInfo.isSelected());
                // notifyDataSetChanged rebinds every row, so the changed glyph and color are
                // drawn.
                notifyDataSetChanged();
            } else if (vId == R.id.tv_play) {
                showDetailDialog((RecordInfo)getItem(position), true);
            } else if (vId == R.id.cb_select_item) {
                RecordInfo recordInfo = (RecordInfo)getItem(position);
                recordInfo.setSelected(!recordInfo.isSelected());
                notifyDataSetChanged();
            } else if (vId == R.id.root_view) {
                RecordInfo recordInfo = (RecordInfo)getItem(position);
                // A null result, for example from a tag past the current end of the list, ends the
                // click without doing anything.
                if (recordInfo == null) {
                    return;
                }

                int recordMode = recordInfo.getMode();
                // The mode is read from the record at click time, not from the state shown by the
                // last bind.
                if (recordMode == RecordMode.defaultQuality) {
                    recordInfo.setSelected(!recordInfo.isSelected());
                    notifyDataSetChanged();
                } else {
                    showDetailDialog(recordInfo, false);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        boolean handled = false;
        RecordInfo recordInfo = (RecordInfo)getItem((Integer)v.getTag());
        if (recordInfo == null) {
            return handled;
        }

        int recordMode = recordInfo.getMode();
        if (recordMode == RecordMode.defaultMode) {
            if (context instanceof VoiceRecorderMainActivity) {
                ((VoiceRecorderMainActivity) context).enterSelectionMode();
                // The toggle runs after enterSelectionMode, so a record that was unselected
                // becomes the first selected one.
                recordInfo.setSelected(!recordInfo.isSelected());
                notifyDataSetChanged();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Looks up each child view once when the holder is created, so binds only set values.
     */
    class ContentHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView vipIcon;
        TextView fileNameText;
        TextView fileSizeText;
        TextView timeText;
        TextView durationText;
        IconTextView playButton;
        IconTextView selectItemBox;

        View noteLayout;
        TextView noteText;

        public ContentHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            vipIcon = (ImageView)itemView.findViewById(R.id.iv_vip);
            fileNameText = (TextView)itemView.findViewById(R.id.tv_filename);
            fileSizeText = (TextView)itemView.findViewById(R.id.tv_filesize);
            timeText = (TextView)itemView.findViewById(R.id.tv_time);
            durationText = (TextView)itemView.findViewById(R.id.tv_duration);

            playButton = (IconTextView)itemView.findViewById(R.id.tv_play);
            selectItemBox = (IconTextView)itemView.findViewById(R.id.cb_select_item);

            noteLayout = itemView.findViewById(R.id.ll_note_view);
            noteText = (TextView)itemView.findViewById(R.id.tv_note);
        }
    }

    /**
     * The title layout reuses the tv_filename id for the group name.
     */
    class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        IconTextView selectTitleBox;

        public TitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(R.id.tv_filename);
            selectTitleBox = (IconTextView)itemView.findViewById(R.id.cb_select_title);
        }
    }

    /**
     * Only Record instances can be played, so group rows and other RecordInfo types return without
     * showing a dialog. clickPlay is passed to the dialog together with the record.
     */
    private void showDetailDialog(RecordInfo recordInfo, boolean clickPlay) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);

        if (recordInfo == null || !(recordInfo instanceof Record)) {
            return;
        }

        RecordPlayerDialog recordPlayerDialog = new RecordPlayerDialog(context, R.style.BottomDialog);
        recordPlayerDialog.setRecord((Record)recordInfo, clickPlay);
        recordPlayerDialog.setLocal(true);
        recordPlayerDialog.show();
    }
}
