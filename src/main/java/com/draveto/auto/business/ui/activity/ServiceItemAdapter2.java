/*
 * Lists service items, each showing its name, its duration formatted with js_time_pattern, and a
 * delete icon. The adapter itself is the click listener for every delete icon. Each bind sets the
 * icon's tag to the current item, and a click hands that item to the registered
 * OnItemRemovedListener. A click does not remove anything itself. The item is taken out of the
 * list only through removeItem, and the caller then has to refresh the list.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

public class ServiceItemAdapter2 extends BaseAdapter implements View.OnClickListener {
    private ArrayList items = null;
    private Context context;
    private OnItemRemovedListener removedListener;

    public ServiceItemAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Removes the first item whose guid matches and stops there. The break is needed because
     * continuing a for-each after remove throws ConcurrentModificationException. Nothing is
     * refreshed here.
     */
    public void removeItem(ServiceItem remove) {
        if (items == null) return;
        for (ServiceItem item : (ArrayList<ServiceItem>) items) {
            if (item.guid == remove.guid) {
                items.remove(item);
                break;
            }
        }
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        this.removedListener = listener;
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
        return ((ServiceItem) items.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ServiceItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_service_only, null);

            holder = new ServiceItemViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.del);
            // The click listener is set once, when the row is inflated. The tag set on each bind
            // decides which item a click reports.
            holder.deleteView.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ServiceItemViewHolder) convertView.getTag();
        }

        holder.item = (ServiceItem) items.get(position);
        holder.nameView.setText(holder.item.name.trim());
        // The item's time goes through Utils.formatDuration and then into the js_time_pattern
        // string.
        holder.timeView.setText(context.getString(R.string.js_time_pattern, Utils.formatDuration(holder.item.time)));
        // The tag is reset on every bind so that a reused icon reports the item now shown, not the
        // one it first held.
        holder.deleteView.setTag(holder.item);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Clicks from a view with no tag are ignored. Clicks with no listener registered do
        // nothing.
        if (v == null || v.getTag() == null) {
            return;
        }
        ServiceItem item = (ServiceItem) v.getTag();
        if (removedListener != null) {
            removedListener.onItemRemoved(item);
        }
    }

    class ServiceItemViewHolder {
        ServiceItem item;
        TextView nameView;
        TextView timeView;
        ImageView deleteView;
    }

    /**
     * Receives the item whose delete icon was tapped. Removing the item and refreshing are left to
     * the implementer.
     */
    public interface OnItemRemovedListener {
        void onItemRemoved(ServiceItem item);
    }
}
