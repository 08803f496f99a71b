/*
 * Binds a list of ServiceSaleDeductCollect groups to row views, each showing the service item
 * name, the sale count and the commission total. Callers hand over the list with setItems and must
 * then notify the adapter. getCollectAt lets click handlers look up a row without going out of
 * range at the top end.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.ServiceSaleDeductCollect;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

public class ServiceSaleDeductCollectAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; null until setItems, and getCount treats null as an empty list.
     */
    private ArrayList items = null;

    public ServiceSaleDeductCollectAdapter(Context context) {
        this.context = context;
    }

    public ServiceSaleDeductCollect getCollectAt(int i) {
        if (items == null) {
            return null;
        }
        // An index at or past the end returns null instead of throwing.
        if (i >= items.size()) {
            return null;
        }
        return (ServiceSaleDeductCollect) (items.get(i));
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the group's guid.
        return ((ServiceSaleDeductCollect) (items.get(i))).guid;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row inflates and caches its child views; a recycled row reuses the ViewHolder
        // stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_service_sale_deduct_collect, null);

            holder = new ViewHolder();
            holder.nameView = view.findViewById(R.id.tv_name);
            holder.countView = view.findViewById(R.id.count);
            holder.deductView = view.findViewById(R.id.deduct);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ServiceSaleDeductCollect collect = (ServiceSaleDeductCollect) (items.get(i));
        // The holder also stores the group it currently shows.
        holder.collect = collect;

        holder.nameView.setText(collect.service_item_name);
        holder.countView.setText(String.format("销售单数: %d", collect.count));
        holder.deductView.setText(Utils.formatNumber(collect.deduct_total));

        return view;
    }

    class ViewHolder {
        ServiceSaleDeductCollect collect;
        TextView nameView, countView, deductView;
    }
}
