/*
 * Feeds a list view from an untyped list whose elements may be single ServiceExeDeduct records or
 * per-service ServiceExeDeductCollect summaries. getView and getItemId branch on each element's
 * runtime type, so one list can mix both kinds. Each kind has its own layout and holder class, and
 * the tag check makes a recycled view of the other kind be inflated again. setItems only stores
 * the caller's list, so the caller must call notifyDataSetChanged afterwards.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.ServiceExeDeduct;
import com.draveto.auto.business.data.model.ServiceExeDeductCollect;
import com.draveto.auto.util.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ServiceDeductAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items = null;

    public ServiceDeductAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns null when there are no items or the position is past the end. The cast assumes the
     * row holds a summary; getDeductAt makes the same assumption for single deductions.
     */
    public ServiceExeDeductCollect getDeductCollect(int position) {
        if (items == null) {
            return null;
        }
        if (position >= items.size()) {
            return null;
        }
        return (ServiceExeDeductCollect) items.get(position);
    }

    public ServiceExeDeduct getDeductAt(int position) {
        if (items == null) {
            return null;
        }
        if (position >= items.size()) {
            return null;
        }
        return (ServiceExeDeduct)items.get(position);
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Single-deduction rows use their collect-order guid as the id, and summary rows use their own
     * guid.
     */
    @Override
    public long getItemId(int position) {
        if (items.get(position) instanceof ServiceExeDeduct) {
            return ((ServiceExeDeduct)items.get(position)).collect_order_guid;
        }
        ServiceExeDeductCollect entity = (ServiceExeDeductCollect) items.get(position);
        return entity.guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items.get(position) instanceof ServiceExeDeduct) {
            return getDeductView(position, convertView);
        }
        ViewHolder viewHolder = null;
        // Re-inflates when there is no view to reuse or when the recycled view carries a
        // ServiceDeductHolder from the other row kind.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_sale_deduct_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.tv_employee);
            viewHolder.countView = convertView.findViewById(R.id.et_count);
            viewHolder.gradeView = convertView.findViewById(R.id.tv_grade);
            viewHolder.deductView = convertView.findViewById(R.id.et_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ServiceExeDeductCollect entity = (ServiceExeDeductCollect) items.get(position);
        // The holder keeps the bound summary so a later click can reach the entity behind the row.
        viewHolder.collect = entity;

        viewHolder.nameView.setText(entity.service_item_name);
        viewHolder.gradeView.setText(String.format("质检均分: %s", Utils.formatNumber(entity.grade_average)));
        viewHolder.countView.setText(String.format("施工单数: %d", entity.count));
        viewHolder.deductView.setText(Utils.formatNumber(entity.deduct_total));

        return convertView;
    }

    class ViewHolder {
        ServiceExeDeductCollect collect;
        TextView nameView;
        TextView countView, gradeView, deductView;
    }

    /** One row per single deduct (the list of ServiceDeductFragment2). */
    private View getDeductView(int position, View convertView) {
        ServiceDeductHolder holder;

        if(convertView == null || !(convertView.getTag() instanceof ServiceDeductHolder)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_deduct, null);

            holder = new ServiceDeductHolder();
            holder.serviceNameView = (TextView)convertView.findViewById(R.id.name);
            holder.gradeView = (TextView)convertView.findViewById(R.id.grade);
            holder.timeView = (TextView)convertView.findViewById(R.id.time);
            holder.plateView = (TextView)convertView.findViewById(R.id.number);
            holder.deductView = (TextView)convertView.findViewById(R.id.deduct);

            convertView.setTag(holder);
        }
        else {
            holder = (ServiceDeductHolder)convertView.getTag();
        }

        ServiceExeDeduct deduct = (ServiceExeDeduct)items.get(position);
        holder.deduct = deduct;

        holder.serviceNameView.setText(deduct.service_item_name);
        holder.gradeView.setText(String.format("质检打分: %s", Utils.formatNumber(deduct.grade)));
        // The timestamp is in seconds and is scaled to milliseconds before formatting in the
        // device's default time zone; for example, 60 becomes 60000 ms.
        Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.timeView.setText(formatter.format(deduct.timestamp * 1000L));
        // The plate number goes through Utils.getDisplayName instead of being shown raw.
        holder.plateView.setText(Utils.getDisplayName(context, deduct.plate_num));
        holder.deductView.setText(Utils.formatNumber(deduct.deduct));

        return convertView;
    }

    class ServiceDeductHolder {
        ServiceExeDeduct deduct;

        TextView serviceNameView;
        TextView gradeView;
        TextView timeView;
        TextView plateView;
        TextView deductView;
    }
}
