/*
 * Backs a list of running apps for a memory boost screen, each row showing icon, label, memory
 * size and a check box. Apps enter through addAppInfo, which adds a new package as checked or adds
 * its memory to the existing row for that package. The list and the package-to-checked map are
 * kept in step: every listed package has a map entry, which getView, isChecked and the selection
 * and size queries all read.
 */
package com.ali.money.shield.boost;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.utils.FileSizeFormatter;
import com.ali.money.shield.AliCleaner.utils.ImageLoader;
import com.ali.money.shield.AliCleaner.utils.ImgUtils;
import com.ali.money.shield.alicleanerlib.app.AppInfo;
import com.alibaba.mobile.security.libui.widget.CheckableIconTextView;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoostAppAdapter extends BaseAdapter {

    private Context mContext;
    private List<AppInfo> mRunningAppList;
    /**
     * Keyed by packageName; an entry is created, set to true, whenever a package is first added.
     */
    private HashMap<String, Boolean> mAppSelected;
    
    public BoostAppAdapter(Context context) {
        this.mContext = context;
        mRunningAppList = new ArrayList<AppInfo>(0);
        mAppSelected = new HashMap<String, Boolean>(0);
    }
    
    /**
     * Returns the checked apps in list order, reading each one's flag from the selection map.
     */
    public List<AppInfo> getSelectRunningAppInfoList() {
        List<AppInfo> selectedList = new ArrayList<AppInfo>(0);
        if (mRunningAppList != null && mAppSelected != null) {
            for (AppInfo app : mRunningAppList) {
                if (mAppSelected.get(app.packageName)) {
                    selectedList.add(app);
                }
            }
        }
        
        return selectedList;
    }
    
    /**
     * A package already present is merged rather than listed twice: e.g. rows of 3000 and 1500 for
     * the same package leave one row of 4500. The merged row keeps its current checked state.
     */
    public void addAppInfo(AppInfo appInfo) {
    	if (mAppSelected.containsKey(appInfo.packageName)) {
    		for (AppInfo app:mRunningAppList) {
    			if (app.packageName.equals(appInfo.packageName)) {
    				app.totalPss += appInfo.totalPss;
    				break;
    			}
    		}
    	} else {
    		mRunningAppList.add(appInfo);
        	mAppSelected.put(appInfo.packageName, true);
    	}

        notifyDataSetChanged();
    }

    /**
     * Sums memory of checked apps only, scaling totalPss by 1024 as getView does; e.g. a checked
     * app with totalPss 2048 adds 2,097,152.
     */
    public long getCheckedTotalSize() {
        long totalPss = 0;
        for (AppInfo app:mRunningAppList) {
            if (mAppSelected.get(app.packageName)) {
               totalPss += app.totalPss * 1024L;
            } 
        }
        return totalPss;
    }
    
    /**
     * Returns the live map, so edits made by callers change what the adapter treats as checked;
     * call notifyDataSetChanged afterwards to refresh rows.
     */
    public HashMap<String, Boolean> getAppSelected() {
    	return mAppSelected;    	
    }
    
    /**
     * Positions outside the list report true rather than failing.
     */
    public boolean isChecked(int position) {
        boolean ret = true;
        if (position >= 0 && position < getCount()) {
            AppInfo info = mRunningAppList.get(position);
            ret = mAppSelected.get(info.packageName);
        }

        return ret;
    }

	@Override
    public int getCount() {
	    return (mRunningAppList != null ? mRunningAppList.size() : 0);
    }

	@Override
    public Object getItem(int position) {
	    return ((position >= 0 && position < mRunningAppList.size())
                ? mRunningAppList.get(position)
                : null);
    }

	@Override
    public long getItemId(int position) {
	    // Ids are just positions, so they shift when rows are added before them.
	    return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

	    ViewHolder viewHolder = null;

        // Inflates a row only when no recycled view is offered; otherwise reuses the holder stored
        // in the view's tag.
        if (convertView == null) {
          convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.boost_app_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.item_app_name);
            viewHolder.checkBox = (CheckableIconTextView) convertView.findViewById(R.id.item_checkbox);
            viewHolder.memSize = (TextView) convertView.findViewById(R.id.item_app_mem_size);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppInfo info = mRunningAppList.get(position);
        viewHolder.appName.setText(info.label);
        viewHolder.memSize.setText(FileSizeFormatter.formatSize(mContext, info.totalPss * 1024L));
        // Both branches are needed because a recycled row may carry the previous app's check
        // state.
        if (mAppSelected.get(info.packageName)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        // The icon is requested by package name through an ImgUtils scheme URL, not from a file.
        String url = ImgUtils.Scheme.PKGNAME.withScheme(info.packageName);

        // Skips Glide's disk cache and shows the default app icon while loading, on error and when
        // the URL is null.
        RequestOptions options = new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .placeholder(R.drawable.app_default_icon)
                .error(R.drawable.app_default_icon)
                .fallback(R.drawable.app_default_icon);
        ImageLoader.getInstance().display(url, viewHolder.icon, options);

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    static class ViewHolder{
        ImageView icon;
        CheckableIconTextView checkBox;
        TextView appName;
        TextView memSize;
    }
}
