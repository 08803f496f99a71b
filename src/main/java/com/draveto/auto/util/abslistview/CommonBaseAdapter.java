/*
 * Base list adapter that serves items from a list owned by the caller and leaves the binding of
 * each row to the subclass's convert. getView gets a reused or newly inflated ViewHolder for the
 * single layout given at construction. It then calls convert with the item at that position and
 * returns the holder's row view.
 */
package com.draveto.auto.util.abslistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDataSet;
    protected LayoutInflater mInflater;
    private int mLayoutResId;

    public CommonBaseAdapter(Context context, List<T> dataSet, int layoutResId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Keeps the caller's list reference itself, so changes to that list show after
        // notifyDataSetChanged.
        mDataSet = dataSet;
        mLayoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    public List<T> getDataSet() {
        return mDataSet;
    }

    @Override
    public T getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items when they move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mLayoutResId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder viewHolder, T item);

    public void setmDataSet(List<T> mDataSet) {
        // Only swaps the reference; the list view redraws after notifyDataSetChanged is called.
        this.mDataSet = mDataSet;
    }
}
