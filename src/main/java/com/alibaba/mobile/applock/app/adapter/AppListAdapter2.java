/*
 * Abstract RecyclerView adapter that shows a list of PackageInfo2 rows, with subclasses deciding
 * how adapter positions map to list indices and which view type each position gets. setItems
 * replaces the list with a null-free copy, recomputes lockedCount through countLockedItems and
 * refreshes the view; the insert, remove and replace methods edit the list in place. Three row
 * kinds are built: a permission banner (type 0), an app row (type 1) and a section title (type 3).
 * App-row clicks resolve their item through getItemAt at click time and go to the item-click or
 * toggle listener. setRecyclerView must be called before any app row is bound, because binding
 * reads its scroll state.
 */
package com.alibaba.mobile.applock.app.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobile.applock.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.app.activity.TipsActivity;
import com.alibaba.mobile.applock.app.view.AppListViewHolder;
import com.alibaba.mobile.applock.packages.PackageInfo2;
import com.alibaba.mobile.applock.usageaccess.UsageAccessHelper;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.applock.util.DisplayUtils;
import com.alibaba.mobile.security.common.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 应用程序列表Adapter基类。
 */
public abstract class AppListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Swapped for a fresh copy by setItems; insertItem, removeItem and replaceItem change it in
     * place.
     */
    private List<PackageInfo2> items = new ArrayList<PackageInfo2>();
    /**
     * Read in onBindViewHolder to tell app rows whether scrolling is idle, so it must be set
     * before the first bind.
     */
    private RecyclerView recyclerView;
    /**
     * Cache the result of {@link #countLockedItems()}.
     */
    private int lockedCount = 0;

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Called when an app row's body is clicked, with that row's holder and the item at its current
     * position.
     */
    public interface ItemClickListener {
        void onItemClick(AppListViewHolder viewHolder, PackageInfo2 ai);
    }

    private ItemClickListener itemClickListener;
    private ToggleListener toggleListener;

    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * Maps an adapter position to an index into items; a negative or out-of-range result makes
     * getItemAt return null, which is how header rows get no data.
     */
    protected abstract int toDataIndex(int position);

    /**
     * Called by setItems after the new list is in place, so implementations count over the new
     * items.
     */
    protected abstract int countLockedItems();

    /**
     * True gives 68dp rows and always the plain section label; false gives 78dp rows and the
     * locked/unlocked section labels.
     */
    protected abstract boolean isFlatList();

    public List<PackageInfo2> getItems() {
        return items;
    }

    /**
     * Copies the caller's list and drops every null, so [a, null, b] becomes [a, b]; lockedCount
     * is computed only after the copy so it reflects the new list.
     */
    public void setItems(List<PackageInfo2> finalItems) {
        synchronized (this) {
            items = new ArrayList<PackageInfo2>(finalItems.size());
            items.addAll(finalItems);
            items.removeAll(Collections.singleton(null));
            lockedCount = countLockedItems();
            notifyDataSetChanged();
        }
    }

    /**
     * idx must already be an existing index, so appending at the end is refused: with 3 items idx
     * 3 is ignored, and nothing can be inserted into an empty list.
     */
    public synchronized void insertItem(PackageInfo2 ai, int idx) {
        if (ai == null
                || items == null
                || idx < 0
                || idx >= items.size()) {
            return;
        }
        items.add(idx, ai);
        notifyDataSetChanged();
    }

    /**
     * Removes by index only; ai is checked for null but not compared with the element at idx.
     */
    public synchronized void removeItem(PackageInfo2 ai, int idx) {
        if (ai == null
                || idx < 0
                || idx >= items.size()) {
            return;
        }
        items.remove(idx);
        notifyDataSetChanged();
    }

    /**
     * List.set returns the previous element, and the view is refreshed only when that element was
     * non-null.
     */
    public synchronized void replaceItem(PackageInfo2 ai, int idx) {
        if (ai == null || idx < 0 || idx >= items.size()) {
            return;
        }
        if (items.set(idx, ai) != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * View types 0, 1 and 3 must match what getItemViewType returns; any other value throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret;
        switch (viewType) {
            case 0:
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View view = layoutInflater.inflate(
                        R.layout.app_list_permission_view, parent, false);
                ret = new PermissionViewHolder(view);
                break;
            case 1:
                View itemRow = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.app_recycler_item, parent, false);
                RelativeLayout relativeLayout = (RelativeLayout) itemRow;
                // The chosen dp height is converted to pixels and replaces the inflated row's
                // layout params, so the row is full width with a fixed height.
                int height = isFlatList() ? 68 : 78;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(height));
                relativeLayout.setLayoutParams(params);
                final AppListViewHolder itemHolder = new AppListViewHolder(itemRow);
                itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time because holders are reused;
                        // NO_POSITION means the row is being removed or a layout update is
                        // pending.
                        int pos = itemHolder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION
                                || itemClickListener == null) {
                            return;
                        }
                        PackageInfo2 packageInfo = getItemAt(pos);
                        if (packageInfo != null) {
                            itemClickListener.onItemClick(itemHolder, packageInfo);
                        }
                    }
                });
                // A tap on the icon passes the row's package name to ActivityUtils.openAppInfo
                // instead of going to the item-click listener.
                itemHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = itemHolder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        final PackageInfo2 pkg = getItemAt(pos);
                        if (pkg == null) {
                            return;
                        }
                        String packageName = pkg.getPackageName();
                        ActivityUtils.openAppInfo(v.getContext(), packageName);
                    }
                });
                itemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = itemHolder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        final PackageInfo2 pkg = getItemAt(pos);
                        if (pkg == null) {
                            return;
                        }
                        // The holder toggles its lock state first, so the listener gets
                        // pkg.isExtended() as read after the toggle, together with the package
                        // name.
                        itemHolder.toggleLockState(pkg);
                        if (toggleListener != null) {
                            toggleListener.onToggle(pkg.isExtended(), pkg.getPackageName());
                        }
                    }
                });
                ret = itemHolder;
                break;
            case 3:
                LayoutInflater layoutInflate = LayoutInflater.from(parent.getContext());
                view = layoutInflate.inflate(
                        R.layout.app_section_title, parent, false);
                ret = new SectionViewHolder(view);
                break;
            default:
                throw new IllegalArgumentException("Invalid Item Type");
        }
        return ret;
    }

    /**
     * Returns null when toDataIndex gives a negative index or one past the end; for example, the
     * sectioned adapter maps position 0 to -1.
     */
    private PackageInfo2 getItemAt(int position) {
        int dataIdx = toDataIndex(position);
        return (dataIdx > -1
                && (items == null || dataIdx < items.size())
                && items != null) ? items.get(dataIdx) : null;
    }

    /**
     * A positive count is put into the format string; zero or less uses the fixed second string.
     */
    private CharSequence getTitleText(int count) {
        if (count > 0) {
            String format = AppContext.getContext().getResources().getString(R.string.tips_view_content_title);
            return String.format(format, count);
        } else {
            return AppContext.getContext().getResources().getString(R.string.tips_view_content_title_2);
        }
    }

    @Override
    public abstract int getItemViewType(int position);

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                ((PermissionViewHolder) holder).tipsView.setText(getTitleText(lockedCount));
                break;
            case 1:
                AppListViewHolder appListViewHolder = (AppListViewHolder) holder;
                PackageInfo2 packageInfo = getItemAt(position);
                if (packageInfo != null) {
                    appListViewHolder.itemLayout.setTag(packageInfo);
                    // The second argument is true only when the list is not scrolling, so the
                    // holder can tell whether it is being bound mid-scroll.
                    appListViewHolder.bind(packageInfo, recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
                }
                break;
            case 3:
                SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                // A flat list always shows the plain label; otherwise with no locked items every
                // title says unlocked, and with locked items the title at position 0 says locked
                // and any later one says unlocked.
                int strId = isFlatList()
                        ? R.string.section_normal
                        : (lockedCount == 0 ? R.string.section_unlocked
                        : (position == 0 ? R.string.section_locked
                        : R.string.section_unlocked));
                sectionViewHolder.titleView.setText(strId);
                break;
            default:
                throw new IllegalArgumentException("Invalid Item Type");
        }
    }

    /**
     * Holds the banner that leads to the usage-access settings; the constructor leaves it hidden
     * and not clickable.
     */
    private static class PermissionViewHolder extends RecyclerView.ViewHolder {
        TextView tipsView;
        RelativeLayout permissionLayout;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            tipsView = (TextView) itemView.findViewById(R.id.app_list_perm_tips);
            permissionLayout = (RelativeLayout) itemView.findViewById(R.id.app_list_perm_layout);
            permissionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ActivityUtils.startUsageAccess(v.getContext());
                    // Once the usage-access screen has been started, the guide is opened and the
                    // usage watch started 700 ms later on the looper of the thread that handled
                    // the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        public void run() {
                            TipsActivity.openPermissionGuide(v.getContext());
                            UsageAccessHelper.startUsageWatch(1);
                        }
                    }, 700);
                }
            });
            permissionLayout.setClickable(false);
            permissionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The inflated root view must itself be a TextView, since it is cast directly.
     */
    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }
    }

    /**
     * Calls setSystem(status) on each item whose package name is in pkgNames, and when isMonitor
     * is set also inserts or deletes that package in LockManager; it does not refresh the view. It
     * reads the items reference once and is not synchronized.
     */
    public void updateSelection(final boolean status, final boolean isMonitor, Set<String> pkgNames) {
        if (pkgNames == null || pkgNames.size() == 0) {
            return;
        }
        List<PackageInfo2> currentItems = items;
        if (currentItems == null || currentItems.isEmpty()) {
            return;
        }
        final int size = currentItems.size();
        for (int i = size - 1; i >= 0; i--) {
            PackageInfo2 pj = currentItems.get(i);
            if (pj == null) {
                continue;
            }
            final String pkgName = pj.getPackageName();
            if (pkgNames.contains(pkgName)) {
                pj.setSystem(status);
                if (isMonitor) {
                    if (status) {
                        AppMonitor.getInstance(AppContext.getApplication()).get(LockManager.class).insertPackage(pkgName);
                    } else {
                        AppMonitor.getInstance(AppContext.getApplication()).get(LockManager.class).deletePackage(pkgName);
                    }
                }
            }
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Reports a checkbox toggle with the state read after the toggle and the package name.
     */
    public interface ToggleListener {
        void onToggle(boolean newStatus, String pkgName);
    }
}
