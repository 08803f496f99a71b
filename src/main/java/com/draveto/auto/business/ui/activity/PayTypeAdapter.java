/*
 * Lists PayType entries by name. The layout chosen at construction decides whether each row also
 * has an inter-type marker. The one-argument constructor uses the default cell layout with no
 * marker. The three-argument constructor takes any layout, and a layout other than the default
 * turns the marker view on.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.PayType;

import java.util.ArrayList;

public class PayTypeAdapter extends BaseAdapter {
    /**
     * Reference layout. Comparing layoutRes with this value decides whether rows have an
     * inter_type view.
     */
    private static int defaultLayoutRes = R.layout.cell_pay_type;

    private ArrayList items = null;
    private Context context;
    private int layoutRes;
    private boolean showInterType;

    public PayTypeAdapter(Context context) {
        // Uses the default layout and turns off the inter-type marker.
        this(context, defaultLayoutRes, false);
    }

    /**
     * Returns null for a null list or a position past the end. getItem and getItemId have no such
     * guard.
     */
    public PayType getPayType(int position) {
        if (items == null) {
            return null;
        }
        if (position >= items.size()) {
            return null;
        }
        return (PayType) items.get(position);
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the pay type's guid.
        return ((PayType) items.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PayTypeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, null);

            holder = new PayTypeViewHolder();
            // The name goes into the view whose id is car_info.
            holder.nameView = (TextView) convertView.findViewById(R.id.car_info);
            // The inter_type view is looked up only for layouts other than the default. A custom
            // layout therefore needs that id, because the bind step calls setVisibility on it.
            if (defaultLayoutRes != layoutRes) {
                holder.interTypeView = (TextView) convertView.findViewById(R.id.inter_type);
            }

            convertView.setTag(holder);
        } else {
            holder = (PayTypeViewHolder) convertView.getTag();
        }

        holder.payType = (PayType) items.get(position);
        // The name is trimmed before display, which requires it to be non-null.
        holder.nameView.setText(holder.payType.name.trim());
        if (defaultLayoutRes != layoutRes) {
            // The marker is visible only when showInterType is set and the pay type reports
            // isInterType. Otherwise it is INVISIBLE, which keeps its space in the row.
            holder.interTypeView
                    .setVisibility(showInterType && holder.payType.isInterType() ? View.VISIBLE : View.INVISIBLE);
        }

        return convertView;
    }

    class PayTypeViewHolder {
        PayType payType;
        TextView nameView;
        TextView interTypeView;
    }

    /**
     * Stores the layout and the flag. These decide row inflation and marker visibility for the
     * adapter's whole life.
     */
    public PayTypeAdapter(Context context, int layoutRes, boolean showInterType) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.showInterType = showInterType;
    }
}
