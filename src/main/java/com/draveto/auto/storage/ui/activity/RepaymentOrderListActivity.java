/*
 * Lets the user pick debt orders from a list cached by CacheHolder, choose a pay type and submit
 * one batch repayment for the chosen orders. onCreate reads the debt type and the cached orders,
 * turning each order into a SelectableItem. initView builds the list, and updateSummary recounts
 * the selection after every tap. The confirm button opens PayTypeDialog, which queries the pay
 * types; picking one opens ConfirmPaymentDialog. Confirming there starts doPurchaseRepayment or
 * doReturnRepayment with selectedOrders. The dialogs and the task callbacks share loadingDialog,
 * selectedOrders and the text of totalAmountView, which carries the amount from the summary into
 * the pay item.
 */
package com.draveto.auto.storage.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.purchase.ui.ItemListAdapter;
import app.callback.ConfirmCallback;
import app.dialog.TaskResultDialog;
import app.ui.widget.LoadingDialog;
import app.ui2.PartyInfo;
import app.ui2.PurchaseOrder;
import app.ui2.SalesOrder;
import app.ui2.SelectableItem;
import app.purchase.task.BatchDebtPurchaseOrderTask;
import app.purchase.task.BatchDebtReturnOrderTask;
import app.purchase.task.QueryStorefrontPayTypeTask;

public class RepaymentOrderListActivity extends BaseActivity {
    private static final String TAG = RepaymentOrderListActivity.class.getSimpleName();

    /**
     * Application context set in onCreate; the pay type adapter, the pay type query and
     * ProcessExitManager all use it.
     */
    private Context context;
    private String providerName = "";
    /**
     * Chooses both which cached order class onCreate reads and which batch task the confirm dialog
     * starts; only the two string cases in those switches are handled.
     */
    private String debtType = "";
    /**
     * One SelectableItem per cached order, in the same order as the list rows, so a row position
     * indexes this list directly.
     */
    private List orders = new ArrayList();
    /**
     * Cleared and rebuilt by updateSummary on every change, so it always matches the selected
     * flags in orders; it is passed as-is to the repayment task.
     */
    private List selectedOrders = new ArrayList();
    /**
     * Only the select-all button reads or flips this; tapping single rows leaves it unchanged.
     */
    private boolean allSelected = true; // 初次点击全选，执行的是全不选操作

    private MultiTypeAdapter adapter;
    private ListView listView;
    private TextView selectedCountView;
    private TextView totalAmountView;
    private TextView confirmButton;

    /**
     * Created by ConfirmPaymentDialog just before a task starts and dismissed on the UI thread in
     * that task's result callback.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds the BatchDebtReturnOrderTask started by doReturnRepayment; it is non-null only while
     * that task runs, which blocks a second start.
     */
    private BatchDebtReturnOrderTask purchaseRepaymentTask = null;
    /**
     * Holds the BatchDebtPurchaseOrderTask started by doPurchaseRepayment; it is non-null only
     * while that task runs.
     */
    private BatchDebtPurchaseOrderTask returnRepaymentTask = null;

    /**
     * Dialog that lists the pay types from QueryStorefrontPayTypeTask; tapping one builds a
     * PayItem for the selected total, opens ConfirmPaymentDialog and closes itself.
     */
    private class PayTypeDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
        private ItemListAdapter payTypeAdapter;
        private ArrayList payTypes = new ArrayList();
        private QueryStorefrontPayTypeTask payTypeTask;
        private ListView payTypeListView;

        public PayTypeDialog(Context context) {
            super(context, R.style.NoFrameDialogTheme);
            setContentView(R.layout.dialog2_select_pay_type);
            // The dialog cannot be cancelled by default, but a touch outside still cancels it, and
            // onKey dismisses it on Back.
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            payTypeAdapter = new ItemListAdapter(RepaymentOrderListActivity.this.context);
            payTypeListView = findViewById(R.id.lv_list_dialog_list);
            payTypeListView.setAdapter(payTypeAdapter);
            // The progress view stays visible until the adapter gets items, including when
            // filtering leaves the list empty.
            payTypeListView.setEmptyView(findViewById(R.id.ll_progress_view));
            payTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    PartyInfo item = (PartyInfo) payTypeAdapter.getItemAt(position);
                    if (item != null) {
                        PayItem payItem = new PayItem();
                        payItem.pay_type_guid = item.guid;
                        payItem.pay_type_name = item.name;
                        try {
                            // substring(1) drops the leading "￥" that updateSummary writes, so
                            // "￥120.50" parses as 120.5; if parsing fails, pay_amount is left
                            // untouched.
                            payItem.pay_amount = Double.valueOf(totalAmountView.getText().toString().substring(1));
                        } catch (Exception e) {
                        }

                        final Dialog confirmPayDialog = new ConfirmPaymentDialog(RepaymentOrderListActivity.this, payItem);
                        // Showing a dialog on a finishing activity is skipped; this dialog is
                        // dismissed either way.
                        if (!isFinishing()) {
                            confirmPayDialog.show();
                        }
                        dismiss();
                    }
                }
            });

            findViewById(R.id.tv_dialog_left_action).setOnClickListener(this);

            loadPayTypes();
        }

        private void loadPayTypes() {
            // Only one query runs at a time; a call made while one is pending returns without
            // doing anything.
            if (payTypeTask != null) {
                return;
            }
            payTypeTask = new QueryStorefrontPayTypeTask(context,
                    new QueryStorefrontPayTypeTask.StorefrontPayTypeCallback() {
                        @Override
                        public void onTaskStarted() {
                        }

                        @Override
                        public void onResult(TaskResult result, Object... results) {
                            // Read before the status check, but the list is only used when the
                            // status is 200.
                            final ArrayList items = (ArrayList) results[0];
                            // Reset before the isFinishing check, so a later loadPayTypes can
                            // start a new query whatever happens below.
                            payTypeTask = null;

                            if (isFinishing()) {
                                return;
                            }
                            // Posts the adapter update to the UI thread, whichever thread delivers
                            // the result.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.statusCode == 200) {
                                        payTypes.clear();
                                        // Rebuilds payTypes from scratch, so repeated successful
                                        // queries do not pile up duplicates.
                                        for (Iterator it = items.iterator(); it.hasNext();) {
                                            PartyInfo pi = (PartyInfo) it.next();
                                            // 不显示此支付类型
                                            if (pi.interId == 100222L) {
                                                continue;
                                            }
                                            payTypes.add(pi);
                                        }
                                        payTypeAdapter.setItems(payTypes);
                                        payTypeAdapter.notifyDataSetChanged();
                                    } else {
                                        // Non-200 results leave the pay type list as it was and
                                        // pass the status to TaskResult for its usual handling.
                                        result.handleStatusCode(RepaymentOrderListActivity.this);
                                    }
                                }
                            });
                        }
                    },
                    true);
            payTypeTask.start();
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            final int viewId = v.getId();
            switch (viewId) {
                case R.id.tv_dialog_left_action:
                    dismiss();
                    break;
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every event other than a key release is consumed, so only the release acts: Back
            // then dismisses, and other keys fall through as unhandled.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Dialog that shows the chosen pay type and amount; its left action starts the batch repayment
     * for selectedOrders.
     */
    private class ConfirmPaymentDialog extends Dialog implements View.OnClickListener {
        private PayItem payItem = new PayItem();
        private TextView payTypeNameView;
        private TextView payAmountView;

        public ConfirmPaymentDialog(Context context, PayItem pay) {
            super(context, R.style.NoFrameDialogTheme);
            setContentView(R.layout.dialog2_pay_confirm);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            payItem = pay;

            payTypeNameView = (TextView) findViewById(R.id.tv_pay_type);
            payTypeNameView.setText(payItem.pay_type_name);
            payAmountView = (TextView) findViewById(R.id.tv_pay_amount);
            payAmountView.setText(Utils.formatNumber(payItem.pay_amount));

            // With card_remaining equal to zero, the card amount view keeps the text from its
            // layout.
            if (payItem.card_remaining != 0) {
                TextView cardAmountView = findViewById(R.id.tv_card_amount);
                cardAmountView.setText(Utils.formatNumber(payItem.card_remaining));
            }

            findViewById(R.id.tv_dialog_left_action).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            final int viewId = v.getId();
            switch (viewId) {
                case R.id.tv_dialog_left_action:
                    // Stored in the field before any other step so that the task callbacks can
                    // dismiss it later.
                    loadingDialog = new LoadingDialog(RepaymentOrderListActivity.this);
                    if (isFinishing()) {
                        return;
                    }
                    loadingDialog.show();

                    // Builds a fresh PayItem from only the guid, pay type and service/entity
                    // fields of the chosen item; pay_amount and card_remaining are not copied into
                    // it.
                    PayItem payItem = new PayItem();
                    payItem.guid = this.payItem.guid;
                    payItem.pay_type_guid = this.payItem.pay_type_guid;
                    payItem.pay_type_name = this.payItem.pay_type_name;
                    payItem.service_item_guid = this.payItem.service_item_guid;
                    payItem.entity_name = this.payItem.entity_name;
                    payItem.service_item_name = this.payItem.service_item_name;

                    // Only these two debt types start a task; any other value starts none.
                    switch (debtType) {
                        case "purchase_order_debt_type":
                            doPurchaseRepayment(payItem, selectedOrders);
                            break;
                        case "return_order_debt_type":
                            doReturnRepayment(payItem, selectedOrders);
                            break;
                    }
                    // Dismisses as soon as the task starts; the outcome arrives later through the
                    // callbacks, which dismiss loadingDialog.
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Starts BatchDebtPurchaseOrderTask with the pay item and the chosen orders; it returns early
     * while returnRepaymentTask still holds a running task.
     */
    private void doPurchaseRepayment(PayItem payItem, List selectedOrders) {
        if (returnRepaymentTask != null) {
            return;
        }
        returnRepaymentTask = new BatchDebtPurchaseOrderTask(this, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... results) {
                // Cleared first, so a new repayment can be started after any result, even one that
                // is then ignored because the activity is finishing.
                returnRepaymentTask = null;

                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is closed before every outcome is shown.
                        loadingDialog.dismiss();

                        // 200 shows a success dialog whose button closes the screen with a fade.
                        // 202 and 215 show the server's desc, or a fixed fallback text when desc
                        // is empty, and keep the screen open so the user can retry. Any other
                        // status goes to handleStatusCode.
                        if (result.statusCode == 200) {
                            final TaskResultDialog dialog1 = new TaskResultDialog(RepaymentOrderListActivity.this, "还款成功");
                            dialog1.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();
                                    finish();
                                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                                }
                            });
                            dialog1.show();
                        } else if (result.statusCode == 202) {
                            final TaskResultDialog dialog2 = new TaskResultDialog(RepaymentOrderListActivity.this,
                                    TextUtils.isEmpty(result.desc) ? "支付方式不存在" : result.desc);
                            dialog2.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog2.dismiss();
                                }
                            });
                            dialog2.show();
                        } else if (result.statusCode == 215) {
                            final TaskResultDialog dialog4 = new TaskResultDialog(RepaymentOrderListActivity.this,
                                    TextUtils.isEmpty(result.desc) ? "支付金额大于应付金额，请修改多余支付项" : result.desc);
                            dialog4.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog4.dismiss();
                                }
                            });
                            dialog4.show();
                        } else {
                            result.handleStatusCode(RepaymentOrderListActivity.this);
                        }
                    }
                });
            }
        }, payItem, selectedOrders);
        returnRepaymentTask.start();
    }

    /**
     * Same flow as doPurchaseRepayment, but it runs BatchDebtReturnOrderTask and is guarded by
     * purchaseRepaymentTask.
     */
    private void doReturnRepayment(PayItem payItem, List selectedOrders) {
        if (purchaseRepaymentTask != null) {
            return;
        }
        purchaseRepaymentTask = new BatchDebtReturnOrderTask(this, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... results) {
                // Cleared first so that a later confirm can start the task again.
                purchaseRepaymentTask = null;

                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        // Outcome handling matches doPurchaseRepayment status for status: only 200
                        // closes the screen.
                        if (result.statusCode == 200) {
                            final TaskResultDialog dialog1 = new TaskResultDialog(RepaymentOrderListActivity.this, "还款成功");
                            dialog1.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();
                                    finish();
                                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                                }
                            });
                            dialog1.show();
                        } else if (result.statusCode == 202) {
                            final TaskResultDialog dialog2 = new TaskResultDialog(RepaymentOrderListActivity.this,
                                    TextUtils.isEmpty(result.desc) ? "支付方式不存在" : result.desc);
                            dialog2.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog2.dismiss();
                                }
                            });
                            dialog2.show();
                        } else if (result.statusCode == 215) {
                            final TaskResultDialog dialog4 = new TaskResultDialog(RepaymentOrderListActivity.this,
                                    TextUtils.isEmpty(result.desc) ? "支付金额大于应付金额，请修改多余支付项" : result.desc);
                            dialog4.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog4.dismiss();
                                }
                            });
                            dialog4.show();
                        } else {
                            result.handleStatusCode(RepaymentOrderListActivity.this);
                        }
                    }
                });
            }
        }, payItem, selectedOrders);
        purchaseRepaymentTask.start();
    }

    /**
     * Recounts the selection in list order and adds up what is still owed. Each selected item
     * contributes quantity minus amount, which onCreate fills as total price minus total paid.
     * Example: selected orders (300, 100) and (50, 50) give a count of 2 and a total of 200 + 0 =
     * 200.
     */
    private void updateSummary() {
        selectedOrders.clear();
        int count = 0;
        double amount = 0.0f;
        SelectableItem item;
        for (Iterator it = orders.iterator(); it.hasNext();) {
            item = (SelectableItem) it.next();
            if (item.selected) {
                ++count;
                amount += item.quantity - item.amount;
                selectedOrders.add(item);
            }
        }

        selectedCountView.setText(String.valueOf(count));
        // The "￥" prefix is what PayTypeDialog strips with substring(1) when it reads this text
        // back as the pay amount.
        totalAmountView.setText("￥" + Utils.formatNumber(amount));
        // With nothing selected, confirm is disabled, so the pay type dialog cannot open on an
        // empty selection.
        confirmButton.setEnabled(count > 0);
    }

    private void initView() {
        ActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });
        actionBar.titleView.setText(providerName);
        // Each tap writes the same value to every item, alternating false, true, false and so on;
        // because allSelected starts true, the first tap deselects all.
        actionBar.addTextButton("全选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator it = orders.iterator();
                while (it.hasNext()) {
                    SelectableItem item = (SelectableItem) it.next();
                    item.selected = !allSelected;
                }
                allSelected = !allSelected;
                // The adapter is refreshed before the summary, so the check icons and the totals
                // both reflect the new flags.
                adapter.notifyDataSetChanged();
                updateSummary();
            }
        });

        listView = findViewById(android.R.id.list);
        // position indexes orders directly because the adapter is backed by that same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                ((SelectableItem) orders.get(position)).selected = !((SelectableItem) orders.get(position)).selected;
                adapter.notifyDataSetChanged();
                updateSummary();
            }
        });
        // The adapter wraps the orders list itself, so changes to item flags show up after
        // notifyDataSetChanged without copying.
        adapter = new MultiTypeAdapter(this, orders, R.layout.list_item2_select_provider) {
            public void bindItem(final ViewHolder holder, final SelectableItem item) {
                TextView nameView = (TextView) holder.findViewById(R.id.content);
                // itemId holds the order's createTimestamp and is multiplied by 1000 before
                // formatting; the long literal keeps the product in long arithmetic.
                nameView.setText(item.label + " (" + DateUtils2.formatDateAndMinute(item.itemId * 1000L) + ")");

                TextView amountView = (TextView) holder.findViewById(R.id.amount);
                // Shows the same outstanding value, quantity minus amount, that updateSummary adds
                // into the total.
                amountView.setText("￥" + Utils.formatNumber(item.quantity - item.amount));

                ImageView imageView = (ImageView) holder.findViewById(R.id.ic);
                imageView.setBackgroundResource(item.selected ? R.drawable.ic_checked : R.drawable.ic_unchecked);
            }

            @Override
            public void convert(ViewHolder holder, Object item) {
                bindItem(holder, (SelectableItem) item);
            }
        };
        listView.setAdapter(adapter);

        selectedCountView = findViewById(R.id.tv_selected_count);
        totalAmountView = findViewById(R.id.tv_total_amount);

        confirmButton = findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog, and that dialog starts its own pay type query.
                Dialog payTypeDialog = new PayTypeDialog(RepaymentOrderListActivity.this);
                if (!isFinishing()) {
                    payTypeDialog.show();
                }
            }
        });

        // Sets the initial count, total and button state from the flags the items already carry.
        updateSummary();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        // Registered under TAG here and removed in onDestroy, so the entry exists for the
        // activity's lifetime.
        ProcessExitManager.getInstance(context).addEntry(TAG);

        Intent intent = getIntent();
        providerName = intent.getStringExtra("extra_provider_name");
        debtType = intent.getStringExtra("extra_debt_type");

        setContentView(R.layout.activity2_batch_debt_select_order_list_view);

        try {
            orders.clear();
            // A null debtType makes this String switch throw, and a missing or mistyped cache
            // entry fails in the loop; both end in the catch below. Each order maps
            // createTimestamp to itemId, totalPaid to amount, totalPrice to quantity and guid to
            // linkedGuid.
            switch (debtType) {
                case "purchase_order_debt_type":
                    // Reads the list stored in CacheHolder under the same key that onDestroy
                    // removes.
                    ArrayList<SalesOrder> orders1 = (ArrayList<SalesOrder>) CacheHolder.INSTANCE.get("order_list_data");
                    for (SalesOrder order : orders1) {
                        SelectableItem item = new SelectableItem();
                        item.itemId = order.createTimestamp;
                        item.amount = order.totalPaid;
                        item.quantity = order.totalPrice;
                        item.label = order.providerName;
                        item.linkedGuid = order.guid;
                        orders.add(item);
                    }
                    break;
                case "return_order_debt_type":
                    ArrayList<PurchaseOrder> orders2 = (ArrayList<PurchaseOrder>) CacheHolder.INSTANCE.get("order_list_data");
                    for (PurchaseOrder order : orders2) {
                        SelectableItem item = new SelectableItem();
                        item.itemId = order.createTimestamp;
                        item.amount = order.totalPaid;
                        item.quantity = order.totalPrice;
                        item.label = order.providerName;
                        item.linkedGuid = order.guid;
                        orders.add(item);
                    }
                    break;
            }
            // The cached list is removed once the screen closes for good (onDestroy), so only a
            // recreated screen reads it again.
        } catch (Exception e) {
            // finish() does not stop this method: execution goes on, and initView still builds the
            // list with whatever items were added before the failure.
            finish();
        }

        selectedOrders.clear();
        // Pre-fills the selection with every order; updateSummary inside initView then rebuilds it
        // from the items' selected flags.
        selectedOrders.addAll(orders);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing separates a final close from a teardown for recreation.
        if (isFinishing()) {
            CacheHolder.INSTANCE.remove("order_list_data");
        }
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume so the analytics library can track time
        // spent on this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
