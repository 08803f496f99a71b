/*
 * Shows a provider's purchased stock from a ProductLoader and collects the user's picks in a
 * ReturnEntityAdapter. The loader is created with the provider guid and reports to the main-thread
 * handler, which reloads the result list or shows a status text. Search text goes to the loader on
 * every edit. Taps and edits in the picked list both end in updateTotal, which enables confirm.
 * submit serialises the picked records into a Parcel byte array for the caller.
 */
package com.draveto.auto.storage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.BaseActivity;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;
import java.util.List;

import app.loader.ProductLoader;
import app.ui2.StockRecord;

/**
 * Picks products purchased from one provider to put on a return order: a search over the
 * provider's purchased stock, tapping a row adds one unit to the picked list below, and confirm
 * returns the picked records ("extra_product_data": a count followed by that many StockRecords).
 */
public class PurchaseEntityListActivity extends BaseActivity {

    /**
     * When the caller leaves this extra out, the loader is created with provider guid 0L.
     */
    public static final String EXTRA_PROVIDER_GUID = "extra_provider_guid";

    private ProductLoader loader;
    private ArrayAdapter<StockRecord> resultAdapter;
    private ReturnEntityAdapter pickedAdapter;
    private TextView emptyText;
    private TextView totalText;
    private TextView submitButton;

    /**
     * The handler runs on the main looper, so loader notifications can update views directly. arg1
     * 1 shows the loading text and 2 reloads the list. For arg1 4, arg2 4 or 5 reloads the list
     * and sets the not-found text; any other arg2 passes msg.obj as a TaskResult to its status
     * handling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages already queued can still arrive while the activity is closing; they are
            // dropped here.
            if (isFinishing()) {
                return;
            }
            if (msg.arg1 == 1) {
                emptyText.setText("加载中...");
            } else if (msg.arg1 == 2) {
                showResults();
            } else if (msg.arg1 == 4) {
                if (msg.arg2 == 4 || msg.arg2 == 5) {
                    showResults();
                    emptyText.setText("没有找到产品");
                } else {
                    // The empty text is cleared first, so the status handling is not shown under a
                    // stale loading message.
                    emptyText.setText("");
                    ((TaskResult) msg.obj).handleStatusCode(PurchaseEntityListActivity.this);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_entity_list);

        Context appContext = getApplicationContext();
        // The loader gets the application context rather than the activity.
        loader = new ProductLoader(appContext, getIntent().getLongExtra(EXTRA_PROVIDER_GUID, 0L));
        // The handler is registered before any query runs. onDestroy removes it.
        loader.addObserver(handler, 1);

        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        // In edit mode the action bar works as the search field for the result list.
        actionBar.setEditMode(true);
        actionBar.setEditChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends the trimmed text, so "  abc " and "abc" run the same query.
                loader.setQuery(s.toString().trim(), false);
            }
        });

        // super.getView binds the row from the record's own text. text1 is then overwritten with
        // name and model, and text2 with the purchased and remaining counts.
        resultAdapter = new ArrayAdapter<StockRecord>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                StockRecord item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.name + "  " + item.model);
                ((TextView) view.findViewById(android.R.id.text2)).setText("采购数量：" + Utils.formatNumber(item.purchasedCount)
                        + "    剩余数量：" + Utils.formatNumber(item.remainingCount));
                return view;
            }
        };
        ListView listView = (ListView) findViewById(android.R.id.list);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        // While the list is empty the list shows the status text view, which the handler fills
        // with the loading or not-found message.
        listView.setEmptyView(emptyText);
        listView.setAdapter(resultAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockRecord item = resultAdapter.getItem(position);
                // A record with zero or negative remaining count never reaches the picked list.
                // For example, remainingCount 0 only shows a toast.
                if (item.remainingCount <= 0) {
                    Utils.showToast(PurchaseEntityListActivity.this, "该产品没有剩余数量");
                    return;
                }
                // After the increment the tap path refreshes the picked list and the total itself.
                pickedAdapter.incrementItem(item);
                pickedAdapter.notifyDataSetChanged();
                updateTotal();
            }
        });

        // The adapter holds a raw list. Code that reads getData casts each item to StockRecord.
        pickedAdapter = new ReturnEntityAdapter(this, new ArrayList());
        pickedAdapter.setListener(new ReturnEntityAdapter.QuantityListener() {
            @Override
            public void onQuantityChanged(StockRecord item) {
                updateTotal();
            }

            @Override
            public void onItemRemoved(StockRecord item) {
                updateTotal();
            }
        });
        RecyclerView pickedView = (RecyclerView) findViewById(R.id.recycler_view);
        pickedView.setLayoutManager(new LinearLayoutManager(this));
        pickedView.setAdapter(pickedAdapter);

        totalText = (TextView) findViewById(R.id.tv_amount);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The first total is 0, so confirm starts disabled. showResults shows whatever the loader
        // already holds, which may be nothing.
        updateTotal();
        showResults();
    }

    @Override
    protected void onDestroy() {
        // The observer is removed and the loader cancelled before the activity is torn down, so no
        // new results are posted to it.
        loader.removeObserver(handler);
        loader.cancel();
        super.onDestroy();
    }

    private void showResults() {
        // clear followed by addAll replaces the rows rather than appending to them.
        resultAdapter.clear();
        resultAdapter.addAll(loader.getProducts());
    }

    /**
     * Adds up the rate field of each picked record. For example, rates 12.5 and 7 give 19.5 and
     * enable confirm. An empty list, or rates that sum to 0 or less, keep confirm disabled.
     */
    private void updateTotal() {
        double total = 0;
        for (Object item : pickedAdapter.getData()) {
            total += ((StockRecord) item).rate;
        }
        totalText.setText(Utils.formatNumber(total));
        submitButton.setEnabled(total > 0);
    }

    /**
     * The byte layout is an int count followed by each record's writeToParcel output, in list
     * order. A reader must unmarshall the bytes and read them back in that same order.
     */
    private void submit() {
        List picked = pickedAdapter.getData();
        Parcel p = Parcel.obtain();
        p.writeInt(picked.size());
        for (Object item : picked) {
            ((StockRecord) item).writeToParcel(p);
        }
        Intent data = new Intent();
        data.putExtra("extra_product_data", p.marshall());
        // The Parcel is recycled only after marshall has produced the byte array that goes into
        // the Intent.
        p.recycle();
        setResult(RESULT_OK, data);
        finish();
        // Confirm closes with the same transition as the back button.
        overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
    }
}
