package com.draveto.auto.util;

import android.content.Context;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps a set of selected items beside the adapter data.
 */
public abstract class SelectableAdapter<T> extends BaseRecyclerAdapter<T> {

    protected Set<T> selected;

    public SelectableAdapter(Context context, List<T> data, int itemLayoutRes) {
        super(context, data, itemLayoutRes);
        // TreeSet needs T to be Comparable, otherwise add throws. Items equal by compareTo
        // collapse into one.
        selected = new TreeSet<>();
    }

    public  void clearSelection() {
        if (selected != null) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    public Set<T> getSelected() {
        return selected;
    }

    public void setSelected(Collection<T> all) {
        // Replaces the selection without notifying the adapter, unlike clearSelection.
        selected.clear();
        selected.addAll(all);
    }
}
