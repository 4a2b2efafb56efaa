/*
 * Shows the recordings whose important column is 1, newest first, split into today, yesterday and
 * older sections in a list, or an empty-state view when there are none. onCreateView builds the
 * views and adapter, onActivityCreated starts the cursor loader, and onLoadFinished turns the
 * cursor rows into RecordGroup sections in mDataList before calling updateContentView, which
 * onResume also calls to redraw. The mode set through setMode is kept in mCurrentMode and applied
 * both to existing groups and to records built by later loads. updateContentView touches the
 * adapter and views directly, so it needs onCreateView to have run first.
 */
package com.alibaba.mobile.callrecorder.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.adapter.RecordListAdapter2;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.model.Record;
import com.alibaba.mobile.callrecorder.model.RecordGroup;
import com.alibaba.mobile.callrecorder.provider.RecorderProvider;
import com.alibaba.mobile.callrecorder.util.TimeUtils;
import com.alibaba.mobile.callrecorder.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

public class ImportantVoiceFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, RecordFragmentController {
	/**
	 * Not final; every Record built here copies it into pagerIndex.
	 */
	public static int VOICE_PAGER_INDEX = 1;
	private ErrorView mErrorView;
	private View mVoicesView;
	private RecyclerView mListView;
	private RecordListAdapter2 mAdapter;
	private List<RecordGroup> mDataList;
	private View mActionPanel;
	/**
	 * Read in onLoadFinished, so a mode set before data arrives still reaches the newly built
	 * records.
	 */
	private int mCurrentMode = RecordMode.defaultMode;
	private AudioSelectListener mAudioSelectListener;

	public static Fragment newInstance() {
		Fragment fragment = new ImportantVoiceFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.all_voice_fragment_layout, container, false);
		mErrorView = (ErrorView) view.findViewById(R.id.error_view);
		mActionPanel = view.findViewById(R.id.action_panel);
		mVoicesView = view.findViewById(R.id.rl_content_view);
		mListView = (RecyclerView) view.findViewById(R.id.lv_list);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new RecordListAdapter2(getActivity(), false);
		mListView.setAdapter(mAdapter);
		final int paddingT = (int) getResources().getDimension(R.dimen.list_view_padding_top);
		mListView.setPadding(0, paddingT, 0, 0);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With loader id 1, initLoader reuses an existing loader of that id and hands back its
		// last cursor instead of querying again.
		getLoaderManager().initLoader(1, null,
				ImportantVoiceFragment.this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Before the first load finishes mDataList is still null, so this shows the empty view.
		updateContentView();
	}

	@Override
	public void setMode(int mode) {
		mCurrentMode = mode;
		// With no data yet, only the mode is stored for the next load.
		if (mDataList == null) {
			return;
		}
		for (int i = 0; i < mDataList.size(); i++) {
			mDataList.get(i).setMode(mode);
			// Going back to defaultMode also clears the selection of every group.
			if (mode == RecordMode.defaultMode) {
				mDataList.get(i).setSelected(false);
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAudioSelectListener(AudioSelectListener listener) {
		mAudioSelectListener = listener;
		
	}

	@Override
	public void onBackClick() {
        
    }

	@Override
	public void showActionPanel(boolean show) {
		// Null until onCreateView has run.
		if (mActionPanel == null) {
			return;
		}

		if (show) {
			mActionPanel.setVisibility(View.VISIBLE);
		} else {
			mActionPanel.setVisibility(View.GONE);
		}
	}

	public void showAudios() {
		mErrorView.setVisibility(View.GONE);
		mVoicesView.setVisibility(View.VISIBLE);
	}

	private void showEmptyView() {
		mErrorView.setIcon(R.drawable.try_call);
		mErrorView.setMsg(R.string.important_empty_msg);
		mErrorView.setButtonVisibility(View.INVISIBLE);
		mErrorView.setVisibility(View.VISIBLE);
		mVoicesView.setVisibility(View.INVISIBLE);
	}

	private void updateContentView() {
		// mDataList can be null here, either because nothing has loaded yet or because the query
		// returned no rows, and it goes to the adapter as it is.
		mAdapter.setItems(mDataList);
		mAdapter.notifyDataSetChanged();
		if (mDataList != null && mDataList.size() > 0) {
			showAudios();
		}  else {
			showEmptyView();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle loaderArgs) {
		CursorLoader loader = null;
		// The "?" is filled from selectionArgs, so only rows with important equal to 1 match, and
		// "start_time desc" returns the newest first.
		String select = "important=?";
		String[] selectionArgs = new String[] { "1" };
		try {
			loader = new CursorLoader(getActivity(), RecorderProvider.localRecordInfoUri, null, select,
					selectionArgs, "start_time desc");
		} catch (Exception e) {
			// If building the loader throws, the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			if (data != null && data.getCount() > 0) {
				mDataList = new ArrayList<RecordGroup>();
				long todayStartTs = TimeUtils.getTodayStartMillis();
				// Yesterday begins exactly one MILLIS_PER_DAY before the start of today.
				long yestodayStartTs = todayStartTs - TimeUtils.MILLIS_PER_DAY;
				RecordGroup todayGroup = null;
				RecordGroup yestodayGroup = null;
				RecordGroup earlyGroup = null;
				// A cursor that is delivered again may already be past its rows, so it is moved
				// back before the first row and moveToNext then visits every row.
				data.moveToPosition(-1);
				while (data.moveToNext()) {
					int id = data.getInt(data.getColumnIndex("_id"));
					long startTime = data.getLong(data.getColumnIndex("start_time"));
					String path = data.getString(data.getColumnIndex("file"));
					int duration = data.getInt(data.getColumnIndex("duration"));
					int important = data.getInt(data.getColumnIndex("important"));
					int size = data.getInt(data.getColumnIndex("size"));
					String name = data.getString(data.getColumnIndex("name"));
					String notes = data.getString(data.getColumnIndex("note"));
					
					// add current record
					Record record = new Record();
					record.mode = mCurrentMode;
					record.pagerIndex = ImportantVoiceFragment.VOICE_PAGER_INDEX;
					record.id = id;
					record.name = name;
					record.note = notes;
					record.filePath = path;
					record.startTime = startTime;
					record.duration = duration;
					record.important = important;
					record.size = size;
					record.selectionListener = mAudioSelectListener;

					// group records into today, yesterday and older
					if (startTime >= todayStartTs) {
						if (todayGroup == null) {
							todayGroup = new RecordGroup();
							todayGroup.title = getResources().getString(R.string.list_item_title_today);
						}
						todayGroup.addRecord(record);
						record.setGroup(todayGroup);
					} else if (startTime >= yestodayStartTs) {
						if (yestodayGroup == null) {
							yestodayGroup = new RecordGroup();
							yestodayGroup.title = getResources().getString(R.string.list_item_title_yesterday);
						}
						yestodayGroup.addRecord(record);
						record.setGroup(yestodayGroup);
					} else {
						if (earlyGroup == null) {
							earlyGroup = new RecordGroup();
							earlyGroup.title = getResources().getString(R.string.list_item_title_older);
						}
						earlyGroup.addRecord(record);
						record.setGroup(earlyGroup);
					}
				}
				// Sections are added in a fixed order (today, yesterday, older), and a group with
				// no records is never created, so no section is empty.
				if (todayGroup != null) {
					mDataList.add(todayGroup);
				}

				if (yestodayGroup != null) {
					mDataList.add(yestodayGroup);
				}

				if (earlyGroup != null) {
					mDataList.add(earlyGroup);
				}
			} else {
				// No rows leaves mDataList null, which updateContentView treats as empty.
				mDataList = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also runs after an exception; if one happens inside the loop, mDataList is the new list
		// with no groups added yet and the empty view is shown.
		updateContentView();
	}

	/**
	 * Records hold copied column values rather than the cursor, so nothing has to be released
	 * here.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
        
    }
}
