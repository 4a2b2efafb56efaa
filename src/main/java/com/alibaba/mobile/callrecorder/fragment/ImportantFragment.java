/*
 * Lists the records whose important column equals 1, grouped under today, yesterday and older
 * headings, and after each load asks the hosting main activity to refresh its stats. onCreateView
 * builds the layout and RecordListAdapter, and onActivityCreated starts the cursor loader.
 * onLoadFinished turns each row into a Record with contact info and an empty-file flag, then sorts
 * it into lazily created groups. mDataList is the shared state: setMode rewrites mode and
 * selection on it, and updateContentView passes it to the adapter and shows either the list or the
 * empty ErrorView.
 */
package com.alibaba.mobile.callrecorder.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.activity.CallRecorderMainActivity;
import com.alibaba.mobile.callrecorder.adapter.RecordListAdapter;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.model.Record;
import com.alibaba.mobile.callrecorder.model.RecordGroup;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;
import com.alibaba.mobile.callrecorder.util.TimeUtils;
import com.alibaba.mobile.callrecorder.provider.RecorderProvider;
import com.alibaba.mobile.callrecorder.view.ErrorView;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

public class ImportantFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, RecordFragmentController {
	private RecyclerView mListView;
	private RecordListAdapter mAdapter;
	private View mAudiosView;
	private View mActionPanel;
	private ErrorView mErrorView;
	private List<RecordGroup> mDataList;
	/**
	 * Read by onLoadFinished for each new Record, so after a setMode call, later loads build
	 * records already in that mode.
	 */
	private int mCurrentMode;
	/**
	 * Written into Record.pagerIndex of every record built here; it is public and non-final, so
	 * other classes can read or change it.
	 */
	public static int RECORD_PAGER_INDEX = 1;
	/**
	 * Copied into each Record at load time; setting it afterwards does not reach records already
	 * built.
	 */
	private AudioSelectListener mAudioSelectListener;
	{
		// Every instance starts in the default mode before any setMode call.
		mCurrentMode = RecordMode.defaultMode;
	}
	
	public static Fragment newInstance(){
		ImportantFragment fragment = new ImportantFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		View view = inflater.inflate(R.layout.record_important_audio_fragment, container, false);
		mErrorView = (ErrorView)view.findViewById(R.id.error_view);
		
		mActionPanel = view.findViewById(R.id.action_panel);
		
		mAudiosView = view.findViewById(R.id.rl_content_view);
		mListView = (RecyclerView)view.findViewById(R.id.lv_list);
		
		mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new RecordListAdapter(getActivity(),false);
		mListView.setAdapter(mAdapter);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		super.onActivityCreated(savedInstanceState);
		
		// Loader id 1 in this fragment's LoaderManager; initLoader reuses an existing loader with
		// this id and then skips onCreateLoader.
		getLoaderManager().initLoader(1, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Can run before the first load delivers data; mDataList is still null then, so the empty
		// view shows until onLoadFinished refreshes it.
		updateContentView();
	}
	
	@Override
	public void setMode(int mode) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		mCurrentMode = mode;
		// If nothing is loaded yet, only mCurrentMode is stored and the adapter is left untouched.
		if(null != mDataList){
			for(int i=0; i<mDataList.size(); i++){
				RecordGroup group = mDataList.get(i);
				group.setMode(mode);
				
				// switch to default mode, clear the selected state to all the records;
				if(mode == RecordMode.defaultMode){
					mDataList.get(i).setSelected(false);
				}
			}
			
			if(null != mAdapter){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void setAudioSelectListener(AudioSelectListener listener) {
		mAudioSelectListener = listener;
	}
	
	@Override
	public void showActionPanel(boolean show) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if(null != mActionPanel){
			if(show){
				mActionPanel.setVisibility(View.VISIBLE);
			}
			else{
				mActionPanel.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onBackClick() {
		
	}
	
	public void showAudios(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		mErrorView.setVisibility(View.GONE);
		mAudiosView.setVisibility(View.VISIBLE);
	}
	
	private void showEmptyView(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		mErrorView.setIcon(R.drawable.try_call);
		mErrorView.setMsg(R.string.important_empty_msg);
		mErrorView.setButtonVisibility(View.INVISIBLE);
		
		mErrorView.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the list container's space in the layout, unlike the GONE that
		// showAudios applies to the error view.
		mAudiosView.setVisibility(View.INVISIBLE);
	}
	
	private void updateContentView(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// Hands over the list even when it is null; the check below shows the empty view for both
		// null and zero groups.
		mAdapter.setItems(mDataList);
		mAdapter.notifyDataSetChanged();
		if(null != mDataList && mDataList.size()>0){
			showAudios();
		}
		else{
			showEmptyView();
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		String[] selectionArgs = {"1"};
		CursorLoader cursorLoader = null;
		try {
			// Selects rows whose important column matches the argument "1", newest start_time
			// first, so records enter their groups in descending time order.
			cursorLoader = new CursorLoader(getActivity(), RecorderProvider.recordInfoUri, null, "important=?", selectionArgs, "start_time desc");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return cursorLoader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {
			// A null or empty cursor sets mDataList to null, not to an empty list.
			if(null != cursor && cursor.getCount() > 0){
				mDataList = new ArrayList<RecordGroup>();
				long todayStartTime = TimeUtils.getTodayStartMillis();
				// Records are split at todayStartTime and at one MILLIS_PER_DAY before it. With
				// boundary T, start_time T goes to today, T-1 to yesterday, and T-MILLIS_PER_DAY-1
				// to older.
				long yesterdayStartTime = todayStartTime - TimeUtils.MILLIS_PER_DAY;
				RecordGroup todayRecordGroup = null;
				RecordGroup yesterdayRecordGroup = null;
				RecordGroup olderRecordGroup = null;
				long datePlaced;
				
				// Rewinds first, because the loader may deliver a cursor that has already been
				// read to its end.
				cursor.moveToPosition(-1);
				while(cursor.moveToNext()){
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String number = cursor.getString(cursor.getColumnIndex("number"));
					datePlaced = cursor.getLong(cursor.getColumnIndex("start_time"));
					String filePath = cursor.getString(cursor.getColumnIndex("file"));
					int duration = cursor.getInt(cursor.getColumnIndex("duration"));
					int direction = cursor.getInt(cursor.getColumnIndex("direction"));
					int importance = cursor.getInt(cursor.getColumnIndex("important"));
					int size = cursor.getInt(cursor.getColumnIndex("size"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String note = cursor.getString(cursor.getColumnIndex("note"));
					int imported = cursor.getInt(cursor.getColumnIndex("import"));
					
					Record record = new Record();
					record.mode = mCurrentMode;
					record.pagerIndex = RECORD_PAGER_INDEX;
					record.id = id;
					record.name = name;
					record.note = note;
					record.number = number;
					record.filePath = filePath;
					record.startTime = datePlaced;
					record.duration = duration;
					record.direction = direction;
					record.important = importance;
					record.size = size;
					record.imported = imported;
					// A size of 0 or a negative size marks the record's file as empty, and any
					// positive size clears the flag.
					if(size <= 0){
						record.fileEmpty = true;
					}
					else{
						record.fileEmpty = false;
					}
					record.selectionListener = mAudioSelectListener;
					// Looks up the contact once per row from the call's number, so the cost grows
					// with the number of important records.
					record.contact = RecorderUtils.getContactInfo(number);
					
					// Each group is created on its first matching record, so buckets without
					// records are never added.
					if(datePlaced >= todayStartTime){
						if(null == todayRecordGroup){
							todayRecordGroup = new RecordGroup();
							todayRecordGroup.title = getResources().getString(R.string.list_item_title_today);
						}
						todayRecordGroup.addRecord(record);
						// Besides being added to the group, each record keeps a reference to it.
						record.setGroup(todayRecordGroup);
					}
					else if(datePlaced >= yesterdayStartTime){
						if(null == yesterdayRecordGroup){
							yesterdayRecordGroup = new RecordGroup();
							yesterdayRecordGroup.title = getResources().getString(R.string.list_item_title_yesterday);
						}
						yesterdayRecordGroup.addRecord(record);
						record.setGroup(yesterdayRecordGroup);
					}
					else{
						if(null == olderRecordGroup){
							olderRecordGroup = new RecordGroup();
							olderRecordGroup.title = getResources().getString(R.string.list_item_title_older);
						}
						olderRecordGroup.addRecord(record);
						record.setGroup(olderRecordGroup);
					}
				}
				// Groups always go into the list as today, then yesterday, then older, skipping
				// any that were never created.
				if(null != todayRecordGroup){
					mDataList.add(todayRecordGroup);
				}
				if(null != yesterdayRecordGroup){
					mDataList.add(yesterdayRecordGroup);
				}
				if(null != olderRecordGroup){
					mDataList.add(olderRecordGroup);
				}
			}
			else{
				mDataList = null;
			}
			// Also runs when the result is empty, so the main activity's stats follow the latest
			// load; it is skipped only if an exception is thrown earlier in the try.
			refreshMainHomeInfo();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs after the catch, so the screen refreshes even after a failure in the loop;
		// mDataList is then the new list with no groups added, which shows the empty view.
		updateContentView();
	}
	
	private void refreshMainHomeInfo(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		FragmentActivity activity = getActivity();
		// The fragment may be detached (null activity) or hosted by a different activity; stats
		// are refreshed only when the host is CallRecorderMainActivity.
		if(null != activity && activity instanceof CallRecorderMainActivity){
			CallRecorderMainActivity mainActivity = (CallRecorderMainActivity)activity;
			mainActivity.updateStats();
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
