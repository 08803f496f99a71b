/*
 * Feeds an AdapterView with sale deduction rows held in an untyped ArrayList of EntitySaleDeduct.
 * getView inflates a row once and caches its text views in a ViewHolder stored as the row's tag,
 * so recycled rows are only rebound. Each row shows name, optional model, count, time, plate and
 * the deduction amount.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.business.data.model.EntitySaleDeduct;
import com.draveto.auto.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SaleDeductAdapter extends BaseAdapter {

    /**
     * Holds EntitySaleDeduct items; null until setData, and getCount treats null as empty.
     */
    private ArrayList data = null;

    private Context context;

    public SaleDeductAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of throwing when no list is set or the position is at or past the end,
     * e.g. size 3 and position 3.
     */
    public EntitySaleDeduct getDeduct(int position) {
        if (data == null) return null;
        if (position >= data.size()) return null;
        return (EntitySaleDeduct) data.get(position);
    }

    /**
     * Keeps the caller's list reference; the view refreshes only once notifyDataSetChanged is
     * called.
     */
    public void setData(ArrayList list) {
        data = list;
    }

    public int getCount() {
        return data != null ? data.size() : 0;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Uses the row's collect_order_guid as its item id.
     */
    public long getItemId(int position) {
        return ((EntitySaleDeduct) data.get(position)).collect_order_guid;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_sale_deduct, null);

            holder = new ViewHolder();
            holder.nameView = ((TextView) convertView.findViewById(R.id.name));
            holder.modelView = ((TextView) convertView.findViewById(R.id.model));
            holder.countView = ((TextView) convertView.findViewById(R.id.count));
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.plateView = (TextView) convertView.findViewById(R.id.number);
            holder.deductView = (TextView) convertView.findViewById(R.id.deduct);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EntitySaleDeduct deduct = (EntitySaleDeduct) data.get(position);
        holder.deduct = deduct;
        holder.nameView.setText(deduct.entity_name);
        // Hides the model line when it is empty and shows it again otherwise, so a recycled row
        // never keeps the previous row's visibility.
        if (TextUtils.isEmpty(deduct.entity_model)) {
            holder.modelView.setVisibility(View.GONE);
        } else {
            holder.modelView.setVisibility(View.VISIBLE);
            holder.modelView.setText(deduct.entity_model);
        }
        holder.countView.setText(String.format("销售数量: %d", deduct.count));

        // timestamp is in seconds. Multiplying by 1000L makes the product a long in milliseconds,
        // e.g. 90 becomes 90000; the device's default time zone and locale apply.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.timeView.setText(format.format(deduct.timestamp * 1000L));
        holder.plateView.setText(Utils.getDisplayName(context, deduct.plate_num));
        holder.deductView.setText(Utils.formatNumber(deduct.deduct));

        return convertView;
    }

    /**
     * Per-row cache of child views; deduct keeps the item last bound to that row.
     */
    class ViewHolder {
        TextView nameView;
        TextView modelView;
        TextView countView;
        TextView timeView;
        TextView plateView;
        TextView deductView;
        EntitySaleDeduct deduct;
    }
}
