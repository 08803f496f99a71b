/*
 * Screen for returning products from one purchase order, identified by a guid from the intent. It
 * loads the returnable entities into a list whose adapter edits each row's reservedCount in place,
 * keeping a running total and an enabled state for submit. After a confirmation dialog, rows with
 * a positive count are sent as return items. On success the screen closes with RESULT_OK. Load and
 * submit each allow one task at a time, tracked by a nullable task field.
 */
package com.draveto.auto.storage.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.MessageDialog;
import app.purchase.task.PurchaseReturnEntitiesTask;
import app.purchase.task.QueryReturnableEntityTask;
import app.callback.ConfirmCallback;
import app.ui2.PurchaseEntity;
import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.umeng.analytics.MobclickAgent;
import app.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 退还采购单里的入库产品
 */
public class ReturnPurchaseEntityListActivity extends BaseActivity {
    private static final String TAG = "ReturnPurchaseEntityListActivity";

    private Context appContext;
    private LoadingDialog loadingDialog;
    private TextView emptyText;
    private TextView totalText;
    private TextView submitButton;
    private ListView listView;
    /**
     * The same list object is passed to the adapter constructor and is only cleared and refilled
     * in place.
     */
    private List items = new ArrayList();
    private MultiTypeAdapter adapter;

    /**
     * Defaults to 0 when the intent has no guid extra.
     */
    private long purchaseOrderGuid;

    /**
     * A non-null task marks a request in flight; each result callback clears its field.
     */
    private QueryReturnableEntityTask loadTask = null;
    private PurchaseReturnEntitiesTask submitTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        // Registered here and removed in onDestroy, so the entry lasts as long as this activity.
        ProcessExitManager.getInstance(appContext).addEntry(TAG);

        setContentView(R.layout.activity_return_purchase_entity_list);

        purchaseOrderGuid = getIntent().getLongExtra("extra_purchase_order_guid", 0L);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessExitManager.getInstance(appContext).removeEntry(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void loadItems() {
        // A second call while a load is running does nothing.
        if (loadTask != null) return;

        // The empty view shows a loading text until a successful result replaces it.
        emptyText.setText("加载中...");
        loadingDialog = loadingDialog != null ? loadingDialog : new LoadingDialog(this);
        loadingDialog.show();
        loadTask = new QueryReturnableEntityTask(this, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult taskResult, Object... values) {
                ArrayList srcItems = (ArrayList) values[0];
                loadTask = null;
                // UI work is skipped when the activity is finishing; the UI changes that follow
                // are posted with runOnUiThread.
                if (isFinishing()) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (taskResult.statusCode == 200) {
                            items.clear();
                            items.addAll(srcItems);
                            adapter.notifyDataSetChanged();
                            emptyText.setText("没有可以退还的产品");
                        } else {
                            // Any status other than 200 goes to the shared status handler, and the
                            // list is left unchanged.
                            taskResult.handleStatusCode(ReturnPurchaseEntityListActivity.this);
                        }
                    }
                });

            }
        }, purchaseOrderGuid);
        loadTask.start();
    }

    private void submitReturn() {
        if (submitTask != null) return;
        loadingDialog = loadingDialog != null ? loadingDialog : new LoadingDialog(this);
        loadingDialog.show();
        final ArrayList<PurchaseEntity.ReturnItem> returnItems = new ArrayList<>();
        // Only rows with a positive count are sent; for rows with 0, 2 and 1.5, two return items
        // are built.
        for (PurchaseEntity item : (List<PurchaseEntity>) items) {
            if (item.reservedCount > 0) {
                PurchaseEntity.ReturnItem returnItem = new PurchaseEntity.ReturnItem();
                returnItem.entityPurchaseGuid = item.entityPurchaseGuid;
                returnItem.returnCount = item.reservedCount;
                returnItems.add(returnItem);
            }
        }
        submitTask = new PurchaseReturnEntitiesTask(this, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult taskResult, Object... values) {
                // The task field is cleared before the finishing check, so a new submit is allowed
                // even if the UI update is skipped.
                submitTask = null;
                if (isFinishing()) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (taskResult.statusCode == 200) {
                            Utils.showToast(ReturnPurchaseEntityListActivity.this, "退还成功");
                            setResult(RESULT_OK);
                            finish();
                            overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                        } else if (taskResult.statusCode == 221) {
                            Utils.showToast(ReturnPurchaseEntityListActivity.this, "产品退还失败，产品剩余数量不足");
                        } else {
                            taskResult.handleStatusCode(ReturnPurchaseEntityListActivity.this);
                        }
                    }
                });
            }
        }, purchaseOrderGuid, returnItems);
        submitTask.start();
    }

    /**
     * Sums every row's reservedCount and flags whether any row exceeds its remaining count. Once
     * set, the flag stays true for the rest of the loop.
     */
    void updateTotals() {
        double total = 0;
        boolean exceed = false;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            PurchaseEntity entity = (PurchaseEntity) it.next();
            total += entity.reservedCount;
            if (!exceed) {
                exceed = entity.reservedCount > entity.entityPurchasedRemainCount;
            }
        }
        totalText.setText(Utils.formatNumber(total));
        // Example: rows with 2 of 3 remaining and 4 of 3 remaining give a total of 6 with the
        // exceed flag set, so submit is disabled; it is enabled only for a positive total with no
        // row over its limit.
        submitButton.setEnabled(total > 0 && !exceed);
    }

    private void initView() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        // The total and submit views are looked up before the adapter is created, because each
        // bind calls updateTotals, which uses them.
        totalText = (TextView) findViewById(R.id.tv_amount);

        submitButton = (TextView) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog(ReturnPurchaseEntityListActivity.this, "产品退还后无法回退，是否确认退还这些产品？");
                // Submission starts from the dialog's negative button, which dismisses the dialog
                // first.
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        submitReturn();
                    }
                });
                dialog.show();
            }
        });

        listView = (ListView) findViewById(android.R.id.list);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        listView.setEmptyView(emptyText);

        // The adapter is attached before loadItems, so the load callback's notifyDataSetChanged
        // reaches it.
        adapter = new ReturnPurchaseEntityAdapter(this, this, items, R.layout.item_return_purchase_entity);
        listView.setAdapter(adapter);

        loadItems();
    }

}
