/*
 * Extends the single-layout adapter so that rows can use different layouts. With an
 * ItemTypeSupport, it supplies each row's view type, the type count and each row's layout. getView
 * then inflates or reuses a holder for that row's layout. Without one, every overridden method
 * falls back to the base class and its single layout.
 */
package com.draveto.auto.util.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class MultiTypeAdapter<T> extends CommonBaseAdapter<T> {
    protected ItemTypeSupport mCommonSupport;

    public MultiTypeAdapter(Context context, List<T> dataSet, ItemTypeSupport itemSupport) {
        // The layout id passed here is unused while itemSupport is set, because getView asks
        // itemSupport for each row's layout.
        super(context, dataSet, -1);
        mCommonSupport = itemSupport;
    }

    public MultiTypeAdapter(Context context, List<T> dataSet, int layoutResId) {
        // Single-layout mode: with no ItemTypeSupport, each overridden method defers to the base
        // adapter.
        this(context, dataSet, layoutResId, null);
    }

    private MultiTypeAdapter(Context context, List<T> dataSet, int layoutResId, ItemTypeSupport itemSupport) {
        super(context, dataSet, layoutResId);
        mCommonSupport = itemSupport;
    }

    @Override
    public int getItemViewType(int position) {
        if (mCommonSupport != null) {
            // ListView needs this value to lie in 0 to getViewTypeCount()-1; it uses it to hand
            // back only recycled views of the same type.
            return mCommonSupport.getItemType(position, mDataSet.get(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mCommonSupport == null) {
            return super.getView(position, convertView, parent);
        } else {
            int layoutId = mCommonSupport.getItemLayoutId(position, getItem(position));
            // A recycled convertView here came from a row of the same view type, so its holder
            // already has this layout.
            ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
            convert(viewHolder, getItem(position));
            return viewHolder.getConvertView();
        }
    }

    @Override
    public int getViewTypeCount() {
        if (mCommonSupport != null)
            return mCommonSupport.getViewTypeCount();
        return super.getViewTypeCount();
    }

    /**
     * getItemType and getItemLayoutId need to agree, with each type mapping to one layout, or
     * reused rows get the wrong layout.
     */
    public interface ItemTypeSupport {
        int getItemType(int position, Object data);
        int getViewTypeCount();
        int getItemLayoutId(int position, Object data);
    }
}
