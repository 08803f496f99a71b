/*
 * Presents the ten digits 0 to 9 as a fixed list of picker cells. The constructor builds one
 * NumberEditerItem per digit holding its text, and getView binds that text into a recycled
 * single-text row. The list never changes after construction, and row ids are simply positions.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.NumberEditerItem;

import java.util.ArrayList;

public class NumberPickerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;

    public NumberPickerAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
        // Items are added in ascending order, so a position equals its digit: position 7 holds
        // "7".
        for (int i = 0; i < 10; i++) {
            NumberEditerItem item = new NumberEditerItem();
            item.value = Integer.valueOf(i).toString();
            items.add(item);
        }
    }

    /**
     * Has no bounds check, unlike the other adapters here; positions outside 0 to 9 throw from
     * ArrayList.get.
     */
    public NumberEditerItem getNumberItem(int position) {
        return (NumberEditerItem) items.get(position);
    }

    @Override
    public int getCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items never change or reorder, so the position is a stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NumberViewHolder holder;
        // A new row is inflated and its text view cached only when there is no recycled row to
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_number_picker, null);
            holder = new NumberViewHolder();
            holder.valueView = (TextView) convertView.findViewById(R.id.number_value);

            convertView.setTag(holder);
        } else {
            holder = (NumberViewHolder) convertView.getTag();
        }

        NumberEditerItem item = (NumberEditerItem) items.get(position);
        holder.item = item;

        holder.valueView.setText(item.value);

        return convertView;
    }

    class NumberViewHolder {
        NumberEditerItem item;
        TextView valueView;
    }
}
