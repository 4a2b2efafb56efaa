package com.ali.money.shield.AliCleaner.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 
 * A Tree-Stucture Array Manager for MultiRow Applications.</br>
 * <b>It's NOT thread safe by default!</b>
 * 
 *
 */
public class ItemTreeManager {

	/**
	 * Node in the Tree.
	 * 
	 *
	 */
	public interface Node {
		public List<Node> getChildren();
		public boolean isExpanded();
		public void setExpanded(boolean expanded);
		public boolean isEmpty();
		public void accept(NodeVisitor visitor);
		
		public Node getParent();
		public void setParent(Node parent);
		public void addChildren(List<Node> nodes);
		public void removeChild(Node node);
		public void addChild(Node node);
		public int getChildCount();
		public Node getChild(int index);
	}
	
	/**
	 * Root Node
	 * 
	 *
	 */
	private static class RootItem extends TreeNode {
		
		/**
		 * Stored only; nothing in this class derives it from the children. setRootCount keeps it
		 * at zero or above.
		 */
		private int count;
		
		/**
		 * Never returns null, so getRootChildren hands out the live list. Changes made through
		 * that list don't set parents or notify observers.
		 */
		@Override
		public List<Node> getChildren() {
			ensureChildren();
			return super.getChildren();
		}

		/**
		 * The root is always expanded, so its children are always visible rows. Requests to
		 * collapse it are ignored.
		 */
		@Override
		public void setExpanded(boolean expanded) {
		}
		
		@Override
		public boolean isExpanded() {
			return true;
		}
	
		public int getCount() {
			return count;
		}
		
		public void setCount(int count) {
			this.count = count;
		}
		
	}
	
	/**
	 * Children Node
	 * 
	 *
	 */
	public static class TreeNode implements Node {
		
		private List<Node> children;
		
		private boolean expanded;
		
		private Node parent; 
		
		@Override
		public boolean isExpanded() {
			return expanded;
		}

		@Override
		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}
		
		@Override
		public List<Node> getChildren() {
			return children;
		}

		@Override
		public Node getParent() {
			return parent;
		}

		@Override
		public void setParent(Node parent) {
			this.parent = parent;
		}
		
		/**
		 * Ensure the list for children. 
		 */
		void ensureChildren() {
			if (children == null) 
				children = new ArrayList<Node>();
		}
		
		@Override
		public void addChild(Node child) {
			if (child != null) {
				ensureChildren();
				child.setParent(this);
				children.add(child);
			}
		}
		
		/**
		 * The child's parent is cleared whether or not it was in this list.
		 */
		@Override
		public void removeChild(Node child) {
			if (child != null) {
				ensureChildren();
				child.setParent(null);
				children.remove(child);
			}
		}
		
		/**
		 * Null entries are still added to the list; only their parent link is skipped.
		 */
		@Override
		public void addChildren(List<Node> list) {
			if (list != null) {
				ensureChildren();
				for (Node node : list) {
					if (node != null) node.setParent(this);
				}
				children.addAll(list);
			}
		}
		
		@Override
		public Node getChild(int idx) {
			if (children != null && idx >= 0 && idx < children.size()) {
				return children.get(idx);
			}
			return null;
		}
		
		@Override
		public int getChildCount() {
			return children == null ? 0 : children.size();
		}
		
		@Override
		public boolean isEmpty() {
			return children == null || children.isEmpty();
		}
		
		/**
		 * Pre-order walk: the node is visited before its children, and children are visited
		 * whatever their expanded state.
		 */
		@Override
		public void accept(NodeVisitor visitor) {
			if (visitor != null) {
				visitor.visit(this);
				if (children != null && !children.isEmpty()) {
					for (Node child : children) {
						if (child != null) child.accept(visitor);
					}
				}
			}
		}
		
	}
	
	/**
	 * The visitor interface.
	 * 
	 *
	 */
	public interface NodeVisitor {
		public void visit(Node node);
	}
	
	/**
	 * observer for manager change.
	 * 
	 *
	 */
	public interface ChangeListener {
		public void onChanged(ItemTreeManager manager);
	}
	
	private RootItem root = new RootItem();
	
	/**
	 * Weak keys: a listener referenced only here can be dropped, so callers must keep their own
	 * reference. Values are unused.
	 */
	private WeakHashMap<ChangeListener, Object> observers = new WeakHashMap<ItemTreeManager.ChangeListener, Object>();
	
	private List<ChangeListener> snapshot = new ArrayList<ItemTreeManager.ChangeListener>();
	
	/**
	 * Listeners are copied first, so onChanged may add or remove observers without a
	 * ConcurrentModificationException.
	 */
	public void notifyObservers() {
		snapshot.clear();
		snapshot.addAll(observers.keySet());
		for (ChangeListener l : snapshot) {
			l.onChanged(this);
		}
	}

	public void addObserver(ChangeListener observer) {
		if (observer != null) observers.put(observer, null);
	}
	
	public void removeObserver(ChangeListener observer) {
		if (observer != null) observers.remove(observer);
	}
	
	/**
	 * Set the root count. 
	 * @param count
	 */
	public void setRootCount(int count) {
		// Negative counts are clamped to 0.
		root.setCount(Math.max(0, count));
	}
	
	/**
	 * Add Children to the root node.
	 * @param node
	 */
	public void addChild(Node node) {
		addChild(root, node);
	}
	
	/**
	 * Add child node to the specific node.
	 * @param parent said node.
	 * @param node the node will be added.
	 */
	public void addChild(Node parent, Node node) {
		// Observers are notified only when both arguments are non-null.
		if (node != null && parent != null) {
			parent.addChild(node);
			notifyObservers();
		}
	}
	
	/**
	 * Get the count of visible nodes.
	 * @return
	 */
	public int getVisibleCount() {
		return countVisible(root);
	}
	
	/**
	 * Get the children of root.
	 * @return
	 */
	public List<Node> getRootChildren() {
		return root.getChildren();
	}
	
	/**
	 * Access with visitor.
	 * @param visitor
	 */
	public void accept(NodeVisitor visitor) {
		root.accept(visitor);
	}
	
	/**
	 * Get the count of root.
	 * @return
	 */
	public int getRootCount() {
		return root.getCount();
	}
	
	/**
	 * Get the visible node with the specific index.
	 * @param idx
	 * @return
	 */
	public Node getChild(int idx) {
		return findNode(root, idx);
	}
	
	/**
	 * Get the node at the given depth on the path to the visible node with the specific index.
	 * @param idx depth of the wanted node
	 * @param i visible index
	 * @return
	 */
	public Node getChildAt(int idx, int i) {
		return findChildAt(root, idx, i);
	}
	
	/**
	 * Get the depth of node with the specific index.
	 * @param idx
	 * @return
	 */
	public int getDepth(int idx) {
		return depthOf(root, idx);
	}
	
	/**
	 * Toggle expanded state.
	 * @param node
	 */
	public void toggleExpanded(Node node) {
		// A node whose child list was never created is not toggled and sends no notification; an
		// empty list is enough. The root ignores the toggle, but observers are still notified.
		if (node != null && node.getChildren() != null) {
			node.setExpanded(!node.isExpanded());
			notifyObservers();
		}
	}
	
	/**
	 * Counts the rows shown below node, not node itself: each child of an expanded node is one row
	 * plus its own visible rows. Example: root with A (expanded, children a1, a2) and B gives 2 +
	 * 2 = 4.
	 */
	private static final int countVisible(Node node) {
		int count = 0;
		if (node != null) {
			if (node.isExpanded()) {
				List<Node> children = node.getChildren();
				count = children != null ? children.size() : 0;
				if (count > 0) {
					for (Node child : children) {
						count += countVisible(child);
					}
				}
			}
		}
		return count;
	}
	
	/**
	 * Maps a visible index to its node in pre-order below parent, skipping collapsed subtrees by
	 * their counts. With order A, a1, a2, B and idx 2: it steps past A (idx 1), finds that A's
	 * subtree holds 2 rows and descends, steps past a1 (idx 0) and returns a2. Out-of-range or
	 * negative indexes return null.
	 */
	private static final Node findNode(Node parent, int idx) {
		Node ret = null;
		Node current = parent;
		outer : while (current != null) {
			List<Node> children = current.getChildren();
			if (children != null) {
				if (current.isExpanded()) {
					Iterator<Node> iterator = children.iterator();
					while (iterator.hasNext()) {
						Node child = iterator.next();
						if (idx == 0) {
							ret = child;
							break outer;
						}
						--idx;
						int count = countVisible(child);
						// The wanted row lies inside child's subtree, so the search resumes there
						// with idx relative to it.
						if (count > idx) {
							current = child;
							continue outer;
						}
						idx -= count;
					}
				}
			}
			break;
		}
		return ret;
	}
	
	/**
	 * pos is the depth of row i (0 for root children). Returns the ancestor of that row at depth
	 * idx, or the row itself when idx equals pos. Returns null when idx is deeper than the row.
	 */
	private static final Node findChildAt(Node parent, int idx, int i) {
		Node ret = null;
		if (parent != null) {
			Node current = findNode(parent, i);
			if (current != null) {
				int pos = -1;
				Node p = current.getParent();
				while (p != null) {
					p = p.getParent();
					++pos;
				}
				if (pos != -1 && pos >= idx) {
					if (pos == idx) {
						ret = current;
					} else {
						// Climbs pos - idx levels; taking the parent is the first step, so the
						// loop takes count - 1 more. Example: pos 2, idx 0 goes to the parent,
						// then the grandparent.
						int count = pos - idx;
						p = current.getParent();
						while (p != null && --count > 0) p = p.getParent(); 
						if (p != null) ret = p;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Depth counts ancestors excluding the root: a root child is 0 and its child is 1. -1 means
	 * there is no row at idx.
	 */
	private static final int depthOf(Node parent, int idx) {
		int ret = -1;
		if (parent != null) {
			Node current = findNode(parent, idx);
			if (current != null) {
				Node p = current.getParent();
				while (p != null) {
					p = p.getParent();
					++ret;
				}
			}
		}
		return ret;
	}
	
}
