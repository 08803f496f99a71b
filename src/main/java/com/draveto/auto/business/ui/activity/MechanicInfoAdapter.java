/*
 * Feeds a list widget with service records that track mileage. setMechanics hands in a raw list
 * that the adapter keeps by reference, and getCount reports its size, or zero while no list is
 * set. getView binds one record per row into a recycled layout whose text views are cached in a
 * holder stored as the view's tag. Each row shows the record date, current and next mileage, the
 * next date, and an optional remark and chain name.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.MechanicInfo;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MechanicInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays null until setMechanics runs, and is held by reference rather than copied, so later
     * changes made by the caller only appear after notifyDataSetChanged.
     */
    private ArrayList mechanics = null;

    public MechanicInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of throwing when no list is set or the index is at or past the end, for
     * example index 3 on a three-item list.
     */
    public MechanicInfo getMechanic(int index) {
        if (mechanics == null) {
            return null;
        }
        if (index >= mechanics.size()) {
            return null;
        }
        return (MechanicInfo) mechanics.get(index);
    }

    /**
     * Does not refresh anything itself; notifyDataSetChanged must follow for a list already on
     * screen to update.
     */
    public void setMechanics(ArrayList mechanics) {
        this.mechanics = mechanics;
    }

    @Override
    public int getCount() {
        return (mechanics != null ? mechanics.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return mechanics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The record's collect_order_guid serves as the row id in place of the position.
        return ((MechanicInfo) mechanics.get(position)).collect_order_guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MechanicViewHolder holder;
        // A null convertView means no row is available for reuse, so one is inflated and its views
        // are looked up once; a reused row brings its holder back through the tag, which avoids
        // repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mechanic_info, null);
            holder = new MechanicViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.nextDateView = (TextView) convertView.findViewById(R.id.next_date);
            holder.remarkView = (TextView) convertView.findViewById(R.id.remark);
            holder.currKmView = (TextView) convertView.findViewById(R.id.curr_km);
            holder.nextKmView = (TextView) convertView.findViewById(R.id.next_uk);
            holder.chainView = (TextView) convertView.findViewById(R.id.chain_name);

            convertView.setTag(holder);
        } else {
            holder = (MechanicViewHolder) convertView.getTag();
        }

        MechanicInfo mechanic = (MechanicInfo) mechanics.get(position);
        // Every view below is set on each bind, and both branches of each visibility choice run,
        // so a recycled row shows nothing left over from its previous record.
        holder.mechanic = mechanic;

        Format formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Timestamps are stored in seconds and scaled to the milliseconds the formatter expects,
        // so 1500000000 becomes 1500000000000; formatting uses the default time zone.
        holder.dateView.setText(formatter.format(mechanic.timestamp*1000L));
        holder.currKmView.setText(context.getString(R.string.km_format, String.valueOf(mechanic.curr_km)));
        holder.nextKmView.setText(context.getString(R.string.next_km_format, String.valueOf(mechanic.next_km)));
        // A next_timestamp of zero means no next date is stored, so a fixed placeholder text
        // replaces the formatted zero instant.
        holder.nextDateView.setText(context.getString(R.string.next_date,
                mechanic.next_timestamp == 0 ? "未录入" :
                        formatter.format(mechanic.next_timestamp*1000L)
        ));

        // The remark row collapses when the remark is null or empty.
        if (!TextUtils.isEmpty(mechanic.remark)) {
            holder.remarkView.setText(mechanic.remark);
            holder.remarkView.setVisibility(View.VISIBLE);
        } else {
            holder.remarkView.setVisibility(View.GONE);
        }

        // The chain name is only shown when it is non-empty, and it is wrapped in the chain_name
        // string resource.
        if (TextUtils.isEmpty(mechanic.chain_name)) {
            holder.chainView.setVisibility(View.GONE);
        } else {
            holder.chainView.setText(context.getString(R.string.chain_name, mechanic.chain_name));
            holder.chainView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the views of one row and the record last bound to it; it lives in the row's tag.
     */
    class MechanicViewHolder {
        MechanicInfo mechanic;
        TextView dateView;
        TextView nextDateView;
        TextView remarkView;
        TextView currKmView;
        TextView nextKmView;
        TextView chainView;
    }
}
