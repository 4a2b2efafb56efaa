/*
 * Shows a placeholder screen with an image, a message and a button, filled in according to
 * mEmptyType. Only TYPE_UNSUPPORT sets content, and its button opens the feedback screen through
 * ARouter; any other type keeps the layout's defaults. initView reads the type once, during
 * onCreateView, so setType must be called before the view is created.
 */
package com.alibaba.mobile.callrecorder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.android.arouter.launcher.ARouter;
public class RecordEmptyFragment extends Fragment {

	public static final int TYPE_UNSUPPORT = 0;

	private ImageView mEmptyImage;
	private TextView mEmptyMsg;
	private Button mEmptyBtn;

	/**
	 * Used when setType is never called.
	 */
	private int mEmptyType = TYPE_UNSUPPORT;

	public void setType(int type) {
		mEmptyType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_empty_view_default, container, false);
		mEmptyImage = (ImageView) view.findViewById(R.id.iv_empty);
		mEmptyMsg = (TextView) view.findViewById(R.id.tv_msg);
		mEmptyBtn = (Button) view.findViewById(R.id.bt_empty);
		initView();
		return view;
	}

	private void initView() {
		// Other values leave the layout as inflated, with no click handler on the button.
		if (mEmptyType == TYPE_UNSUPPORT) {
			mEmptyImage.setImageResource(R.drawable.unsupport_record);
			mEmptyMsg.setText(R.string.list_empty_unsupport);
			mEmptyBtn.setText(R.string.recorder_feedback);
			// 用户反馈
			mEmptyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The router resolves this path string to the screen to open.
					ARouter.getInstance().build("/main/activity_feedback").navigation();

				}
			});
		}
	}
}
