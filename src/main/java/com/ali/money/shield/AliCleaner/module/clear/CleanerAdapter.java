/*
 * Turns the cleaner's item tree into list rows in three layouts, one for each view type 0, 1 and
 * 2. getView inflates a layout only when there is no recycled view, clears any translation left on
 * it, then passes it to bindView, which fills in the title, description, icon, dividers, checkbox
 * and formatted size from the CleanerItem at that position. Each checkbox carries its CleanerItem
 * as a view tag, so onClick can toggle that item's selection and then notify the tree's observers.
 * The small helpers turn a null item into fixed defaults, so binding never has to check for null
 * itself.
 */
package com.ali.money.shield.AliCleaner.module.clear;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.data.CleanerItem;
import com.ali.money.shield.AliCleaner.data.ExpandedAdapter;
import com.ali.money.shield.AliCleaner.data.ItemTreeManager;
import com.ali.money.shield.AliCleaner.utils.FileSizeFormatter;
import com.ali.money.shield.AliCleaner.utils.ImageLoader;
import com.ali.money.shield.AliCleaner.utils.ImgUtils;
import com.ali.money.shield.alicleanerlib.app.AppInfo;
import com.ali.money.shield.alicleanerlib.core.JunkItems;
import com.ali.money.shield.alicleanerlib.provider.CleanerFileEntry;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.libui.widget.CheckableIconTextView;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * The adapter is also the click listener for every checkbox it binds, so one onClick serves all
 * rows and finds the row through the view's tag.
 */
public class CleanerAdapter extends ExpandedAdapter implements View.OnClickListener {

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * The inflater is built once from the given context and reused for every row inflated later.
     */
    public CleanerAdapter(Context context, ItemTreeManager treeManager) {
        super(treeManager);
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type picks the layout: 1 gives the level1 row, 2 gives the level2 row, and any other
        // value, including 0, gives the level0 row; a recycled convertView is reused unchanged, so
        // it is expected to already match this type.
        final int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case 1:
                    convertView = mLayoutInflater.inflate(
                            R.layout.cleaner_listview_item_level1_layout, parent, false);
                    break;
                case 2:
                    convertView = mLayoutInflater.inflate(
                            R.layout.cleaner_listview_item_level2_layout, parent, false);
                    break;
                default:
                    convertView = mLayoutInflater.inflate(
                            R.layout.cleaner_listview_item_level0_layout, parent, false);
                    break;
            }
        }

        // Reset any translation left on a recycled view
        convertView.setTranslationX(0);
        convertView.setTranslationY(0);
        
        // getItem is cast straight to CleanerItem, so every position in the tree must hold a
        // CleanerItem.
        bindView(convertView, (CleanerItem) getItem(position), type);
        return convertView;
    }
    
    /**
     * Every layout must contain list_divider_top, list_divider_bottom, checkbox_container and
     * size, because after the switch these views are used without null checks; the text and icon
     * views are also read by type without checks, except the optional arrow, text2 and down_arrow.
     */
    public void bindView(View convertView, CleanerItem item, int type) {
        if (convertView == null) {
            return;
        }
        final View topDivider = convertView.findViewById(R.id.list_divider_top);
        final View buttomDivider = convertView.findViewById(R.id.list_divider_bottom);

        switch (type) {
            case 0 :
                final ImageView icon = (ImageView)convertView.findViewById(android.R.id.icon);
                icon.setImageResource(getTypeIconResId(item));
                final TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
                textView.setText(getTitle(item));

                final ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
                if (arrow != null) {
                    // Group rows are matched by their localized display name, so renaming either
                    // string resource changes which groups hide the arrow; INVISIBLE keeps the
                    // arrow's space so titles stay aligned.
                    if (mContext.getString(R.string.alicleaner_junk_residual).equals(item.name)
                            || mContext.getString(R.string.alicleaner_ad_cache).equals(item.name)) {
                        // 垃圾残余和广告无需展开
                        arrow.setVisibility(View.INVISIBLE);
                    } else {
                        arrow.setVisibility(View.VISIBLE);
                        // Image level 0 is drawn for an expanded group and level 1 for a collapsed
                        // one.
                        arrow.setImageLevel(isExpanded(item) ? 0 : 1);
                    }
                }

                // The top divider is hidden only on the first child of a parent, and the bottom
                // divider is hidden while the group is expanded so that it joins its child rows.
                topDivider.setVisibility(isFirstChild(item) ? View.GONE : View.VISIBLE);
                buttomDivider.setVisibility(isExpanded(item) ? View.GONE : View.VISIBLE);

                break;
            case 1 :
                final TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
                text1.setText(getTitle(item));

                final TextView text2 = (TextView)convertView.findViewById(android.R.id.text2);
                final String desc = getDesc(item);
                if (text2 != null) {
                    text2.setText(desc);
                    text2.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
                }

                displayIcon((ImageView)convertView.findViewById(android.R.id.icon), item, type);

                topDivider.setVisibility(View.VISIBLE);
                // The bottom divider shows only on the last child of its parent, and only while
                // that child is collapsed; otherwise its own children continue below it.
                buttomDivider.setVisibility(isLastChild(item) && !isExpanded(item) ? View.VISIBLE : View.GONE);
                break;
            case 2 :
                final TextView textView1 = (TextView) convertView.findViewById(android.R.id.text1);
                textView1.setText(getTitle(item));
                View downArrow = convertView.findViewById(R.id.down_arrow);
                if (downArrow != null) {
                    // The down arrow appears only on the first row of a sibling group, as a single
                    // marker for that group.
                    downArrow.setVisibility(isFirstChild(item) ? View.VISIBLE: View.GONE);
                }
                displayIcon((ImageView) convertView.findViewById(android.R.id.icon), item, type);

                topDivider.setVisibility(View.VISIBLE);
                buttomDivider.setVisibility(isLastChild(item) ? View.VISIBLE : View.GONE);
                break;
            default : break;
        }

        final CheckableIconTextView checkView =
                (CheckableIconTextView)convertView.findViewById(R.id.checkbox_container);
        checkView.setOnClickListener(this);

        // A disabled row also clears its tag, so a tap on it fails the instanceof test in onClick
        // and does nothing.
        if (isCheckDisabled(item)) {
            checkView.setVisibility(View.INVISIBLE);
            checkView.setTag(null);
        } else {
            checkView.setVisibility(View.VISIBLE);
            checkView.setTag(item);

            // A partly selected item is shown unchecked, the same as an item with nothing
            // selected; only a fully selected item is shown checked.
            if (isAllChecked(item)) {
                checkView.setChecked(true);
            } else if (isUnChecked(item)) {
                checkView.setChecked(false);
            } else {
                checkView.setChecked(false);
            }
        }

        // 绑定大小
        final TextView sizeTextView = (TextView)convertView.findViewById(R.id.size);
        // The size shown is the item's total size; a null item gives 0.
        sizeTextView.setText(FileSizeFormatter.formatSize(mContext, getSize(item)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.checkbox_container) {
            final Object object = v.getTag();
            CleanerItem item;
            if (object instanceof CleanerItem) {
                item = (CleanerItem) object;
                // The toggle selects everything unless everything is already selected: a partly
                // selected item becomes fully selected, and only a fully selected item becomes
                // fully cleared.
                item.setSelected(!item.isAllSelected());
                // The statistics event fires when a tap leaves an app row unchecked.
                if (item.data instanceof AppInfo && item.isNoneSelected()) {
                    final AppInfo app = (AppInfo) item.data;
                    Logger2.debug("GLcl.CleanerAdapter", "unChecked:" + app.packageName);
                    Map<String, String> arg = new HashMap<String, String>(1);
                    arg.put("packagename", app.packageName);
                    Statistics.onEvent("cleaner_item_click", arg);
                }
                // 改变了勾选内容
                getExpandDataManager().notifyObservers();
            }
        }
    }

    /**
     * App rows show the app label and other rows show the item name; a null item gives null.
     */
    public String getTitle(CleanerItem item) {
        if (item != null) {
            if (item.data instanceof AppInfo) {
                return ((AppInfo) item.data).label;
            } else {
                return item.name;
            }
        } else {
            return null;
        }
    }

    /**
     * Only ApkItem data gets a description built from its status code, and any status not listed
     * falls through to the broken-package text; every other item returns its own desc field, which
     * may be null.
     */
    public String getDesc(CleanerItem item) {
        String desc = null;

        if (item != null) {
            if (item.data instanceof JunkItems.ApkItem) {
                JunkItems.ApkItem child = (JunkItems.ApkItem) item.data;
                int status = child.status;
                switch (status) {
                    case 32 :
                        // 正在识别中
                        desc = mContext.getString(R.string.alicleaner_junk_apk_unrecognized);
                        break;
                    case 19 :
                        // 有更新版本
                        desc = mContext.getString(R.string.alicleaner_junk_apk_upgrade, child.getVersionName());
                        break;
                    case 20 :
                        // 有旧版本
                        desc = mContext.getString(R.string.alicleaner_junk_apk_oldversion, child.getVersionName());
                        break;
                    case 17 :
                        // 没安装
                        desc = mContext.getString(R.string.alicleaner_junk_apk_uninstall, child.getVersionName());
                        break;
                    case 18 :
                        // 已安装并相同版本
                        desc = mContext.getString(R.string.alicleaner_junk_apk_installed, child.getVersionName());
                        break;
                    default :
                        // 损坏
                        desc = mContext.getString(R.string.alicleaner_junk_apk_broken);
                        break;
                }
            } else {
                desc = item.desc;
            }
        }

        return desc;
    }

    /**
     * Only items whose data is a CleanerFileEntry can carry an alert; all other items and null
     * give null.
     */
    public String getAlertMsg(CleanerItem item) {
        String alertMsg = null;
        if (item != null && item.data instanceof CleanerFileEntry) {
             alertMsg = ((CleanerFileEntry) item.data).getAlert();
        }
        return alertMsg;
    }

    /**
     * A null item counts as disabled, so it never shows a checkbox.
     */
    public boolean isCheckDisabled(CleanerItem item) {
        return item != null ? item.checkDisabled : true;
    }

    private boolean isAllChecked(CleanerItem item) {
        // A null item counts as neither fully nor partly selected.
        return item != null ? item.isAllSelected() : false;
    }

    public boolean isUnChecked(CleanerItem item) {
        return item != null ? item.isNoneSelected() : false;
    }

    /**
     * A null item reports size 0, which is then formatted like an empty entry.
     */
    public long getSize(CleanerItem item) {
        return item != null ? item.getTotalSize() : 0L;
    }

    public boolean isExpanded(CleanerItem item) {
        return item != null ? item.isExpanded() : false;
    }

    public boolean isItemEmpty(CleanerItem item) {
        // A null item counts as empty and, below, as having no children.
        return item != null ? item.isEmpty() : true;
    }

    public int getChildrenCount(CleanerItem item) {
        return item != null ? item.getChildCount() : 0;
    }

    /**
     * Anything that is not a CleanerItem gives resource id 0.
     */
    public int getTypeIconResId(Object o) {
        if (o instanceof CleanerItem) {
            final CleanerItem item = (CleanerItem)o;
            return item.iconRes;
        }

        return 0;
    }

    /**
     * The check compares object identity with the parent's child at index 0, so an item with no
     * parent never counts as a first child.
     */
    public boolean isFirstChild(CleanerItem item) {
        boolean firstChild = false;
        final ItemTreeManager.Node parent;

        if (item != null) {
            parent = item.getParent();
            if (parent != null) {
                firstChild = (item == parent.getChild(0));
            }
        }

        return firstChild;
    }

    /**
     * The check compares identity with the child at getChildCount() - 1; for a parent with three
     * children, only the child at index 2 matches.
     */
    public boolean isLastChild(CleanerItem item) {
        boolean lastChild = false;
        final ItemTreeManager.Node parent;

        if (item != null) {
            parent = item.getParent();
            if (parent != null) {
                lastChild = (item == parent.getChild(parent.getChildCount() - 1));
            }
        }

        return lastChild;
    }

    /**
     * The icon source is picked from the item's data: an AppInfo loads by package name, an ApkItem
     * by its file path, a ResidualItem gets a fixed folder icon, and a type 2 row of any other
     * kind gets a fixed delete icon; everything else reaches the loader with a null uri.
     */
    private void displayIcon(ImageView imageView, CleanerItem item, int type) {
        if (imageView != null) {
            String uri = null;

            if (item != null) {
                if (item.data instanceof AppInfo) {
                    final AppInfo app = (AppInfo) item.data;
                    uri = ImgUtils.Scheme.PKGNAME.withScheme(app.packageName);
                } else if (item.data instanceof JunkItems.ApkItem) {
                    final JunkItems.ApkItem childItem = (JunkItems.ApkItem) item.data;
                    // For an ApkItem with status 129 the uri stays null and is passed on as null;
                    // the request options set the default app icon as its placeholder, error and
                    // fallback image.
                    if (childItem.getStatus() != 129) {
                        // The path is encoded so that its slashes and special characters stay
                        // inside one URI component after the scheme prefix.
                        String filePath = Uri.encode(childItem.path);
                        uri = ImgUtils.Scheme.APKFILE.withScheme(filePath);
                    }
                } else if (item.data instanceof JunkItems.ResidualItem) {
                    // These branches set a drawable and return at once, so the image loader is
                    // never called for these rows.
                    imageView.setImageResource(R.drawable.cleaner_clear_default_folder_icon);
                    return;
                } else if (type == 2) {
                    imageView
                            .setImageResource(R.drawable.cleaner_clear_item_delete_icon);
                    return;
                }
            }

            // Disk caching is turned off for these icons, so each load goes back to the package or
            // APK source rather than reading a cached file.
            final RequestOptions options = new RequestOptions().diskCacheStrategy(
                    com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.app_default_icon).error(R.drawable.app_default_icon)
                    .fallback(R.drawable.app_default_icon);
            ImageLoader.getInstance().display(uri, imageView, options);
        }
    }
}
