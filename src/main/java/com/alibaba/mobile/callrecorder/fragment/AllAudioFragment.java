/*
 * Shows the call-recording list and swaps three child fragments inside R.id.fl_root_container: the
 * record list, a placeholder for when recording is not supported, and a guide for when there are
 * no records. onCreateView adds the list child and sets isSupportRecorder, and only when that flag
 * is true does onActivityCreated start a CursorLoader over the recordings, newest first.
 * onLoadFinished turns each row into a Record, sorts the records into today, yesterday and older
 * groups in mDataList, and posts a message. The handler then picks the child to show and sets
 * loadFinish. onResume repeats the empty check only after a load has finished. The current mode
 * and selection listener are copied into each Record while it is built, so they must be set before
 * a load to reach those records.
 */
package com.alibaba.mobile.callrecorder.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.activity.CallRecorderMainActivity;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.model.Record;
import com.alibaba.mobile.callrecorder.model.RecordGroup;
import com.alibaba.mobile.callrecorder.provider.RecorderProvider;
import com.alibaba.mobile.callrecorder.util.PermissionUtils;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;
import com.alibaba.mobile.callrecorder.util.TimeUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 录音主界面Fragment
 */
public class AllAudioFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, RecordFragmentController {
    /**
     * Copied into the pagerIndex of every Record built by onLoadFinished.
     */
    public static int RECORD_PAGER_INDEX = 0;
    private static final int MSG_LOAD_DATA_FINISH = 0;

    /**
     * Stamped on each Record at load time; setMode also forwards it to the list child.
     */
    private int mCurrentMode = RecordMode.defaultMode;
    private AudioSelectListener mAudioSelectListener;
    /**
     * Null after an empty or null cursor; otherwise holds one to three groups in the order today,
     * yesterday, older, and only groups that received a record.
     */
    private List<RecordGroup> mDataList;

    private RecordEmptyFragment mEmptyFragment;
    private RecordGuideFragment mGuideFragment;

    private ListAuidoFragment mAudioFragment;

    /**
     * Replaced in onCreateView by the result of RecorderUtils.isCapabilityMismatch(); when false,
     * no loader starts and onResume shows the unsupported placeholder.
     */
    private boolean isSupportRecorder = true;
    /**
     * False from onCreateLoader until the handler has run; onResume checks it so the empty guide
     * is not shown while mDataList is still unloaded.
     */
    private boolean loadFinish = false;

    public static Fragment newInstance() {
        return new AllAudioFragment();
    }

    /**
     * 录音数据加载完成后刷新界面
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            // The Handler is bound to the looper of the thread that created the fragment, so the
            // fragment switch in updateContentView runs there whatever thread delivered the load
            // result.
            switch (msg.what) {
                case MSG_LOAD_DATA_FINISH:
                    updateContentView();
                    // Set only after the view has been switched, so a later onResume re-checks the
                    // empty case against data that is already shown.
                    loadFinish = true;
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        View view = inflater.inflate(R.layout.recorder_audio_fragment_layout, container, false);
        // A new list child is created and added each time the view is created; a failing commit is
        // printed and the view is still returned.
        mAudioFragment = new ListAuidoFragment();
        try {
            getFragmentManager().beginTransaction().add(R.id.fl_root_container, mAudioFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isSupportRecorder = RecorderUtils.isCapabilityMismatch();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onActivityCreated(savedInstanceState);
        if (isSupportRecorder) {
            // Loader id 0 with no arguments, and this fragment as the callbacks; results arrive in
            // onLoadFinished.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onResume() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onResume();
        if (!isSupportRecorder) {
            showUnsupportView();
        } else {
            if (loadFinish) {
                // A list that is null or has no groups is treated as empty, and the guide is
                // refreshed with the current permission state, which may have changed while
                // paused.
                if (mDataList == null || mDataList.size() <= 0) {
                    if (PermissionUtils.hasAllPermissions(getActivity())) {
                        showEmptyGuideView(true);
                    } else {
                        showEmptyGuideView(false);
                    }
                }
            }
        }
        // Reports "stat" as 1 when all required permissions are granted and 2 otherwise, on every
        // resume, including when recording is unsupported.
        Map<String, String> params = new HashMap<String, String>(1);
        if (PermissionUtils.hasAllPermissions(getActivity())) {
            params.put("stat", String.valueOf(1));
        } else {
            params.put("stat", String.valueOf(2));
        }
        Statistics.onEvent("main_home_stat", params);
    }

    //当录音不支持的时候，显示这个view。
    private void showUnsupportView() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The first call creates the placeholder with type 0 and adds it; later calls reuse
            // it, hiding the guide if it exists.
            if (mEmptyFragment == null) {
                mEmptyFragment = new RecordEmptyFragment();
                mEmptyFragment.setType(0);
                transaction.add(R.id.fl_root_container, mEmptyFragment);
            } else {
                if (mGuideFragment != null) {
                    transaction.hide(mGuideFragment);
                }
                transaction.show(mEmptyFragment);
            }
            transaction.hide(mAudioFragment);
            // commitAllowingStateLoss lets the switch go through even when the host state was
            // already saved, as can happen when the handler message arrives late.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //展示录音列表为空的view
    private void showEmptyGuideView(boolean hasPermission) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The first call passes the permission flag through the setter before adding the
            // guide; later calls reuse it through refreshView and hide the placeholder.
            if (mGuideFragment == null) {
                mGuideFragment = new RecordGuideFragment();
                mGuideFragment.sethasPermission(hasPermission);
                transaction.add(R.id.fl_root_container, mGuideFragment);
            } else {
                mGuideFragment.refreshView(hasPermission);
                if (mEmptyFragment != null) {
                    transaction.hide(mEmptyFragment);
                }
                transaction.show(mGuideFragment);
            }
            transaction.hide(mAudioFragment);
            transaction.commitAllowingStateLoss();
            Context context = getActivity();
            if (context != null && context instanceof CallRecorderMainActivity) {
                // The scroll target is the header image height minus its bottom space, for example
                // 200 px minus 40 px gives 160 px; this only happens when the host is
                // CallRecorderMainActivity.
                int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.record_main_home_head_image_height) -
                        context.getResources().getDimensionPixelSize(R.dimen.record_main_home_head_image_bottom_space_height);
                ((CallRecorderMainActivity) context).scrollContentTo(maxHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //展示录音数据，就展示录音数据
    private void showAudios() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The child gets the current groups before it is shown, so the list reflects the
            // latest load.
            mAudioFragment.setData(mDataList);
            if (mEmptyFragment != null) {
                transaction.hide(mEmptyFragment);
            }
            if (mGuideFragment != null) {
                transaction.hide(mGuideFragment);
            }
            transaction.show(mAudioFragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateContentView() {
        // When recording is unsupported nothing is switched here; onResume has already shown the
        // placeholder.
        if (isSupportRecorder) {
            if (mDataList != null && mDataList.size() > 0) {
                showAudios();
            } else {
                if (PermissionUtils.hasAllPermissions(getActivity())) {
                    //这里有个判断，所有权限都满足之后，则 showEmptyGuideView(true)，否则，showEmptyGuideView(false)
                    showEmptyGuideView(true);
                } else {
                    showEmptyGuideView(false);
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Cleared at the start of each load so onResume does not treat the previous result as
        // final while a reload runs.
        loadFinish = false;
        CursorLoader cursorLoader = null;
        try {
            // Queries all columns of the record table, sorted by start_time descending; if
            // construction throws, null is returned.
            cursorLoader = new CursorLoader(getActivity(), RecorderProvider.recordInfoUri, null, null, null, "start_time desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            // A null cursor and a cursor with no rows both leave mDataList null.
            if (cursor != null && cursor.getCount() > 0) {
                int contactCount = 0;
                int count = cursor.getCount();
                mDataList = new ArrayList<RecordGroup>();
                // todayStartDate is local midnight and yesterdayDate is exactly 24 hours earlier,
                // so the two bounds split the records into three time ranges.
                long todayStartDate = TimeUtils.getTodayStartMillis();
                long yesterdayDate = todayStartDate - TimeUtils.MILLIS_PER_DAY;
                RecordGroup todayGroup = null;
                RecordGroup yesterdayGroup = null;
                RecordGroup olderGroup = null;
                // The cursor is rewound to before the first row, so the loop visits every row even
                // if the cursor was already moved.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                    String file = cursor.getString(cursor.getColumnIndex("file"));
                    int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    int direction = cursor.getInt(cursor.getColumnIndex("direction"));
                    int important = cursor.getInt(cursor.getColumnIndex("important"));
                    int size = cursor.getInt(cursor.getColumnIndex("size"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String note = cursor.getString(cursor.getColumnIndex("note"));
                    int imported = cursor.getInt(cursor.getColumnIndex("import"));

                    Record recorderCallInfo = new Record();
                    recorderCallInfo.mode = mCurrentMode;
                    recorderCallInfo.pagerIndex = RECORD_PAGER_INDEX;
                    recorderCallInfo.id = id;
                    recorderCallInfo.name = name;
                    recorderCallInfo.note = note;
                    recorderCallInfo.number = number;
                    recorderCallInfo.filePath = file;
                    recorderCallInfo.startTime = startTime;
                    recorderCallInfo.duration = duration;
                    recorderCallInfo.direction = direction;
                    recorderCallInfo.important = important;
                    recorderCallInfo.size = size;
                    recorderCallInfo.imported = imported;

                    // A size of zero or less marks the record as having an empty file.
                    if (size <= 0) {
                        recorderCallInfo.fileEmpty = true;
                    } else {
                        recorderCallInfo.fileEmpty = false;
                    }
                    recorderCallInfo.selectionListener = mAudioSelectListener;
                    //查询联系人的东西
                    recorderCallInfo.contact = RecorderUtils.getContactInfo(number);
                    if (recorderCallInfo.contact != null) {
                        contactCount++;
                    }

                    // One "contact_icon" event is sent per row: 1 when the contact has a photo, 0
                    // otherwise, including when no contact was found.
                    Map<String, String> params = new HashMap<String, String>();
                    if (recorderCallInfo.contact != null && recorderCallInfo.contact.photo != null) {
                        params.put("icon", String.valueOf(1));
                    } else {
                        params.put("icon", String.valueOf(0));
                    }
                    Statistics.onEvent("contact_icon", params);

                    //这里按照日期，分成几组。今天 --》增加到todayGroup，昨天--》yesterdayGroup，其他 ---》olderGroup
                    if (startTime >= todayStartDate) {
                        if (todayGroup == null) {
                            todayGroup = new RecordGroup();
                            todayGroup.title = getResources().getString(R.string.list_item_title_today);
                        }
                        todayGroup.addRecord(recorderCallInfo);
                        recorderCallInfo.setGroup(todayGroup);
                    } else if (startTime >= yesterdayDate) {
                        if (yesterdayGroup == null) {
                            yesterdayGroup = new RecordGroup();
                            yesterdayGroup.title = getResources().getString(R.string.list_item_title_yesterday);
                        }
                        yesterdayGroup.addRecord(recorderCallInfo);
                        recorderCallInfo.setGroup(yesterdayGroup);
                    } else {
                        if (olderGroup == null) {
                            olderGroup = new RecordGroup();
                            olderGroup.title = getResources().getString(R.string.list_item_title_older);
                        }
                        olderGroup.addRecord(recorderCallInfo);
                        recorderCallInfo.setGroup(olderGroup);
                    }
                }
                // Groups are added after the loop in fixed order, so the list follows the
                // descending time order of the query.
                if (todayGroup != null) {
                    mDataList.add(todayGroup);
                }
                if (yesterdayGroup != null) {
                    mDataList.add(yesterdayGroup);
                }
                if (olderGroup != null) {
                    mDataList.add(olderGroup);
                }
                Map<String, String> params = new HashMap<String, String>();
                // count is the total number of rows and contact is the number with a contact
                // found.
                params.put("count", String.valueOf(count));
                params.put("contact", String.valueOf(contactCount));
                Statistics.onEvent("contact_cnt", params);
            } else {
                mDataList = null;
            }
            // The host statistics are refreshed after every load, including empty ones.
            refreshMainHomeInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent outside the try so the view still switches and loadFinish is still set when
        // building the list throws. In that case mDataList can be the new list created before the
        // loop, still without groups.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA_FINISH);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void refreshMainHomeInfo() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        Context context = getActivity();
        // Only a CallRecorderMainActivity host gets the update; any other host is skipped.
        if (context != null && context instanceof CallRecorderMainActivity) {
            ((CallRecorderMainActivity) context).updateStats();
        }
    }

    @Override
    public void setMode(int mode) {
        // The mode is kept for records built by later loads and pushed to the list child now if it
        // exists.
        mCurrentMode = mode;
        if (mAudioFragment != null) {
            mAudioFragment.setMode(mode);
        }
    }

    @Override
    public void setAudioSelectListener(AudioSelectListener listener) {
        // Stored only; it reaches records through the selectionListener set during the next load.
        mAudioSelectListener = listener;
    }

    @Override
    public void onBackClick() {
        // Back presses go only to the guide child; nothing happens before the guide has been
        // created.
        if (mGuideFragment != null) {
            mGuideFragment.onBackClick();
        }
    }

    @Override
    public void showActionPanel(boolean show) {
        if (mAudioFragment != null) {
            mAudioFragment.showActionPanel(show);
        }
    }
}
