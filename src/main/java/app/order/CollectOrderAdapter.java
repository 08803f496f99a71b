/*
 * Lists CollectOrder2 records in a ListView. The caller passes the list to setItems and then
 * notifies the adapter. getView inflates a row, or reuses a recycled one, and fills it through a
 * cached holder. getOrderAt gives click handlers a lookup that returns null when the position is
 * out of range. The list is kept by reference.
 */
package app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import vip.CollectOrder2;

public class CollectOrderAdapter extends BaseAdapter {

    private ArrayList items = null;

    private Context context;

    public CollectOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of throwing when no list is set or the position is at or past the end.
     * With 3 items, position 3 gives null.
     */
    public CollectOrder2 getOrderAt(int position) {
        if (items == null) {
            return null;
        }
        if (position >= items.size()) {
            return null;
        }
        return (CollectOrder2) items.get(position);
    }

    /**
     * Only swaps the reference. Rows change once the caller calls notifyDataSetChanged.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A missing list counts as zero rows, so the ListView shows its empty view instead of
        // failing.
        return items != null ? items.size() : 0;
    }

    /**
     * Unlike getOrderAt, this method and getItemId index the list directly, so they need a list to
     * be set and an in-range position.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the order's orderGuid, widened to long.
        return ((CollectOrder2) items.get(position)).orderGuid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectOrderViewHolder holder = null;

        // A new row looks up its four TextViews once and stores them as the view's tag. A recycled
        // row takes them back from the tag, so findViewById is skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.collect_order_item, null);
            holder = new CollectOrderViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);

            convertView.setTag(holder);
        } else {
            holder = (CollectOrderViewHolder) convertView.getTag();
        }

        CollectOrder2 order = (CollectOrder2) items.get(position);
        holder.order = order;
        holder.nameView.setText(order.plateNum);
        holder.detailView.setText(order.vipName);
        holder.statusView.setText(order.cardNum);
        // The price is formatted by Utils.formatNumber and then placed into the
        // text_amount_with_yuan string resource.
        holder.amountView.setText(context.getString(R.string.text_amount_with_yuan, Utils.formatNumber(order.price)));

        return convertView;
    }

    /**
     * Inner, not static, class. It caches one row's views and the order that row currently shows.
     */
    class CollectOrderViewHolder {
        CollectOrder2 order;

        TextView nameView;
        TextView statusView;
        TextView amountView;
        TextView detailView;
    }
}
