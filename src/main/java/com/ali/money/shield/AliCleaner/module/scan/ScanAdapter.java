/*
 * Turns the data manager's root children into rows for a scan list, each showing the item's icon
 * and name plus either a progress view while it is still scanning or a result view once it is
 * done. The list is fetched from the manager on every call rather than stored, so counts and rows
 * follow the manager's current contents. Row views are reused through convertView.
 */
package com.ali.money.shield.AliCleaner.module.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.data.CleanerItem;
import com.ali.money.shield.AliCleaner.data.ScanDataManager;
import com.alibaba.mobile.security.libui.widget.IconTextView;
import com.pnf.dex2jar0;

import java.util.List;

public class ScanAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ScanDataManager mDataManager;

	public ScanAdapter(Context context, ScanDataManager dataManager){
		mContext = context;
		mDataManager = dataManager;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	private List getList(){
		return mDataManager.getRootChildren();
	}

	@Override
	public int getCount() {
		List<?> list = getList();
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The bounds check returns null for an out-of-range position instead of throwing; the
		// helpers below turn null into a null title, icon 0 and not scanning.
		if (position >= 0 && position < getCount()) {
			return getList().get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		// Every position gets the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		// Inflate only when no reused row is offered; otherwise the old row is reused and every
		// field below is overwritten.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.cleaner_scan_list_item_layout, parent, false);
		}
		final Object item = getItem(position);
		ImageView typeIcon = (ImageView)convertView.findViewById(R.id.iv_scan_type);
		typeIcon.setImageResource(getTypeIconResId(item));

		TextView title1 = (TextView)convertView.findViewById(android.R.id.text1);
		title1.setText(getTitle(item));

		View progressView = convertView.findViewById(android.R.id.progress);
		IconTextView resultView = (IconTextView)convertView.findViewById(android.R.id.icon);

		// Both branches set both views, because a reused row keeps the visibility left by its
		// previous item.
		if (isScanning(item)) {
			progressView.setVisibility(View.VISIBLE);
			resultView.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.GONE);
			resultView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private String getTitle(Object item) {
		return (item instanceof CleanerItem) ? ((CleanerItem)item).name : null;
	}

	private int getTypeIconResId(Object item) {
		return (item instanceof CleanerItem) ? ((CleanerItem)item).iconRes : 0;
	}

	private boolean isScanning(Object item) {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		// Items that are not ScanItem instances, including null, count as finished.
		return (item instanceof ScanDataManager.ScanItem) ? !((ScanDataManager.ScanItem)item).finished : false;
	}
}
