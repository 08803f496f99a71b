package com.draveto.auto.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Caches child views by id so findViewById runs once per id for each row.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private SparseArray views;

    private BaseViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        views = new SparseArray(8);
    }

    public static BaseViewHolder create(Context context, View view) {
        return new BaseViewHolder(context, view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = (View) views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }

        // The cast is unchecked, so a wrong target type throws ClassCastException at the caller.
        return (T) view;
    }

    public void setOnClickListener2(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
    }

    public BaseViewHolder setText2(int viewId, String text) {
        ((TextView) findView(viewId)).setText(text);
        return this;
    }
}
