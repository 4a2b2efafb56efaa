/*
 * Backs a RecyclerView of lockable apps that has two fixed header rows before the data rows:
 * position 0 is a permission tips row and position 1 an advanced-settings row, so data row r sits
 * at adapter position r + 2. PackageListState holds the package list plus one flag byte per row
 * (first-in-section bit, checked bit, section index), and SectionHelper picks section titles from
 * the pref.need_recommend preference. changePackages, insertPackage, removePackage and
 * updatePackage each edit PackageListState before sending the matching RecyclerView notification.
 * In check mode rows show checkboxes and report to OnAppListStateChangeListener; otherwise they
 * show lock state and counts read from LockedAppTable.
 */
package com.alibaba.mobile.applock.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.mobile.applock.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.ali.babasecurity.appmonitor.util.SystemUtils;
import com.alibaba.mobile.applock.app.activity.PreferenceSettingActivity;
import com.alibaba.mobile.applock.app.activity.TipsActivity;
import com.alibaba.mobile.applock.app.widget.ProgressButton;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.packages.PackageContainer;
import com.alibaba.mobile.applock.packages.PackageInfo2;
import com.alibaba.mobile.applock.provider.schema.LockedAppTable;
import com.alibaba.mobile.applock.usageaccess.UsageAccessHelper;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.applock.util.DeviceUtils;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.alibaba.mobile.security.libui.widget.IconTextView;
import com.bumptech.glide.Glide;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用列表的管理适配器
 */

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.BaseViewHolder> implements SectionIndexer, AppScrollListener.ScrollCallback {

    private static final String TAG = "AppListAdapter";
    /**
     * View types returned by getItemViewType: TIPS and ADVANCE belong to the two fixed header
     * positions, SECTION to a data row whose first-in-section bit is set, and DATA to every other
     * data row.
     */
    private static final int ITEM_TYPE_DATA = 0;
    private static final int ITEM_TYPE_SECTION = 1;
    private static final int ITEM_TYPE_TIPS = 2;
    private static final int ITEM_TYPE_ADVANCE = 3;
    /**
     * The two count columns queried from LockedAppTable in ItemViewHolder.bind to build the
     * subtitle of a protected app.
     */
    private static final String[] projection = {"protect_times", "intruder_times"};

    @Override
    public void onScrollStateChanged(int newState) {

    }

    /**
     * ScrollCallback hook that reloads only the icon of a data row. SectionViewHolder extends
     * ItemViewHolder, so section rows are covered too; header holders are other types and are
     * skipped.
     */
    @Override
    public void onCurrentBindHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            int row = wrapper.toRow(position);
            ((ItemViewHolder) holder).bindIcon(wrapper.packages.get(row), row);
        }
    }

    /**
     * Receives user actions from data rows and the checked sets built by the adapter. It is stored
     * in PackageListState.listener, so holders reach it through their wrapperState rather than
     * through the adapter.
     */
    public interface OnAppListStateChangeListener {
        /**
         * 选中状态改变
         * @param checked 是否选中
         * @param packageName 包名
         * @param uid uid
         */
        void onChecked(boolean checked, String packageName, int uid);

        /**
         * 选中状态改变
         * @param checked 是否选中
         * @param lockedApps 选中的应用列表
         */
        void onCheckChanged(boolean checked, List<Pair<String, Integer>> lockedApps);

        /**
         * 点击应用图标
         * @param packageName a packageName of application
         */
        void onIconClicked(String packageName);

        /**
         * 点击应用
         * @param isLocked True：点击后加锁（当前未加锁）
         * @param packageName 包名
         * @param position The adapter position of the app
         * @param uid The uid of the application
         * @param label 应用名称
         */
        void onItemClicked(boolean isLocked, String packageName, int position, int uid, String label);
    }
    private final LayoutInflater layoutInflater;
    private final SectionHelper sectionHelper;
    private final boolean fingerAvailible;
    private final Context context;
    private static String lang = DeviceUtils.getLanguage(AppContext.getApplication());

    /**
     * Shared list state. Every holder keeps a reference to this same object through
     * BaseViewHolder.wrapperState, so click handlers on rows bound earlier still see the current
     * list and mode.
     */
    private PackageListState wrapper;
    private AppScrollListener scrollListener;

    /**
     * Assigned by HeadSectionViewHolder's constructor to the button inside its third advanced
     * entry.
     */
    ProgressButton btn3;

    static PackageManager mPackageManager = null;

    public AppListAdapter(Context context, boolean fingerAvailble) {
        layoutInflater = LayoutInflater.from(context);
        sectionHelper = new SectionHelper(context);
        wrapper = new PackageListState(sectionHelper);
        this.context = context;
        this.fingerAvailible = fingerAvailble;
    }

    /**
     * Creates the scroll listener on the first call and links it back to this adapter; later calls
     * return the same instance.
     */
    public AppScrollListener getScrollListener() {
        AppScrollListener l = scrollListener;
        if (l == null) {
            l = new AppScrollListener();
            l.setAdapter(this);
            scrollListener = l;
        }
        return l;
    }

    /**
     * Replaces the whole list, rebuilds section data and redraws everything. When check mode
     * auto-checks rows, the checked pairs are passed to onCheckChanged(true, ...). Any exception,
     * including one thrown by the listener, is only logged.
     */
    public void changePackages(List<PackageInfo2> packages) {
        LogUtil.debug(TAG, "changePackages");
        PackageListState wrapper = this.wrapper;
        try {
            ArrayList<Pair<String, Integer>> result = wrapper.replacePackages(packages);
            notifyDataSetChanged();
            if (result != null && result.size() != 0 && wrapper.listener != null) {
                wrapper.listener.onCheckChanged(true, result);
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, e.getMessage());
        }
    }

    /**
     * Removes the data row at index location, which is a data index and not an adapter position. A
     * null package or an index outside 0..size-1 returns false. The package argument only supplies
     * the name and uid reported to onChecked; the row removed is chosen by location alone.
     */
    public boolean removePackage(PackageInfo2 packageInfo2, int location) {
        boolean changed=false;
        LogUtil.debug(TAG, "removePackage");
        if (packageInfo2 == null) {
            return changed;
        }
        PackageListState wrapper = this.wrapper;
        if (location < 0 || location >= wrapper.packages.size()) {
            return changed;
        }
        // Read before removeAt, which shifts the flag bytes and would make index location refer to
        // the following row.
        boolean wasChecked = wrapper.isChecked(location);
        wrapper.removeAt(location);
        changed = true;
        // Adapter positions are data rows plus 2; for example, location 0 removes adapter position
        // 2.
        notifyItemRemoved(wrapper.toAdapterPosition(location));
        if (wrapper.checkMode && wasChecked) {
            if (wrapper.listener != null) {
                wrapper.listener.onChecked(false,packageInfo2.getPackageName(),packageInfo2.getUid());
            }
        }
        return changed;
    }

    /**
     * Inserts at data index location, where location may equal size to append; any other
     * out-of-range value returns false without touching the list.
     */
    public boolean insertPackage(PackageInfo2 packageInfo2, int location) {
        boolean changed = false;
        LogUtil.debug(TAG, "insertPackage");
        if (packageInfo2 == null) {
            return changed;
        }
        PackageListState wrapper = this.wrapper;
        int size = wrapper.packages.size();
        if (location < 0 || location > size) {
            return changed;
        }
        wrapper.insertAt(location, packageInfo2);
        int adapterPosition = wrapper.toAdapterPosition(location);
        // A package with uid 3 starts with its checked bit set whether or not check mode is on;
        // the same uid value places a row in the recommend section in SectionHelper.titleFor.
        if(packageInfo2.getUid()==3){
            wrapper.setChecked(location,true);
        }
        changed = true;
        notifyItemInserted(adapterPosition);
        return changed;
    }

    /**
     * Swaps the package at data index location in place. Its section index and first-in-section
     * bit are not recomputed, so the new package keeps those of the row it replaced.
     */
    public boolean updatePackage(PackageInfo2 packageInfo2, int location) {
        boolean changed = false;
        LogUtil.debug(TAG, "updatePackage");
        if (packageInfo2 == null) {
            return changed;
        }
        PackageListState wrapper = this.wrapper;
        if (location < 0 || location >= wrapper.packages.size()) {
            return changed;
        }
        PackageInfo2 oldobj = wrapper.packages.set(location, packageInfo2);
        // If the old entry was null, the new package stays in the list, but no redraw is requested
        // and false is returned.
        if (oldobj == null) {
            return changed;
        }
        changed = true;
        int adapterPosition = wrapper.toAdapterPosition(location);
        // Exceptions from the notification, such as RecyclerView rejecting changes during a layout
        // pass, are logged rather than thrown to the caller.
        try {
            notifyItemChanged(adapterPosition);
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }
        return changed;
    }

    /**
     * 设置应用是否加锁
     * @param isLocked True：已加锁
     * @param adapterPostion position
     */
    public void setLocked(boolean isLocked, int adapterPostion) {
        // Takes an adapter position. Positions 0 and 1 map to negative rows and are ignored, as
        // are rows past the end. Only the in-memory package and that one row change; nothing is
        // persisted here.
        int postion = wrapper.toRow(adapterPostion);
        if (postion <0) {
            return;
        }
        if (postion > wrapper.packages.size() - 1) {
            return;
        }
        wrapper.packages.get(postion).setSystem(isLocked);
        try {
            notifyItemChanged(adapterPostion);
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }
    }

    /**
     * 设置多个应用是否加锁，并持久化
     * @param isLocked True：已加锁
     * @param ps Set<String> packageNames
     */
    public void setLocked(boolean isLocked, Set<String> ps) {
        // For each data row whose package name is in ps, updates the in-memory flag and adds or
        // deletes the package in LockManager, then asks PackageContainer to reload its packages.
        // It sends no adapter notification itself. A null or empty set returns right after the log
        // line.
        Logger2.warn("aaaaaaaa setLocked ","jdoe setLocked: wrapper.packages"+wrapper.packages.size());
        if (ps == null || ps.size() == 0) {
            return;
        }
        PackageListState wrapper = this.wrapper;
        int indexOfFirst = -1;
        for (int i = wrapper.packages.size() - 1; i >= 0; i--) {
            PackageInfo2 local = wrapper.packages.get(i);
            if (ps.contains(local.getPackageName())) {
                local.setSystem(isLocked);
                if(isLocked){
                    AppMonitor.getInstance(AppContext.getApplication()).getService(LockManager.class).insertPackage(local.getPackageName());
                }else{
                    AppMonitor.getInstance(AppContext.getApplication()).getService(LockManager.class).deletePackage(local.getPackageName());
                }
                if (indexOfFirst == -1) {
                    indexOfFirst = i;
                }
            }
        }
        PackageContainer.getInstance().reloadPackages();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, @ItemTypeDef int viewType) {
        LogUtil.debug(TAG, "onCreateViewHolder: type:" + viewType);
        // Inflates a separate layout for each of the four view types; a value outside ItemTypeDef
        // leaves the holder null.
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_TYPE_DATA:
                viewHolder = new ItemViewHolder(layoutInflater.inflate(R.layout.app_list_item, parent, false));
                break;
            case ITEM_TYPE_SECTION:
                viewHolder = new SectionViewHolder(layoutInflater.inflate(R.layout.app_list_section_item, parent, false), sectionHelper);
                break;
            case ITEM_TYPE_TIPS:
                viewHolder = new TipsViewHolder(layoutInflater.inflate(R.layout.app_list_permission_view, parent, false));
                break;
            case ITEM_TYPE_ADVANCE:
                viewHolder = new HeadSectionViewHolder(layoutInflater.inflate(R.layout.app_list_head_section_view, parent, false), sectionHelper);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Binding errors are printed and swallowed, so a recycled holder keeps whatever it showed
        // before.
        try {
            holder.bind(wrapper, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @ItemTypeDef
    public int getItemViewType(int position) {
        // Position 0 always gets the tips type and position 1 the advanced type, whatever showTips
        // holds. For them row is -2 or -1, so the row <= 0 tests pass. Position 2 gives row 0 but
        // matches neither position test, so it falls through to the flag check.
        PackageListState wrapper = this.wrapper;
        int row = wrapper.toRow(position);

        if (row <= 0 && position == 0) {
            return ITEM_TYPE_TIPS;
        }

        if (row <= 0 && position == 1) {
            return ITEM_TYPE_ADVANCE;
        }

        return wrapper.isRecommended(row) ? ITEM_TYPE_SECTION : ITEM_TYPE_DATA;
    }

    @Override
    public int getItemCount() {
        // Two header rows plus one per package, so an empty list still reports 2 items.
        return wrapper.toAdapterPosition(wrapper.packages.size());
    }

    public void setOnAppListStateChangeListener(OnAppListStateChangeListener listener) {
        wrapper.listener = listener;
    }

    public void enableCheckState(boolean enable) {
        // Switching mode clears every checked bit and redraws. On entering check mode,
        // collectRecommended checks the uid-3 rows and they are reported through
        // onCheckChanged(true, ...). If pref.need_recommend is false, recommendHidden is then set,
        // so later replacePackages and collectRecommended calls stop auto-checking.
        PackageListState wrapper = this.wrapper;
        if (wrapper.checkMode == enable) {
            return;
        }
        wrapper.checkMode = enable;
        for (int i = wrapper.packages.size() - 1; i >= 0; i--) {
            wrapper.setChecked(i, false);
        }

        notifyDataSetChanged();

        ArrayList<Pair<String, Integer>> recommended = wrapper.collectRecommended();
        if (recommended != null && recommended.size() != 0 && wrapper.listener != null) {
            boolean hasLock = PrefsUtils.getBoolean("pref.need_recommend", true);
            if (!hasLock) {
                wrapper.recommendHidden = true;
            }
            wrapper.listener.onCheckChanged(true, recommended);
        }
    }

    public int removeTips() {
        // Clears showTips and asks position 0 to rebind. Returns -1 if the flag was already clear,
        // otherwise 0; position 0 keeps the tips view type either way.
        PackageListState wrapper = this.wrapper;
        if (!wrapper.showTips) {
            return -1;
        }
        wrapper.showTips = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notifyItemChanged(0);
        } else {
            notifyDataSetChanged();
        }
        return 0;
    }

    public int addTips() {
        // Sets showTips and rebinds position 0. Returns -1 if the flag was already set, otherwise
        // 0.
        if (wrapper.showTips) {
            return -1;
        }
        wrapper.showTips = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notifyItemChanged(0);
        } else {
            notifyDataSetChanged();
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Returns the title pair last stored by SectionHelper.indexOfTitle; it stays null until
        // some row has been assigned a section.
        return sectionHelper.currentTitles;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Maps a section index to the adapter position of its first row, or -1 for an unknown
        // index or an empty section. For example, if section 1 starts at data row 5, the result is
        // 7.
        if (sectionIndex < 0 || sectionIndex >= sectionHelper.currentTitles.length) {
            return -1;
        }
        int row = wrapper.sectionFirstPositions[sectionIndex];
        if (row == -1) {
            return -1;
        }
        return wrapper.toAdapterPosition(row);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Header positions and positions past the list give -1; otherwise the section index is
        // read from bits 2 and up of the row's flag byte.
        PackageListState wrapper = this.wrapper;
        int row = wrapper.toRow(position);
        if (row < 0 || row >= wrapper.packages.size()) {
            return -1;
        }
        return wrapper.getSectionIndex(row);
    }

    /**
     * Base of all four holder types. bind only records the shared list state, so listeners created
     * on an earlier bind read the current state when clicked.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        PackageListState wrapperState;

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        void bind(PackageListState wrapper, int position) {
            wrapperState = wrapper;
        }
    }

    public static class ItemViewHolder extends BaseViewHolder {

        /**
         * Created on the first bind and reused on later binds of this holder. It finds the holder
         * through each view's tag keyed by that view's id, so it needs no position captured when
         * it was created.
         */
        private View.OnClickListener clickListener;
        ViewGroup itemContainer;
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        IconTextView lockView;
        CheckBox checkBox;

        /**
         * 应用加锁提示文字高亮展示颜色（0x0d86ff）
         */
        int highlightColor = AppContext.getContext().getResources().getColor(
                R.color.color_0d86ff);

        ItemViewHolder(View itemView) {
            super(itemView);
            itemContainer = (ViewGroup) itemView.findViewById(R.id.app_list_item);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.item_subtitle);
            iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            lockView = (IconTextView) itemView.findViewById(R.id.item_lock);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
        }

        void bindIcon(PackageInfo2 packageInfo2, int position) {
            // Loads the icon from the package's ApplicationInfo through Glide into the row's icon
            // view.
            Glide.with(AppContext.getContext()).asDrawable().load(packageInfo2.getApplicationInfo()).into(iconView);
        }

        @Override
        void bind(final PackageListState wrapper, int position) {
            super.bind(wrapper, position);
            String subtitle = null;
            position = wrapper.toRow(position);
            PackageInfo2 packageInfo2 = wrapper.packages.get(position);
            String pkgLabel = packageInfo2.getLabel();
            if (!TextUtils.isEmpty(pkgLabel)) {
                titleView.setText(pkgLabel);
            } else {
                titleView.setText(R.string.unknown);
            }
            // The version name is the default subtitle. For protected apps the lock-status branch
            // sets the formatted count string instead.
            subtitle = packageInfo2.getVersionName();
            bindIcon(packageInfo2, position);
            View.OnClickListener clickListener = this.clickListener;
            if (clickListener == null) {
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object viewTag = view.getTag(view.getId());
                        if (viewTag instanceof ItemViewHolder) {
                            ItemViewHolder holder = (ItemViewHolder) viewTag;
                            PackageListState state = holder.wrapperState;
                            OnAppListStateChangeListener l = state.listener;
                            if (l == null) {
                                return;
                            }
                            // NO_POSITION (-1) means the holder is being removed or is not yet
                            // laid out, so the click is dropped.
                            int adapterPosition = holder.getAdapterPosition();
                            if (adapterPosition == -1) {
                                return;
                            }
                            int position = state.toRow(adapterPosition);
                            PackageInfo2 packageInfo2 = state.packages.get(position);
                            int fieldViewId = view.getId();
                            // Icon taps count only outside check mode. The icon listener is not
                            // removed when check mode starts, so this test is what keeps those
                            // taps silent there.
                            if (fieldViewId == R.id.item_icon) {
                                if (!state.checkMode) {
                                    l.onIconClicked(packageInfo2.getPackageName());
                                }
                            } else if (fieldViewId == R.id.item_checkbox || fieldViewId == R.id.app_list_item) {
                                // A checkbox tap has already toggled the box, so its state is
                                // taken as it is; a tap on the row container toggles the box here
                                // instead. Either way the new state goes into the row's checked
                                // bit and to onChecked.
                                if (state.checkMode) {
                                    boolean checked = holder.checkBox.isChecked();
                                    if (view.getId() != R.id.item_checkbox) {
                                        holder.checkBox.setChecked(checked = !checked);
                                    }
                                    state.setChecked(position, checked);
                                    l.onChecked(checked, packageInfo2.getPackageName(), packageInfo2.getUid());
                                } else {
                                    // The first argument is true when the app is not yet
                                    // protected, which per the interface means the click should
                                    // lock it.
                                    l.onItemClicked(!packageInfo2.isProtected(), packageInfo2.getPackageName(), adapterPosition, packageInfo2.getUid(), packageInfo2.getLabel());
                                }
                            }
                        }
                    }
                };
                this.clickListener = clickListener;
            }
            // Each clickable view stores this holder under its own id as the tag key; that is how
            // the shared listener finds the holder from the clicked view.
            itemContainer.setTag(itemContainer.getId(), this);
            itemContainer.setOnClickListener(clickListener);
            iconView.setTag(iconView.getId(), this);
            if (!wrapper.checkMode) {
                iconView.setOnClickListener(clickListener);
            }
            // Unlike the other views, the title view's tag holds the package name rather than the
            // holder.
            titleView.setTag(titleView.getId(), packageInfo2.getPackageName());
            // In check mode the checkbox shows the stored checked bit, the lock icon and subtitle
            // are hidden, and the title is set to 16sp.
            if (wrapper.checkMode) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(wrapper.isChecked(position));
                lockView.setVisibility(View.INVISIBLE);
                subtitleView.setVisibility(View.GONE);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                checkBox.setTag(checkBox.getId(), this);
                checkBox.setOnClickListener(clickListener);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.INVISIBLE);
                lockView.setVisibility(View.VISIBLE);
                if (packageInfo2.isProtected()) {
                    lockView.setText(R.string.icon_title_applock_lock);
                    lockView.setTextColor(AppContext.getContext().getResources().getColor(R.color.applock_green));
                    int lockedTimes = 0;
                    int intruderTimes = 0;
                    try {
                        // The cursor is stored in the shared PackageListState and is closed in the
                        // finally block before this bind returns.
                        wrapper.cursor = AppContext.getContext().getContentResolver().query(
                                LockedAppTable.getUri(),
                                projection,
                                "package_name=?",
                                new String[]{packageInfo2.getPackageName()},
                                null);
                        // Only the first matching row is read. When nothing matches, both counts
                        // stay 0 and the package's count and status are left unchanged.
                        if (wrapper.cursor != null && wrapper.cursor.moveToFirst()) {
                            lockedTimes = wrapper.cursor.getInt(wrapper.cursor
                                    .getColumnIndex("protect_times"));
                            intruderTimes = wrapper.cursor.getInt(wrapper.cursor
                                    .getColumnIndex("intruder_times"));
                            packageInfo2.setCount(intruderTimes);
                            packageInfo2.setStatus(lockedTimes);
                        }
                        // With no intruder attempts, only the protect count is shown, and it is
                        // highlighted when above 0. For example, 5 protects gives one colored span
                        // over the first "5" in the formatted text.
                        if (intruderTimes <= 0) {
                            subtitle = StringUtils
                                    .safeFormat(AppContext.getContext().getResources()
                                            .getString(R.string.locked_app_tips), lockedTimes);
                            if(lockedTimes>0) {
                                String lock = String.format("%d", lockedTimes);
                                int lockindex = subtitle.indexOf(lock);
                                int lockIndexEnd = lockindex + lock.length();
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                                        subtitle);
                                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(highlightColor);
                                spannableStringBuilder.setSpan(foregroundColorSpan, lockindex, lockIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                subtitleView.setText(spannableStringBuilder);
                            }else{
                                subtitleView.setText(subtitle);
                            }
                        } else {
                            subtitle = StringUtils.safeFormat(AppContext.getContext().getResources()
                                    .getString(R.string.locked_app_tips2), lockedTimes
                            , intruderTimes);

                            // Equal counts have the same decimal string, so indexOf would find the
                            // same place for both; one span covers it.
                            if (lockedTimes == intruderTimes) {
                                String lock = String.format("%d", lockedTimes);
                                int lockindex = subtitle.indexOf(lock);
                                int lockIndexEnd = lockindex + lock.length();
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(subtitle);
                                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(highlightColor);
                                spannableStringBuilder.setSpan(foregroundColorSpan, lockindex, lockIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                subtitleView.setText(spannableStringBuilder);
                            } else {
                                // Otherwise the first occurrence of each count's digits in the
                                // formatted text gets its own highlight span.
                                String lock = String.format("%d", lockedTimes);
                                int lockindex = subtitle.indexOf(lock);
                                int lockIndexEnd = lockindex + lock.length();
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(subtitle);
                                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(highlightColor);
                                spannableStringBuilder.setSpan(foregroundColorSpan, lockindex, lockIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                String intruder = String.format("%d", intruderTimes);
                                int intinde = subtitle.indexOf(intruder);
                                int intinde_end = intinde + intruder.length();
                                spannableStringBuilder.setSpan(new ForegroundColorSpan(highlightColor), intinde, intinde_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                subtitleView.setText(spannableStringBuilder);
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (wrapper.cursor != null) {
                            wrapper.cursor.close();
                        }
                        LogUtil.debug(TAG, "loadHiddenFiles cursor");
                    }

                } else {
                    lockView.setText(R.string.icon_title_applock_unlock);
                    lockView.setTextColor(AppContext.getContext().getResources().getColor(R.color.applock_grey));
                }
            }

            // This final write is skipped in two cases: when the pref is true and the uid is 3,
            // and when the pref is false and the app is protected. In those cases the text set
            // above, spans included, is kept. In every other case the plain subtitle replaces any
            // spans, and an empty subtitle shows the unknown string.
            boolean hasLock = PrefsUtils.getBoolean("pref.need_recommend", true);
            if ((hasLock && packageInfo2.getUid() != 3) || (!hasLock && !packageInfo2.isProtected())) {
                if (TextUtils.isEmpty(subtitle)) {
                    subtitleView.setText(R.string.unknown);
                } else {
                    subtitleView.setText(subtitle);
                }
            }
        }
    }

    /**
     * Layout for the first data row of a section: a full item plus the section title taken from
     * currentTitles at the row's stored index. The title is hidden in check mode while
     * pref.need_recommend is true.
     */
    static class SectionViewHolder extends ItemViewHolder {

        TextView sectionText;

        SectionHelper sectionHelper;

        SectionViewHolder(View itemView, SectionHelper sectionHelper) {
            super(itemView);
            sectionText = (TextView) itemView.findViewById(R.id.app_list_section_text);
            this.sectionHelper = sectionHelper;
        }

        @Override
        void bind(PackageListState wrapper, int position) {
            super.bind(wrapper, position);
            position = wrapper.toRow(position);
            sectionText.setText(sectionHelper.currentTitles[wrapper.getSectionIndex(position)]);
            if (wrapper.checkMode && PrefsUtils.getBoolean("pref.need_recommend", true)) {
                sectionText.setVisibility(View.GONE);
            } else {
                sectionText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Non-static, so it can start activities with the adapter's context and set the adapter's btn3
     * field. Of its four entries only the second, the lock-way setting, is shown; the other
     * entries, the dividers and the new-tips view are hidden on each bind.
     */
    private class HeadSectionViewHolder extends BaseViewHolder {

        TextView sectionText;

        View newTipsView;
        View advanceView1;
        View advanceView2;
        View advanceView3;
        View advanceView4;
        View divider1;
        View divider2;
        View divider3;

        ImageView icon1, icon2, icon3, icon4;
        TextView title1, title2, title3,title4;
        TextView subtitle1, subtitle2, subtitle3,subtitle4;
        TextView button4;

        SectionHelper sectionHelper;

        HeadSectionViewHolder(View itemView, SectionHelper sectionHelper) {
            super(itemView);

            sectionText = (TextView) itemView.findViewById(R.id.app_list_section_text);

            advanceView1 = itemView.findViewById(R.id.app_list_advance1);
            advanceView2 = itemView.findViewById(R.id.app_list_advance2);
            advanceView3 = itemView.findViewById(R.id.app_list_advance3);
            advanceView4 = itemView.findViewById(R.id.app_list_advance4);
            newTipsView = itemView.findViewById(R.id.face_new_tips);
            icon1 = (ImageView) advanceView1.findViewById(R.id.item_icon);
            icon2 = (ImageView) advanceView2.findViewById(R.id.item_icon);
            icon3 = (ImageView) advanceView3.findViewById(R.id.item_icon);
            icon4 = (ImageView) advanceView4.findViewById(R.id.item_icon);
            title1 = (TextView) advanceView1.findViewById(R.id.item_title);
            title2 = (TextView) advanceView2.findViewById(R.id.item_title);
            title3 = (TextView) advanceView3.findViewById(R.id.item_title);
            title4 = (TextView) advanceView4.findViewById(R.id.item_title);
            subtitle1 = (TextView) advanceView1.findViewById(R.id.item_subtitle);
            subtitle2 = (TextView) advanceView2.findViewById(R.id.item_subtitle);
            subtitle3 = (TextView) advanceView3.findViewById(R.id.item_subtitle);
            subtitle4 = (TextView) advanceView4.findViewById(R.id.item_subtitle);

            btn3 = (ProgressButton) advanceView3.findViewById(R.id.item_btn);
            button4 = (TextView) advanceView4.findViewById(R.id.item_btn);

            divider1 = itemView.findViewById(R.id.item_divider1);
            divider2 = itemView.findViewById(R.id.item_divider2);
            divider3 = itemView.findViewById(R.id.item_divider3);


            this.sectionHelper = sectionHelper;
        }

        @Override
        void bind(PackageListState wrapper, int position) {
            super.bind(wrapper, position);

            sectionText.setText(R.string.section_advanced);
            sectionText.setVisibility(View.VISIBLE);
            advanceView1.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);

            icon2.setImageResource(R.drawable.icon_lock_way);
            title2.setText(R.string.lock_way);
            subtitle2.setText(R.string.lock_way_info);
            // Built again on each bind. It logs the click event, then opens
            // PreferenceSettingActivity with prefType 4.
            View.OnClickListener item2Click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Statistics.onEvent("applock_unlock_methor_click");
                    Intent intent = new Intent(context, PreferenceSettingActivity.class);
                    intent.putExtra("prefType", 4);
                    context.startActivity(intent);
                }
            };
            advanceView2.setOnClickListener(item2Click);
            divider2.setVisibility(View.GONE);
            advanceView3.setVisibility(View.GONE);
            newTipsView.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            advanceView4.setVisibility(View.GONE);
        }
    }

    /**
     * Header showing the active-status title and the locked-app count. The permission row is
     * visible and clickable only while SystemUtils.hasUsageAccess returns true; this is checked at
     * construction and again on every bind.
     */
    public static class TipsViewHolder extends BaseViewHolder {

        TextView tipsTitle;
        TextView tipsSubtitle;
        RelativeLayout permissionLayout;

        /**
         * 权限提示颜色（skin_color_ff6600）
         */
        int accentColor = AppContext.getContext().getResources().getColor(R.color.skin_color_ff6600);

        TipsViewHolder(View itemView) {
            super(itemView);
            tipsTitle = (TextView) itemView.findViewById(R.id.app_list_perm_tips);
            tipsSubtitle = (TextView) itemView.findViewById(R.id.app_list_perm_sub_tips);

            permissionLayout = (RelativeLayout) itemView.findViewById(R.id.app_list_perm_layout);
            permissionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ActivityUtils.prepareGuide(v.getContext());

                    // prepareGuide runs first. The permission guide opens 700 ms later through a
                    // Handler on the thread that handled the click, and usage watching then starts
                    // with argument 1.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        public void run() {
                            TipsActivity.openPermissionGuide(v.getContext());
                            UsageAccessHelper.startUsageWatch(1);
                        }
                    }, 700);
                }
            });
            // 非权限开启时，隐藏引导view
            if (SystemUtils.hasUsageAccess(AppContext.getContext())) {
                permissionLayout.setClickable(true);
                permissionLayout.setVisibility(View.VISIBLE);
            } else {
                permissionLayout.setClickable(false);
                permissionLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(PackageListState state, int position) {
            super.bind(state, position);

            String title = AppContext.getContext().getResources().getString(
                    R.string.app_list_header_title_active);
            tipsTitle.setText(title);
            tipsSubtitle.setText(buildSubtitle());

            if (SystemUtils.hasUsageAccess(AppContext.getContext())) {
                permissionLayout.setVisibility(View.VISIBLE);
                permissionLayout.setClickable(true);
            } else {
                permissionLayout.setClickable(false);
                permissionLayout.setVisibility(View.GONE);
            }
        }

        private CharSequence buildSubtitle() {
            // The count is fetched from LockManager on each bind, so the subtitle reflects the
            // lock table at bind time.
            int count = AppMonitor.getInstance(AppContext.getApplication()).getService(LockManager.class).countLockedApps();

            String subtitle = String.format(AppContext.getContext().getResources().getString(
                    R.string.app_list_header_content_active), count);
            return subtitle;
        }
    }

    /**
     * Chooses one of two title pairs from pref.need_recommend, which defaults to true. When true,
     * uid-3 rows go to the recommend section (index 0) and all others to normal (index 1). When
     * false, protected apps go to locked (0) and the rest to unlocked (1).
     */
    private final class SectionHelper {

        final String[] lockTitles;

        final String[] recommendTitles;

        private String[] currentTitles;

        public SectionHelper(Context context) {
            Resources resources = context.getResources();
            lockTitles = new String[]{
                resources.getString(R.string.section_locked),
                    resources.getString(R.string.section_unlocked)};
            recommendTitles = new String[]{
                resources.getString(R.string.section_recommend),
                    resources.getString(R.string.section_normal)
            };
        }

        final String titleFor(PackageInfo2 packageInfo2) {
            boolean hasRecommended = PrefsUtils.getBoolean("pref.need_recommend", true);
            if (!hasRecommended) {
                return packageInfo2.isProtected() ? lockTitles[0] : lockTitles[1];
            } else {
                return packageInfo2.getUid() == 3 ? recommendTitles[0] : recommendTitles[1];
            }
        }

        final int indexOfTitle(String title) {
            // Besides the lookup, this stores the pair for the current preference value in
            // currentTitles, which getSections and the section holders read. The loop stops at the
            // first equal title; when nothing matches, index ends at the last slot, which is 1 for
            // two titles.
            boolean hasRecommended = PrefsUtils.getBoolean("pref.need_recommend", true);
            if (!hasRecommended) {
                this.currentTitles = this.lockTitles;
            } else {
                this.currentTitles = this.recommendTitles;
            }
            int index = -1;
            for (String i : currentTitles) {
                index++;
                if (i.equals(title)) {
                    break;
                }
            }
            return index;
        }
    }

    /**
     * Owns the package list and a parallel flags array. The array can be longer than the list, and
     * only its first packages.size() bytes carry meaning. sectionFirstPositions has two slots,
     * each holding the data row of that section's first package or -1.
     */
    private static final class PackageListState {

        /**
         * 是否已处理过推荐应用
         */
        private boolean recommendHidden = false;
        OnAppListStateChangeListener listener;
        /**
         * Latest cursor from the lock-count query in ItemViewHolder.bind; all holders share this
         * one field.
         */
        Cursor cursor;

        SectionHelper sectionHelper;

        /**
         * Declared before flags, so flags starts with length 0; replacePackages and insertFlag
         * grow it later.
         */
        final ArrayList<PackageInfo2> packages = new ArrayList<>();

        /**
         * 每行的标记：bit0 分区首项，bit1 选中，bit2 以上为分区下标
         */
        byte[] flags = new byte[packages.size()];

        boolean checkMode = false;

        boolean showTips = true;

        boolean flag = false;

        /**
         * One slot per section index; -1 means the section currently has no rows.
         */
        int[] sectionFirstPositions = new int[2];

        public PackageListState(SectionHelper sectionHelper) {
            Arrays.fill(sectionFirstPositions, -1);
            this.sectionHelper = sectionHelper;
        }

        /**
         * Bit 0 marks the first row of a section; getItemViewType turns it into the section
         * layout.
         */
        void setRecommended(int i, boolean value) {
            flags[i] = (byte) ((flags[i] & ~0x1) | ((value ? 1 : 0) << 0));
        }

        boolean isRecommended(int i) {
            return (flags[i] & 0x1) >> 0 != 0;
        }

        final void setChecked(int i, boolean value) {
            flags[i] = (byte) ((flags[i] & ~0x2) | ((value ? 1 : 0) << 1));
        }

        final boolean isChecked(int i) {
            return (flags[i] & 0x2) >> 1 != 0;
        }

        void setSectionIndex(int i, int j) {
            // Bits 2 to 7 hold the section index. For example, index 1 with the checked bit set
            // gives 0b110, which is 6.
            flags[i] = (byte) ((flags[i] & ~0xFC) | (j << 2));
        }

        int getSectionIndex(int i) {
            // The stored indices are 0 or 1 and never set bit 7, so the sign of the byte does not
            // change the result of the shift.
            return flags[i] >> 2;
        }

        /**
         * Adapter position to data row
         */
        int toRow(int p) {
            // Subtracts the two header rows; positions 0 and 1 give -2 and -1.
            return p - 2;
        }

        /**
         * Data row to adapter position
         */
        int toAdapterPosition(int p) {
            return p + 2;
        }

        /**
         * Assigns row i its section and marks it first if that section has no recorded first row
         * yet. Calls must run in ascending i after sectionFirstPositions is reset, so that the
         * recorded row is the smallest one.
         */
        PackageInfo2 bindPackage(int i) {
            boolean recommended;

            PackageInfo2 packageInfo2 = packages.get(i);
            String title = sectionHelper.titleFor(packageInfo2);
            int sectionIndex = sectionHelper.indexOfTitle(title);

            if (sectionFirstPositions[sectionIndex] == -1) {
                sectionFirstPositions[sectionIndex] = i;
                recommended = true;
            } else {
                recommended = false;
            }
            setRecommended(i, recommended);
            setSectionIndex(i, sectionIndex);
            return packageInfo2;
        }

        /**
         * Copies the new list in, then rebuilds section data for every row. A null list is treated
         * as empty. The flags array only grows here; it is cleared when reused but never shrunk.
         */
        private ArrayList<Pair<String, Integer>> replacePackages(List<PackageInfo2> packages) {
            if (null == packages) packages = new ArrayList<PackageInfo2>();
            this.packages.clear();
            this.packages.addAll(packages);

            packages = this.packages;
            int size = packages.size();
            Set<String> checkedPkgs = new HashSet<>();
            {
                // Growth example: 20 packages with an 8-byte array allocate capacityFor(20) = 30
                // bytes. An array that is already large enough is zeroed, so bits from the
                // previous list cannot carry over.
                if (flags.length < size) {
                    flags = new byte[capacityFor(size)];
                } else {
                    Arrays.fill(flags, (byte) 0);
                }
                Arrays.fill(sectionFirstPositions, -1);
            }
            {
                ArrayList<Pair<String, Integer>> lockedPackages = new ArrayList<>();
                if (size != 0) {
                    if (checkedPkgs.size() == 0) {
                        // uid-3 rows are auto-checked only in check mode and only until
                        // recommendHidden is set; otherwise rows just receive their section data.
                        if (!checkMode || recommendHidden) {
                            for (int i = 0; i < size; i++) {
                                bindPackage(i);
                            }
                        } else {
                            for (int i = 0; i < size; i++) {
                                PackageInfo2 packageInfo2 = bindPackage(i);
                                if(packageInfo2.getUid() == 3){
                                    setChecked(i, true);
                                    lockedPackages.add(Pair.create(packageInfo2.getPackageName(), 3));
                                }
                            }
                            // With pref.need_recommend false, auto-checking happens once: this
                            // flag stops later replacements and collectRecommended from repeating
                            // it.
                            boolean hasLock = PrefsUtils.getBoolean("pref.need_recommend", true);
                            if (!hasLock) {
                                recommendHidden = true;
                            }
                        }
                    } else {
                        for (int i = 0; i < size; i++) {
                            PackageInfo2 packageInfo2 = bindPackage(i);
                            String pkgName = packageInfo2.getPackageName();
                            if (checkedPkgs.contains(pkgName)) {
                                setChecked(i, true);
                                lockedPackages.add(Pair.create(pkgName, packageInfo2.getUid()));
                            }
                        }
                    }
                }
                return lockedPackages;
            }
        }

        /**
         * Must run before packages.add, because size is read first and used to shift the flags. A
         * new row whose section was empty becomes that section's first row.
         */
        void insertAt(int i, PackageInfo2 packageInfo2) {
            boolean recommended;
            int size = packages.size();
            String title = sectionHelper.titleFor(packageInfo2);
            int sectionIndex = sectionHelper.indexOfTitle(title);
            int f = sectionFirstPositions[sectionIndex];
            if (f == -1) {
                sectionFirstPositions[sectionIndex] = i;
                recommended = true;
            } else if (f == i) {
                sectionFirstPositions[sectionIndex] = i;
                if (getSectionIndex(i) == sectionIndex) {
                    setRecommended(i, false);
                }
                recommended = true;
            } else {
                recommended = false;
            }
            {
                // Reassigned because insertFlag may return a new, larger array.
                flags = insertFlag(flags, size, i, (byte) 0);
            }

            setRecommended(i, recommended);
            setSectionIndex(i, sectionIndex);

            // Sections with a higher index are treated as lying after the inserted row, so their
            // first rows move down by one. For example, inserting into section 0 moves a section 1
            // start from 7 to 8.
            for (int v = sectionFirstPositions.length - 1; v > sectionIndex; v--) {
                if (sectionFirstPositions[v] != -1) {
                    sectionFirstPositions[v]++;
                }
            }

            packages.add(i, packageInfo2);
        }

        void removeAt(int i) {
            // Keeps sectionFirstPositions consistent before deleting. When the removed row opened
            // its section, the next row inherits the first bit if it shares the section; otherwise
            // the section becomes empty (-1).
            int size = packages.size();
            int sectionInt = getSectionIndex(i);

            if (sectionFirstPositions[sectionInt] == i) {
                if (i == size - 1) {
                    sectionFirstPositions[sectionInt] = -1;
                } else {
                    int sectionInt1 = getSectionIndex(i + 1);
                    if (sectionInt1 == sectionInt) {
                        // The recorded first position stays i, because this next row will shift
                        // into index i.
                        setRecommended(i + 1, true);
                    } else {
                        sectionFirstPositions[sectionInt] = -1;
                    }
                }
            }

            int sectionIndex = getSectionIndex(i);
            {
                // Shifts the bytes after i left by one. The array never shrinks, so its last used
                // slot keeps a stale copy that lies beyond the new size.
                removeFlag(flags, size, i);
            }
            {
                // Mirror of insertAt: sections with a higher index now start one row earlier.
                for (int v = sectionFirstPositions.length - 1; v > sectionIndex; v--) {
                    if (sectionFirstPositions[v] != -1) {
                        sectionFirstPositions[v]--;
                    }
                }
            }
            packages.remove(i);
        }

        ArrayList<Pair<String, Integer>> collectRecommended() {
            // Returns null outside check mode, once recommendHidden is set, or for an empty list.
            // Otherwise it sets the checked bit on every uid-3 row and returns their names paired
            // with 3, in reverse list order because the scan runs from the end.
            if (!checkMode || recommendHidden || packages.size() == 0) {
                return null;
            }
            ArrayList<Pair<String, Integer>> recommended = new ArrayList<>();
            {
                for (int i = packages.size() - 1; i >= 0; i--) {
                    PackageInfo2 packageInfo2 = packages.get(i);
                    if (packageInfo2.getUid() == 3) {
                        setChecked(i, true);
                        recommended.add(Pair.create(packageInfo2.getPackageName(), 3));
                    }
                }
            }
            return recommended;
        }

        private static int capacityFor(int cap) {
            // New capacity is cap + 12 below 6, otherwise cap + cap / 2; for example, 4 gives 16
            // and 10 gives 15.
            int desired;
            if (cap < 6) {
                desired = 12;
            } else {
                desired = cap >> 1;
            }
            return cap + desired;
        }

        private static byte[] insertFlag(byte[] flags, int size, int position, byte value) {
            // Opens a gap at position within the first size bytes and stores value there. With
            // spare room it shifts in place; when the array is full it copies into a new array of
            // capacityFor(size) bytes, leaving the gap during the copy. Callers must keep the
            // returned array.
            if (size < flags.length) {
                System.arraycopy(flags, position, flags, position + 1, size - position);
            } else {
                byte[] relocated = new byte[capacityFor(size)];
                System.arraycopy(flags, 0, relocated, 0, position);
                System.arraycopy(flags, position, relocated, position + 1, size - position);
                flags = relocated;
            }
            flags[position] = value;
            return flags;
        }

        private static void removeFlag(byte[] flags, int size, int position) {
            // Copies the size - 1 - position bytes after position one slot to the left. For
            // example, with size 5 and position 2, bytes 3 and 4 move to 2 and 3.
            System.arraycopy(flags, position + 1, flags, position, size - 1 - position);
        }
    }

    /**
     * Limits view-type ints to the four ITEM_TYPE constants for lint checks; with source retention
     * nothing of it remains at runtime.
     */
    @IntDef({
            ITEM_TYPE_DATA,
            ITEM_TYPE_SECTION,
            ITEM_TYPE_TIPS,
            ITEM_TYPE_ADVANCE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemTypeDef {
    }
}
