/*
 * A bottom-anchored dialog that plays one recording and lets the user star, rename, share, delete
 * or annotate it. setRecord must run before the first show, because show dereferences the record
 * and onCreate binds views only when one is set. The constructor registers a local broadcast
 * receiver for note edits and inflates the layout; onCreate binds the views; show may start
 * playback at once. While audio plays, a main-looper handler polls the MediaPlayer every 100 ms to
 * move the seek bar. The local flag picks between two sets of RecordDao calls and statistics event
 * names, and dismiss stops the player, unregisters the receiver and may notify a listener.
 */
package com.alibaba.mobile.callrecorder.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.activity.RecordEditNoteActivity;
import com.alibaba.mobile.callrecorder.database.DatabaseSchema;
import com.alibaba.mobile.callrecorder.model.Record;
import com.alibaba.mobile.callrecorder.model.RecordInfo;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.callrecorder.util.FileUtils2;
import com.alibaba.mobile.callrecorder.util.RecorderSettings;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;
import com.alibaba.mobile.callrecorder.util.TimeUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.component.MessageDialog;
import com.alibaba.mobile.security.libui.widget.IconTextView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RecordPlayerDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for resources, the local broadcast manager, child dialogs and starting the note editor.
     */
    private Context context;
    protected View rootView;
    /**
     * Set by setRecord; when true, show() starts playback as soon as the views are bound.
     */
    private boolean autoPlay = false;
    /**
     * Snapshot of record.isImportant() taken in show(); toggleStar compares the current star state
     * against it.
     */
    private boolean vip = false;
    /**
     * Recomputed on every star tap, so only the final state counts. For example, unstarred at
     * show, tap once gives true, and a second tap gives false again.
     */
    private boolean starChanged = false;
    /**
     * Read by bindViews, so it must be set before the dialog is first shown. It hides the
     * direction and contact icon, switches to the local DAO methods and uses the voice_rec_ event
     * names.
     */
    private boolean local = false;
    /**
     * Non-null only while registered; registerNoteReceiver checks it so it never registers twice,
     * and dismiss unregisters it and clears it.
     */
    private NoteChangeReceiver noteReceiver = null;

    private TextView nameView;
    private Record record;
    /**
     * Null means no playback session. togglePlay creates it lazily and stopPlayer releases it and
     * sets it back to null.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * False from player creation until onPrepared; while a player exists but is not prepared,
     * togglePlay ignores taps.
     */
    private boolean prepared = false;
    private PlayerHandler handler;
    private SeekBar progressBar;
    private TextView positionView;
    private TextView durationView;
    private IconTextView pauseButton;
    private TextView noteEditView;
    private TextView noteAddView;
    private TextView noteContentView;
    private DismissListener dismissListener = null;
    private ImageView vipIcon;

    /**
     * The receiver is registered and the layout inflated before the window is styled. The window
     * spans the full width, wraps its content height, sits at the bottom and has no decor padding.
     */
    public RecordPlayerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        handler = new PlayerHandler(context);

        registerNoteReceiver();
        inflateView();

        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogStyle);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    /**
     * Goes through LocalBroadcastManager, so it only receives EDITNOTE intents sent in-process
     * through that manager.
     */
    private void registerNoteReceiver() {
        if (noteReceiver == null) {
            noteReceiver = new NoteChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.alibaba.mobile.callrecorder.EDITNOTE");
            LocalBroadcastManager.getInstance(context).registerReceiver(noteReceiver, intentFilter);
        }

    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // rootView always exists after the constructor, but bindViews still returns early if
        // setRecord has not been called yet. Binding happens before setContentView so the view
        // arrives fully populated.
        super.onCreate(savedInstanceState);
        if (rootView != null) {
            bindViews();
            super.setContentView(rootView);
        }
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on the first call, so the views are bound before the
        // pauseButton check below.
        super.show();

        // Captures the starting importance used by toggleStar to decide whether starChanged should
        // be reported on dismiss.
        if (record.isImportant()) {
            vip = true;
        } else {
            vip = false;
        }

        // pauseButton stays null if bindViews never ran; togglePlay receives the button so its
        // callbacks can change the icon.
        if (autoPlay && pauseButton != null)
            togglePlay(pauseButton);
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * inflate布局
     */
    private void inflateView() {
        // Inflated with no parent; the window attributes set in the constructor control the size.
        rootView = View.inflate(getContext(), R.layout.record_player_card_view, null);
    }

    /**
     * Fills every view from the current record and wires the click listeners to this dialog's
     * onClick. It does nothing when no record is set.
     */
    private void bindViews() {
        if (record == null || rootView == null)
            return;
        vipIcon = (ImageView) rootView.findViewById(R.id.iv_vip);
        if (record.isImportant()) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }

        bindIcon(rootView, record);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nameView.setText(record.getDisplayName());

        ((IconTextView) rootView.findViewById(R.id.iv_edit)).setOnClickListener(this);

        IconTextView direct = ((IconTextView) rootView.findViewById(R.id.iv_direct));
        // A direction of 1 gets the green incoming icon; any other value gets the outgoing icon in
        // the warning color.
        if (this.local) {
            direct.setVisibility(View.GONE);
        } else {
            if (record.getDirection() == 1) {
                direct.setText(R.string.icon_call_in);
                direct.setTextColor(context.getResources().getColor(R.color.callrecord_green));
            } else {
                direct.setText(R.string.icon_call_out);
                direct.setTextColor(context.getResources().getColor(R.color.color_warning_icon));
            }
        }

        ((TextView) rootView.findViewById(R.id.tv_time)).setText(TimeUtils
                .formatDate(record.getStartTime()));
        ((TextView) rootView.findViewById(R.id.tv_filesize)).setText(FileUtils2.formatSize(record
                .getSize()));
        LikeStarView star = ((LikeStarView) rootView.findViewById(R.id.iv_star));

        // Only SOURCE_NONE shows the empty star; every other important value shows the filled one.
        if (record.important == DatabaseSchema.SOURCE_NONE) {
            star.setText(R.string.icon_unstared);
            star.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_player_icon));
        } else {
            star.setText(R.string.icon_star);
            star.setTextColor(AppContext.getContext().getResources().getColor(R.color.record_important_selected));
        }

        star.setOnClickListener(this);

        positionView = (TextView) rootView.findViewById(R.id.tv_position);
        positionView.setText(TimeUtils.formatMinuteSecond(0));

        durationView = (TextView) rootView.findViewById(R.id.tv_duration);
        durationView.setText(TimeUtils.formatMinuteSecond(record.getDuration()));
        progressBar = (SeekBar) rootView.findViewById(R.id.pb_progress);
        // The bar's range is the record duration, and its progress is passed straight to seekTo
        // and compared with getCurrentPosition, which use milliseconds. The duration is therefore
        // treated as milliseconds.
        progressBar.setMax(record.getDuration());
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek is applied only when the drag ends. Without a player, the drag moves only
                // the bar, and new playback still starts from zero.
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        ((IconTextView) rootView.findViewById(R.id.tv_share)).setOnClickListener(this);
        pauseButton = (IconTextView) rootView.findViewById(R.id.tv_pause);
        pauseButton.setOnClickListener(this);

        ((IconTextView) rootView.findViewById(R.id.tv_delete)).setOnClickListener(this);

        noteEditView = (TextView) rootView.findViewById(R.id.tv_note_edit);
        noteEditView.setOnClickListener(this);
        noteAddView = (TextView) rootView.findViewById(R.id.tv_note_add);
        noteAddView.setOnClickListener(this);
        noteContentView = (TextView) rootView.findViewById(R.id.tv_note_content);
        // Shows either the note text with its edit button or the add button, depending on whether
        // record.note is empty.
        updateNote(record.note);
    }

    /**
     * When local, the whole icon frame is hidden. Otherwise the first match wins: imported
     * record, then avatar, then generic person for unsupported languages, then the name's first
     * letter, then generic person.
     */
    private void bindIcon(View coverView, RecordInfo r) {
        if (this.local) {
            FrameLayout fl = (FrameLayout) coverView.findViewById(R.id.fl_icon);
            if (fl != null)
                fl.setVisibility(View.GONE);
            return;
        }
        View view = coverView.findViewById(R.id.icon);
        IconTextView it = (IconTextView) coverView.findViewById(R.id.icon_text);
        CircleShapeImageView cs = (CircleShapeImageView) coverView.findViewById(R.id.iv_contact_icon);

        if (r.isImported()) {
            // The cast assumes the icon view's background is a GradientDrawable; setColor changes
            // that drawable in place, so every branch sets a color explicitly.
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            drawable.setColor(context.getResources().getColor(R.color.record_icon_stranger_person_color_background));
            view.setVisibility(View.VISIBLE);
            cs.setVisibility(View.GONE);
            it.setText(R.string.icon_description_black);
            it.setTextColor(context.getResources().getColor(R.color.record_icon_stranger_person_color));
        } else {
            Bitmap b = r.getAvatar();
            if (b != null) {
                view.setVisibility(View.GONE);
                cs.setVisibility(View.VISIBLE);
                cs.setImageBitmap(b);
            } else {
                String language = RecorderUtils.getLanguage();
                // An empty language, or one that ends with neither "zh" nor "en", falls back to
                // the generic person glyph instead of a letter.
                if (TextUtils.isEmpty(language)
                        || (!language.endsWith("zh") && !language.endsWith("en"))) {
                    //不支持
                    GradientDrawable drawable = (GradientDrawable) view.getBackground();
                    drawable.setColor(context.getResources().getColor(R.color.record_icon_stranger_person_color_background));
                    view.setVisibility(View.VISIBLE);
                    cs.setVisibility(View.GONE);
                    it.setText(R.string.icon_person_black);
                    it.setTextColor(context.getResources().getColor(R.color.record_icon_stranger_person_color));
                } else {
                    //支持
                    if (!TextUtils.isEmpty(r.getName())) {
                        // Only the first character is used. An alphabetic one is upper-cased, so
                        // the name "bob" shows "B".
                        String text = r.getName().substring(0, 1);
                        if (RecorderUtils.isAlphabetic(text)) {
                            text = text.toUpperCase();
                        }
                        // The circle color comes from the phone number, not the name, so renaming
                        // changes the letter but not the color.
                        int color = RecorderUtils.getIconColor(r.getNumber());
                        GradientDrawable drawable = (GradientDrawable) view.getBackground();
                        drawable.setColor(context.getResources().getColor(color));
                        view.setVisibility(View.VISIBLE);
                        cs.setVisibility(View.GONE);
                        it.setText(text);
                        it.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        GradientDrawable drawable = (GradientDrawable) view.getBackground();
                        drawable.setColor(context.getResources().getColor(R.color.record_icon_stranger_person_color_background));
                        view.setVisibility(View.VISIBLE);
                        cs.setVisibility(View.GONE);
                        it.setText(R.string.icon_person_black);
                        it.setTextColor(context.getResources().getColor(R.color.record_icon_stranger_person_color));
                    }
                }
            }
        }
    }

    /**
     * 设置record
     *
     * @param r
     * @param auto 是否自动播放
     */
    public void setRecord(Record r, boolean auto) {
        // Both values are only stored here; they take effect in onCreate and show, so call this
        // before showing the dialog.
        this.record = r;
        autoPlay = auto;
    }

    /**
     * dismiss calls this only when starChanged is true, and always passes true.
     */
    public interface DismissListener {
        void onDismissed(boolean starChanged);
    }

    public void setDismissListener(DismissListener l) {
        this.dismissListener = l;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Dispatches by view id; both the add and the edit note buttons open the same note editor.
        int id = view.getId();
        if (id == R.id.iv_edit) {
            rename();
        } else if (id == R.id.iv_star) {
            toggleStar((LikeStarView) view);
        } else if (id == R.id.tv_share) {
            share();
        } else if (id == R.id.tv_pause) {
            togglePlay((IconTextView) view);
        } else if (id == R.id.tv_delete) {
            delete();
        } else if (id == R.id.tv_note_edit) {
            editNote();
        } else if (id == R.id.tv_note_add) {
            editNote();
        }
    }

    @Override
    public void dismiss() {
        // Playback stops with the dialog, so audio never continues after it closes.
        super.dismiss();
        stopPlayer();

        if (noteReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(noteReceiver);
            noteReceiver = null;
        }

        // The listener hears nothing unless the record went from not important at show time to
        // SOURCE_DEFAULT.
        if (starChanged && dismissListener != null)
            dismissListener.onDismissed(true);
    }

    /**
     * Clamps the position to the range from 0 to the duration. For example, -5 becomes 0, and
     * 62000 with a 60000 duration becomes 60000. The tick reschedules itself only while playing,
     * so pausing or completing ends the loop, and resuming must send a new message.
     */
    private void updateProgress() {
        if (mediaPlayer != null) {
            int pos = mediaPlayer.getCurrentPosition();
            if (pos > 0) {
                if (pos > record.getDuration())
                    pos = record.getDuration();
            } else
                pos = 0;
            if (mediaPlayer.isPlaying()) {
                setProgress(pos);
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    private void setProgress(int pos) {
        progressBar.setProgress(pos);
        positionView.setText(TimeUtils.formatMinuteSecond(pos));
    }

    /**
     * Has three states. With no player, it creates one and prepares it asynchronously. With a
     * prepared player, it toggles pause and play. With a player that is not yet prepared, the tap
     * is ignored.
     */
    private void togglePlay(final IconTextView pauseButton) {
        if (mediaPlayer == null) {
            if (this.local) {
                Statistics.onEvent("voice_rec_click_play");
            } else {
                Statistics.onEvent("click_play");
            }
            if (record != null) {
                try {
                    mediaPlayer = new MediaPlayer();
                    prepared = false;
                    mediaPlayer.setDataSource(record.getFilePath());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Playback starts only here. The icon switches to the pause glyph and
                            // the 100 ms progress polling begins.
                            prepared = true;
                            mediaPlayer.start();
                            pauseButton.setText(R.string.icon_checkbox_4);
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The player is not released and prepared stays true, so the next tap
                            // calls start(), which replays from the beginning.
                            pauseButton.setText(R.string.icon_play);
                            setProgress(0);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // Releases the half-built player and clears it, so the next tap retries from
                    // scratch; only IOException is handled here.
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        } else if (prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                pauseButton.setText(R.string.icon_play);
            } else {
                mediaPlayer.start();
                pauseButton.setText(R.string.icon_checkbox_4);
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    /**
     * For call records, share taps are logged with vip and note flags of 0 or 1. The record is
     * shared as a one-element path array.
     */
    private void share() {
        if (record != null) {
            if (this.local) {
                Statistics.onEvent("voice_rec_share_click");
            } else {
                Map<String, String> map = new HashMap<String, String>();
                if (record.isImportant()) {
                    map.put("vip", String.valueOf(1));
                } else {
                    map.put("vip", String.valueOf(0));
                }
                if (TextUtils.isEmpty(record.note))
                    map.put("note", String.valueOf(0));
                else
                    map.put("note", String.valueOf(1));

                Statistics.onEvent("share_click", map);
            }
            RecorderUtils.shareRecords(new String[]{record.getFilePath()});
        }
    }

    /**
     * The id, path and duration are copied into finals before any branching, so the background
     * thread does not read the record. When enabled, a confirmation dialog is shown first;
     * otherwise deletion happens at once.
     */
    private void delete() {

        if (record == null)
            return;

        final int recordId = record.getId();
        final String path = record.getFilePath();
        final int duration = record.getDuration();

        if (RecorderSettings.isDeleteDialogEnabled()) {
            try {
                final MessageDialog dialog = new MessageDialog(context);
                dialog.setTitle(R.string.delete_file_dialog_title);
                dialog.setMessage(R.string.delete_file_dialog_msg);

                View contentView = View.inflate(context,
                        R.layout.record_delete_dialog_content_view_layout, null);
                final CheckBox cb = (CheckBox) contentView.findViewById(R.id.cb_ask);
                dialog.setCustomView(contentView);

                dialog.setButtons(R.string.delete_file_dialog_no,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        },
                        R.string.delete_file_dialog_yes,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The player is stopped before the file is removed, so the file is
                                // not deleted while it is still open for playback.
                                stopPlayer();
                                // Ticking the box turns off confirmation for every later delete.
                                if (cb.isChecked()) {
                                    RecorderSettings.setDeleteDialogEnabled(false);
                                }
                                // The statistics event, the database delete and the file removal
                                // run off the UI thread. The dialogs close without waiting for
                                // them.
                                new Thread() {
                                    @Override
                                    public void run() {

                                        if (RecordPlayerDialog.this.local) {
                                            Statistics.onEvent("voice_rec_delete_file");
                                        } else {
                                            Map<String, String> map = new HashMap<String, String>();

                                            map.put("duration", String.valueOf(duration));
                                            Statistics.onEvent("delete_file", map);
                                        }

                                        if (RecordPlayerDialog.this.local) {
                                            RecordDao.deleteLocalRecords(new int[]{recordId});
                                        } else {
                                            RecordDao.deleteRecords(new int[]{recordId});

                                        }
                                        // Only an existing regular file is removed; an empty path
                                        // skips file removal and deletes the database row only.
                                        if (!TextUtils.isEmpty(path)) {
                                            try {
                                                File f = new File(path);
                                                if (f.exists() && f.isFile())
                                                    f.delete();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.start();

                                dialog.dismiss();
                                // Closes the player dialog too; its stopPlayer call does nothing,
                                // since the player is already null.
                                dismiss();
                            }
                        });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Same order as the confirmed path: stop playback, delete in the background, then
                // close.
                stopPlayer();
                new Thread() {
                    @Override
                    public void run() {
                        if (RecordPlayerDialog.this.local) {
                            Statistics.onEvent("voice_rec_delete_file");
                        } else {
                            Map<String, String> map = new HashMap<String, String>();

                            map.put("duration", String.valueOf(duration));
                            Statistics.onEvent("delete_file", map);
                        }

                        if (RecordPlayerDialog.this.local) {
                            RecordDao.deleteLocalRecords(new int[]{recordId});
                        } else {
                            RecordDao.deleteRecords(new int[]{recordId});

                        }

                        if (!TextUtils.isEmpty(path)) {
                            try {
                                File f = new File(path);
                                if (f.exists() && f.isFile())
                                    f.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flips between SOURCE_NONE and SOURCE_DEFAULT. Any value other than SOURCE_NONE counts as
     * starred and becomes SOURCE_NONE. The database write is issued on the calling thread before
     * the views change.
     */
    private void toggleStar(LikeStarView star) {
        if (record != null) {
            int oldType = record.important;
            if (this.local) {
                RecordDao.markLocalRecordsImportant(new int[]{record.id},
                        oldType == DatabaseSchema.SOURCE_NONE ? DatabaseSchema.SOURCE_DEFAULT
                                : DatabaseSchema.SOURCE_NONE);
            } else {
                RecordDao.markRecordsImportant(new int[]{record.id},
                        oldType == DatabaseSchema.SOURCE_NONE ? DatabaseSchema.SOURCE_DEFAULT
                                : DatabaseSchema.SOURCE_NONE);
            }
            if (oldType == DatabaseSchema.SOURCE_NONE) {
                // The filled star is drawn through the view's own animation instead of the setText
                // calls used for unstarring.
                star.startStarAnimation();
                record.important = DatabaseSchema.SOURCE_DEFAULT;
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                star.setText(R.string.icon_unstared);
                star.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_player_icon));
                record.important = DatabaseSchema.SOURCE_NONE;
                vipIcon.setVisibility(View.GONE);
            }
            // For example, with vip false at show, starring sets it to true. With vip true at
            // show, it stays false even after unstarring and starring again.
            if (!vip && record.important == DatabaseSchema.SOURCE_DEFAULT) {
                starChanged = true;
            } else {
                starChanged = false;
            }

            Map<String, String> map = new HashMap<String, String>(1);

            // Local records log the old value, while call records log the new one.
            if (this.local) {
                map.put("value", String.valueOf(oldType));
                Statistics.onEvent("voice_rec_mark_important", map);
            } else {
                map.put("important", String.valueOf(record.important));
                Statistics.onEvent("mark_important", map);
            }
        }
    }

    private void rename() {
        if (this.local) {
            Statistics.onEvent("voice_rec_rename_click");
        } else {
            Statistics.onEvent("callrecorder_rename_click");
        }

        if (record != null) {
            // The name dialog gets a 15-character limit, enforced by applyLengthFilter before it
            // is shown.
            int maxLen = 15;
            final EditNameDialog dialog = new EditNameDialog(context, maxLen);
            dialog.resetCounter();
            dialog.setNameHint(record.getDisplayName());
            dialog.setButtons(
                    R.string.call_record_dialog_btn_cancel,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    },
                    R.string.call_record_dialog_btn_ok,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            String newName = dialog.getInputText();
                            // An empty input changes nothing, but the dialog is still dismissed
                            // below.
                            if (!TextUtils.isEmpty(newName)) {
                                if (RecordPlayerDialog.this.local) {
                                    Statistics.onEvent("voice_rec_rename_success");
                                } else {
                                    Statistics.onEvent("callrecorder_rename_success");
                                }

                                record.setName(newName);
                                // The letter avatar depends on the name's first character, so the
                                // icon is rebuilt after renaming.
                                bindIcon(rootView, record);
                                if (RecordPlayerDialog.this.local) {
                                    RecordDao.updateLocalRecordName(record.getId(), newName);
                                } else {
                                    RecordDao.updateRecordName(record.getId(), newName);
                                }

                                nameView.setVisibility(View.GONE);
                                nameView.setVisibility(View.VISIBLE);
                                nameView.setText(newName);
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.call_record_toast_rename_file),
                                        Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    });
            dialog.applyLengthFilter();
            dialog.show();
        }
    }

    /**
     * Copies the broadcast's "note" extra into the record and refreshes the note views. A missing
     * extra yields null, which clears the note display.
     */
    class NoteChangeReceiver extends BroadcastReceiver {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String note = intent.getStringExtra("note");
            record.note = note;
            updateNote(note);
        }
    }

    /**
     * A non-empty note shows the text and the edit button and hides the add button; an empty or
     * null note does the opposite.
     */
    private void updateNote(String note) {
        if (!TextUtils.isEmpty(note)) {
            noteAddView.setVisibility(View.GONE);
            noteEditView.setVisibility(View.VISIBLE);
            noteContentView.setText(note);
            noteContentView.setVisibility(View.VISIBLE);
        } else {
            noteAddView.setVisibility(View.VISIBLE);
            noteContentView.setVisibility(View.GONE);
            noteEditView.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper, so updateProgress can touch views. Message 1 is the only handled
     * code.
     */
    class PlayerHandler extends Handler {

        PlayerHandler(Context context) {
            super(context.getMainLooper());
        }

        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateProgress();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * stop() is wrapped because it can throw in some player states, while release() runs
     * regardless. Clearing the field also makes pending progress messages a no-op and lets the
     * next togglePlay build a new player.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Opens the note editor with the record id, the current note, a from value of 0 and the local
     * flag. The edited note comes back through NoteChangeReceiver.
     */
    private void editNote() {
        if (this.record != null) {
            Intent intent = new Intent(context, RecordEditNoteActivity.class);
            intent.putExtra("id", record.id);
            intent.putExtra("note", record.note);
            intent.putExtra("from", 0);
            intent.putExtra("local", this.local);

            context.startActivity(intent);
        }
    }
}
