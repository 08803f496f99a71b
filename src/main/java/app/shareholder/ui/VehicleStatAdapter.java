/*
 * Binds per-vehicle CarBonusItem stats to ListView rows for the shareholder summary screen,
 * showing plate number, revenue, bonus, profit and order count. setItems swaps in a new list,
 * which shows only after notifyDataSetChanged, and getCount stays zero until one is set. Rows are
 * recycled through a ViewHolder stored in each view's tag.
 */
package app.shareholder.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import shareholder.CarBonusItem;
import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.ArrayList;

public class VehicleStatAdapter extends BaseAdapter {
    /**
     * Holds a row's TextViews so recycled rows skip findViewById; stat is set to the item the row
     * last showed.
     */
    class ViewHolder {
        CarBonusItem stat;

        TextView plateView;
        TextView revenueView;
        TextView dividendView;
        TextView profitView;
        TextView countView;
    }

    private Context context;
    /**
     * Null until setItems is called; getCount and getStat treat null as an empty list.
     */
    private ArrayList items = null;

    public VehicleStatAdapter(Context c) {
        context = c;
    }

    /**
     * Returns null for a missing list or a pos at or past the end, which lets the click handler
     * ignore such rows.
     */
    public CarBonusItem getStat(int pos) {
        if (items == null) {
            return null;
        }
        if (pos >= items.size()) {
            return null;
        }
        return (CarBonusItem) items.get(pos);
    }

    public void setItems(ArrayList list) {
        items = list;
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
        // Row ids come from each item's guid field.
        return ((CarBonusItem) items.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no row is available for reuse, so one is inflated and its views
        // are looked up once; otherwise the tagged holder is reused.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflated with a null parent, so the root's layout params from the XML are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.item_vehicle_stat, null);

            holder = new ViewHolder();
            holder.plateView = (TextView) convertView.findViewById(R.id.plate_num);
            holder.revenueView = (TextView) convertView.findViewById(R.id.revenue);
            holder.dividendView = (TextView) convertView.findViewById(R.id.bonus);
            holder.profitView = (TextView) convertView.findViewById(R.id.profit);
            holder.countView = (TextView) convertView.findViewById(R.id.order_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CarBonusItem item = (CarBonusItem) items.get(position);
        holder.stat = item;

        holder.plateView.setText(item.plateNum);
        holder.revenueView.setText(String.format("产值: %s元",
                Utils.formatNumber(item.revenue)));
        holder.dividendView.setText(String.format("分红: %s元",
                Utils.formatNumber(item.bonus)));

        // The profit and order-count texts end in a comma and space, separating them from the text
        // that follows on the row.
        holder.profitView.setText(String.format("毛利: %s元, ",
                Utils.formatNumber(item.profit)));

        // %d writes orderCount as a whole number between the label and its suffix.
        holder.countView.setText(String.format("订单数: %d次, ",
                item.orderCount));

        return convertView;
    }
}
