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

/**
 * Plate keypad grid with the first half of the plate letters (A to M, without I); the letter and digit slots show it beside the other letter
 * grid. Keys are fixed, so the position is the id.
 */
public class LetterAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;

    public LetterAdapter(Context context) {
        this(context, "ABCDEFGHJKLM");
    }

    /**
     * One key per character of keys, in order. An empty string gives an empty grid.
     */
    protected LetterAdapter(Context context, String keys) {
        this.context = context;
        items = new ArrayList();
        for (int i = 0; i < keys.length(); i++) {
            NumberEditerItem item = new NumberEditerItem();
            item.value = String.valueOf(keys.charAt(i));
            items.add(item);
        }
    }

    /**
     * Throws for a position outside the keys, with no null fallback.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final KeyViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_number_key, null);
            holder = new KeyViewHolder();
            holder.valueView = (TextView) convertView.findViewById(R.id.value);
            convertView.setTag(holder);
        } else {
            holder = (KeyViewHolder) convertView.getTag();
        }

        // Rebound on every call because a recycled cell still holds its previous key.
        holder.item = (NumberEditerItem) items.get(position);
        holder.valueView.setText(holder.item.value);
        return convertView;
    }

    class KeyViewHolder {
        NumberEditerItem item;
        TextView valueView;
    }
}
