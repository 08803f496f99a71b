/*
 * Caches one inflated row view and its child views so that list adapters can reuse rows. get
 * either inflates a new row and stores the holder in its tag, or takes the holder from a recycled
 * row's tag and updates its position. findViewById then serves child views from a per-holder
 * cache.
 */
package com.draveto.auto.util.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

    public View convertView;

    private SparseArray views;
    private int position;
    private int layoutId;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.layoutId = layoutId;
        this.position = position;
        this.views = new SparseArray();

        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the row view back to this holder, so get can recover the holder when the
        // row is reused.
        this.convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null)
            return new ViewHolder(context, parent, layoutId, position);

        // Every recycled view passed in must have been created here, since its tag is cast to
        // ViewHolder.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Only the position changes on reuse; layoutId keeps the value from the first inflate.
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getLayoutId() {
        return this.layoutId;
    }

    public int getPosition() {
        return position;
    }

    public View findViewById(int viewId) {
        View view = (View) views.get(viewId);
        // A miss, including an earlier lookup that found nothing, searches the row again and
        // caches the result.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
