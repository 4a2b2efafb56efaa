/*
 * Binds one package entry to a row of an app list: bind sets the label, makes the checkbox mirror
 * the entry's extended flag, shows or hides the subtitle and starts an asynchronous icon load
 * through Glide. The holder keeps the last bound entry so refreshTag can reload its icon later.
 * toggleLockState flips that flag on the entry and on the checkbox together, keeping the two in
 * step.
 */
package com.alibaba.mobile.applock.app.view;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.packages.PackageInfo2;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.libui.component.ALiCheckBox;
import com.bumptech.glide.Glide;
import com.pnf.dex2jar0;

public class AppListViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout itemLayout;
    public final ImageView icon;
    public final TextView title;
    public final TextView subTitle;
    public final ALiCheckBox checkBox;
    public final ImageView lockState;

    /**
     * Resolved once, when the class is first loaded, and shared by every holder.
     */
    private static final Drawable lockOnIcon = AppContext.getContext().getResources().getDrawable(R.drawable.app_lock_on);
    private static final Drawable lockOffIcon = AppContext.getContext().getResources().getDrawable(R.drawable.app_lock_off);
    /**
     * Last entry passed to bind; it stays null until the first bind, and refreshTag checks for
     * that.
     */
    private PackageInfo2 appInfo;
    static PackageManager packageManager = null;

    public AppListViewHolder(final View view) {
        super(view);
        itemLayout = (RelativeLayout) view.findViewById(R.id.applock_app_list_item);
        icon = (ImageView) view.findViewById(R.id.applock_item_icon);
        title = (TextView) view.findViewById(R.id.applock_item_title);
        subTitle = (TextView) view.findViewById(R.id.applock_item_sub_title);
        checkBox = (ALiCheckBox) view.findViewById(R.id.applock_item_checkbox);
        lockState = (ImageView) view.findViewById(R.id.applock_item_lock_state);
    }

    public void bind(PackageInfo2 appInfo, boolean dynamic) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        this.appInfo = appInfo;
        title.setText(appInfo.getLabel());
        updateCheckState(appInfo);
        CharSequence subTitleValue = buildSubTitle(appInfo);
        // buildSubTitle returns null, so this branch hides the subtitle. The else path must set
        // VISIBLE again because a recycled holder may still carry GONE from an earlier entry.
        if (subTitleValue == null) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(subTitleValue);
        }

        loadIcon(appInfo, icon);
    }

    /**
     * Acts only when the icon already carries a String tag. The tag becomes the bound entry's
     * package name, or keeps the same string when nothing is bound, and the icon is reloaded only
     * if an entry is bound.
     */
    public void refreshTag() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        Object tag = icon.getTag();
        if (tag != null && tag instanceof String) {
            String pkgName = appInfo == null ? (String) tag : appInfo.getPackageName();
            icon.setTag(pkgName);
            if (appInfo != null) {
                loadIcon(appInfo, icon);
            }
        }
    }

    void loadIcon(PackageInfo2 appInfo, ImageView image) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Glide is started with the application context, so the request follows the application
        // lifecycle rather than an activity's; the ApplicationInfo is the model it loads from.
        Glide.with(AppContext.getContext()).asDrawable().load((appInfo.getApplicationInfo())).into(icon);
    }

    private void updateCheckState(PackageInfo2 appInfo) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setClickable(true);
        lockState.setVisibility(View.GONE);
        boolean isEnabled = appInfo.isExtended();
        checkBox.setChecked(isEnabled);
    }

    private CharSequence buildSubTitle(PackageInfo2 appInfo) {
        return null;
    }

    public void toggleLockState(PackageInfo2 appInfo) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        lockState.setVisibility(View.GONE);
        checkBox.setVisibility(View.VISIBLE);
        // The flag is read once and its negation is written to both the checkbox and the entry:
        // false becomes true in both, and a second call restores false.
        boolean isEnabled = appInfo.isExtended();
        checkBox.setChecked(!isEnabled);
        appInfo.setExtended(!isEnabled);
        checkBox.setClickable(true);
    }
}
