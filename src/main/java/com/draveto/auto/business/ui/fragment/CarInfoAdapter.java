/*
 * Feeds CarInfoBrief entries to a ListView, one row per car showing plate, brand, and owner with
 * phone. The list is passed in through setItems and read by every adapter callback, and a null
 * list counts as empty. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInfoBrief;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

public class CarInfoAdapter extends BaseAdapter {

    class ViewHolder {
        CarInfoBrief brief;
        TextView plateNumView;
        TextView brandView;
        TextView ownerView;
    }

    private Context context;
    private ArrayList items = null;

    public CarInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Bounds-checked lookup that returns null when no list is set or when i is at or past the end.
     * A negative i is passed straight to the list.
     */
    public CarInfoBrief getBrief(int i) {
        if (items == null) {
            return null;
        } else if (i >= items.size()) {
            return null;
        } else {
            return (CarInfoBrief) items.get(i);
        }
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so any refresh of the list
     * view has to come from the caller.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here. It relies on getCount returning 0 while items is null, so
        // the list never asks for a position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the brief's guid, so an id follows the car rather than its position.
        return ((CarInfoBrief) items.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is being recycled. Its ViewHolder caches the three
        // TextViews in the view tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_car_info, null);

            holder = new ViewHolder();
            holder.plateNumView = (TextView) convertView.findViewById(R.id.view_plate_num);
            holder.brandView = (TextView) convertView.findViewById(R.id.view_brand);
            holder.ownerView = (TextView) convertView.findViewById(R.id.view_owner_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CarInfoBrief item = (CarInfoBrief) items.get(position);
        // The holder also keeps the bound brief, so code holding only the row view can reach that
        // car through the tag.
        holder.brief = item;

        holder.plateNumView.setText(Utils.getDisplayName(context, item.plate_num));
        holder.brandView.setText(item.brand);

        // Joins the owner name and the displayable phone with a comma. For example, owner "Owner"
        // with phone "1234" gives "Owner, 1234", and a car with neither leaves the line empty.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(item.owner_name)) {
            builder.append(item.owner_name);
        }

        String showPhoneNum = item.getShowPhoneNum();
        if (!TextUtils.isEmpty(showPhoneNum)) {
            builder.append(", ");
            builder.append(showPhoneNum);
        }

        holder.ownerView.setText(builder.toString());

        return convertView;
    }

}
