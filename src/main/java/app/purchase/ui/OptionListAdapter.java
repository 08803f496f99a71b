/*
 * Adapts a raw list of ContactInfo entries for a list view, showing each entry's trimmed name in
 * the item_option_list layout. The list stays null until setItems supplies one, and in that state
 * the count is 0. Row views are reused through a ViewHolder stored as the view tag, and getItemAt
 * lets callers look up an entry without going out of range.
 */
package app.purchase.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui2.ContactInfo;
import com.draveto.auto.R;

public class OptionListAdapter extends BaseAdapter {

    /**
     * Holds ContactInfo entries only; getItemId, getView and getItemAt all cast to that type.
     */
    private ArrayList items = null;

    private Context context;

    public OptionListAdapter(Context context) {
        this.context = context;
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
        // The row id is the contact's guid, so ids stay stable when rows move.
        return ((ContactInfo) items.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A fresh row is inflated and tagged with its holder only when no recycled view is passed
        // in; otherwise the stored holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_option_list, null);
            viewHolder = new ViewHolder();

            viewHolder.textView = (TextView) convertView.findViewById(R.id.entry_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ContactInfo item = (ContactInfo) items.get(position);
        viewHolder.item = item;
        viewHolder.textView.setText(item.name.trim());

        return convertView;
    }

    /**
     * Returns null instead of throwing when there is no list or the position is at or past its
     * size.
     */
    public ContactInfo getItemAt(int position) {
        if(items == null) {
            return null;
        }

        if(position >= items.size()) {
            return null;
        }

        return (ContactInfo) items.get(position);
    }

    /**
     * Stores the reference only; a list already on screen redraws once notifyDataSetChanged is
     * called on this adapter.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    class ViewHolder {
        TextView textView;
        ContactInfo item;
    }
}
