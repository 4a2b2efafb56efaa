/*
 * Lists scan results as a mixed sequence of section titles, setting items and app items held in
 * one BaseItem list, each type with its own row layout chosen through getItemViewType. Clicks are
 * routed through itemClick, which flips the checked flag of setting and app rows and redraws.
 * getCheckedList later collects whatever is checked. Rows are recycled per view type, each type
 * keeping its own holder in the view's tag, and app icons are loaded from the package name through
 * the image loader.
 */
package com.alibaba.mobile.security.powersaver.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobile.security.powersaver.R;
import com.ali.money.shield.AliCleaner.utils.ImageLoader;
import com.ali.money.shield.AliCleaner.utils.ImgUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.widget.CheckableIconTextView;
import com.alibaba.mobile.security.powersaver.bean.AppCpuInfo;
import com.alibaba.mobile.security.powersaver.bean.BaseItem;
import com.alibaba.mobile.security.powersaver.bean.SettingInfo;
import com.alibaba.mobile.security.powersaver.bean.TitleInfo;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanResultAdapter extends BaseAdapter {

    /**
     * These values are the view types. Each must stay below getViewTypeCount, which must equal how
     * many there are.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_SETTING = 1;
    public static final int TYPE_APP = 2;

    private Context mContext;
    /**
     * The caller's list object itself is kept, so changes the caller makes to it appear here once
     * notifyDataSetChanged runs.
     */
    private List<BaseItem> mResultInfoList;
    private LayoutInflater mLayoutInflater;
    /**
     * 10 dp converted to pixels once for the screen density. It is used as the top gap above every
     * title row except the first.
     */
    private int mLevel0PaddingTop;

    public ScanResultAdapter(Context context, List<BaseItem> scanResultInfoList) {
        mContext = context;
        mResultInfoList = scanResultInfoList;
        mLayoutInflater = LayoutInflater.from(mContext);
        mLevel0PaddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }

    public void itemClick(int position) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        BaseItem info = mResultInfoList.get(position);
        // Title rows and any other item types ignore clicks entirely and do not redraw.
        if (info instanceof AppCpuInfo || info instanceof SettingInfo) {
            boolean tmpChecked = mResultInfoList.get(position).checked;
            mResultInfoList.get(position).checked = !tmpChecked;
            notifyDataSetChanged();

            //若切换前为勾选状态，则统计
            if (tmpChecked) {
                Map<String, String> paramsMap = new HashMap<String, String>(1);
                // "0" marks a setting row and "1" an app row, decided from the clicked item's view
                // type.
                paramsMap.put("value", (getItemViewType(position) == TYPE_SETTING) ? "0" : "1");
                Statistics.onEvent("battery_scan_result_item_click", paramsMap);
            }
        }
    }

    public List<BaseItem> getCheckedList() {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        // Collects every item whose checked flag is set, in list order. The type is not tested, so
        // any checked item qualifies. A null or empty source gives an empty list, never null.
        List<BaseItem> checkedList = new ArrayList<BaseItem>(0);
        if (mResultInfoList != null && mResultInfoList.size() > 0) {
            for (BaseItem item : mResultInfoList) {
                if (item.checked) {
                    checkedList.add(item);
                }
            }
        }
        return checkedList;
    }

    @Override
    public int getCount() {
        return mResultInfoList != null ? mResultInfoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list return null.
        return position >= 0 && position < getCount() ? mResultInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        // Unlike getItem, this does no bounds check, so an out-of-range position throws.
        BaseItem info = mResultInfoList.get(position);
        if (info instanceof TitleInfo) {
            return TYPE_TITLE;
        } else if (info instanceof SettingInfo) {
            return TYPE_SETTING;
        } else if (info instanceof AppCpuInfo) {
            return TYPE_APP;
        } else {
            // BaseAdapter's default here is 0, so an item of any other type is handled as a title
            // row in getView.
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        // This must match the three type constants so the list view keeps a separate recycle pool
        // per type. The holder casts on convertView.getTag() below depend on that separation.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                TitleViewHolder titleViewHolder;
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.power_saver_scan_result_title, null);
                    titleViewHolder = new TitleViewHolder();
                    titleViewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_scan_result_icon);
                    titleViewHolder.descView = (TextView) convertView.findViewById(R.id.tv_scan_result_desc);
                    convertView.setTag(titleViewHolder);
                } else {
                    titleViewHolder = (TitleViewHolder) convertView.getTag();
                }
                TitleInfo titleInfo = (TitleInfo) mResultInfoList.get(position);
                titleViewHolder.iconView.setImageResource(titleInfo.titleIconResId);
                titleViewHolder.descView.setText(titleInfo.titleDesc);

                // The first title sits flush at the top. Later titles get the 10 dp gap that
                // separates one section from the next.
                if (position == 0) {
                    convertView.setPadding(0, 0, 0, 0);
                } else {
                    convertView.setPadding(0, mLevel0PaddingTop, 0, 0);
                }
                break;
            case TYPE_SETTING:
                SettingViewHolder settingViewHolder;
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.power_saver_scan_result_item_setting, null);
                    settingViewHolder = new SettingViewHolder();
                    settingViewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_scan_result_setting_icon);
                    settingViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_scan_result_setting_title);
                    settingViewHolder.descView = (TextView) convertView.findViewById(R.id.tv_scan_result_setting_desc);
                    settingViewHolder.checkBox = (CheckableIconTextView) convertView.findViewById(R.id.checkbox_scan_result_setting);
                    convertView.setTag(settingViewHolder);
                } else {
                    settingViewHolder = (SettingViewHolder) convertView.getTag();
                }
                SettingInfo settingInfo = (SettingInfo) mResultInfoList.get(position);
                settingViewHolder.iconView.setImageResource(settingInfo.iconRes);
                settingViewHolder.titleView.setText(settingInfo.title);
                settingViewHolder.descView.setText(settingInfo.actionDesc);

                if (settingInfo.expanded) { //无需勾选，直接优化项
                    // INVISIBLE rather than GONE keeps the checkbox's space, so the row's layout
                    // does not shift.
                    settingViewHolder.checkBox.setVisibility(View.INVISIBLE);
                } else {
                    settingViewHolder.checkBox.setVisibility(View.VISIBLE);
                    // The checked state is set on every bind because a recycled row still shows
                    // the previous item's state.
                    settingViewHolder.checkBox.setChecked(settingInfo.checked);
                }
                break;
            case TYPE_APP:
                AppViewHolder appViewHolder;
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.power_saver_scan_result_item_app, null);
                    appViewHolder = new AppViewHolder();
                    appViewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_scan_result_app_icon);
                    appViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_scan_result_app_title);
                    appViewHolder.cpuView = (TextView) convertView.findViewById(R.id.tv_scan_result_app_cpu);
                    appViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_scan_result_cpu);
                    appViewHolder.checkBox = (CheckableIconTextView) convertView.findViewById(R.id.checkbox_scan_result_app);
                    convertView.setTag(appViewHolder);
                } else {
                    appViewHolder = (AppViewHolder) convertView.getTag();
                }
                AppCpuInfo appInfo = (AppCpuInfo) mResultInfoList.get(position);
                appViewHolder.titleView.setText(appInfo.title);
                appViewHolder.checkBox.setChecked(appInfo.checked);

                double cpuValue = appInfo.cpuUsage;
                // CPU usage is shown with one decimal, so 12.34 becomes "12.3%".
                appViewHolder.cpuView.setText(String.format("%.1f", cpuValue) + "%");
                int progress = (int) cpuValue;
                // The bar value is the truncated usage clamped to 1..100. For example, 0.4 shows
                // as 1, 37.8 as 37 and 150 as 100.
                progress = progress < 1 ? 1 : progress >= 100 ? 100 : progress;
                // The threshold is tested after truncation, so 14.9 becomes 14 and still gets the
                // green bar, while 15.0 turns red.
                if (progress >= 15) {
                    appViewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.horizontal_progress_red));
                } else {
                    appViewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.horizontal_progress_green));
                }
                appViewHolder.progressBar.setProgress(progress);

                // The icon is requested by package name through the loader's package scheme, with
                // disk caching off. The default app icon shows while loading, on error, and when
                // the source is null.
                final String imageUri = ImgUtils.Scheme.PKGNAME.withScheme(appInfo.packageName);
                final RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.app_default_icon)
                        .error(R.drawable.app_default_icon)
                        .fallback(R.drawable.app_default_icon);
                ImageLoader.getInstance().display(imageUri, appViewHolder.iconView, requestOptions);
                break;
            default:
                break;
        }
        // Unknown types fall through and return convertView as given, which is null when no row
        // was recycled.
        return convertView;
    }

    private static class TitleViewHolder {
        ImageView iconView;
        TextView descView;
    }

    private static class AppViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView cpuView;
        ProgressBar progressBar;
        CheckableIconTextView checkBox;
    }

    private static class SettingViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView descView;
        CheckableIconTextView checkBox;
    }
}
