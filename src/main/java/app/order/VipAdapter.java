/*
 * Supplies VipBrief rows, which show only the trimmed name, to the list in ProviderSearchFragment.
 * It follows the same pattern as TicketAdapter: a raw list is set, getCount is 0 while unset, and
 * rows are reused through a ViewHolder tag.
 */
package app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import vip.VipBrief;
import com.draveto.auto.R;

public class VipAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items = null;

    public VipAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no items are set or the position is past the end; onItemClick relies on
     * this.
     */
    public VipBrief getItemAt(int position) {
        if (items == null) {
            return null;
        }

        if (position >= items.size()) {
            return null;
        }

        return (VipBrief) items.get(position);
    }

    /**
     * Keeps the given list reference; callers call notifyDataSetChanged afterward.
     */
    public void setItems(ArrayList items) {
        this.items = items;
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
        // The item's guid becomes the ListView row id.
        return ((VipBrief) items.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip, null);
            holder = new ViewHolder();

            holder.nameView = convertView.findViewById(R.id.vip_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VipBrief item = (VipBrief) items.get(position);
        holder.item = item;

        // Trimmed only for display; the stored name keeps its spaces.
        holder.nameView.setText(item.name.trim());

        return convertView;
    }

    class ViewHolder {
        VipBrief item;

        TextView nameView;
    }
}
