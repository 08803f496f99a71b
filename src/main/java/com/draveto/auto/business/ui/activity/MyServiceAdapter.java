/*
 * Lists purchased services, one row per entry, in the same way as the entity list. setServices
 * supplies a raw list, getCount is zero until it is set, and getView binds each entry's trimmed
 * service item name, its expiry time to the minute, and the size of its purchasedServices list.
 * Recycled rows carry their cached text views in a holder on the view tag.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.MyService;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyServiceAdapter extends BaseAdapter{
    private Context context;
    private ArrayList services = null;

    public MyServiceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of throwing when no list is set or when the index is at or past the
     * end.
     */
    public MyService getService(int index) {
        if (services == null) {
            return null;
        }
        if (index >= services.size()) {
            return null;
        }
        return (MyService) services.get(index);
    }

    /**
     * The list is kept by reference, and a shown list only updates after notifyDataSetChanged.
     */
    public void setServices(ArrayList services) {
        this.services = services;
    }

    @Override
    public int getCount() {
        return (services != null ? services.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The service's guid is the row id.
        return ((MyService) services.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceViewHolder holder;
        if (convertView == null) {
            // Reuses the entity row layout and its view ids; only the fields bound into them
            // differ.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_entity, null);
            holder = new ServiceViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.entity_name);
            holder.expireView = (TextView) convertView.findViewById(R.id.expire_time);
            holder.countView = (TextView) convertView.findViewById(R.id.total_count);

            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }


        MyService entity = (MyService) services.get(position);
        holder.service = entity;

        // service_item_name must be non-null because it is trimmed.
        holder.nameView.setText(entity.service_item_name.trim());
        Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.expireView.setText(formatter.format(entity.expire_timestmap*1000L));
        // The count is the size of purchasedServices, which must therefore be non-null.
        holder.countView.setText(String.valueOf(entity.purchasedServices.size()));

        return convertView;
    }

    class ServiceViewHolder {
        MyService service;
        TextView nameView;
        TextView expireView;
        TextView countView;
    }
}
