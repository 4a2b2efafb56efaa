/*
 * Holds slash-separated paths as a tree of named nodes rooted at "/". Each node carries a weight
 * that is summed into every ancestor. addPath creates any missing nodes, marks the last one and
 * adds a positive weight to it. removePath detaches a node and subtracts its subtree weight from
 * the ancestors. listPaths reports only nodes that are marked and have zero subtree weight, in
 * name order at each level because children live in TreeMaps.
 */
package com.ali.money.shield.alicleanerlib.core;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class PathTree {
    private PathNode root;

    @SuppressWarnings("unchecked")
    static class PathNode {
        String name;
        TreeMap<String, PathNode> children;
        /**
         * The root is depth 1, and attachChild sets a child to its parent's depth plus one.
         */
        int depth = 1;
        PathNode parent = null;
        /**
         * Total of the weights added at this node and at all its descendants, kept current by
         * addWeight.
         */
        int weight = 0;
        boolean marked = false;

        PathNode createChild(String name, boolean marked) {
            return attachChild(newNode(name, marked));
        }

        PathNode attachChild(PathNode child) {
            if (children == null) {
                children = new TreeMap<String, PathNode>();
            }
            children.put(child.name, child);
            child.parent = this;
            child.depth = depth + 1;
            // Carries a weighted subtree's total into this node and its ancestors when it is
            // attached.
            if (child.weight != 0) {
                addWeight(child.weight);
            }
            return child;
        }

        void removeChild(String name) {
            PathNode child = getChild(name, false);
            if (child != null) {
                // Removing a child also takes its whole subtree weight off this node and every
                // node above it.
                subtractWeight(child.weight);
                children.remove(name);
            }
        }

        static PathNode newNode(String name, boolean marked) {
            PathNode node = new PathNode();
            node.name = name;
            node.depth = 1;
            node.marked = marked;
            return node;
        }

        public PathNode getChild(String name, boolean createIfInexistent) {
            PathNode node = null;
            if (children == null) {
                if (createIfInexistent) {
                    node = createChild(name, false);
                }
            } else {
                node = children.get(name);
                if (node == null && createIfInexistent) {
                    node = createChild(name, false);
                }
            }
            return node;
        }

        /**
         * Recurses up the parent chain, so adding 5 at /a/b also raises /a and the root by 5.
         */
        public void addWeight(int weight) {
            this.weight += weight;
            if (parent != null) {
                parent.addWeight(weight);
            }
        }

        public void subtractWeight(int weight) {
            addWeight(-weight);
        }

        public void setMarked(boolean marked) {
            this.marked = marked;
        }

        /**
         * Marked, with no weight anywhere in its subtree.
         */
        public boolean isActive() {
            return marked && weight == 0;
        }
    }

    public PathTree() {
        root = PathNode.newNode("/", false);
    }

    /**
     * Splits at the last slash: "/a/b/c" gives {"/a/b", "c"}, while "/c" and "c" both give {"/",
     * "c"}; null or empty input gives null.
     */
    private String[] splitPath(String path) {
        String[] result = null;
        if (path != null && path.length() != 0) {
            String parent, name;
            int index = path.lastIndexOf('/');
            if (index <= 0) {
                parent = "/";
                if (index == 0) {
                    name = path.substring(1);
                } else {
                    name = path;
                }
            } else {
                parent = path.substring(0, index);
                name = path.substring(index + 1);
            }
            result = new String[] {parent, name};
        }
        return result;
    }

    /**
     * Walks the components between slashes from the root. It returns the root for "/" and stops
     * with null at the first missing component unless creation is requested.
     */
    public PathNode findNode(String path, boolean createIfInexistent) {
        PathNode node = null;
        if (path == null || path.length() == 0) {
            return null;
        }

        int i = 0;
        if (path.charAt(0) == '/') {
            i = 1;
        }

        node = root;
        while (node != null && i < path.length()) {
            int j = path.indexOf('/', i);
            if (j < 0) {
                j = path.length();
            }

            // Skips empty components from doubled or trailing slashes, so "/a//b/" reaches the
            // same node as "a/b".
            if (j > i) {
                String part = path.substring(i, j);
                node = node.getChild(part, createIfInexistent);
            }
            i = j + 1;
        }
        return node;
    }

    public void addPath(String path, int weight) {
        String[] parts = splitPath(path);
        if (parts != null) {
            addPath(parts[0], parts[1], weight);
        }
    }

    public void addPath(String parent, String name, int weight) {
        // The parent from splitPath is never empty, so with creation enabled findNode returns a
        // node here.
        PathNode node = findNode(parent, true);
        node = node.getChild(name, true);
        node.setMarked(true);
        // A zero or negative weight only marks the node.
        if (weight > 0) {
            node.addWeight(weight);
        }
    }

    public void removePath(String path) {
        String[] parts = splitPath(path);
        if (parts != null) {
            // Without creation, a missing parent makes removal do nothing.
            PathNode parent = findNode(parts[0], false);
            if (parent != null) {
                parent.removeChild(parts[1]);
            }
        }
    }

    /**
     * True for any existing node on the path, including unmarked intermediate ones created by
     * addPath.
     */
    public boolean containsPath(String path) {
        return (path != null && path.length() != 0)
                && findNode(path, false) != null;
    }

    public ArrayList<String> listPaths() {
        ArrayList<String> dirPaths = new ArrayList<String>();
        collectPaths(root, "", dirPaths);
        return dirPaths;
    }

    private void collectPaths(PathNode parent, String parentName,
            ArrayList<String> dirPaths) {
        if (parent != null && parent.children != null) {
            for (Map.Entry<String, PathNode> entry : parent.children.entrySet()) {
                PathNode child = entry.getValue();
                // The root's own name is not used, so its children come out as "/name".
                String dirName = parentName + "/" + child.name;
                if (child.isActive()) {
                    dirPaths.add(dirName);
                }
                // Recurses into every child, active or not, so marked nodes below unmarked ones
                // are still listed.
                collectPaths(child, dirName, dirPaths);
            }
        }
    }
}
