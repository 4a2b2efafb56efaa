/*
 * Shows the icons of apps as a scan runs. Package names are fed one at a time through addAppInfo
 * into a list that never holds more than eight entries. Each row is just an icon loaded from its
 * package name, reused through a holder kept in the row's tag.
 */
package com.alibaba.mobile.security.powersaver.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.mobile.security.powersaver.R;
import com.ali.money.shield.AliCleaner.utils.ImageLoader;
import com.ali.money.shield.AliCleaner.utils.ImgUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

public class ScanningAppAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mRunningAppList;

    public ScanningAppAdapter(Context context) {
        mContext = context;
        mRunningAppList = new ArrayList<String>(0);
    }

    public void addAppInfo(String packageName) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        // Null or empty package names are ignored without any redraw.
        if (!TextUtils.isEmpty(packageName)) {
            //太多则清空
            if (mRunningAppList.size() >= 8) {
                // With eight names already held, the next accepted name first wipes the list, so
                // it goes from 8 entries to 1 rather than to 9.
                mRunningAppList.clear();
                notifyDataSetChanged();
            }
            mRunningAppList.add(packageName);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mRunningAppList != null ? mRunningAppList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null.
        return position >= 0 && position < mRunningAppList.size() ? mRunningAppList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        dex2jar0.mark(dex2jar0.isEnabled() ? 1 : 0);
        ScanningAppViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.power_saver_scanning_app_item, null);
            holder = new ScanningAppViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            convertView.setTag(holder);
        } else {
            holder = (ScanningAppViewHolder) convertView.getTag();
        }
        // The stored string is the package name, and it is the only data the row uses.
        String packageName = mRunningAppList.get(position);

        // This uses the same icon request as the scan result rows: no disk cache, and the default
        // app icon as placeholder, error and fallback image.
        final String imageUri = ImgUtils.Scheme.PKGNAME.withScheme(packageName);
        final RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.app_default_icon)
                .error(R.drawable.app_default_icon)
                .fallback(R.drawable.app_default_icon);
        ImageLoader.getInstance().display(imageUri, holder.iconView, requestOptions);
        return convertView;
    }

    static class ScanningAppViewHolder {
        ImageView iconView;
    }
}
