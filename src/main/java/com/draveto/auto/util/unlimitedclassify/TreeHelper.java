/*
 * Builds a tree of Node objects from flat Data records and flattens it into display order.
 * convertDataSetToNodes reads each record's annotated fields by reflection, then links parents and
 * children by comparing ids. getSortedNodes sorts the records by id, builds the nodes, and walks
 * each root depth-first into one list, expanding nodes up to the default level. filterVisibleNodes
 * and setNodeIcon use the level and icon ids set by init to pick the rows to show and their icons.
 */
package com.draveto.auto.util.unlimitedclassify;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TreeHelper {

    private static int mDefaultExpandLevel;
    private static int mExResId;
    private static int mEcResId;

    /**
     * Sets static values shared by all callers: the expanded icon id, the collapsed icon id and
     * the default expand depth. All three are 0 until this runs.
     */
    public static void init(int exResId, int ecResId, int defaultExpandLevel) {
        mExResId = exResId;
        mEcResId = ecResId;
        mDefaultExpandLevel = defaultExpandLevel;
    }

    public static <T> List<Node<T>> convertDataSetToNodes(List<Data<T>> dataSet, boolean expand)
            throws IllegalAccessException {
        List<Node<T>> nodes = new ArrayList<>();

        for (Data<T> data : dataSet) {
            // A record with no field carrying that annotation keeps -1 as its id or parent id.
            long nodeId = -1, nodePId = -1;
            T nodeValue = null;
            // Only fields declared on the record's own class are seen; annotated fields in a
            // superclass are skipped.
            Field[] declaredFields = data.getClass().getDeclaredFields();

            // Read the annotated id, parent id and label fields
            for (Field field : declaredFields) {
                if (field.getAnnotation(TreeNodeId.class) != null) {
                    field.setAccessible(true);
                    // getLong accepts long or narrower integral primitive fields and throws
                    // IllegalArgumentException for other types.
                    nodeId = field.getLong(data);
                }
                if (field.getAnnotation(TreeNodePid.class) != null) {
                    field.setAccessible(true);
                    nodePId = field.getLong(data);
                }
                if (field.getAnnotation(TreeNodeLabel.class) != null) {
                    field.setAccessible(true);
                    nodeValue = (T) field.get(data);
                }
            }

            nodes.add(new Node<>(nodeId, nodePId, nodeValue));
        }

        // Compares each pair once and links them in whichever direction the ids match. Children
        // end up in list order. Example: records 1 (parent 0) and 2 (parent 1) give node 1 the
        // single child node 2.
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                Node m = nodes.get(j);
                if (m.getNodePid() == n.getNodeId()) {
                    n.getChildren().add(m);
                    m.setParent(n);
                } else if (m.getNodeId() == n.getNodePid()) {
                    m.getChildren().add(n);
                    n.setParent(m);
                }
            }
        }
        // Icons are set only after all links exist, because the icon depends on the child count.
        for (Node n : nodes) {
            n.setIsExpand(expand);
            setNodeIcon(n);
        }

        return nodes;
    }

    public static <T> List<Node<T>> getSortedNodes(List<Data<T>> dataSet) throws IllegalAccessException {
        // Sorts the caller's list in place by id, so each node's children come out in ascending id
        // order.
        Collections.sort(dataSet, new Comparator<Data<T>>() {
            @Override
            public int compare(Data<T> o1, Data<T> o2) {
                if (o1.getNodeId() > o2.getNodeId())
                    return 1;
                else if (o1.getNodeId() < o2.getNodeId())
                    return -1;
                return 0;
            }
        });

        List<Node<T>> sortedNodes = new ArrayList<>();
        // Nodes start collapsed here; addNode then expands those within the default level.
        List<Node<T>> rootNodes = getRootNodes(convertDataSetToNodes(dataSet, false));
        for (Node<T> node : rootNodes) {
            // Depth starts at 1, so a default level of 1 expands only the roots and 0 expands
            // none.
            addNode(sortedNodes, node, mDefaultExpandLevel, 1);
        }

        return sortedNodes;
    }

    private static <T> void addNode(List<Node<T>> nodes, Node<T> node, int defaultExpandLevel,
                                    int currentLevel) {
        // Adds the node before its children, which gives a pre-order list where each subtree
        // follows its root.
        nodes.add(node);
        if (defaultExpandLevel >= currentLevel)
            node.setIsExpand(true);

        if (node.isLeaf())
            return;

        for (int i = 0; i < node.getChildren().size(); i++) {
            addNode(nodes, node.getChildren().get(i), defaultExpandLevel, currentLevel + 1);
        }
    }

    private static <T> List<Node<T>> getRootNodes(List<Node<T>> nodes) {
        List<Node<T>> rootNodes = new ArrayList<>();
        for (Node<T> node : nodes) {
            if (node.isRoot()) {
                rootNodes.add(node);
            }
        }
        return rootNodes;
    }

    /**
     * The visible nodes are the root nodes or the node's parent is expanded.
     */
    public static <T> List<Node<T>> filterVisibleNodes(List<Node<T>> nodes) {
        List<Node<T>> visibleNodes = new ArrayList<>();
        for (Node<T> n : nodes) {
            if (n.isRoot() || n.isParentExpand()) {
                // Refreshes the icon of each shown node, because expand states may have changed
                // since the icons were last set.
                setNodeIcon(n);
                visibleNodes.add(n);
            }
        }
        return visibleNodes;
    }

    public static <T> void setNodeIcon(Node<T> node) {
        // Example: a node with two children gets the expanded icon while open and the collapsed
        // icon while closed; a node without children gets -1.
        if (node.getChildren().size() > 0 && node.isExpand()) {
            node.setIcon(mExResId);
        } else if (node.getChildren().size() > 0 && !node.isExpand()) {
            node.setIcon(mEcResId);
        } else {
            node.setIcon(-1);
        }
    }
}
