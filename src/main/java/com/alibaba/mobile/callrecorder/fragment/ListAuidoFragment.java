/*
 * Shows RecordGroup sections that the caller supplies through setData; this fragment does no
 * loading of its own. onCreateView creates the adapter, and setData only reaches the adapter if
 * the view already exists, because onCreateView never reads mDataList. setMode and showActionPanel
 * update the shown groups and the action panel in place.
 */
package com.alibaba.mobile.callrecorder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.activity.CallRecorderMainActivity;
import com.alibaba.mobile.callrecorder.adapter.RecordListAdapter;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.model.RecordGroup;
import com.alibaba.mobile.callrecorder.view.RecordPlayerDialog;

import java.util.List;

public class ListAuidoFragment extends Fragment {
	private RecyclerView mListView;
	private RecordListAdapter mAdapter;
	private List<RecordGroup> mDataList;
	private View mActionPanel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recorder_audio_list_fragment, container, false);

		mActionPanel = view.findViewById(R.id.action_panel);
		mListView = (RecyclerView) view.findViewById(R.id.lv_list);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new RecordListAdapter(getActivity(), true);
		mListView.setAdapter(mAdapter);
		// When the player dialog closes with require set, the host activity is asked to refresh;
		// the cast needs the host to be CallRecorderMainActivity.
		mAdapter.setItemActionListener(new RecordPlayerDialog.DismissListener() {
			@Override
			public void onDismissed(boolean require) {
				if (require) {
					((CallRecorderMainActivity) ListAuidoFragment.this.getActivity()).triggerRefresh();
				}
			}
		});
		return view;
	}

	public void setData(List<RecordGroup> data) {
		mDataList = data;
		if (mAdapter != null) {
			mAdapter.setItems(mDataList);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike the important-voice screen, the mode is not stored, so groups passed to setData later
	 * keep whatever mode they already carry.
	 */
	public void setMode(int mode) {
		if (mDataList == null) {
			return;
		}
		for (int i = 0; i < mDataList.size(); i++) {
			mDataList.get(i).setMode(mode);
			if (mode == RecordMode.defaultMode) {
				// Returning to defaultMode clears every group's selection.
				mDataList.get(i).setSelected(false);
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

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

	/**
	 * Returns null if onCreateView has not run yet.
	 */
	public RecordListAdapter getAdapter() {
		return mAdapter;
	}
}
