package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.business.data.model.ServiceExeDeduct;
import com.draveto.auto.util.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ServiceDeductAdapter extends BaseAdapter {

    private ArrayList items = null;

    private Context context;
    public ServiceDeductAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no items are set or the position is past the end; negative positions are
     * not checked.
     */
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
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, getItem and getItemId assume setItems has been given a non-null list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the collect order guid, so rows from the same order share an id.
        return ((ServiceExeDeduct)items.get(position)).collect_order_guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceDeductHolder holder;

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(2131427760, null);

            holder = new ServiceDeductHolder();
            holder.serviceNameView = (TextView)convertView.findViewById(2131231557);
            holder.gradeView = (TextView)convertView.findViewById(2131231289);
            holder.timeView = (TextView)convertView.findViewById(R.id.time);
            holder.plateView = (TextView)convertView.findViewById(2131231587);
            holder.deductView = (TextView)convertView.findViewById(2131231124);

            convertView.setTag(holder);
        }
        else {
            holder = (ServiceDeductHolder)convertView.getTag();
        }

        ServiceExeDeduct deduct = (ServiceExeDeduct)items.get(position);
        // The holder keeps the bound item so that a recycled row always refers to the deduct it
        // currently shows.
        holder.deduct = deduct;

        holder.serviceNameView.setText(deduct.service_item_name);
        holder.gradeView.setText(String.format("质检打分: %s", Utils.formatNumber(deduct.grade)));
        // A new formatter is made for each row; it uses the default time zone and locale.
        Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The timestamp is in seconds, so it is converted to milliseconds; for example 1000
        // becomes 1000000.
        holder.timeView.setText(formatter.format(deduct.timestamp * 1000L));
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
