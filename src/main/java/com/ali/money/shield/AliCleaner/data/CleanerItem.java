/*
 * Models one node of the clean-list tree. Leaves carry a byte size and a checked flag, and each
 * branch derives its size and selection state by recursing into its CleanerItem children.
 * getTotalSize and getSelectedSize add up leaf sizes, isAllSelected and isNoneSelected fold leaf
 * flags with an early exit, setSelected pushes a flag down to the leaves, and sortChildren orders
 * each level with system items first and the rest by size.
 */
package com.ali.money.shield.AliCleaner.data;

import com.ali.money.shield.AliCleaner.data.ItemTreeManager.Node;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 清理中心数据
 */
public class CleanerItem extends ItemTreeManager.TreeNode {
    /**
     * Read only on leaves; once a node has children, the queries below ignore its own checked flag
     * and size.
     */
    public boolean checked;
    public boolean expanded2;
    public long size;
    public String name;
    public String desc;
    public int iconRes;
    public boolean system;
    public Object data;
    public int type;
    public boolean notExpandable;
    public boolean checkDisabled;

    /**
     * Returns the sum of leaf sizes below this node, or its own size when it has no children; a
     * branch whose children are all of another Node type counts as 0.
     */
    public long getTotalSize() {
        long result = 0;
        final List<Node> nodes = getChildren();
        if (null != nodes && !nodes.isEmpty()) {
            for (Node node : nodes) {
                if (node instanceof CleanerItem) {
                    result += ((CleanerItem) node).getTotalSize();
                }
            }
        } else {
            result = size;
        }
        return result;
    }

    /**
     * Only checked leaves count, so a checked 5 MB leaf and an unchecked 3 MB leaf give 5 MB.
     */
    public long getSelectedSize() {
        long result = 0;
        List<Node> nodes = getChildren();
        if (null != nodes && !nodes.isEmpty()) {
            for (Node node : nodes) {
                if (node instanceof CleanerItem) {
                    CleanerItem item = (CleanerItem) node;
                    result += item.getSelectedSize();
                }
            }
        } else {
            result = (checked) ? this.size : 0;
        }
        return result;
    }

    /**
     * True only when every CleanerItem leaf underneath is checked. It stops at the first subtree
     * that is not fully selected, and a branch with no CleanerItem children yields true.
     */
    public boolean isAllSelected() {
        boolean result;
        List<Node> nodes = getChildren();
        if (null != nodes && !nodes.isEmpty()) {
            result = true;
            for (Node node : nodes) {
                if (node instanceof CleanerItem) {
                    result &= ((CleanerItem) node).isAllSelected();
                    if (!result) {
                        break;
                    }
                }
            }
        } else {
            result = checked;
        }

        return result;
    }
    
    /**
     * True when no CleanerItem leaf underneath is checked; a leaf reports the negation of its own
     * flag, and the loop stops at the first subtree with a checked leaf.
     */
    public boolean isNoneSelected() {
        boolean result;
        final List<Node> nodes = getChildren();
        if (null == nodes || nodes.isEmpty()) {
            result = !checked;
        } else {
            result = true;
            if (null != nodes) {
                for (Node node : nodes) {
                    if (node instanceof CleanerItem) {
                        result &= ((CleanerItem) node).isNoneSelected();
                        if (!result) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each child is cast to CleanerItem before the call recurses, so all children must be
     * CleanerItems; only leaves store the flag.
     */
    public void setSelected(boolean selected) {
    	List<Node> nodes = getChildren();
    	if (null != nodes && !nodes.isEmpty()) {
    		for (Object obj : nodes) {
    			CleanerItem item = (CleanerItem) obj;
    			item.setSelected(selected);
    		}
        } else {
        	if (this.checked != selected) {
        		this.checked = selected;
        	}
        }
    }

    /**
     * Sorts bottom-up, handling each child's subtree before this level, so every level of the
     * subtree ends up ordered.
     */
    public void sortChildren() {
        final List<Node> childs = getChildren();
        if (null == childs || childs.isEmpty()) {
            return;
        }

        for (Node child : childs) {
            final CleanerItem item = (CleanerItem) child;
            item.sortChildren();
        }

        // 系统项排在最前，其余按大小降序
        Collections.sort(childs, new Comparator<Node>() {
            @Override
            public int compare(Node object1, Node object2) {
                return compareItems((CleanerItem) object1, (CleanerItem) object2);
            }

            public int compareItems(CleanerItem object1, CleanerItem object2) {
                // Starting at 1 sorts a null first item, or a non-system item compared against a
                // system one, after the other. Two system items compare equal and keep their
                // relative order, because Collections.sort is stable. Among non-system items the
                // larger total size comes first, so 8 MB precedes 5 MB.
                int result = 1;
                if (null != object1) {
                    if (null == object2) {
                        result = -1;
                    } else if (object1.system) {
                        result = object2.system ? 0 : -1;
                    } else if (!object2.system) {
                        result = (object2.getTotalSize() > object1.getTotalSize()) ? 1 : (object2.getTotalSize() < object1.getTotalSize()) ? -1 : 0;
                    }
                }
                return result;
            }
        });
    }
    
}
