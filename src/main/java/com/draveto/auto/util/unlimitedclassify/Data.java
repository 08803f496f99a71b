/*
 * Tree record holding an id, a parent id and a label. The annotations mark the fields that
 * TreeHelper reads by reflection when it builds nodes.
 */
package com.draveto.auto.util.unlimitedclassify;

public class Data<T> {
    /**
     * TreeHelper reads the two id fields with Field.getLong, so they have to stay integral
     * primitives.
     */
    @TreeNodeId
    private long nodeId;

    @TreeNodePid
    private long nodePid;

    @TreeNodeLabel
    private T mNodeLabel;

    public Data(long id, long pId, T label) {
        this.nodeId = id;
        this.nodePid = pId;
        this.mNodeLabel = label;
    }

    public long getNodeId() {
        return nodeId;
    }

    public T getNodeLabel() {
        return mNodeLabel;
    }

    public long getNodePid() {
        return nodePid;
    }

    public void setNodeId(long id) {
        this.nodeId = id;
    }

    public void setNodeLabel(T label) {
        this.mNodeLabel = label;
    }

    public void setNodePid(long pId) {
        this.nodePid = pId;
    }
}
