package com.draveto.auto.util.unlimitedclassify;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node built from a Data item: its id, its parent's id, the label it shows, the linked
 * parent and children, whether it is expanded, and the expand/collapse icon (-1 for none).
 */
public class Node<T> {
    private long nodeId;
    private long nodePid;
    private T nodeLabel;
    private Node<T> parent;
    /**
     * Never null; a new node starts with no children and so is a leaf.
     */
    private List<Node<T>> children = new ArrayList<>();
    private boolean isExpand = false;
    private int icon = -1;

    public Node(long nodeId, long nodePid, T nodeLabel) {
        this.nodeId = nodeId;
        this.nodePid = nodePid;
        this.nodeLabel = nodeLabel;
    }

    public long getNodeId() {
        return nodeId;
    }

    public long getNodePid() {
        return nodePid;
    }

    public T getNodeLabel() {
        return nodeLabel;
    }

    public Node<T> getParent() {
        return parent;
    }

    /**
     * Only this link is set; the parent's children list is not touched, so callers add the child
     * there themselves.
     */
    public void setParent(Node<T> parent) {
        this.parent = parent;
    }

    public List<Node<T>> getChildren() {
        return children;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Collapsing a node collapses its whole subtree. */
    public void setIsExpand(boolean isExpand) {
        // Expanding changes only this node; since collapsing cleared the subtree, children
        // reappear collapsed.
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node<T> child : children) {
                child.setIsExpand(false);
            }
        }
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * A node is root when no parent is linked, whatever its nodePid holds.
     */
    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * Only the direct parent is checked; a root returns false.
     */
    public boolean isParentExpand() {
        return parent != null && parent.isExpand();
    }
}
