package com.ali.money.shield.AliCleaner.data;

import android.widget.BaseAdapter;

/**
 * A list adapter over the visible rows of an ItemTreeManager; the view type of a row is its depth.
 */
public abstract class ExpandedAdapter extends BaseAdapter {

    private ItemTreeManager treeManager;

    public ExpandedAdapter(ItemTreeManager treeManager) {
        this.treeManager = treeManager;
    }

    public ItemTreeManager getExpandDataManager() {
        return treeManager;
    }

    @Override
    public int getCount() {
        return treeManager.getVisibleCount();
    }

    @Override
    public Object getItem(int position) {
        return treeManager.getChild(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return treeManager.getDepth(position);
    }
}
