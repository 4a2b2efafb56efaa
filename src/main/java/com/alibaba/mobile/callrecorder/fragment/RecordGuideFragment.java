/*
 * Shows the guide screen: a card for an example recording, a hint text with one or two action
 * buttons, and an animated arrow. Clicking the card creates a MediaPlayer on the example file when
 * none exists, prepares it asynchronously and then toggles play and pause. mGuidePlayer and
 * mGuidePrepared are shared between the click handler, the player callbacks and stopGuidePlayer.
 * The hint and buttons follow mHasPermission: with it the buttons dial, without it a start button
 * requests the missing permissions. The arrow direction follows the play-example flag in
 * RecorderUtils, which the first card click sets, and is reselected on resume, on refreshView and
 * when playback completes; the player is released on destroyView, on back and before any dial or
 * permission request.
 */
package com.alibaba.mobile.callrecorder.fragment;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.model.Record;
import com.alibaba.mobile.callrecorder.util.FileUtils2;
import com.alibaba.mobile.callrecorder.util.PermissionUtils;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;
import com.alibaba.mobile.callrecorder.util.SystemPropertyReader;
import com.alibaba.mobile.callrecorder.util.TimeUtils;
import com.alibaba.mobile.callrecorder.view.CircleShapeImageView;
import com.alibaba.mobile.callrecorder.view.IconButton;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.widget.IconTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for record guide
 */
public class RecordGuideFragment extends Fragment {
    private ImageView         ivUpArrow;
    private LinearLayout      llUpArrow;
    ImageView                 ivDownArrow;
    TextView                  mGuideText;
    IconButton                mGuideBtnLeft;
    IconButton                mGuideBtnRight;
    private FrameLayout       mBottomView;

    /**
     * Defaults to true, so the dialing hint is shown until sethasPermission or refreshView passes
     * false.
     */
    private boolean           mHasPermission = true;
    /**
     * Null until the card is first clicked, and again after stopGuidePlayer or a failed
     * setDataSource; the card click builds a new player whenever it is null.
     */
    private MediaPlayer       mGuidePlayer = null;
    /**
     * Set only in onPrepared, so the card click can tell a ready, paused player from one still
     * preparing; reset to false before each new player.
     */
    private boolean           mGuidePrepared = false;

    private Record mExampleAudioInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View ll = inflater.inflate(R.layout.recorder_guide_view_layout, container, false);

        // The example record supplies the card texts below and the file path the player reads.
        mExampleAudioInfo = RecorderUtils.createGuideRecord();
        mBottomView = (FrameLayout) ll.findViewById(R.id.bottom_container);
        // Hidden while the view is built; onResume makes it visible.
        mBottomView.setVisibility(View.INVISIBLE);

        llUpArrow = (LinearLayout) ll.findViewById(R.id.ll_up_arrow);
        ivUpArrow = (ImageView) ll.findViewById(R.id.iv_up_arrow);
        ivDownArrow = (ImageView) ll.findViewById(R.id.iv_down_arrow);
        mGuideText = (TextView) ll.findViewById(R.id.tv_guide);
        mGuideBtnLeft = (IconButton) ll.findViewById(R.id.bt_left);
        mGuideBtnRight = (IconButton) ll.findViewById(R.id.bt_right);
        // The down arrow starts hidden; onResume then picks the arrow from the play-example flag.
        ivDownArrow.setVisibility(View.GONE);

        /**
         * Card View
         */
        LinearLayout playCard = (LinearLayout) ll.findViewById(R.id.play_card);
        CircleShapeImageView ivContactIcon = (CircleShapeImageView) ll.findViewById(R.id.iv_contact_icon);
        TextView tvFileName = (TextView) ll.findViewById(R.id.tv_filename);
        TextView tvTime = (TextView) ll.findViewById(R.id.tv_time);
        TextView tvFileSize = (TextView) ll.findViewById(R.id.tv_filesize);
        TextView tvDuration = (TextView) ll.findViewById(R.id.tv_duration);
        final IconTextView playButton = (IconTextView) ll.findViewById(R.id.tv_play);

        ivContactIcon.setImageResource(R.mipmap.example_contact);
        tvFileName.setText(mExampleAudioInfo.name);
        tvTime.setText(TimeUtils.formatDate(mExampleAudioInfo.startTime));
        tvFileSize.setText(FileUtils2.formatSize(mExampleAudioInfo.size));
        tvDuration.setText(TimeUtils.formatMinuteSecond(mExampleAudioInfo.duration));
        playButton.setTextColor(getResources().getColor(R.color.callrecord_green));
        playButton.setText(R.string.icon_play);

        playCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // play example voice
                if (mGuidePlayer == null) {
                    // First click: log the event, mark the example as played, and build a player
                    // that starts itself once asynchronous preparation finishes.
                    try {
                        Map<String, String> value = new HashMap<String, String>();
                        boolean permissionGranted = PermissionUtils.hasAllPermissions(getActivity());
                        if (permissionGranted) {
                            // The event value is 1 when every required permission is granted, else
                            // 0.
                            value.put("value", String.valueOf(1));
                        } else {
                            value.put("value", String.valueOf(0));
                        }
                        Statistics.onEvent("callrecorder_example_card_click", value);
                        // From now on showGuideArrowView, such as on the next onResume, picks the
                        // down arrow.
                        RecorderUtils.setPlayExample(true);
                        mGuidePrepared = false;
                        mGuidePlayer = new MediaPlayer();
                        mGuidePlayer.setDataSource(mExampleAudioInfo.filePath);
                        mGuidePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mGuidePlayer.prepareAsync();
                        mGuidePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Marks the player ready so a click after a pause can resume it,
                                // and swaps the play glyph for icon_checkbox_4.
                                mGuidePrepared = true;
                                mGuidePlayer.start();
                                playButton.setText(R.string.icon_checkbox_4);
                            }
                        });
                        mGuidePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The player is kept after completion with mGuidePrepared still
                                // true, so the next click takes the resume branch and plays the
                                // file again from the start.
                                playButton.setText(R.string.icon_play);
                                showGuideDownArrow();
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Only setDataSource can throw IOException here, so the player exists;
                        // releasing and clearing it lets the next click retry with a new player.
                        mGuidePlayer.release();
                        mGuidePlayer = null;
                    }
                } else if (mGuidePlayer.isPlaying()) {
                    mGuidePlayer.pause();
                    playButton.setText(R.string.icon_play);
                } else if (mGuidePrepared) {
                    mGuidePlayer.start();
                    playButton.setText(R.string.icon_checkbox_4);
                }
            }
        });
        // Sets the hint and buttons for the current mHasPermission before the view is returned.
        showGuideText();
        return ll;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomView != null) {
            // Null until onCreateView has run.
            mBottomView.setVisibility(View.VISIBLE);
        }
        // Reselected on each resume so the arrow matches the current play-example flag.
        showGuideArrowView();
    }

    @Override
    public void onDestroyView() {
        // Releases the player before the views its callbacks update are torn down.
        stopGuidePlayer();
        super.onDestroyView();
    }

    public void onBackClick() {
        // Stops and releases example playback; the hint and arrow stay as they are.
        stopGuidePlayer();
    }

    /**
     * Rebuilds the hint text and buttons for the given permission state, then reselects the arrow
     * from the play-example flag.
     */
    public void refreshView(boolean isImportEmpty) {
        // The argument is stored as the permission flag: true selects the dialing hint, false the
        // permission hint.
        mHasPermission = isImportEmpty;
        showGuideText();
        showGuideArrowView();
    }

    /**
     * The call hint once the permissions are granted, else the permission hint with its start
     * button.
     */
    private void showGuideText() {
        if (mHasPermission) {
            showGuideCallText();
        } else {
            showGuidePermText();
        }
    }

    public void sethasPermission(boolean hasPermission) {
        // Only stores the flag; the texts change at the next showGuideText, run from onCreateView
        // or refreshView.
        mHasPermission = hasPermission;
    }

    private void showGuideArrowView() {
        // Down arrow once the example has been played, up arrow before that.
        if (RecorderUtils.isPlayExample()) {
            showGuideDownArrow();
        } else {
            showGuideUpArrow();
        }
    }

    /**
     * calling hint text
     */
    private void showGuideCallText() {
        if (mGuideText != null) {
            String strHint = getString(R.string.record_call_friends_tips2);
            SpannableString mSpannableString = new SpannableString(strHint);
            // Colors characters 16 through 23 of the hint red, so the string resource must be at
            // least 24 characters long or setSpan throws IndexOutOfBoundsException.
            mSpannableString.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 16, 24, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mGuideText.setText(mSpannableString);
        }

        // The SIM operator country code picks the layout: a null or empty code, or one whose
        // lower-case form lacks "in", gives one button; a code such as "IN" becomes "in" and gives
        // two.
        String code = SystemPropertyReader.getProperty("gsm.operator.iso-country");
        if (TextUtils.isEmpty(code) || !code.toLowerCase().contains("in")) {
            // Show one button
            if (mGuideBtnLeft != null) {
                mGuideBtnLeft.setVisibility(View.GONE);
            }
            if (mGuideBtnRight != null) {
                // The single button reuses the friend label and passes null as the number.
                mGuideBtnRight.setText(R.string.record_call_friends_btn_friend);
                mGuideBtnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Map<String, String> value = new HashMap<String, String>();
                            value.put("time", String.valueOf(System.currentTimeMillis()));
                            // click_try value 2 marks the single-button layout; the two-button
                            // layout logs 1 for the friend button and 0 for the other.
                            value.put("value", String.valueOf(2));
                            Statistics.onEvent("click_try", value);

                            // Click call
                            RecorderUtils.dialNumber(getActivity(), null);
                            // Playback stops after the dial request; any exception from logging or
                            // dialing is swallowed by the empty catch, so the click then does
                            // nothing more.
                            stopGuidePlayer();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } else {
            // Show two button
            if (mGuideBtnLeft != null) {
                // Made visible again because the one-button path or the permission hint may have
                // hidden it earlier.
                mGuideBtnLeft.setVisibility(View.VISIBLE);
                mGuideBtnLeft.setText(R.string.record_call_friends_btn_friend);
                mGuideBtnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Map<String, String> value = new HashMap<String, String>();
                            value.put("time", String.valueOf(System.currentTimeMillis()));
                            value.put("value", String.valueOf(1));
                            Statistics.onEvent("click_try", value);

                            // Click call
                            RecorderUtils.dialNumber(getActivity(), null);
                            stopGuidePlayer();
                        } catch (Exception ex) {
                        }
                    }
                });
            }
            if (mGuideBtnRight != null) {
                mGuideBtnRight.setText(R.string.record_call_friends_btn_stranger);
                mGuideBtnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Map<String, String> value = new HashMap<String, String>();
                            value.put("time", String.valueOf(System.currentTimeMillis()));
                            value.put("value", String.valueOf(0));
                            Statistics.onEvent("click_try", value);

                            // Click call
                            String num = "198";
                            // Unlike the other buttons, this one passes the fixed number "198"
                            // instead of null.
                            RecorderUtils.dialNumber(getActivity(), num);
                            stopGuidePlayer();
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        }
    }

    /**
     * no permission hint text
     */
    private void showGuidePermText() {
        if (mGuideText != null) {
            mGuideText.setText(R.string.list_empty_no_permission);
        }
        // Runs only when both buttons exist; the left one is hidden and the right one becomes the
        // start button.
        if (mGuideBtnLeft != null && mGuideBtnRight != null) {
            mGuideBtnLeft.setVisibility(View.GONE);
            mGuideBtnRight.setText(R.string.list_empty_button_start);
            mGuideBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback stops before the permission dialog appears.
                    stopGuidePlayer();
                    // permission request
                    ArrayList<String> permissions = PermissionUtils.getMissingRequiredPermissions(AppContext.getContext());
                    // Missing permissions are copied into the array that requestPermissions takes;
                    // with none missing, nothing is requested and no event is logged.
                    int count = permissions.size();
                    if (count > 0) {
                        String[] requestPermissions = new String[count];
                        for (int i = 0; i < count; i++) {
                            requestPermissions[i] = permissions.get(i);
                        }
                        // The result goes to the host activity's onRequestPermissionsResult with
                        // REQ_CODE_3, distinct from REQ_CODE_4 used by RecordNoPermissionPrompt.
                        ActivityCompat.requestPermissions(getActivity(), requestPermissions,
                                PermissionUtils.REQ_CODE_3);
                        Statistics.onEvent("callrecorder_mainhome_click");
                    }
                }
            });
        }
    }

    private void showGuideUpArrow() {
        // Any exception, such as a null view when this runs before onCreateView or a null
        // activity, is swallowed so arrow selection cannot crash the caller.
        try {
            AnimationSet animationSet = (AnimationSet) AnimationUtils
                    .loadAnimation(getActivity(), R.anim.down_anim);
            llUpArrow.setVisibility(View.VISIBLE);
            // The old animation is cleared before the new one is set, and the down arrow is
            // hidden, so only one arrow shows.
            ivUpArrow.clearAnimation();
            ivUpArrow.setAnimation(animationSet);

            ivDownArrow.clearAnimation();
            ivDownArrow.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
    }

    private void showGuideDownArrow() {
        try {
            AnimationSet animationSet = (AnimationSet) AnimationUtils
                    .loadAnimation(getActivity(), R.anim.up_anim);
            // Mirrors showGuideUpArrow: hides the up-arrow row, stops its animation and shows the
            // down arrow with up_anim.
            llUpArrow.setVisibility(View.GONE);
            ivUpArrow.clearAnimation();

            ivDownArrow.clearAnimation();
            ivDownArrow.setAnimation(animationSet);
            ivDownArrow.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    /**
     * Stop voice player
     */
    private void stopGuidePlayer() {
        if (mGuidePlayer != null) {
            try {
                // stop() can throw IllegalStateException in some player states; it is swallowed so
                // release() still runs.
                mGuidePlayer.stop();
            } catch (Exception ex) {
            }
            mGuidePlayer.release();
            // Clearing the field makes the next card click build a new player and reset
            // mGuidePrepared.
            mGuidePlayer = null;
        }
    }
}
