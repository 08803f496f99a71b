/*
 * Binds a list of ServiceSaleDeduct entries into rows that show the service item name, a formatted
 * time, the plate number and the deducted amount. The owner supplies the list through setDeducts,
 * and the adapter keeps that reference as given. getDeduct is a lookup that returns null instead
 * of throwing, for click handling, while getItem and getView index the list directly. Row views
 * are recycled through a ViewHolder stored in each row's tag.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.business.data.model.ServiceSaleDeduct;
import com.draveto.auto.util.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 服务项目扣款列表 <br/>
 */
public class ServiceSaleDeductAdapter extends BaseAdapter {

    private Context context;

    /**
     * Untyped list holding ServiceSaleDeduct entries. It is null until setDeducts is called, and
     * getCount reports 0 in that state.
     */
    private ArrayList deducts = null;

    public ServiceSaleDeductAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list is set or the index is at or past the end. For example, with 3
     * entries, index 3 gives null.
     */
    public ServiceSaleDeduct getDeduct(int index) {
        if (deducts == null) return null;

        if (index >= deducts.size()) {
            return null;
        } else {
            return (ServiceSaleDeduct) deducts.get(index);
        }
    }

    public void setDeducts(ArrayList deducts) {
        // The caller's list is shared, not copied, so callers that change it after display must
        // notify the adapter themselves.
        this.deducts = deducts;
    }

    @Override
    public int getCount() {
        return deducts != null ? deducts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return deducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's collect order guid, not its position.
        return ((ServiceSaleDeduct) deducts.get(position)).collect_order_guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up only once; recycled rows reuse
        // the holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_sale_deduct,
                    null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.plateView = (TextView) convertView.findViewById(R.id.plate_num);
            holder.amountView = (TextView) convertView.findViewById(R.id.deduct);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ServiceSaleDeduct deduct = (ServiceSaleDeduct) deducts.get(position);
        holder.deduct = deduct;

        // 显示服务项目名称
        holder.nameView.setText(deduct.service_item_name);

        // The timestamp is in seconds and is multiplied by a long 1000 to get milliseconds. For
        // example, 3,000,000 s becomes 3,000,000,000 ms without int overflow, formatted in the
        // device's default time zone.
        Format f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.timeView.setText(f.format(deduct.timestamp * 1000L));

        holder.plateView.setText(Utils.getDisplayName(context, deduct.plate_num));
        holder.amountView.setText(Utils.formatNumber(deduct.deduct));

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView plateView;
        TextView amountView;

        /**
         * The entry currently shown by this row, reassigned on every bind.
         */
        ServiceSaleDeduct deduct;
    }
}
