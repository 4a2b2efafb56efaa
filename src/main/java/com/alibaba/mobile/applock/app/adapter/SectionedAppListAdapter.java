/*
 * Concrete flat adapter with one permission row at position 0 followed by every item, so position
 * p shows item p - 1 and the count is the item count plus one.
 */
package com.alibaba.mobile.applock.app.adapter;

import com.alibaba.mobile.applock.packages.PackageInfo2;

import java.util.List;

public final class SectionedAppListAdapter extends AppListAdapter2 {
    @Override
    protected int countLockedItems() {
        int i = 0;
        int count = 0;
        if (null != getItems()) {
            while (i < getItems().size()) {
                // Counts only the leading run of items with non-null extras and stops at the first
                // null; [x, x, null, x] gives 2.
                if (getItems().get(i++).getExtras() == null) break;
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized void setItems(List<PackageInfo2> finalItems) {
        super.setItems(finalItems);
    }

    @Override
    protected boolean isFlatList() {
        return true;
    }

    @Override
    protected int toDataIndex(int position) {
        // Position 1 maps to item 0, and position 0 maps to -1, which getItemAt treats as having
        // no item.
        return position - 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return (getItems() != null ? getItems().size() + 1 : 1);
    }
}
