/*
 * Feeds a ListView with EntityItem rows, each showing name, model, a formatted count and a price
 * put through a string resource. Callers hand over the list with setItems and then call
 * notifyDataSetChanged themselves, since setItems only swaps the reference. getView reuses rows
 * through a ViewHolder kept as each row's tag.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

public class EntityItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds EntityItem objects, cast on every read; it is null until setItems, and getCount
     * reports that as zero rows.
     */
    private ArrayList items = null;

    public EntityItemAdapter(Context context) {
        this.context = context;
    }

    class ViewHolder {
        TextView nameView;
        TextView modelView;
        TextView countView;
        TextView priceView;

        EntityItem item;
    }

    /**
     * Returns null when no list is set or the position is at or past the end, e.g. position 3 of a
     * 3-item list; a negative position still reaches ArrayList.get and throws.
     */
    public EntityItem getEntityItem(int position) {
        if (items == null) {
            return null;
        }
        if (position >= items.size()) {
            return null;
        }
        return (EntityItem) items.get(position);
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
        // Reads straight from the list, so it relies on positions staying within getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((EntityItem) items.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder = null;
        // Only a fresh inflation looks up the four TextViews; recycled rows take the holder back
        // from the tag, so every inflated row needs setTag before it can be reused.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_entity_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) rowView.findViewById(R.id.name);
            holder.modelView = (TextView) rowView.findViewById(R.id.model);
            holder.countView = (TextView) rowView.findViewById(R.id.count);
            holder.priceView = (TextView) rowView.findViewById(R.id.price);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        EntityItem item = (EntityItem) this.items.get(position);
        holder.item = item;

        holder.nameView.setText(item.name);
        holder.modelView.setText(item.model);
        holder.countView.setText(Utils.formatNumber(item.count));
        holder.priceView.setText(context.getString(R.string.service_order_str, Utils.formatNumber(item.sale_price)));

        return rowView;
    }
}
