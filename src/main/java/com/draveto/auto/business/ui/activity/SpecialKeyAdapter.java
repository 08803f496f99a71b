/*
 * Builds a fixed set of keys from a comma-separated string resource when constructed, wrapping
 * each value in a NumberEditerItem. It shows each value in a single-text cell. The list never
 * changes after construction.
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

public class SpecialKeyAdapter extends BaseAdapter {
    private ArrayList items = null;
    private Context context;

    public SpecialKeyAdapter(Context context) {
        this.context = context;

        // split drops trailing empty strings; for example, "A,B," gives two items, A and B.
        String[] values = context.getString(R.string.special_key_values).split(",");
        items = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            NumberEditerItem item = new NumberEditerItem();
            item.value = values[i];
            items.add(item);
        }
    }

    /**
     * No bounds check, so a position past the end throws.
     */
    public NumberEditerItem getNumberItem(int position) {
        return (NumberEditerItem) items.get(position);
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
        // The row id is the position, since the items carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NumberEditerViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_number_key, null);

            holder = new NumberEditerViewHolder();
            holder.valueView = (TextView) convertView.findViewById(R.id.value);

            convertView.setTag(holder);
        } else {
            holder = (NumberEditerViewHolder) convertView.getTag();
        }

        holder.item = (NumberEditerItem) items.get(position);
        holder.valueView.setText(holder.item.value);

        return convertView;
    }

    class NumberEditerViewHolder {
        NumberEditerItem item;
        TextView valueView;
    }
}
