package com.draveto.auto.util.abslistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter for a single layout: each row is filled in by convert with its item, and item ids are
 * the positions.
 */
public abstract class CommonBaseAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<Object> mDataSet;
    protected LayoutInflater mInflater;
    private int mLayoutResId;

    public CommonBaseAdapter(Context context, List dataSet, int layoutResId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataSet = dataSet;
        mLayoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    public List<Object> getDataSet() {
        return mDataSet;
    }

    @Override
    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder reuses convertView when one is given, otherwise it inflates mLayoutResId.
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mLayoutResId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder viewHolder, Object item);

    /**
     * The list is replaced without calling notifyDataSetChanged; the caller has to do that.
     */
    public void setmDataSet(List<Object> mDataSet) {
        this.mDataSet = mDataSet;
    }
}
