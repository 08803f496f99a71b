package com.draveto.auto.main.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.SerializableRecord;

import java.util.ArrayList;

/**
 * Rows of SearchHistoryView: one past keyword each, newest first, with a delete button that asks
 * the listener to remove the record.
 */
public class HistoryListAdapter extends BaseAdapter {

    public interface OnHistoryDeleteListener {
        void onHistoryDelete(SerializableRecord record);
    }

    private final Context context;
    /**
     * Holds SerializableRecord items. getRecords returns this same list, so a caller that changes
     * it changes the rows.
     */
    private ArrayList records = new ArrayList();
    private OnHistoryDeleteListener deleteListener;

    public HistoryListAdapter(Context context) {
        this.context = context;
    }

    public void setOnHistoryDeleteListener(OnHistoryDeleteListener listener) {
        this.deleteListener = listener;
    }

    public ArrayList getRecords() {
        return records;
    }

    public void setRecords(ArrayList records) {
        // null becomes an empty list so getCount never meets null. A list that is passed in is
        // kept by reference.
        this.records = records != null ? records : new ArrayList();
    }

    /**
     * A keyword already in the list moves to the top instead of being added twice.
     */
    public void addRecord(SerializableRecord record) {
        // Walks backwards so removing index i does not shift entries not yet checked. Every
        // earlier record with the same name goes; records with a null name are never removed this
        // way.
        for (int i = records.size() - 1; i >= 0; i--) {
            SerializableRecord old = (SerializableRecord) records.get(i);
            if (old.name != null && old.name.equals(record.name)) {
                records.remove(i);
            }
        }
        // The newest record goes to index 0. The list has no size limit here.
        records.add(0, record);
    }

    public void removeRecord(SerializableRecord record) {
        // Matches by equals; the listener gets the same object the row holds, so passing it back
        // removes that row's record.
        records.remove(record);
    }

    public SerializableRecord getRecord(int position) {
        // Out-of-range positions give null instead of throwing, unlike getItem.
        if (position < 0 || position >= records.size()) {
            return null;
        }
        return (SerializableRecord) records.get(position);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's serial.
        return ((SerializableRecord) records.get(position)).serial;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
            holder = new ViewHolder();
            holder.keywordView = (TextView) convertView.findViewById(R.id.keyword);
            holder.deleteView = convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SerializableRecord record = (SerializableRecord) records.get(position);
        holder.keywordView.setText(record.name);
        // Set again on every bind so a recycled row deletes its current record. The adapter
        // removes nothing itself; the listener must call removeRecord and then
        // notifyDataSetChanged.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onHistoryDelete(record);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView keywordView;
        View deleteView;
    }
}
