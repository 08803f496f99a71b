/*
 * Shows the outstanding orders handed over through the shared cache, lets the user tick orders and
 * pick a pay type, then pays the ticked orders one at a time. updateSummary rebuilds
 * selectedOrders and the count and total from each order's checked flag; the pay button opens
 * PayTypeDialog, which opens PayConfirmDialog. Confirming starts PaymentHandler, which walks
 * selectedOrders by index. Each step runs payOrder and/or loadOrderDetail, and the callback of
 * that work posts the next message. The outcomes gather in the shared volatile lists, and
 * FailureResultDialog sums them up when the walk ends.
 */
package com.draveto.auto.business.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import com.draveto.auto.R;
import com.draveto.auto.ActivityHandler;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.StatusMessages;
import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.business.data.model.PayType;
import com.draveto.auto.business.data.thread.AddPayItemTask;
import com.draveto.auto.business.data.thread.PayTypeSyncThread;
import com.draveto.auto.business.data.thread.RecordedOrderFetchThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The screen title reflects the optional query text passed in the launching intent, and the order
 * list itself comes from CacheHolder rather than the intent.
 */
public class RepaymentOrderListActivity extends BaseActivity {
    private static final String TAG = "RepaymentOrderListActivity";

    private Context context;
    private ListView listView;
    private MultiTypeAdapter orderAdapter;
    /**
     * Holds the same list object the order adapter displays, so toggling an order's checked flag
     * and notifying the adapter redraws the row.
     */
    private List orders = new ArrayList();
    /**
     * Rebuilt by updateSummary from the checked flags; PaymentHandler reads it by index during a
     * payment run, so it should not change while a run is in progress.
     */
    private List selectedOrders = new ArrayList();
    /**
     * Parallel to failedResults: entry i of one belongs with entry i of the other, which is how
     * FailureResultDialog pairs each order with its reason. Both are always appended together.
     */
    private volatile List failedOrders = new ArrayList();
    private volatile List failedResults = new ArrayList();
    /**
     * Orders whose detail fetch returned 200; its size is the success count in the result dialog.
     */
    private volatile List reloadedOrders = new ArrayList();
    /**
     * Orders whose pay call returned 200; the result dialog totals their payable minus paid.
     */
    private volatile List paidOrders = new ArrayList();
    private TextView selectedCountView;
    private TextView totalAmountView;

    private AddPayItemTask payTask;
    private RecordedOrderFetchThread detailTask;
    /**
     * Starts true, so the first press of the select-all button sets every order's checked flag to
     * false, and each later press flips all of them the other way.
     */
    private boolean allChecked = true;
    private TextView payButton;
    private PaymentHandler paymentHandler;
    private ProgressDialog2 progressDialog;
    private String queryText = "";

    /**
     * Drives a payment run as a chain of what == 1 messages; index is the next position in
     * selectedOrders, and a new handler is made per confirmation so each run starts at zero.
     */
    public static class PaymentHandler extends ActivityHandler {
        public RepaymentOrderListActivity activity;
        public PayItem payItem;

        public int index = 0;

        public PaymentHandler(RepaymentOrderListActivity activity, PayItem payItem) {
            super(activity);
            this.activity = activity;
            this.payItem = payItem;
        }

        @Override
        protected void handleTargetMessage(final Object rootObject, final Message msg) {
            processMessage((RepaymentOrderListActivity) rootObject, msg);
        }

        /**
         * Each message starts at most one step; the next message is posted only from the finished
         * step's callback (or directly for a negative amount), so orders are handled strictly one
         * after another.
         */
        protected void processMessage(RepaymentOrderListActivity object, Message msg) {
            if (msg.what == 1) {
                // Shows the index before it is incremented: with three selected orders the text
                // goes 0/3, 1/3, 2/3 and finally 3/3 on the message that ends the run.
                activity.progressDialog.progressText.setText(index + "/" + activity.selectedOrders.size());
                if (index < activity.selectedOrders.size()) {
                    CollectOrder order = (CollectOrder) activity.selectedOrders.get(index);
                    // The amount is set per order on the shared payItem. For example payable 120
                    // and paid 20 gives 100, so payOrder is used; payable 50 and paid 50 gives 0,
                    // so only the detail reload runs.
                    payItem.pay_amount = order.payable - order.paid;
                    if (payItem.pay_amount == 0) {
                        activity.loadOrderDetail(order);
                    } else if (payItem.pay_amount < 0) {
                        // payable is below the amount already paid
                        activity.failedOrders.add(order);
                        // Status 233 has no case of its own in the failure dialog, so its reason
                        // text comes from StatusMessages.
                        TaskResult result = new TaskResult();
                        result.statusCode = 233;
                        activity.failedResults.add(result);
                        // No network work was started for this order, so the chain is kept moving
                        // by posting the next message here.
                        obtainMessage(1).sendToTarget();
                    } else {
                        activity.payOrder(order, payItem);
                    }
                    // Incremented right after a step is started, so the callback's next message
                    // sees the following position.
                    index++;
                } else {
                    activity.progressDialog.dismiss();
                    // Pairs failedOrders and failedResults by position to build the rows of the
                    // result dialog.
                    List items = new ArrayList();
                    for (int i = 0; i < activity.failedOrders.size(); i++) {
                        FailureResultDialog.FailedOrder failedOrder = new FailureResultDialog.FailedOrder();
                        failedOrder.order = (CollectOrder) activity.failedOrders.get(i);
                        failedOrder.result = (TaskResult) activity.failedResults.get(i);
                        items.add(failedOrder);
                    }
                    Dialog dialog = new FailureResultDialog(activity, items);
                    if (activity != null && !activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Sends one payment for the order with the given pay item. On 200 the order is recorded as
     * paid and its detail is reloaded, and that reload posts the next message. On any other status
     * the failure is recorded and the next message is posted here.
     */
    private void payOrder(final CollectOrder order, PayItem item) {
        // Only one payment task may be in flight; the field is cleared at the start of its
        // callback.
        if (payTask != null) {
            return;
        }
        payTask = new AddPayItemTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... data) {
                payTask = null;
                if (result.statusCode == 200) {
                    paidOrders.add(order);
                    loadOrderDetail(order);
                } else {
                    failedOrders.add(order);
                    failedResults.add(result);
                    paymentHandler.obtainMessage(1).sendToTarget();
                }
            }
        }, order.guid, item);
        payTask.start();
    }

    /**
     * Fetches the order again by guid. Success or failure is recorded, and in both cases the next
     * handler message is posted, so every order that reaches this method advances the run by
     * exactly one step.
     */
    private void loadOrderDetail(final CollectOrder order) {
        if (detailTask != null) {
            return;
        }
        detailTask = new RecordedOrderFetchThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... data) {
                // The fetched list is read from the callback data but not used further here.
                ArrayList orderList = (ArrayList) data[0];
                detailTask = null;
                if (result.statusCode == 200) {
                    reloadedOrders.add(order);
                } else {
                    failedOrders.add(order);
                    failedResults.add(result);
                }
                paymentHandler.obtainMessage(1).sendToTarget();
            }
        }, order.guid);
        detailTask.start();
    }

    /**
     * Recomputes the selection from scratch. For example, two checked orders with payable minus
     * paid of 70 and 30 give a count of 2 and a total of 100. Unchecked orders add nothing to
     * either figure.
     */
    private void updateSummary() {
        selectedOrders.clear();
        int selectedCount = 0;
        double totalAmount = 0;
        Iterator eachOrder = orders.iterator();
        while (eachOrder.hasNext()) {
            CollectOrder order = (CollectOrder) eachOrder.next();
            selectedCount += order.checked ? 1 : 0;
            totalAmount += order.checked ? order.payable - order.paid : 0;
            if (order.checked) {
                selectedOrders.add(order);
            }
        }

        selectedCountView.setText(String.valueOf(selectedCount));
        // The total is shown with a one-character currency sign in front; PayTypeDialog strips
        // exactly that first character to read the amount back.
        totalAmountView.setText("\uffe5" + Utils.formatNumber(totalAmount));

        // Paying is only possible with at least one order ticked.
        payButton.setEnabled(selectedCount > 0);
    }

    private void initView() {
        ActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        // TextUtils.isEmpty also covers a null query text, which happens when the intent has no
        // such extra.
        actionBar.titleView.setText(TextUtils.isEmpty(queryText) ? "全部挂账订单" : "匹配“" + queryText + "”挂账订单");
        actionBar.addTextButton("全选", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every order gets the same new flag, so a mixed selection becomes all checked or
                // all unchecked depending on allChecked.
                Iterator it = orders.iterator();
                while (it.hasNext()) {
                    ((CollectOrder) it.next()).checked = !allChecked;
                }
                allChecked = !allChecked;
                orderAdapter.notifyDataSetChanged();
                updateSummary();
            }
        });
        listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
                // The click position indexes orders directly because the adapter shows that same
                // list.
                CollectOrder order = (CollectOrder) orders.get(position);
                order.checked = !order.checked;
                orderAdapter.notifyDataSetChanged();
                updateSummary();
            }
        });
        // Each row shows the plate number and start time, the remaining amount (payable minus
        // paid), and a checkbox image picked from the checked flag. startTimestamp is multiplied
        // by 1000 as a long to give milliseconds.
        orderAdapter = new MultiTypeAdapter(this, orders, R.layout.item_repayment_order_list) {
            public void bindOrder(ViewHolder holder, CollectOrder order) {
                ((TextView) holder.findViewById(R.id.content))
                        .setText(order.carInfo.plateNumberToString(RepaymentOrderListActivity.this)
                                + " (" + DateUtils2.formatDateAndMinute(order.startTimestamp * 1000L) + ")");
                ((TextView) holder.findViewById(R.id.time)).setText("\uffe5" + Utils.formatNumber(order.payable - order.paid));
                ((ImageView) holder.findViewById(R.id.checkbox))
                        .setBackgroundResource(order.checked ? R.drawable.item_checked : R.drawable.item_unchecked);
            }

            @Override
            public void convert(ViewHolder holder, Object itemData) {
                bindOrder(holder, (CollectOrder) itemData);
            }
        };
        listView.setAdapter(orderAdapter);

        selectedCountView = findViewById(R.id.selected);
        totalAmountView = findViewById(R.id.amount);
        payButton = findViewById(R.id.start);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built even if the activity is finishing, but it is only shown
                // while the activity is still alive.
                Dialog payDialog = new PayTypeDialog(RepaymentOrderListActivity.this);
                if (!isFinishing()) {
                    payDialog.show();
                }
            }
        });
        updateSummary();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept in the field, and this same call registers the screen
        // with the process exit manager under TAG.
        ProcessExitManager.getInstance(this.context = getApplicationContext()).addEntry(TAG);

        queryText = getIntent().getStringExtra("extra_query_text");
        setContentView(R.layout.activity_repayment_order_list);
        // The order list is handed over through the shared cache and removed once the screen
        // closes for good (onDestroy), so a recreated screen reads it again; a missing or wrong
        // entry ends the screen.
        try {
            orders.clear();
            orders.addAll((Collection) CacheHolder.INSTANCE.get("order_list_data"));
        } catch (Exception e) {
            // finish only marks the screen to close; the rest of onCreate still runs, with orders
            // left empty.
            finish();
        }
        selectedOrders.clear();
        selectedOrders.addAll(orders);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is only being recreated, so the cached list
        // survives for the new instance.
        if (isFinishing()) {
            CacheHolder.INSTANCE.remove("order_list_data");
        }

        ProcessExitManager.getInstance(this.context).removeEntry(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the page pause and resume to the Umeng analytics SDK so it can track sessions.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Loads the pay types, hides six inter_id values, and lists the rest. Choosing one builds a
     * PayItem that carries the current total and opens the confirmation dialog. The back key or
     * the ok button closes it.
     */
    private class PayTypeDialog extends Dialog implements View.OnClickListener,
            DialogInterface.OnKeyListener {
        final Handler handler = new Handler();
        private ListView listView;
        private PayTypeAdapter adapter;
        private PayTypeSyncThread loadTask;
        private ArrayList payTypes = new ArrayList();

        public PayTypeDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_pay_type_2);
            // The dialog is not cancelable, yet a touch outside it still closes it, and the back
            // key is handled in onKey.
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            adapter = new PayTypeAdapter(RepaymentOrderListActivity.this.context);
            listView = findViewById(R.id.pay_types);
            listView.setAdapter(adapter);
            listView.setEmptyView(findViewById(R.id.empty));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    PayType payType = adapter.getPayType(position);
                    if (payType != null) {
                        int interId = payType.inter_id;
                        PayItem payItem = new PayItem();
                        payItem.pay_type_guid = payType.guid;
                        payItem.pay_type_name = payType.name;
                        try {
                            // Reads the total back from the summary view by dropping its leading
                            // currency sign. If parsing fails, pay_amount keeps whatever value a
                            // new PayItem starts with.
                            payItem.pay_amount = Double.valueOf(totalAmountView.getText().toString()
                                    .substring(1));
                        } catch (Exception e) {
                        }
                        Dialog dialog = new PayConfirmDialog(RepaymentOrderListActivity.this, payItem);
                        if (!isFinishing()) {
                            dialog.show();
                        }
                        // The pay type dialog closes once the confirmation dialog has been handed
                        // the chosen item.
                        dismiss();
                    }
                }
            });
            findViewById(R.id.ok).setOnClickListener(this);
            loadPayTypes();
        }

        /**
         * Only one load may run at a time. Results can arrive through onResult or through
         * onPayTypesLoaded, and both replace the list on the UI thread with the same filter. An
         * error status from onResult is handed to TaskResult's own handler.
         */
        private void loadPayTypes() {
            if (loadTask != null) {
                return;
            }
            loadTask = new PayTypeSyncThread(context, new PayTypeSyncThread.PayTypeCallback() {
                @Override
                public void onTaskStarted() {
                }

                @Override
                public void onResult(final TaskResult taskResult, Object... data) {
                    final ArrayList payTypes = (ArrayList) data[0];
                    loadTask = null;
                    // If the activity is finishing by the time the result arrives, the result is
                    // dropped and the list is not touched.
                    if (isFinishing()) {
                        return;
                    }
                    // The callback may arrive off the main thread, while the adapter and its list
                    // must only be changed on the UI thread.
                    RepaymentOrderListActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (taskResult.statusCode == 200) {
                                PayTypeDialog.this.payTypes.clear();
                                Iterator eachPayTypes = payTypes.iterator();
                                while (eachPayTypes.hasNext()) {
                                    PayType payType = (PayType) eachPayTypes.next();
                                    int interId = payType.inter_id;
                                    if (interId != 100202
                                            && interId != 100204
                                            && interId != 100205
                                            && interId != 100206
                                            && interId != 100208
                                            && interId != 100207) {
                                        PayTypeDialog.this.payTypes.add(payType);
                                    }
                                }
                                adapter.setItems(PayTypeDialog.this.payTypes);
                                adapter.notifyDataSetChanged();
                            } else {
                                taskResult.handleStatusCode(RepaymentOrderListActivity.this);
                            }
                        }
                    });
                }

                @Override
                public void onPayTypesLoaded(final ArrayList payTypes) {
                    if (isFinishing()) {
                        return;
                    }
                    RepaymentOrderListActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            PayTypeDialog.this.payTypes.clear();
                            Iterator eachPayType = payTypes.iterator();
                            while (eachPayType.hasNext()) {
                                PayType payType = (PayType) eachPayType.next();
                                int interId = payType.inter_id;
                                if (interId != 100202
                                        && interId != 100204
                                        && interId != 100205
                                        && interId != 100206
                                        && interId != 100208
                                        && interId != 100207) {
                                    PayTypeDialog.this.payTypes.add(payType);
                                }
                            }
                            adapter.setItems(PayTypeDialog.this.payTypes);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            loadTask.start();
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            if (v.getId() == R.id.ok) {
                dismiss();
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every key event other than a key-up is consumed, so the back key takes effect only
            // on release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
    }

    /**
     * A progress dialog that cannot be cancelled, so the user cannot leave it while a payment run
     * is going. PaymentHandler updates its text and dismisses it when the run is over.
     */
    private class ProgressDialog2 extends Dialog {
        public TextView progressText;

        public ProgressDialog2(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_progress_dialog2);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            progressText = findViewById(R.id.text);
            // Starts at 0 of the number of orders selected when the dialog is built.
            progressText.setText("0/" + selectedOrders.size());
        }
    }

    /**
     * Shows the chosen pay type, the total and, when nonzero, the card balance. Confirming starts
     * the payment run.
     */
    private class PayConfirmDialog extends Dialog implements View.OnClickListener {
        private PayItem payItem = new PayItem();
        private TextView nameView;
        private TextView amountView;

        public PayConfirmDialog(Context context, PayItem item) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_pay_confirm);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            payItem = item;
            nameView = findViewById(R.id.name);
            nameView.setText(payItem.pay_type_name);
            amountView = findViewById(R.id.pay_amount);
            amountView.setText(Utils.formatNumber(payItem.pay_amount));
            if (payItem.card_remaining != 0) {
                ((TextView) findViewById(R.id.balance)).setText(Utils.formatNumber(payItem.card_remaining));
            }
            findViewById(R.id.ok).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            if (v.getId() == R.id.ok) {
                // The progress dialog is assigned before the finishing check, because
                // PaymentHandler reaches it through the activity field.
                progressDialog = new ProgressDialog2(RepaymentOrderListActivity.this);
                if (isFinishing()) {
                    return;
                }
                progressDialog.show();
                // Only the identifying fields are copied; pay_amount is left out because
                // PaymentHandler sets it separately for each order.
                PayItem tmpItem = new PayItem();
                tmpItem.guid = payItem.guid;
                tmpItem.pay_type_guid = payItem.pay_type_guid;
                tmpItem.pay_type_name = payItem.pay_type_name;
                tmpItem.service_item_guid = payItem.service_item_guid;
                tmpItem.entity_name = payItem.entity_name;
                tmpItem.service_item_name = payItem.service_item_name;
                // Clears the outcome lists from any earlier run before the new run fills them.
                reloadedOrders.clear();
                paidOrders.clear();
                failedResults.clear();
                failedOrders.clear();
                paymentHandler = new PaymentHandler(RepaymentOrderListActivity.this, tmpItem);
                // This first message starts the chain at index 0.
                paymentHandler.obtainMessage(1).sendToTarget();
                dismiss();
            }
        }
    }

    /**
     * Shows how many orders were reloaded, the amount paid, and each failed order with its reason.
     * Its ok button closes the whole screen, while the back key only closes the dialog.
     */
    private static class FailureResultDialog extends Dialog implements View.OnClickListener,
            DialogInterface.OnKeyListener {
        private MultiTypeAdapter adapter;
        private ListView listView;
        private RepaymentOrderListActivity activity;

        public FailureResultDialog(RepaymentOrderListActivity activity, final List data) {
            super(activity, R.style.AppDialog);
            setContentView(R.layout.dialog_failure_result);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setOnKeyListener(this);
            this.activity = activity;
            ScrollView scrollView = findViewById(R.id.scroll_view);
            scrollView.setFocusable(true);
            scrollView.setFocusableInTouchMode(true);
            scrollView.requestFocus();

            TextView reloadedCountTextView = findViewById(R.id.order);
            TextView totalAmountTextView = findViewById(R.id.pay_price);
            TextView failedCountTextView = findViewById(R.id.problem);

            // The success count is the number of detail reloads that returned 200, which includes
            // orders with nothing left to pay.
            reloadedCountTextView.setText(String.valueOf(activity.reloadedOrders.size()));
            failedCountTextView.setText(String.valueOf(activity.failedOrders.size()));

            // Sums payable minus paid over the orders whose payment returned 200, using the values
            // those order objects hold in memory.
            double totalAmount = 0;
            Iterator eachOrder = activity.paidOrders.iterator();
            while (eachOrder.hasNext()) {
                CollectOrder order = (CollectOrder) eachOrder.next();
                totalAmount += order.payable - order.paid;
            }
            totalAmountTextView.setText("\uffe5" + Utils.formatNumber(totalAmount));

            adapter = new MultiTypeAdapter(activity, data, R.layout.item_repayment_order_list_2) {
                public void bindFailedOrder(ViewHolder holder, FailedOrder failedOrder) {
                    TextView titleView = (TextView) holder.findViewById(R.id.title);
                    String text = failedOrder.order.carInfo.plateNumberToString(activity)
                            + " (" + DateUtils2.formatDateAndMinute(failedOrder.order.startTimestamp * 1000L) + ")\n失败原因：";
                    // Statuses 204 and 209 have their own reason text here; any other status is
                    // turned into text by StatusMessages.
                    switch (failedOrder.result.statusCode) {
                        case 204:
                            text += "有服务项目未完成";
                            break;
                        case 209:
                            text += "库存不足";
                            break;
                        default:
                            text += StatusMessages.getMessage(activity.getApplicationContext(), failedOrder.result.statusCode);
                            break;
                    }
                    titleView.setText(text);
                }

                @Override
                public void convert(ViewHolder holder, Object itemData) {
                    bindFailedOrder(holder, (FailedOrder) itemData);
                }
            };
            listView = findViewById(R.id.listView);
            // With no failures the list is hidden, so the dialog shows only the counts.
            listView.setVisibility(data.size() == 0 ? View.GONE : View.VISIBLE);
            listView.setAdapter(adapter);
            findViewById(R.id.ok).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            if (v.getId() == R.id.ok) {
                // Ends the screen with the same closing animation as the action bar's back button.
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }

        /**
         * Pairs a failed order with the TaskResult that explains the failure, as one row of the
         * dialog's list.
         */
        public static class FailedOrder {
            public TaskResult result;
            public CollectOrder order;
        }
    }
}
