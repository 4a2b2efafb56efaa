/*
 * Builds and updates the scan result tree for the cleaner. loadDefaultItems creates five fixed
 * groups, and results are fed in by group index through updateItem and setFirstItemChildren; the
 * group at index 4 merges running-app entries per package through accept. getProgress derives a
 * percentage from the finished flags, removeFinishedItems drops empty groups, sortItems orders
 * each group's contents, and the size getters total leaf sizes across groups. The index-based
 * methods rely on the group order from loadDefaultItems, which holds only while
 * removeFinishedItems has removed no group.
 */
package com.ali.money.shield.AliCleaner.data;

import android.content.Context;
import android.text.TextUtils;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.alicleanerlib.app.AppInfo;

import java.util.Iterator;
import java.util.List;

public class ScanDataManager extends ItemTreeManager {

    /**
     * Creates the groups in the order cache, ad cache, residual, APK and memory, so the memory
     * group sits at index 4. Only the cache group starts expanded and gets a pre-selected system
     * cache child, which is the target of setFirstItemChildren.
     */
    public void loadDefaultItems(Context context) {
        final int TITLES[] = {
                R.string.alicleaner_cache,
                R.string.alicleaner_ad_cache,
                R.string.alicleaner_junk_residual,
                R.string.alicleaner_junk_apk,
                R.string.alicleaner_memory,
        };
        final int ICONS[] = {
                R.drawable.ic_clean_app_cache,
                R.drawable.ic_clean_ad_cache,
                R.drawable.ic_clean_residual,
                R.drawable.ic_clean_apk,
                R.drawable.ic_clean_memory,
        };
        for (int i = 0; i < TITLES.length; ++i) {
            ScanItem item = new ScanItem();
            item.iconRes = ICONS[i];
            item.name = context.getString(TITLES[i]);
            if (TITLES[i] == R.string.alicleaner_cache) {
                item.setExpanded(true);
            } else {
                item.setExpanded(false);
            }
            addChild(item);

            if (TITLES[i] == R.string.alicleaner_cache) {
                CleanerItem child = new CleanerItem();
                child.name = context.getString(R.string.alicleaner_system_cache);
                child.system = true;
                child.type = 1;
                child.setSelected(true);
                item.addChild(child);
            }
        }
    }

    public int getProgress() {
        int progress = 0;
        final List<Node> nodes = getRootChildren();
        if (null != nodes && !nodes.isEmpty()) {
            int count = 0;
            for (Node node : nodes) {
                if (node instanceof ScanItem) {
                    if (((ScanItem) node).finished) {
                        ++count;
                    }
                }
            }

            // Divides 100 among the roots minus one, using integer division first, and counts one
            // step ahead. With five roots each step is 25, so 0 finished gives 25 and 2 finished
            // gives 75; the cap at 99 holds the value below 100 even when all groups are finished.
            final int total = Math.max(nodes.size() - 1, 1);
            progress = 100 / total * (count + 1);
            progress = Math.min(progress, 99);
        }
        return progress;
    }

    /**
     * Removes the first child of the first root when it is null or reports empty, then removes
     * every root that reports empty. The iterator's remove lets the list shrink during the loop.
     */
    public void removeFinishedItems() {
        final List<Node> nodes = getRootChildren();
        if (null != nodes && !nodes.isEmpty()) {
            int index = 0;
            Node node;
            for (Iterator<Node> itr = nodes.iterator(); itr.hasNext();) {
                node = itr.next();
                // index counts every visited root, removed ones included, so only the first root
                // in the original order gets this check.
                if (index == 0) {
                    Node subItem = node.getChild(0);
                    if (null == subItem || subItem.isEmpty()) {
                        node.removeChild(subItem);
                    }
                }

                if (node.isEmpty()) {
                    itr.remove();
                }

                ++index;
            }
        }
    }

    /**
     * Sorts each root's subtree, while the roots keep their fixed order.
     */
    public void sortItems() {
        final List<Node> nodes = getRootChildren();
        if (null != nodes && !nodes.isEmpty()) {
            for (int i = 0; i < nodes.size(); ++i) {
                ((CleanerItem) nodes.get(i)).sortChildren();
            }
        }
    }

    /**
     * When old is false and index is 4, each child is merged into the memory group by package
     * through accept. In every other case the children are appended to the root at index; a true
     * old also marks that group finished and notifies observers, which is what advances
     * getProgress.
     */
    @SuppressWarnings("unchecked")
    public void updateItem(int index, List childs, boolean old) {
        // 第5项为运行内存
        if (!old && index == 4) {
            if (null != childs) {
                for (CleanerItem child : (List<CleanerItem>) childs) {
                    accept(child);
                }
            }
        } else {
            List<Node> nodes = getRootChildren();
            if (null != nodes && index >= 0 && index < nodes.size()) {
                CleanerItem item = (CleanerItem) nodes.get(index);
                if (item instanceof ScanItem) {
                    if (null != childs) {
                        item.addChildren(childs);
                    }
                    if (old) {
                        ((ScanItem) item).finished = true;
                        notifyObservers();
                    }
                }
            }
        }
    }

    /**
     * Appends the children under the first child of the first root, the system cache entry created
     * by loadDefaultItems; null or empty input changes nothing.
     */
    @SuppressWarnings("unchecked")
    public void setFirstItemChildren(List childs) {
        if (null == childs || childs.isEmpty()) {
            return;
        }

        final List<Node> nodes = getRootChildren();
        if (null != nodes && nodes.size() > 0) {
            CleanerItem item = (CleanerItem) nodes.get(0);
            if (null != item) {
                Node subItem = item.getChild(0);
                if (null != subItem) {
                    subItem.addChildren(childs);
                }
            }
        }
    }

    /**
     * Merges a memory entry into the group at index 4. If a child there has AppInfo data with the
     * same package name, its size grows by the new size; otherwise the entry is added, so entries
     * of 10 MB and 4 MB for one package become one 14 MB entry. The list must still hold at least
     * five roots.
     */
    public void accept(CleanerItem appInfo) {
        if (null == appInfo) {
            return;
        }

        List<Node> nodes = getRootChildren();
        if (null == nodes || nodes.size() <= 0) {
            return;
        }

        // 第5项为运行内存
        CleanerItem cache = (CleanerItem) nodes.get(4);
        if (null == cache) {
            return;
        }

        boolean exists = false;
        List<Node> children = cache.getChildren();
        if (null != children) {
            for (Node ele : children) {
                CleanerItem item = (CleanerItem) ele;
                if (null != item && item.data instanceof AppInfo && appInfo.data instanceof AppInfo) {
                    if (TextUtils.equals(((AppInfo) item.data).packageName, ((AppInfo) appInfo.data).packageName)) {
                        item.size += appInfo.size;
                        exists = true;
                        break;
                    }
                }
            }
        }

        if (!exists) {
            cache.addChild(appInfo);
        }
    }

    /**
     * finished is set by updateItem when old is true, and getProgress counts it.
     */
    public static final class ScanItem extends CleanerItem {
        public boolean finished;
    }

    /**
     * Finds the memory group by comparing its name with the localized title string rather than by
     * index, and sums only its checked leaves.
     */
    public long getMemoryTotal(Context cxt) {
        long result = 0;
        final List<Node> nodes = getRootChildren();
        if (null != nodes && !nodes.isEmpty()) {
            for (Node node : nodes) {
                if (node instanceof ScanItem) {
                    if (((ScanItem) node).name.equals(cxt.getString(R.string.alicleaner_memory))) {
                        result += ((ScanItem) node).getSelectedSize();
                    }

                }
            }
        }
        return result;
    }

    public long getTotalSize() {
        long result = 0;
        final List<Node> nodes = getRootChildren();
        if (null != nodes && !nodes.isEmpty()) {
            for (Node node : nodes) {
                if (node instanceof CleanerItem) {
                    result += ((CleanerItem) node).getTotalSize();
                }
            }
        }
        return result;
    }

    /**
     * Unlike getTotalSize, counts only checked leaves, which is the amount a clean would free.
     */
    public long getTotalCleanableSize() {
        long result = 0;
        final List<Node> nodes = getRootChildren();
        if (null != nodes && !nodes.isEmpty()) {
            for (Node node : nodes) {
                if (node instanceof CleanerItem) {
                    result += ((CleanerItem) node).getSelectedSize();
                }
            }
        }
        return result;
    }

}
