package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.ServiceExeDeductCollect;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

/**
 * Read-only list of per-service deduct summaries; the list is held by reference and not copied.
 */
public class ServiceDeductAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items = null;

    public ServiceDeductAdapter(Context context) {
        super();
        this.context = context;
    }

    public ServiceExeDeductCollect getDeductCollect(int position) {
        if (items == null) {
            return null;
        }
        // Guards only the upper bound; a negative position still reaches the list and throws.
        if (position >= items.size()) {
            return null;
        }
        return (ServiceExeDeductCollect) items.get(position);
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
        // Unlike getDeductCollect, these accessors assume the list was set and the position is in
        // range.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        ServiceExeDeductCollect entity = (ServiceExeDeductCollect) items.get(position);
        return entity.guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Views are created once per row and reused through the holder, so every field must be
            // reset on each bind.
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
        viewHolder.collect = entity;

        viewHolder.nameView.setText(entity.service_item_name);
        viewHolder.gradeView.setText(String.format("质检均分: %s", Utils.formatNumber(entity.grade_average)));
        // The format needs count to be an integer type; a floating value would throw at display
        // time.
        viewHolder.countView.setText(String.format("施工单数: %d", entity.count));
        viewHolder.deductView.setText(Utils.formatNumber(entity.deduct_total));

        return convertView;
    }

    class ViewHolder {
        ServiceExeDeductCollect collect;
        TextView nameView;
        TextView countView, gradeView, deductView;
    }
}
