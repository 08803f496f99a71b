/*
 * Binds sale deduction summaries into list rows showing the entity name, an optional model, the
 * sale count and the deduction total. Row views are reused through a holder kept in each view's
 * tag. The list comes from setItems and is read by reference. getItemAt is a null-checked lookup,
 * while getItem, getItemId and getView assume a list is present.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.business.data.model.EntitySaleDeductCollect;
import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.ArrayList;

public class SaleDeductAdapter2 extends BaseAdapter {

    private ArrayList items = null;

    private Context context;
    public SaleDeductAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list is set or the position is past the end, rather than throwing.
     */
    public EntitySaleDeductCollect getItemAt(int position) {
        if (items == null) {
            return null;
        }
        if (position >= items.size()) {
            return null;
        }
        return (EntitySaleDeductCollect)items.get(position);
    }

    /**
     * Stores the reference as given, without copying it or notifying the list view.
     */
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
        // The row id is taken from the entity's guid field.
        return ((EntitySaleDeductCollect)items.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaleDeductHolder holder;

        // A new row inflates the layout once and caches its text views in the tag; a recycled row
        // reuses that cached holder.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sale_deduct_adapter2, null);

            holder = new SaleDeductHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.modelView = (TextView)convertView.findViewById(R.id.model);
            holder.countView = (TextView)convertView.findViewById(R.id.count);
            holder.deductView = (TextView)convertView.findViewById(R.id.deduct);

            convertView.setTag(holder);
        }
        else {
            holder = (SaleDeductHolder)convertView.getTag();
        }

        EntitySaleDeductCollect collect = (EntitySaleDeductCollect)items.get(position);
        holder.collect = collect;

        holder.nameView.setText(collect.entity_name);

        // Visibility is set in both branches because a recycled row may have been hidden by an
        // earlier item that had no model.
        if (TextUtils.isEmpty(collect.entity_model)) {
            holder.modelView.setVisibility(View.GONE);
        }
        else {
            holder.modelView.setVisibility(View.VISIBLE);
            holder.modelView.setText(collect.entity_model);
        }
        // %d needs count to be an integer type; otherwise String.format throws.
        holder.countView.setText(String.format("销售单数: %d", collect.count));
        holder.deductView.setText(Utils.formatNumber(collect.deduct_total));

        return convertView;
    }

    class SaleDeductHolder {
        EntitySaleDeductCollect collect;

        TextView nameView;
        TextView modelView;
        TextView countView;
        TextView deductView;
    }
}
