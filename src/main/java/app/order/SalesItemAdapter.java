/*
 * Lists ServiceItem2 entries with name, use count and price, recycling rows through a ViewHolder
 * kept in each row's tag. setItems swaps in the list and the owner then notifies the adapter.
 * getSalesItem lets click handlers look up an entry by position, returning null when no list or no
 * such entry exists.
 */
package app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.ArrayList;

import vip.ServiceItem2;

public class SalesItemAdapter extends BaseAdapter {
    private Context context;

    /**
     * Stays null until setItems is called; getCount then reports zero rows.
     */
    private ArrayList<ServiceItem2> mItems = null;

    public SalesItemAdapter(Context context) {
        this.context = context;
    }

    public ServiceItem2 getSalesItem(int position) {
        if (mItems == null) {
            return null;
        }
        if (position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    public void setItems(ArrayList<ServiceItem2> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows its row slot, not its item, when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only a fresh row is inflated and searched for its three text views; a reused row
            // gets its holder back from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sales_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.countView = (TextView) convertView.findViewById(R.id.count);
            holder.amountView = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ServiceItem2 item = mItems.get(position);
        holder.item = item;
        holder.nameView.setText(item.name);
        // The count goes through %s, so it prints whatever string form the count value has.
        holder.countView.setText(String.format("%s次", item.count));
        holder.amountView.setText(String.format("%s元", Utils.formatNumber(item.price)));

        return convertView;
    }

    class ViewHolder {
        ServiceItem2 item;
        TextView nameView;
        TextView countView;
        TextView amountView;
    }
}
