package com.draveto.auto.util;

import android.content.Context;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class SelectableAdapter extends BaseRecyclerAdapter {

    protected Set selected;

    public SelectableAdapter(Context context, List data, int itemLayoutRes) {
        super(context, data, itemLayoutRes);
        selected = new TreeSet<>();
    }

    public  void clearSelection() {
        if (selected != null) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    public Set getSelected() {
        return selected;
    }

    public void setSelected(Collection all) {
        selected.clear();
        selected.addAll(all);
    }
}
