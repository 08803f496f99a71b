/*
 * Lists purchased entities, one row per entry. The caller supplies a raw list through setEntities,
 * and getCount reports zero until that list is set. getView binds each entry's trimmed name, its
 * expiry time to the minute, and the size of its purchasedEntities list into a recycled row. The
 * row's text views are cached in a holder kept on the view tag.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.MyEntity;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyEntityAdapter extends BaseAdapter {
    private Context context;
    private ArrayList entities = null;

    public MyEntityAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list is set or when the index is at or past the end of the list.
     */
    public MyEntity getEntity(int index) {
        if (entities == null) {
            return null;
        }
        if (index >= entities.size()) {
            return null;
        }
        return (MyEntity) entities.get(index);
    }

    /**
     * Keeps the caller's list by reference; call notifyDataSetChanged afterwards so a shown list
     * rereads it.
     */
    public void setEntities(ArrayList entities) {
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return (entities != null ? entities.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The entry's guid is the row id.
        return ((MyEntity) entities.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntityViewHolder holder;
        // Inflates and caches views only for a new row; a recycled row reuses the holder from its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_entity, null);
            holder = new EntityViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.entity_name);
            holder.expireView = (TextView) convertView.findViewById(R.id.expire_time);
            holder.countView = (TextView) convertView.findViewById(R.id.total_count);

            convertView.setTag(holder);
        } else {
            holder = (EntityViewHolder) convertView.getTag();
        }


        MyEntity entity = (MyEntity) entities.get(position);
        holder.entity = entity;

        // entity_name must be non-null because it is trimmed before display.
        holder.nameView.setText(entity.entity_name.trim());
        Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // expire_timestmap is in seconds and is scaled to milliseconds, so 1700000000 becomes
        // 1700000000000.
        holder.expireView.setText(formatter.format(entity.expire_timestmap*1000L));
        // Shows how many items the entry's purchasedEntities list holds, so that list must be
        // non-null.
        holder.countView.setText(String.valueOf(entity.purchasedEntities.size()));

        return convertView;
    }


    class EntityViewHolder {
        MyEntity entity;
        TextView nameView;
        TextView expireView;
        TextView countView;
    }
}
