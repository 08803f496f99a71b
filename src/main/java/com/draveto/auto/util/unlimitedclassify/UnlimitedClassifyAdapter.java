/*
 * List adapter for a tree of Node objects that shows only the visible rows and lets the user open,
 * close and grow branches. The caller owns two lists: every node in pre-order, and the visible
 * subset used as the adapter's data. expandOrCollapse and addExtraNode change the tree, refill the
 * visible list in place from all nodes, and refresh the view. The visible list therefore has to be
 * the same object passed to the constructor.
 */
package com.draveto.auto.util.unlimitedclassify;

import android.content.Context;

import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class UnlimitedClassifyAdapter<T> extends MultiTypeAdapter {

    public UnlimitedClassifyAdapter(Context context, List<Node<T>> nodes,
                                    ItemTypeSupport typeSupport) {
        // The list becomes the adapter's data set itself, so it should be the visible-node list
        // later passed to expandOrCollapse and addExtraNode.
        super(context, nodes, typeSupport);
    }

    @Override
    public void convert(ViewHolder viewHolder, Object item) {
        // Bridges the raw-typed base class to the typed convert below; every item has to be a
        // Node, or the cast fails.
        convert(viewHolder, (Node<T>) item);
    }

    public abstract void convert(ViewHolder viewHolder, Node<T> node);

    public void expandOrCollapse(List<Node<T>> allNodes, List<Node<T>> visibleNodes, int position) {
        Node<T> n = visibleNodes.get(position);
        if (n != null) {
            // A leaf has no children to show or hide, so it is left unchanged.
            if (n.isLeaf())
                return;

            n.setIsExpand(!n.isExpand());
            // Clears and refills the same list object instead of replacing it, because the adapter
            // holds that reference.
            visibleNodes.clear();
            visibleNodes.addAll(TreeHelper.filterVisibleNodes(allNodes));
            notifyDataSetChanged();
        }
    }

    /**
     * 在position处的可见节点下添加一个子节点，并刷新可见节点
     */
    public void addExtraNode(List<Node<T>> allNodes, List<Node<T>> visibleNodes, int position,
                             int newId, T label) {
        // position indexes the visible list, not allNodes.
        Node<T> parentNode = visibleNodes.get(position);

        // Create the node with the parent's node id
        Node<T> node = new Node<>(newId, parentNode.getNodeId(), label);

        // Link to the parent node
        node.setParent(parentNode);
        List<Node<T>> children = parentNode.getChildren();
        children.add(node);

        // Keep the children sorted by node id
        Collections.sort(children, new Comparator<Node<T>>() {
            @Override
            public int compare(Node<T> o1, Node<T> o2) {
                if (o1.getNodeId() > o2.getNodeId())
                    return 1;
                else if (o1.getNodeId() < o2.getNodeId())
                    return -1;
                return 0;
            }
        });

        // Add to all nodes
        int allNodesIndexOfParent = allNodes.indexOf(parentNode);
        // the child index starts from 0 under this parent node
        int inParentChildIndex = children.indexOf(node);
        // Insert right after the parent, or after the whole subtree of the previous sibling.
        int insertIndex = allNodesIndexOfParent + 1;
        // Example: a parent at index 2 has children with ids 5 and 9, and the new node has id 7.
        // It sorts to child index 1. Its previous sibling 5 is at index 3 with one child, so
        // countSubtree gives 2, and the node goes in at index 5, after sibling 5's subtree and
        // before 9.
        if (inParentChildIndex > 0) {
            Node<T> prev = children.get(inParentChildIndex - 1);
            // This relies on allNodes being in pre-order, with each subtree stored right after its
            // root.
            insertIndex = allNodes.indexOf(prev) + countSubtree(prev);
        }
        allNodes.add(insertIndex, node);

        // Rebuild the visible nodes from all nodes
        visibleNodes.clear();
        visibleNodes.addAll(TreeHelper.filterVisibleNodes(allNodes));
        notifyDataSetChanged();
    }

    /**
     * Counts the node and all of its descendants, whether or not they are expanded, matching how
     * allNodes stores every node.
     */
    private int countSubtree(Node<T> n) {
        int count = 1;
        for (Node<T> c : n.getChildren())
            count += countSubtree(c);
        return count;
    }
}
