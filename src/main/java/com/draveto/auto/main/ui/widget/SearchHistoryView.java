/*
 * Shows past search keywords in a list and keeps them in a file chosen by storeKey. setStoreKey
 * loads that file into the adapter; addKeyword and row deletions change only the in-memory list,
 * and persistHistory writes it back, so changes are lost unless it is called. The file holds a
 * record count followed by each record's own serialized form. Tapping a row passes its keyword to
 * the OnKeywordClickListener.
 */
package com.draveto.auto.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draveto.auto.AppConstants;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.SerializableRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class SearchHistoryView extends LinearLayout implements AdapterView.OnItemClickListener {

    public interface OnKeywordClickListener {
        void onKeywordClick(String keyword);
    }

    private Context context;

    private ListView listView;
    private HistoryListAdapter adapter;
    private OnKeywordClickListener keywordClickListener;

    /**
     * Used until setStoreKey is called, so history read or written before then uses the "common"
     * file.
     */
    private String storeKey = "common";

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
        // Assigned after initViews, so nothing in initViews may read or write history, which needs
        // this field.
        this.context = context;
    }

    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.search_history_view, this);
        setClickable(true);

        adapter = new HistoryListAdapter(context);
        // Deletions update only the adapter; the file keeps the record until persistHistory runs.
        adapter.setOnHistoryDeleteListener(new HistoryListAdapter.OnHistoryDeleteListener() {
            @Override
            public void onHistoryDelete(SerializableRecord record) {
                adapter.removeRecord(record);
                adapter.notifyDataSetChanged();
            }
        });

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private ArrayList readHistory() {
        ArrayList records = new ArrayList();
        String filePathString = AppConstants.getFilePath(context, String.format("/search_history/%s/", storeKey));

        File file = new File(filePathString);
        if (file.exists()) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                // A failure part way is swallowed and the records read so far are kept: a file
                // claiming 3 records with a damaged third returns 2. A missing file returns an
                // empty list.
                int size = ois.readInt();
                for (int i = 0; i < size; i++) {
                    SerializableRecord serializableRecord = new SerializableRecord();
                    serializableRecord.readFromStream(ois);
                    records.add(serializableRecord);
                }
            } catch (Exception e) {

            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        return records;
    }

    /**
     * An empty list is never written; its file is removed instead.
     */
    private void writeHistory(ArrayList records) {
        if (records.isEmpty()) {
            new File(AppConstants.getFilePath(context, String.format("/search_history/%s/", storeKey))).delete();
            return;
        }

        String fileDir = String.format("/search_history/%s/", storeKey);
        String filePathString = AppConstants.getFilePath(context, fileDir);
        File file = new File(filePathString);
        // The directory is created if missing; if that fails the method returns without writing
        // and the old file stays as it was.
        File dir = file.getParentFile();
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return;
            }
        }
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            // Count first, so readHistory knows how many records follow.
            oos.writeInt(records.size());
            for (Iterator iterator = records.iterator(); iterator.hasNext();) {
                SerializableRecord record = (SerializableRecord) iterator.next();
                record.writeToStream(oos);
            }
        } catch (Exception e) {

        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public void addKeyword(String keyword) {
        // Only name is set on the new record; the keyword stays in memory until persistHistory.
        SerializableRecord record = new SerializableRecord();
        record.name = keyword;
        adapter.addRecord(record);
        adapter.notifyDataSetChanged();
    }

    public void persistHistory() {
        if (adapter != null && adapter.getRecords() != null) {
            writeHistory(adapter.getRecords());
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A null record at that position, or no listener set, makes the click do nothing.
        SerializableRecord item = adapter.getRecord(position);
        if (item != null && keywordClickListener != null) {
            keywordClickListener.onKeywordClick(item.name);
        }
    }

    public void setOnKeywordClickListener(OnKeywordClickListener listener) {
        this.keywordClickListener = listener;
    }

    /**
     * Replaces the adapter's records with the new key's file; anything added under the old key
     * since the last persistHistory is not saved first.
     */
    public void setStoreKey(String storeKey) {
        this.storeKey = storeKey;
        adapter.setRecords(readHistory());
        adapter.notifyDataSetChanged();
    }
}
