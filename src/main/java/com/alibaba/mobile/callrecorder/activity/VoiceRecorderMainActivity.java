/*
 * Hosts the voice-recording list screen: a two-tab pager of recording fragments, a floating button
 * that opens AudioRecordActivity, and a bottom action panel for deleting, starring or sharing
 * selected recordings. Fragments report each pick through selectListener into selectedRecordings,
 * which drives the title count and the panel. Selection mode is entered through enterSelectionMode
 * and left through resetMode, and markState remembers which tab's fragment is in that mode so
 * later mode and panel calls reach the same fragment. A handler message started from onCreate
 * scans recording files on a background thread, and lifecycle and action events are reported
 * through Statistics.
 */
package com.alibaba.mobile.callrecorder.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.adapter.TabPagerAdapter;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.database.DatabaseSchema;
import com.alibaba.mobile.callrecorder.fragment.AllVoiceFragment;
import com.alibaba.mobile.callrecorder.fragment.AudioSelectListener;
import com.alibaba.mobile.callrecorder.fragment.ImportantVoiceFragment;
import com.alibaba.mobile.callrecorder.fragment.RecordFragmentController;
import com.alibaba.mobile.callrecorder.model.RecordInfo;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.callrecorder.util.PermissionUtils;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;
import com.alibaba.mobile.callrecorder.view.MutilButtonTitle;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.alibaba.mobile.security.libui.Floatingactionbutton.FloatingActionButton;
import com.alibaba.mobile.security.libui.activity.BaseFragmentActivity;
import com.alibaba.mobile.security.libui.widget.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers this activity with ARouter under this path, so it can be opened by path rather than by
 * class.
 */
@Route(path = "/record/activity_voice_record_main")
public class VoiceRecorderMainActivity extends BaseFragmentActivity
        implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    private MutilButtonTitle titleBar;
    private FloatingActionButton floatButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private LinearLayout actionPanel;
    /**
     * Set in onResume and reset to 0 in onPause, so each onPause reports only the time since the
     * latest resume.
     */
    private long startTime = 0;

    private TextView markText;

    /**
     * Recordings picked in the current selection, in the order they were picked; the delete, star
     * and share actions all read from it.
     */
    private ArrayList<RecordInfo> selectedRecordings = new ArrayList<RecordInfo>();

    /**
     * Position of the tab last chosen through onTabSelected; starts at the first tab.
     */
    private int currentTab = 0;
    /**
     * Holds the tab index (0 or 1) whose fragment entered selection mode; it picks the fragment
     * for mode and panel calls and whether the panel offers star (0) or unstar (1).
     */
    private int markState = 0;

    /**
     * RecordMode.defaultQuality marks selection mode here; any other value is treated as normal
     * browsing.
     */
    private int mode = RecordMode.defaultMode;

    /**
     * Built with no Looper argument, so it posts to the thread that creates the activity, which is
     * the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is the only one handled; it starts the file scan.
                case 1:
                    scanRecordings();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_record_main_home_activity);
        titleBar = (MutilButtonTitle) this.findViewById(R.id.ctb_title_bar);
        setupNormalTitle();
        floatButton = (FloatingActionButton) this.findViewById(R.id.float_btn);
        floatButton.setOnClickListener(this);
        tabLayout = (TabLayout) this.findViewById(R.id.tl_tabs);
        viewPager = (ViewPager) this.findViewById(R.id.vp_viewpager);
        initPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(this);
        // Must run after initPager, since setSelectListener does nothing while pagerAdapter is
        // null.
        this.setSelectListener(selectListener);

        // Asks for missing recording permissions before the scan message below is handled.
        requestDefaultPermissions(PermissionUtils.REQ_CODE_5);

        initActionPanel();
        // The message is handled only after onCreate returns, so the scan starts once the activity
        // has finished setting up.
        handler.sendEmptyMessage(1);

        try {
            Map<String, String> map = new HashMap<String, String>();
            // Reports where the screen was opened from, using 0 when the intent has no from_where
            // extra.
            map.put("from", String.valueOf(this.getIntent().getIntExtra("from_where", 0)));
            Statistics.onEvent("voice_rec_enter", map);

            Map<String, String> voiceR = new HashMap<String, String>();
            // Any exception from these statistics calls is caught and ignored so it cannot stop
            // onCreate.
            voiceR.put("count", String.valueOf(RecordDao.getLocalRecordCount()));
            Statistics.onEvent("voice_rec_recordings", voiceR);
        } catch (Exception e) {

        }
    }

    /**
     * Tab order fixes fragment indexes: index 0 is the all-recordings fragment and index 1 the
     * important one, matching the markState values.
     */
    private void initPager(ViewPager pager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(
                getResources().getString(R.string.recorder_tab_first),
                AllVoiceFragment.newInstance()
        );
        pagerAdapter.addFragment(
                getResources().getString(R.string.recorder_tab_second),
                ImportantVoiceFragment.newInstance()
        );
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the start of a visible session for the duration reported in onPause.
        this.startTime = System.currentTimeMillis();
        Statistics.onEvent("voice_rec_show_main_view");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // For example, a resume at 10000 ms and a pause at 13500 ms report a duration of "3500".
        long duration = System.currentTimeMillis() - startTime;
        startTime = 0;

        Map<String, String> map = new HashMap<String, String>(1);
        map.put("duration", String.valueOf(duration));
        Statistics.onEvent("voice_rec_use_duration", map);

    }

    @Override
    public void onBackPressed() {
        try {
            // In selection mode, back leaves selection and stays on the screen; otherwise
            // fragments are told first and then the activity handles back normally.
            if (this.mode == RecordMode.defaultQuality) {
                clearSelection(false);
                resetMode();
            } else {
                // Each fragment gets onBackClick before the activity starts finishing.
                this.dispatchBackClick();
                super.onBackPressed();
            }
        } catch (Exception e) {

        }
    }

    private void setupNormalTitle() {
        if (titleBar != null) {
            titleBar.setTitleText(R.string.entry_voice_recorder);
            // Slot 4 of the title bar holds the leading icon; in normal mode it acts as back and
            // finishes the activity.
            titleBar.setIconResIdByIndex(4, R.string.icon_back);
            titleBar.setListenerByIndex(4, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchBackClick();
                    finish();
                }
            });
        }
        if (floatButton != null) {
            floatButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupSelectionTitle() {
        if (titleBar != null) {
            // Slot 4 becomes a close icon that returns to normal mode, and the right icons and
            // floating button are hidden while selecting.
            titleBar.setIconResIdByIndex(4, R.string.icon_close);
            titleBar.setListenerByIndex(4, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode3(RecordMode.defaultMode);
                    setupNormalTitle();
                }
            });
            titleBar.setAllRightIconsVisibility(View.GONE);
        }
        if (floatButton != null) {
            floatButton.setVisibility(View.GONE);
        }
    }

    /**
     * Casts every page to RecordFragmentController, so each fragment added in initPager has to
     * implement that interface.
     */
    private void dispatchBackClick() {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                RecordFragmentController fragmentController = (RecordFragmentController) pagerAdapter.getItem(i);
                fragmentController.onBackClick();
            }
        }
    }

    /**
     * Leaves selection mode: the remembered fragment goes back to default mode and the title, back
     * icon and floating button return.
     */
    private void resetMode() {
        setMode3(RecordMode.defaultMode);
        setupNormalTitle();
    }

    /**
     * Only entering selection mode (defaultQuality) updates markState from currentTab; other modes
     * go to the fragment already stored in markState, so the tab that began selecting is the one
     * told to leave it.
     */
    private void setMode3(int newMode) {
        mode = newMode;
        if (pagerAdapter != null) {
            if (newMode == RecordMode.defaultQuality) {
                markState = currentTab;
            }
            // For example, selecting on tab 1 sets markState to 1; later resetMode sends
            // defaultMode to fragment 1 even if currentTab has changed.
            RecordFragmentController fragmentController = (RecordFragmentController) pagerAdapter.getItem(this.markState);
            fragmentController.setMode(newMode);
        }
    }

    /**
     * Gives every fragment the same listener, so picks from either tab land in one shared list.
     */
    private void setSelectListener(AudioSelectListener listener) {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                RecordFragmentController fragmentController = (RecordFragmentController) pagerAdapter.getItem(i);
                fragmentController.setAudioSelectListener(listener);
            }
        }
    }

    /**
     * Fragments call this for each pick or unpick; the list size then drives the panel and the
     * "selected" title count.
     */
    private AudioSelectListener selectListener = new AudioSelectListener() {
        @Override
        public void onAudioSelected(RecordInfo recordInfo, boolean selected) {
            if (selected) {
                selectedRecordings.add(recordInfo);
            }  else {
                // Removal relies on RecordInfo equality and drops one matching entry.
                selectedRecordings.remove(recordInfo);
            }
            // With a size of 0 the panel slides out and the title shows a count of 0; any positive
            // size slides it in and shows that count.
            int size = selectedRecordings.size();
            if (size > 0) {
                showActionPanel2(true);
                titleBar.setTitleText(StringUtils.safeFormat(getString(R.string.record_audio_selected), size));
            } else {
                showActionPanel2(false);
                titleBar.setTitleText(StringUtils.safeFormat(getString(R.string.record_audio_selected), 0));
            }
        }
    };

    /**
     * Clears earlier picks before switching the title and the current tab's fragment into
     * selection mode.
     */
    public void enterSelectionMode() {
        this.clearSelection(false);
        this.setupSelectionTitle();
        this.setMode3(RecordMode.defaultQuality);
    }

    /**
     * 清除选中的内容
     */
    private void clearSelection(boolean show) {
        // Empties the picks and resets the title count to 0; with show false the panel slides out.
        selectedRecordings.clear();
        titleBar.setTitleText(StringUtils.safeFormat(getString(R.string.record_audio_selected), 0));
        showActionPanel2(show);
    }

    private void initActionPanel() {
        actionPanel = (LinearLayout) this.findViewById(R.id.action_panel);
        markText = (TextView) this.findViewById(R.id.tv_panel_mark);

        ((LinearLayout)actionPanel.findViewById(R.id.ll_delete)).setOnClickListener(this);
        ((LinearLayout)actionPanel.findViewById(R.id.ll_star)).setOnClickListener(this);
        ((LinearLayout)actionPanel.findViewById(R.id.ll_share)).setOnClickListener(this);
    }

    /**
     * Slides the panel in or out over 200 ms; a call that matches the current visibility returns
     * at once, and the label is updated before that check in either case.
     */
    public void showActionPanel2(final boolean show) {
        if (actionPanel != null) {
            // Tab 0 shows a star label and tab 1 an unstar label, matching the choice made in
            // onClick for ll_star.
            if (markState == 0) {
                markText.setText(R.string.reoord_action_star);
            } else if (markState == 1) {
                markText.setText(R.string.reoord_action_unstar);
            }

            if (show) {
                if (actionPanel.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Moves the panel from one panel-height below its resting place (1.0 of its own
                // height) up to 0.
                Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        actionPanel.clearAnimation();
                        // Visibility only changes when the animation ends, and only then is the
                        // fragment told.
                        actionPanel.setVisibility(View.VISIBLE);
                        notifyFragmentsPanel(show);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.setInterpolator(new LinearInterpolator());

                actionPanel.startAnimation(animation);
            } else {
                // Hiding an already hidden panel is skipped, so the fragment is not notified a
                // second time.
                if (actionPanel.getVisibility() != View.VISIBLE) {
                    return;
                }

                // Moves the panel from its resting place down by its own height before hiding it.
                Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        actionPanel.clearAnimation();
                        actionPanel.setVisibility(View.GONE);
                        notifyFragmentsPanel(show);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.setInterpolator(new LinearInterpolator());

                actionPanel.startAnimation(animation);
            }
        }
    }

    /**
     * Only the fragment at markState, the one in selection mode, hears about the panel.
     */
    private void notifyFragmentsPanel(boolean action) {
        if (pagerAdapter != null) {
            RecordFragmentController fragmentController = (RecordFragmentController) pagerAdapter.getItem(this.markState);
            fragmentController.showActionPanel(action);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Any exception from launching the recording screen is caught and ignored.
        if (id == R.id.float_btn) {
            try {
                startActivity(new Intent(this, AudioRecordActivity.class));
            } catch (Exception e) {
            }
        } else if (id == R.id.ll_delete) {
            this.deleteSelected();
        } else if (id == R.id.ll_star) {
            // On tab 0 the selection is marked with SOURCE_DEFAULT; on tab 1 with SOURCE_NONE.
            if (markState == 0) {
                this.markSelected(DatabaseSchema.SOURCE_DEFAULT);
            } else if (markState == 1) {
                this.markSelected(DatabaseSchema.SOURCE_NONE);
            }

        } else if (id == R.id.ll_share) {
            this.shareSelected();

        }
    }

    /**
     * Builds the file path array in pick order and hands it to RecorderUtils; an empty selection
     * does nothing.
     */
    public void shareSelected() {
        if (selectedRecordings.size() > 0) {
            String[] files = new String[selectedRecordings.size()];
            for (int i = 0; i < selectedRecordings.size(); i++) {
                files[i] = selectedRecordings.get(i).getFilePath();
            }
            RecorderUtils.shareRecords(files);
            Statistics.onEvent("voice_rec_share_click");
        }
    }

    /**
     * With deleted false nothing changes, so the selection and mode stay as they were.
     */
    public void onDeleteFinished(boolean deleted) {
        if (deleted) {
            clearSelection(false);
            this.resetMode();

            Statistics.onEvent("voice_rec_delete_file");
        }
    }

    /**
     * Fills ids and filePaths at the same index for each recording, so the two arrays stay paired
     * for the deletion dialog.
     */
    public void deleteSelected() {
        if (selectedRecordings.size() > 0) {
            int[] ids = new int[selectedRecordings.size()];
            String[] filePaths = new String[selectedRecordings.size()];
            for (int i = 0; i < selectedRecordings.size(); i++) {
                ids[i] = selectedRecordings.get(i).getId();
                filePaths[i] = selectedRecordings.get(i).getFilePath();
            }

            RecorderUtils.deleteVoiceRecordsWithDialog(this, ids, filePaths);
        }
    }

    /**
     * For example, picks with ids 5 and 9 on tab 0 give ids {5, 9}, marked with SOURCE_DEFAULT and
     * reported with value "0".
     */
    public void markSelected(int source) {
        if (selectedRecordings.size() > 0) {
            int[] ids = new int[selectedRecordings.size()];
            for (int i = 0; i < selectedRecordings.size(); i++) {
                ids[i] = selectedRecordings.get(i).getId();
            }

            // Selection mode is left before the database update is made.
            this.resetMode();
            RecordDao.markLocalRecordsImportant(ids, source);

            try {
                Map<String, String> map = new HashMap<String, String>();
                // Reports "0" for SOURCE_DEFAULT and "1" for any other source.
                if (source == DatabaseSchema.SOURCE_DEFAULT) {
                    map.put("value", String.valueOf(0));
                } else {
                    map.put("value", String.valueOf(1));
                }
                Statistics.onEvent("voice_rec_mark_important", map);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int tabPosition = tab.getPosition();
        // Choosing a different tab while selecting ends selection mode; choosing the same tab
        // keeps it.
        if (this.mode == RecordMode.defaultQuality && tabPosition != this.currentTab) {
            resetMode();
        }
        this.currentTab = tabPosition;
        // Moves the pager to the chosen tab's page.
        viewPager.setCurrentItem(this.currentTab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Asks for runtime permissions only on Android M and later; older versions only report whether
     * required permissions are missing.
     */
    private void requestDefaultPermissions(int reqCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> pendingList = PermissionUtils.getMissingPermissions(this, PermissionUtils.RECORD_PERMISSIONS);
            int length = pendingList.size();

            Map<String, String> map = new HashMap<String, String>();
            if (length > 0) {
                // "1" means at least one permission was missing when the screen opened, "0" means
                // none were.
                map.put("perms", String.valueOf("1"));

                String[] strings = new String[length];
                for (int i=0; i<length; i++) {
                    strings[i] = pendingList.get(i);
                }

                ActivityCompat.requestPermissions(this, strings, reqCode);
            } else {
                map.put("perms", String.valueOf("0"));
            }

            Statistics.onEvent("voice_rec_default_perms", map);
        } else {
            Map<String, String> map = new HashMap<String, String>();

            if (PermissionUtils.getMissingRequiredPermissions(this).size() > 0) {
                map.put("perms", String.valueOf("1"));
            } else {
                map.put("perms", String.valueOf("0"));
            }

            Statistics.onEvent("voice_rec_default_perms", map);
        }
    }

    /**
     * Each call starts a new thread, so loading recording files does not block the main thread.
     */
    private void scanRecordings() {
        new Thread() {
            @Override
            public void run() {
                RecorderUtils.loadVoiceRecordFiles();
            }
        }.start();
    }
}
