/*
 * Shows the recorded audio entries from a content provider as a list grouped under today,
 * yesterday and older headings. onCreateView builds the layout and RecyclerView adapter, and
 * onActivityCreated starts a cursor loader. onLoadFinished turns each row into a Record and places
 * it in one of up to three RecordGroup buckets. mDataList is the state the other methods share:
 * onLoadFinished rebuilds it, setMode rewrites mode and selection on it, and updateContentView
 * hands it to the adapter and switches between the list and the empty ErrorView.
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
import com.alibaba.mobile.callrecorder.util.TimeUtils;
import com.alibaba.mobile.callrecorder.provider.RecorderProvider;
import com.alibaba.mobile.callrecorder.view.ErrorView;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

public class AllVoiceFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, RecordFragmentController {
	private RecyclerView mListView;
	private RecordListAdapter2 mAdapter;
	
	private View mActionPanel;
	private View mVoicesView;
	private ErrorView mErrorView;
	private List<RecordGroup> mDataList;
	/**
	 * Mode stamped on each Record built in onLoadFinished; setMode updates it, so records loaded
	 * after a mode switch start in the current mode.
	 */
	private int mCurrentMode;
	/**
	 * Written into Record.pagerIndex of every record this fragment builds; it is public and
	 * non-final, so other classes can read or reassign it.
	 */
	public static int VOICE_PAGER_INDEX = 0;
	/**
	 * Copied into each Record as its selectionListener when the record is built; records built
	 * before the listener is set keep the earlier value.
	 */
	private AudioSelectListener mAudioSelectListener;
	
	{
		// Every instance starts in the default mode until setMode is called.
		mCurrentMode = RecordMode.defaultMode;
	}
	
	public static Fragment newInstance(){
		AllVoiceFragment fragment = new AllVoiceFragment();
		return fragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		View view = inflater.inflate(R.layout.all_voice_fragment_layout, container, false);
		mErrorView = (ErrorView)view.findViewById(R.id.error_view);
		
		mActionPanel = view.findViewById(R.id.action_panel);
		
		mVoicesView = view.findViewById(R.id.rl_content_view);
		mListView = (RecyclerView)view.findViewById(R.id.lv_list);
		
		mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new RecordListAdapter2(getActivity(),true);
		mListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		super.onActivityCreated(savedInstanceState);
		
		// Uses loader id 0 in this fragment's LoaderManager; if a loader with this id already
		// exists, initLoader reuses it and onCreateLoader is not called again.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, which may come before the first load finishes; mDataList is then
		// null, so the empty view shows until onLoadFinished calls this again.
		updateContentView();
	}
	
	@Override
	public void setMode(int mode) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		mCurrentMode = mode;
		// With no data loaded, only mCurrentMode changes and the adapter is not notified.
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
		mVoicesView.setVisibility(View.VISIBLE);
	}
	
	private void showEmptyView(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		mErrorView.setIcon(R.drawable.try_call);
		mErrorView.setMsg(R.string.recorder_voice_empty_msg);
		mErrorView.setButtonVisibility(View.INVISIBLE);
		
		mErrorView.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the list container's layout space, while showAudios hides the error view
		// with GONE.
		mVoicesView.setVisibility(View.INVISIBLE);
	}
	
	private void updateContentView(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// The list is passed even when null; the check below treats null and an empty list alike
		// and shows the empty view for both.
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
	public Loader onCreateLoader(int id, Bundle args) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		CursorLoader cursorLoader = null;
		try {
			// Queries every row of the local record table with no projection or filter, newest
			// start_time first, which is the order in which records reach the groups.
			cursorLoader = new CursorLoader(getActivity(), RecorderProvider.localRecordInfoUri, null, null, null, "start_time desc");
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return cursorLoader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {
			// A null or empty cursor leaves mDataList null rather than an empty list.
			if(null != cursor && cursor.getCount() > 0){
				mDataList = new ArrayList<RecordGroup>();
				long todayStartTime = TimeUtils.getTodayStartMillis();
				// A start_time at or after todayStartTime goes to today, one in the preceding
				// MILLIS_PER_DAY goes to yesterday, and anything earlier goes to older. For a
				// boundary T, a start_time of T-1 is yesterday and T-MILLIS_PER_DAY-1 is older.
				long yesterdayStartTime = todayStartTime - TimeUtils.MILLIS_PER_DAY;
				RecordGroup todayRecordGroup = null;
				RecordGroup yesterdayRecordGroup = null;
				RecordGroup olderRecordGroup = null;
				long datePlaced;
				
				// Rewinds before iterating, because a cursor the loader delivers again may already
				// be positioned past its last row.
				cursor.moveToPosition(-1);
				while(cursor.moveToNext()){
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					datePlaced = cursor.getLong(cursor.getColumnIndex("start_time"));
					String filePath = cursor.getString(cursor.getColumnIndex("file"));
					int duration = cursor.getInt(cursor.getColumnIndex("duration"));
					int size = cursor.getInt(cursor.getColumnIndex("size"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String note = cursor.getString(cursor.getColumnIndex("note"));
					int importance = cursor.getInt(cursor.getColumnIndex("important"));
					
					Record record = new Record();
					record.mode = mCurrentMode;
					record.pagerIndex = VOICE_PAGER_INDEX;
					record.id = id;
					record.name = name;
					record.note = note;
					record.filePath = filePath;
					record.startTime = datePlaced;
					record.duration = duration;
					record.size = size;
					record.important = importance;
					record.selectionListener = mAudioSelectListener;
					
					// A group is created only when its first matching record appears, so a bucket
					// with no records never reaches the list.
					if(datePlaced >= todayStartTime){
						if(null == todayRecordGroup){
							todayRecordGroup = new RecordGroup();
							todayRecordGroup.title = getResources().getString(R.string.list_item_title_today);
						}
						todayRecordGroup.addRecord(record);
						// Besides being added to the group, each record keeps a reference back to
						// it.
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
				// Groups are appended in today, yesterday, older order, whatever order their
				// records had in the cursor.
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
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		// Sits outside the try so the view refreshes even when reading a row throws; after a
		// failure inside the loop, mDataList is the new list with no groups added, so the empty
		// view shows.
		updateContentView();
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
}
