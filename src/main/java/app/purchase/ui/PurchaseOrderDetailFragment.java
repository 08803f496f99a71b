/*
 * Shows one purchase order and lets the user edit it: products, payments, the supplier, shipping
 * cost, and the final stock-in, credit or repayment step. Each edit follows the same cycle. A
 * button or list tap opens another screen or a dialog. The result comes back through
 * onActivityResult or a dialog listener and starts a server task. That task's callback posts to
 * MessageHandler, which calls loadOrder, and a successful load replaces mOrder and redraws every
 * view through refreshViews. Each task has a field that serves as its busy guard. mOrder is the
 * state shared by all handlers, and checkoutOrder refuses to submit while any edit task is still
 * running.
 */
package app.purchase.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityDetails;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.thread.EntityBarcodeQueryThread;
import com.draveto.auto.business.ui.activity.EntityListActivity;
import com.draveto.auto.business.ui.fragment.BarcodeScanFragment;
import com.draveto.auto.business.ui.fragment.ProductBindFragment;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.model.ShippingCostBean;
import com.draveto.auto.storage.ui.activity.ReturnPurchaseEntityListActivity;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import app.ad.PermissionHelper;
import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;
import app.dialog.TextDialog;
import app.fragment.BaseFragment;
import app.purchase.task.AddPurchaseEntityListTask;
import app.purchase.task.AddPurchaseEntityTask;
import app.purchase.task.AddPurchaseEntityTask2;
import app.purchase.task.AddPurchasePayTask;
import app.purchase.task.DebtPurchaseOrderTask;
import app.purchase.task.DeletePurchaseEntityTask;
import app.purchase.task.DeletePurchasePayTask;
import app.purchase.task.DeleteTempPurchaseOrderTask;
import app.purchase.task.ModifyPurchaseEntityTask;
import app.purchase.task.ModifyPurchaseOrderProviderTask;
import app.purchase.task.ModifyPurchasePayTask;
import app.purchase.task.QueryStorefrontPayTypeTask;
import app.purchase.task.QueryPurchaseOrderDetailTask;
import app.purchase.task.RecordPurchaseOrderTask;
import app.ui2.ContactInfo;
import app.ui2.OrderEntityItem;
import app.ui2.PartyInfo;
import app.ui2.PaymentItem;
import app.ui2.SalesOrder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click and item-click listener. onClick dispatches on the clicked view's id, and
 * onItemClick dispatches on the id of the list that was tapped, so both lists and most buttons end
 * up in these two methods.
 */
public class PurchaseOrderDetailFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Application context, set in onAttach. It is handed to every task and used for most toasts,
     * while dialogs and activity starts go through mActivity.
     */
    private Context mContext;
    private Activity mActivity;
    private ActionBar actionBar;

    private TextView titleView;
    private AtMostListView productList;
    /**
     * Holds one row per entity item of the loaded order. refreshViews refills it from
     * mOrder.entityItems after every load.
     */
    private SupplierListAdapter productAdapter;
    private AtMostListView expenseList;
    /**
     * Holds the order's payment lines. Its totalAmount() is the paid sum that showAddExpense uses
     * to prefill a new payment.
     */
    private OrderDebtAdapter expenseAdapter; // 支付列表

    private RecyclerView shippingView;

    private ImageView iconView;

    private Button primaryButton;

    private TextView totalText;
    private TextView countText;
    private Button submitButton;
    private TextView paidText;

    /**
     * Starts as an empty order. onAttach fills in only its guid from the intent, and each
     * successful loadOrder replaces the whole object. Every task that needs an order id reads
     * mOrder.guid at the moment it is built.
     */
    private SalesOrder mOrder = new SalesOrder();
    /**
     * Created with the no-argument constructor during field initialization, so it is bound to the
     * looper of the thread that constructs the fragment. Task callbacks send messages here so that
     * view work runs on that thread.
     */
    private final MessageHandler handler = new MessageHandler();
    private TextView deleteView;        // 删除按钮
    /**
     * This field and the task fields that follow double as busy flags. Each starter method returns
     * early while its field is non-null, and each callback sets the field back to null before
     * acting on the result, so at most one task of each kind is in flight.
     */
    private QueryPurchaseOrderDetailTask loadOrderTask;
    private AddPurchaseEntityTask addProductTask;

    private AddPurchaseEntityTask2 addProduct2Task;

    private AddPurchaseEntityListTask addEntitiesTask;

    private AddPurchasePayTask addExpenseTask;

    private ModifyPurchaseEntityTask updateProductTask;

    private DeletePurchaseEntityTask deleteProductTask;
    private DebtPurchaseOrderTask payTask;
    private RecordPurchaseOrderTask submitTask;
    private DeletePurchasePayTask deleteExpenseTask;
    private ModifyPurchasePayTask updatePayTask;
    private DeleteTempPurchaseOrderTask deleteOrderTask;
    private BaseRecyclerAdapter shippingAdapter;
    /**
     * True when the launching intent carries extra_entries_to_add. In that case back navigation
     * asks whether to keep or discard the order instead of simply finishing.
     */
    private boolean hasEntriesToAdd;
    /**
     * Raw list of EntityItem parsed in onAttach. onShowPage hands it to addEntities once and then
     * nulls it, so the entries are submitted at most one time.
     */
    private ArrayList pendingEntries;

    private EntityBarcodeQueryThread detailsTask;
    private ModifyPurchaseOrderProviderTask addShippingTask;

    /**
     * Deletes the order's shipping cost on the server. The request carries only the order guid;
     * the bean is used only to remove its row from shippingAdapter after success. Nothing is sent
     * when the guid is not positive or the bean is null.
     */
    private void removeShippingCost(long orderGuid, ShippingCostBean orderDetail) {
        if (orderGuid <= 0 || orderDetail == null) {
            return;
        }
        String path = NetUtils.buildUrl("/storage/api", ApiPaths.deletePurchaseShippingCostPath);
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("guid", orderGuid + ""));

        HttpManager.getInstance().newCall(path, params).enqueue(new AbstractTaskCallback() {
            @Override
            protected void onFailure(Call call, Exception e) {

            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                // On success the single shipping row is removed, the list is hidden and the icon
                // is re-tinted. Any other result is passed to handleStatusCode so the user sees
                // the server's status.
                if (result.isSuccessful()) {
                    shippingAdapter.remove3(orderDetail);
                    shippingView.setVisibility(View.GONE);
                    setActionIcon(R.color.theme_gray_2);
                } else {
                    result.handleStatusCode(mActivity);
                }
            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }
        });
    }

    /**
     * Deletes the whole order by mOrder.guid. A second call while a delete is running is ignored.
     * It is reached from the discard choice in handleBack and from the action-bar delete button.
     */
    private void deleteOrder() {
        if (deleteOrderTask != null) {
            return;
        }

        deleteOrderTask = new DeleteTempPurchaseOrderTask(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... values) {
                deleteOrderTask = null;

                // The result is dropped once the host activity is gone or finishing, so no toast
                // or finish call reaches a dead activity.
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (result.statusCode) {
                            // A status of 200 closes the screen with the slide-back animation. No
                            // reload is sent, because the order no longer exists.
                            case 200:
                                Utils.showToast(mActivity, "删除成功");
                                mActivity.finish();
                                mActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                                break;

                            // For status 219 the server's desc is shown when present. Otherwise a
                            // fixed text asking the user to clear the order's payments first is
                            // shown, the same rule that updateDeleteButton checks locally before
                            // calling deleteOrder.
                            case 219: {
                                String message = result.desc;
                                if (TextUtils.isEmpty(message)) {
                                    message = "请清空订单支付项后再删除";
                                }
                                Utils.showToast(mActivity, message);
                                break;
                            }

                            default:
                                result.handleStatusCode(mActivity);
                        }
                    }
                });
            }
        }, mOrder.guid);
        deleteOrderTask.start();
    }

    /**
     * Adds one product that already has a catalog entityGuid, through AddPurchaseEntityTask.
     * onActivityResult picks this path for new items with entityGuid != 0. Success triggers a full
     * order reload.
     */
    private void saveProduct(OrderEntityItem product) {
        if (addProductTask != null) {
            return;
        }

        addProductTask = new AddPurchaseEntityTask(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... values) {
                addProductTask = null;
                if (result.statusCode == 200) {
                    handler.sendEmptyMessage(MSG_RELOAD_PRODUCTS);
                } else {
                    // MSG_SHOW_ERROR messages carry the status code in arg1 and the TaskResult in
                    // obj. MessageHandler reads only obj.
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                }
            }
        }, mOrder.guid, product);
        addProductTask.start();
    }

    /**
     * Adds several catalog products in one request. Nothing is sent for a null or empty list,
     * while another batch is running, or while the order has no positive guid. onShowPage clears
     * its pending list after this call either way, so entries refused here are not retried.
     */
    private void addEntities(final ArrayList products) {
        if (products == null || products.isEmpty()) {
            return;
        }

        if (addEntitiesTask != null) {
            return;
        }

        if (mOrder.guid <= 0) {
            return;
        }

        addEntitiesTask = new AddPurchaseEntityListTask(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... values) {
                addEntitiesTask = null;
                switch (result.statusCode) {
                    // Status 203 shows the server's desc in a dialog and still reloads the order.
                    // The dialog is skipped if the activity is finishing, but the reload message
                    // is sent regardless.
                    case 203:
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Dialog dialog = new TaskResultDialog(mActivity, result.desc);
                                if (!mActivity.isFinishing()) {
                                    dialog.show();
                                }
                                handler.sendEmptyMessage(MSG_RELOAD_PRODUCTS);
                            }
                        });
                        break;

                    case 200:
                        // 成功则重新加载
                        handler.sendEmptyMessage(MSG_RELOAD_PRODUCTS);
                        break;

                    default:
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                }
            }
        }, mOrder.guid, products);
        addEntitiesTask.start();
    }

    /**
     * Creates a payment line on the current order. EditExpenseDialog calls this when the edited
     * item's guid is -1. Success reloads the order, which refreshes the paid total and the button
     * states.
     */
    private void addExpense(PaymentItem payItem) {
        if (addExpenseTask != null) {
            return;
        }

        addExpenseTask = new AddPurchasePayTask(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... values) {
                addExpenseTask = null;
                switch (result.statusCode) {
                    case 200:
                        handler.sendEmptyMessage(MSG_RELOAD_PRODUCTS);
                        break;

                    default: {
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                    }
                }
            }
        }, mOrder.guid, payItem);
        addExpenseTask.start();
    }

    /**
     * Settles a credited order. onClick only calls this for an order whose debt flag is set and
     * which isFullyPaid reports as paid. Success sends MSG_FINISH, which closes the screen.
     */
    private void payOrder() {
        if (payTask != null) {
            return;
        }

        payTask = new DebtPurchaseOrderTask(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... values) {
                payTask = null;
                switch (result.statusCode) {
                    case 200:
                        handler.sendEmptyMessage(MSG_FINISH);
                        break;

                    // Statuses 215 and 212 each show a dialog with the server's desc or a fixed
                    // fallback text. Dismissing it through its negative button reloads the order,
                    // so the screen shows the amounts the server rejected.
                    case 215:
                        // This check runs on the callback's thread before posting, and the dialog
                        // rechecks isFinishing on the UI thread, because the activity may start
                        // finishing between the two.
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String desc = result.desc;
                                if (TextUtils.isEmpty(desc)) {
                                    desc = "已付金额大于应付金额, 不可以还款";
                                }
                                final TaskResultDialog dialog = new TaskResultDialog(mActivity, desc);
                                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        loadOrder();
                                    }
                                });
                                if (!mActivity.isFinishing()) {
                                    dialog.show();
                                }
                            }
                        });
                        break;

                    case 212:
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String desc = result.desc;
                                if (TextUtils.isEmpty(desc)) {
                                    desc = "已付金额小于应付金额，不可以还款";
                                }
                                final TaskResultDialog dialog = new TaskResultDialog(mActivity, desc);
                                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        loadOrder();
                                    }
                                });
                                if (!mActivity.isFinishing()) {
                                    dialog.show();
                                }
                            }
                        });
                        break;

                    default: {
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                    }
                }
            }
        }, mOrder.guid);
        payTask.start();
    }

    /**
     * Removes one product line. It is triggered from the confirm dialog that the product adapter's
     * selection listener opens.
     */
    private void deleteProduct(OrderEntityItem product) {
        if (deleteProductTask != null) {
            return;
        }

        deleteProductTask = new DeletePurchaseEntityTask(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... values) {
                deleteProductTask = null;
                switch (result.statusCode) {
                    case 200:
                        handler.sendEmptyMessage(MSG_RELOAD_PRODUCTS);
                        break;

                    default: {
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                    }
                }
            }
        }, product);
        deleteProductTask.start();
    }

    /**
     * Removes one payment line. It is triggered from the confirm dialog opened by expenseAdapter's
     * action listener.
     */
    private void deleteExpense(PaymentItem payItem) {
        if (deleteExpenseTask != null) {
            return;
        }

        deleteExpenseTask = new DeletePurchasePayTask(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... values) {
                deleteExpenseTask = null;
                switch (result.statusCode) {
                    case 200:
                        handler.sendEmptyMessage(MSG_RELOAD_PRODUCTS);
                        break;

                    default: {
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                    }
                }
            }
        }, payItem);
        deleteExpenseTask.start();
    }

    /**
     * Sends an edited product line back to the server. onActivityResult uses this for edited items
     * whose guid is not -1, which includes rows opened by tapping the product list.
     */
    private void updateProduct(OrderEntityItem product) {
        if (updateProductTask != null) {
            return;
        }

        updateProductTask = new ModifyPurchaseEntityTask(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... values) {
                updateProductTask = null;
                switch (result.statusCode) {
                    case 200:
                        handler.sendEmptyMessage(MSG_RELOAD_PRODUCTS);
                        break;

                    default: {
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                    }
                }
            }
        }, product);
        updateProductTask.start();
    }

    /**
     * Saves changes to an existing payment line. EditExpenseDialog calls it only when the amount
     * or note actually changed.
     */
    private void updateExpense(PaymentItem payItem) {
        if (updatePayTask != null) {
            return;
        }

        updatePayTask = new ModifyPurchasePayTask(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... values) {
                updatePayTask = null;
                switch (result.statusCode) {
                    case 200:
                        handler.sendEmptyMessage(MSG_RELOAD_PRODUCTS);
                        break;

                    default: {
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                    }
                }
            }
        }, payItem);
        updatePayTask.start();
    }

    /**
     * Sends the contact chosen in the supplier picker (REQ_CODE_CONFIRM) to the server through
     * ModifyPurchaseOrderProviderTask for this order. checkoutOrder treats a running call as
     * "modifying supplier" and blocks checkout until it finishes.
     */
    private void addShippingCost(ContactInfo contactInfo) {
        if (addShippingTask != null) {
            return;
        }

        addShippingTask = new ModifyPurchaseOrderProviderTask(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... values) {
                addShippingTask = null;
                switch (result.statusCode) {
                    case 200:
                        handler.sendEmptyMessage(MSG_RELOAD_PRODUCTS);
                        break;

                    default: {
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                    }
                }
            }
        }, mOrder.guid, contactInfo);
        addShippingTask.start();
    }

    /**
     * Adds one product through AddPurchaseEntityTask2. It is used for new items whose entityGuid
     * is 0 and for every result on REQ_CODE_CONTACT. As in addEntities, status 203 shows the
     * server's desc and still reloads.
     */
    private void addProduct(OrderEntityItem product) {
        if (addProduct2Task != null) {
            return;
        }

        addProduct2Task = new AddPurchaseEntityTask2(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... values) {
                addProduct2Task = null;
                switch (result.statusCode) {
                    case 203:
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Dialog dialog = new TaskResultDialog(mActivity, result.desc);
                                if (!mActivity.isFinishing()) {
                                    dialog.show();
                                }
                                handler.sendEmptyMessage(MSG_RELOAD_PRODUCTS);
                            }
                        });
                        break;

                    case 200:
                        handler.sendEmptyMessage(MSG_RELOAD_PRODUCTS);
                        break;

                    default: {
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                    }
                }
            }
        }, mOrder.guid, product);
        addProduct2Task.start();
    }

    /**
     * Looks up a scanned barcode. Status 200 builds a one-unit line from the product details and
     * opens EditPurchaseFragment, whose result arrives on REQ_CODE_EDIT. Status 202 opens
     * ProductBindFragment with the barcode so it can be bound to a product, and its result arrives
     * on REQ_CODE_BIND_PRODUCT. Only one lookup runs at a time.
     */
    private void loadProductByBarcode(final String barcode) {
        if (detailsTask != null) {
            return;
        }

        detailsTask = new EntityBarcodeQueryThread(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult result, Object... values) {
                // The details object is cast before the status is checked. It is used only inside
                // the 200 branch.
                final EntityDetails details = (EntityDetails) values[0];

                detailsTask = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (result.statusCode) {
                            case 200: {
                                OrderEntityItem entity = new OrderEntityItem();
                                entity.count = 1;
                                // price holds the rounded line amount, last purchase price ×
                                // count, and count is 1 here: 12.345 × 1 is rounded to two
                                // decimals. In the product lines built by this fragment's other
                                // handlers, totalPrice is set equal to unitPrice, not to the line
                                // amount.
                                entity.price = Utils.roundTo2Decimals(details.last_purchase_price * 1);
                                entity.unitPrice = entity.totalPrice = details.last_purchase_price;
                                entity.entityGuid = details.guid;
                                entity.entityName = details.name;
                                entity.entityModel = details.model;
                                entity.categoryName = details.category_name;
                                entity.salePrice = details.sale_price;

                                // The editor receives the item as marshalled Parcel bytes under
                                // extra_data and returns it in the same form, which the
                                // REQ_CODE_EDIT branch unmarshalls. The Parcel is recycled after
                                // marshall() because the bytes array holds everything the intent
                                // needs.
                                Parcel p = Parcel.obtain();
                                p.setDataPosition(0);
                                entity.writeToParcel(p);

                                Intent intent = new Intent(mActivity, SmartFragmentActivity.class);
                                intent.putExtra("extra_fragment_class_name", EditPurchaseFragment.class.getName());
                                intent.putExtra("extra_data", p.marshall());
                                startActivityForResult(intent, REQ_CODE_EDIT);
                                mActivity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

                                p.recycle();
                                p = null;
                                break;
                            }

                            case 202: {
                                Intent intent = new Intent(mActivity, SmartFragmentActivity.class);
                                intent.putExtra("extra_fragment_class_name", ProductBindFragment.class.getName());
                                intent.putExtra("extra_bar_code", barcode);
                                intent.putExtra("extra_action", 1);
                                // Started from the activity rather than the fragment, so this
                                // request code reaches the fragment's onActivityResult only if the
                                // host activity forwards it.
                                mActivity.startActivityForResult(intent, REQ_CODE_BIND_PRODUCT);
                                mActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                                break;
                            }

                            default:
                                handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                                break;
                        }
                    }
                });
            }
        }, barcode);
        detailsTask.start();
    }

    /**
     * Submits the order: into stock when creditedOrder is false, or as a credited order when true.
     * Any running product, payment or supplier edit blocks submission with a toast, so the server
     * judges the final order. A second call while a submit is running does nothing and shows no
     * message.
     */
    private void checkoutOrder(final boolean creditedOrder) {
        if (addEntitiesTask != null || addProductTask != null || addProduct2Task != null) {
            Utils.showToast(mContext, "正在添加产品，请稍后重试！");
            return;
        }

        if (updateProductTask != null) {
            Utils.showToast(mContext, "正在修改产品，请稍后重试！");
            return;
        }

        if (deleteProductTask != null) {
            Utils.showToast(mContext, "正在删除产品，请稍后重试！");
            return;
        }

        if (addExpenseTask != null) {
            Utils.showToast(mContext, "正在添加结算信息，请稍后重试！");
            return;
        }

        if (updatePayTask != null) {
            Utils.showToast(mContext, "正在修改结算信息，请稍后重试！");
            return;
        }

        if (deleteExpenseTask != null) {
            Utils.showToast(mContext, "正在删除结算信息，请稍后重试！");
            return;
        }

        if (addShippingTask != null) {
            Utils.showToast(mContext, "正在修改供应商，请稍后重试！");
            return;
        }

        if (submitTask == null) {

            submitTask = new RecordPurchaseOrderTask(mContext, new ConfirmCallback() {
                @Override
                public void onTaskStarted() {
                }

                @Override
                public void onResult(final TaskResult result, Object... values) {
                    submitTask = null;
                    switch (result.statusCode) {
                        case 200:
                            handler.sendEmptyMessage(MSG_FINISH);
                            break;

                        // For statuses 215 and 212 a non-empty server desc takes precedence over
                        // the fixed text, which is chosen by creditedOrder. Dismissing the dialog
                        // reloads the order.
                        case 215:
                            if (mActivity.isFinishing()) {
                                return;
                            }
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String desc = creditedOrder ? "已付金额小于应付金额, 才可以挂账" : "已付金额大于应付金额, 不可以入库";
                                    if (!TextUtils.isEmpty(result.desc)) {
                                        desc = result.desc;
                                    }
                                    final TaskResultDialog dialog = new TaskResultDialog(mActivity, desc);
                                    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            loadOrder();
                                        }
                                    });
                                    if (!mActivity.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            });
                            break;

                        case 212:
                            if (mActivity.isFinishing()) {
                                return;
                            }
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String desc = creditedOrder ? "已付金额小于应付金额, 才可以挂账" : "已付金额小于应付金额，不可以入库";
                                    if (!TextUtils.isEmpty(result.desc)) {
                                        desc = result.desc;
                                    }
                                    final TaskResultDialog dialog = new TaskResultDialog(mActivity, desc);
                                    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            loadOrder();
                                        }
                                    });
                                    if (!mActivity.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            });
                            break;

                        default:
                            handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                            break;
                    }
                }
            }, mOrder.guid, creditedOrder);
            submitTask.start();
        }
    }

    /**
     * Must run before initViews, because initViews attaches these adapters to the lists. onAttach
     * calls it, and onAttach runs before onCreateView.
     */
    private void initAdapters() {
        productAdapter = new SupplierListAdapter(mContext);
        expenseAdapter = new OrderDebtAdapter(mContext);
    }

    /**
     * Looks up and wires the layout's views. Only the static listeners are set here; the
     * order-dependent state, such as the submit button's listener and the bottom shortcuts, is
     * applied later by refreshViews. It ends by running updateShippingView against whatever mOrder
     * holds before the first load.
     */
    private void initViews(View view) {
        actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        titleView = (TextView) view.findViewById(R.id.title);
        productList = (AtMostListView) view.findViewById(R.id.supplier_list);
        productList.setEmptyView(view.findViewById(R.id.empty_view_product));
        productList.setAdapter(productAdapter);
        productList.setOnItemClickListener(this);
        // Tapping a product's action control opens a confirm dialog titled with the product name,
        // and its negative button performs the delete. In this fragment's dialogs the negative
        // button carries the action.
        productAdapter.setSelectionListener(new SupplierListAdapter.SupplierSelectListener() {
            @Override
            public void onSelected(final OrderEntityItem item) {
                final TextDialog dialog = new TextDialog(mActivity, item.entityName);
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteProduct(item);
                        dialog.dismiss();
                    }

                });

                if (!mActivity.isFinishing()) {
                    dialog.show();
                }
            }
        });

        view.findViewById(R.id.title).setOnClickListener(this);

        // These two shortcuts share their click cases with select_sold_entity and actions_scan in
        // onClick. refreshViews hides them for credited orders.
        bottomLeftView = view.findViewById(R.id.tv_show_shop);
        bottomLeftView.setOnClickListener(this);
        bottomRightView = view.findViewById(R.id.abinding_add);
        bottomRightView.setOnClickListener(this);

        View addExpenseBtn = view.findViewById(R.id.add_expense);
        addExpenseBtn.setOnClickListener(this);

        View scanButton = view.findViewById(R.id.actions_scan);
        scanButton.setOnClickListener(this);

        View selectButton = view.findViewById(R.id.select_sold_entity);
        selectButton.setOnClickListener(this);

        View discount = view.findViewById(R.id.discount);
        discount.setOnClickListener(this);

        expenseList = (AtMostListView) view.findViewById(R.id.payment_list);
        expenseList.setEmptyView(view.findViewById(R.id.empty_view_expense));
        expenseList.setAdapter(expenseAdapter);
        expenseList.setOnItemClickListener(this);
        // Same confirm-then-delete flow as the product list, titled with the payment type's name.
        expenseAdapter.setListener(new OrderDebtAdapter.OrderActionListener() {
            @Override
            public void onItemAction(final PaymentItem paymentItem) {
                final TextDialog dialog = new TextDialog(mActivity, paymentItem.payTypeName);
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteExpense(paymentItem);
                        dialog.dismiss();
                    }

                });

                if (!mActivity.isFinishing()) {
                    dialog.show();
                }
            }
        });

        totalText = (TextView) view.findViewById(R.id.total_price);
        // Bound to the order_note id, but refreshViews writes the product-type and piece counts
        // into it.
        countText = (TextView) view.findViewById(R.id.order_note);
        paidText = (TextView) view.findViewById(R.id.paid_price);

        primaryButton = (Button) view.findViewById(R.id.actions_payment);
        primaryButton.setOnClickListener(this);
        // No listener is set here. refreshViews attaches or clears it on every redraw, depending
        // on the debt flag and the amount paid.
        submitButton = (Button) view.findViewById(R.id.actions_submit);

        iconView = (ImageView) view.findViewById(R.id.actionbar_shipping_fee);
        iconView.setOnClickListener(this);

        shippingView = (RecyclerView) view.findViewById(R.id.shipping_cost);
        updateShippingView();
    }

    /**
     * Returns whether the back press was consumed. With no pending entries it finishes the
     * activity directly and returns false. Otherwise it shows a keep-or-discard dialog: keep
     * finishes, and discard calls deleteOrder, which finishes only when the server confirms the
     * delete. It then returns true.
     */
    private boolean handleBack() {
        if (!hasEntriesToAdd) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            }
            return false;
        }

        final BaseDialog dialog = new BaseDialog(mActivity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage("是否保留此采购单？");
        dialog.positiveButton.setText("保留");
        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    Utils.dismissDialog(dialog);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                }
            }
        });

        dialog.negativeButton.setText("放弃");
        dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dismissDialog(dialog);
                deleteOrder();
            }
        });

        if (!mActivity.isFinishing()) {
            dialog.show();
        }

        return true;
    }

    /**
     * Cached after the first successful lookup, so later discount taps open the payment dialog
     * without querying pay types again.
     */
    private PartyInfo discountType;

    /**
     * 选择采购优惠
     */
    private void selectDiscount() {
        // With no cached type, this queries the storefront pay types and picks the first whose
        // name is the purchase-discount type, then opens a prefilled payment dialog. If none
        // matches, an unavailable notice is shown. No busy field guards this query, but the inner
        // null check means a second result arriving after a type is cached shows nothing.
        if (discountType == null) {
            QueryStorefrontPayTypeTask payAccountsTask = new QueryStorefrontPayTypeTask(mContext, new QueryStorefrontPayTypeTask.StorefrontPayTypeCallback() {
                @Override
                public void onTaskStarted() {
                }

                @Override
                public void onResult(final TaskResult result, final Object... values) {
                    final ArrayList types = (ArrayList) values[0];

                    // Posting through the action bar moves the handling onto the UI thread, since
                    // the callback may arrive on the task's thread.
                    actionBar.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.statusCode == 200) {
                                if (discountType == null) {
                                    for (PartyInfo type : (ArrayList<PartyInfo>) types) {
                                        if ("采购优惠".equals(type.name)) {
                                            discountType = type;
                                            break;
                                        }
                                    }

                                    if (discountType != null) {
                                        showAddExpense(discountType);
                                        return;
                                    }

                                    TaskResultDialog dialog = new TaskResultDialog(mActivity, "采购优惠方式暂不可用！");
                                    dialog.show();
                                }
                            } else {
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    result.handleStatusCode(mActivity);
                                }
                            }
                        }
                    });
                }
            }, true);
            // Sets the purchase-offer flag on the query to "0" before starting it.
            payAccountsTask.setPurchaseOffer("0");
            payAccountsTask.start();
        } else {
            showAddExpense(discountType);
        }
    }

    /**
     * 加载订单
     */
    private void loadOrder() {
        if (loadOrderTask != null) {
            return;
        }

        loadOrderTask = new QueryPurchaseOrderDetailTask(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... values) {
                // mOrder is assigned on the callback's thread, and refreshViews reads it later
                // when MSG_RELOAD_ORDER is handled on the handler's thread.
                SalesOrder order = (SalesOrder) values[0];
                loadOrderTask = null;
                if (result.statusCode != 200) {
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                } else {
                    mOrder = order;
                    handler.sendEmptyMessage(MSG_RELOAD_ORDER);
                }
            }
        }, mOrder.guid);
        loadOrderTask.start();
    }

    /**
     * These what-codes are private to MessageHandler. They share no namespace with the request
     * codes below, so REQ_CODE_EDIT and MSG_FINISH may both be 4.
     */
    private static final int MSG_RELOAD_ORDER = 1;
    private static final int MSG_RELOAD_PRODUCTS = 2;
    private static final int MSG_SHOW_ERROR = 3;
    private static final int MSG_FINISH = 4;

    /**
     * The request codes must stay distinct from one another, because onActivityResult switches on
     * them alone.
     */
    private static final int REQ_CODE_BARCODE = 11;

    private static final int REQ_CODE_PRODUCTS = 13;
    private static final int REQ_CODE_CONTACT = 20;
    private static final int REQ_CODE_CONFIRM = 22;
    private static final int REQ_CODE_EDIT = 4;
    private static final int REQ_CODE_BIND_PRODUCT = 14;
    private static final int REQ_SHIPPING_COST = 53;
    private static final int REQ_SELECT_RETURN_PRODUCTS = 44;

    private View bottomLeftView;
    private View bottomRightView;

    /**
     * Runs task outcomes on the handler's thread. MSG_RELOAD_PRODUCTS calls loadOrder, whose
     * success sends MSG_RELOAD_ORDER and then refreshViews. Every successful edit therefore costs
     * one full order reload, not a local update.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH:
                    mActivity.finish();
                    mActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                    break;

                case MSG_RELOAD_ORDER:
                    refreshViews();
                    break;

                case MSG_RELOAD_PRODUCTS:
                    loadOrder();
                    break;

                // A non-empty desc is shown in a TaskResultDialog. Otherwise handleStatusCode
                // reacts to the status. Messages whose obj is not a TaskResult are ignored.
                case MSG_SHOW_ERROR:
                    if (msg.obj instanceof TaskResult) {
                        final TaskResult result = (TaskResult) msg.obj;
                        if (!TextUtils.isEmpty(result.desc)) {
                            Dialog dialog = new TaskResultDialog(mActivity, result.desc);
                            if (!mActivity.isFinishing()) {
                                dialog.show();
                            }
                        } else {
                            result.handleStatusCode(mActivity);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dialog for creating or editing one payment line. It shows the pay type name, the amount and
     * the note. Saving builds a new PaymentItem rather than changing the one passed in, so the
     * list's item stays unchanged until the reload replaces it.
     */
    private class EditExpenseDialog extends Dialog implements View.OnClickListener {
        /**
         * This initial value is overwritten in the constructor by the item being edited.
         */
        private PaymentItem expense = new PaymentItem();
        private TextView titleView;
        private EditText amountEdit;
        private EditText noteEdit;

        public EditExpenseDialog(Context context, PaymentItem payItem) {
            super(context, R.style.UserDialog);
            setContentView(R.layout.dialog_edit_expense);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            expense = payItem;
            titleView = (TextView) findViewById(R.id.pay_type);
            titleView.setText(expense.payTypeName);

            amountEdit = (EditText) findViewById(R.id.amount);
            amountEdit.setText(Utils.formatNumber(expense.price));

            noteEdit = (EditText) findViewById(R.id.note);
            noteEdit.setText(expense.remark);

            findViewById(R.id.save).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.save: {
                    PaymentItem payItem = new PaymentItem();
                    payItem.guid = expense.guid;
                    payItem.payTypeGuid = expense.payTypeGuid;
                    payItem.payTypeName = expense.payTypeName;

                    // If parsing fails, the exception is swallowed and price keeps the value a new
                    // PaymentItem starts with.
                    try {
                        payItem.price = Utils.parseDouble(amountEdit.getText().toString());
                    } catch (Exception ignored) {
                    }

                    String note = noteEdit.getText().toString();
                    payItem.remark = note;

                    // A guid of -1 takes the add path. Any other guid is treated as an existing
                    // payment to update.
                    if (payItem.guid == -1) {
                        addExpense(payItem);
                    } else {
                        // No request is sent when nothing changed: with a stored price of 50 and
                        // an unchanged note, the dialog just closes. If the stored remark is null,
                        // equals is false even for an empty note, so an update is sent.
                        if (payItem.price != expense.price || !note.equals(expense.remark)) {
                            updateExpense(payItem);
                        }
                    }
                    dismiss();
                    break;
                }
            }
        }
    }

    /**
     * Lists the storefront pay types, leaving out the one whose interId is 100222. Tapping a type
     * opens a prefilled EditExpenseDialog through showAddExpense and closes the picker. Loading
     * starts in the constructor, and results are posted through this dialog's own handler.
     */
    private class AccountPickerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
        private ListView accountListView;
        private ItemListAdapter typeAdapter;
        /**
         * Despite its name this is the raw list of PartyInfo. It is cleared and refilled on each
         * successful load, then handed to typeAdapter.
         */
        private ArrayList accountAdapter = new ArrayList();
        final Handler handler = new Handler();

        public AccountPickerDialog(Context context) {
            super(context, R.style.UserDialog);
            setContentView(R.layout.dialog_select_account);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            typeAdapter = new ItemListAdapter(mContext);
            accountListView = (ListView) findViewById(R.id.pay_type_list);
            accountListView.setAdapter(typeAdapter);
            accountListView.setEmptyView(findViewById(R.id.empty_view));
            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    PartyInfo type = typeAdapter.getItemAt(position);
                    if (type != null) {
                        showAddExpense(type);
                        dismiss();
                    }
                }

            });

            findViewById(R.id.save).setOnClickListener(this);

            loadAccounts();
        }

        private QueryStorefrontPayTypeTask loadTask;

        private void loadAccounts() {
            if (loadTask != null) {
                return;
            }

            loadTask = new QueryStorefrontPayTypeTask(mContext, new QueryStorefrontPayTypeTask.StorefrontPayTypeCallback() {
                @Override
                public void onTaskStarted() {
                }

                @Override
                public void onResult(final TaskResult result, final Object... values) {
                    final ArrayList types = (ArrayList) values[0];
                    loadTask = null;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.statusCode == 200) {
                                accountAdapter.clear();
                                for (PartyInfo type : (ArrayList<PartyInfo>) types) {
                                    if (type.interId == 100222) {
                                        continue;
                                    }
                                    accountAdapter.add(type);
                                }
                                typeAdapter.setItems(accountAdapter);
                                typeAdapter.notifyDataSetChanged();
                            } else {
                                // Errors go to the fragment's handler, which shows them through
                                // MSG_SHOW_ERROR.
                                PurchaseOrderDetailFragment.this.handler.sendMessage(
                                        PurchaseOrderDetailFragment.this.handler.obtainMessage(MSG_SHOW_ERROR, result.statusCode, 0, result));
                            }
                        }
                    });
                }
            }, true);
            loadTask.start();
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.save: {
                    dismiss();
                    break;
                }
            }
        }

        /**
         * Every non-UP key event is consumed, so only the key release is acted on. A back release
         * dismisses the dialog, and other key releases return false so default handling still
         * applies to them.
         */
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

    }

    /**
     * The boolean from handleBack tells the host whether the back press was handled here.
     */
    @Override
    public boolean onBackPressed() {
        return handleBack();
    }

    /**
     * The icon's tint shows shipping state: updateShippingView uses theme_gray when there is no
     * valid shipping cost and theme_gray_2 when one is shown.
     */
    private void setActionIcon(int colorResId) {
        Drawable drawable = iconView.getDrawable();
        drawable = Utils.tintDrawable(drawable, ContextCompat.getColor(mContext, colorResId));
        iconView.setImageDrawable(drawable);
    }

    /**
     * Prefills a new payment with the unpaid balance, computed as the order total minus the sum of
     * the payment list. A total of 300 with 120 already listed prefills 180. With 300 listed the
     * difference is 0, so price is left at its default.
     */
    private void showAddExpense(PartyInfo accountType) {
        PaymentItem payItem = new PaymentItem();
        payItem.payTypeGuid = accountType.guid;
        payItem.payTypeName = accountType.name;

        double totalPaid = expenseAdapter.totalAmount();
        if (mOrder.totalPrice - totalPaid > 0) {
            payItem.price = mOrder.totalPrice - totalPaid;
        }

        Dialog dialog = new EditExpenseDialog(mActivity, payItem);
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Credited orders get no delete button. For other orders the action-bar button is created on
     * the first call and only re-shown on later refreshes, so repeated refreshes never add a
     * second button.
     */
    private void updateDeleteButton() {
        if (mOrder.debt) {
            if (deleteView != null) {
                deleteView.setVisibility(View.GONE);
            }
            return;
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextDialog dialog = new TextDialog(mActivity, "");
                dialog.setMessage("确定删除？");
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // Checked against the order as last loaded. The server also refuses with
                        // status 219 if payments remain, which deleteOrder handles.
                        if (mOrder.payItems.size() != 0) {
                            Utils.showToast(mActivity, "请清空订单支付项后再删除");
                            return;
                        }
                        deleteOrder();
                    }
                });

                if (!mActivity.isFinishing()) {
                    dialog.show();
                }
            }
        };

        // 初始化时
        if (deleteView == null) {
            deleteView = actionBar.addTextButton("删除", listener);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }

    }

    private TextView returnView;

    /**
     * Only credited orders get the product-return button, created once and then toggled like the
     * delete button. An order with no entity items shows a toast instead of opening the return
     * list.
     */
    private void updateReturnButton() {
        if (mOrder.debt) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOrder.entityItems.size() == 0) {
                        Utils.showToast(mActivity, "没有可退还的产品");
                        return;
                    }

                    Intent intent = new Intent(mActivity, ReturnPurchaseEntityListActivity.class);
                    intent.putExtra("extra_purchase_order_guid", mOrder.guid);
                    // The result comes back as REQ_SELECT_RETURN_PRODUCTS, and an OK result
                    // reloads the order. Since the activity starts the screen, the fragment sees
                    // the result only if the activity forwards it.
                    mActivity.startActivityForResult(intent, REQ_SELECT_RETURN_PRODUCTS);
                    mActivity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                }
            };

            if (returnView == null) {
                returnView = actionBar.addTextButton("产品退还", listener);
            } else {
                returnView.setVisibility(View.VISIBLE);
            }
        } else {
            if (returnView != null) {
                returnView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the order's single shipping cost as a one-row list when the order reports it as valid,
     * and hides the list otherwise. The adapter and layout manager are created on the first valid
     * cost; later refreshes only swap in the new one-item list.
     */
    private void updateShippingView() {
        if (!mOrder.shippingCost.isValid()) {
            shippingView.setVisibility(View.GONE);
            setActionIcon(R.color.theme_gray);
        } else {
            shippingView.setVisibility(View.VISIBLE);
            setActionIcon(R.color.theme_gray_2);
            List<ShippingCostBean> list = new ArrayList<>();
            list.add(mOrder.shippingCost);
            if (shippingAdapter == null) {
                shippingAdapter = new BaseRecyclerAdapter<ShippingCostBean>(mActivity, list, R.layout.item_shipping_cost) {
                    @Override
                    public void convert(BaseViewHolder holder, ShippingCostBean item, int position) {
                        bindShipping(holder, item, position);
                    }

                    // Each row shows the pay type name and the amount. Its remove control asks for
                    // confirmation, then calls removeShippingCost with the current order guid.
                    public void bindShipping(BaseViewHolder holder, final ShippingCostBean orderDetail, int position) {
                        holder.setText2(R.id.acc_payment_type, orderDetail.getPayType().getName());
                        holder.setText2(R.id.amount, Utils.formatNumber(orderDetail.getPrice()));
                        holder.setOnClickListener2(R.id.remove, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final TextDialog dialog = new TextDialog(mActivity, "运费");
                                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        removeShippingCost(mOrder.guid, orderDetail);
                                        dialog.dismiss();
                                    }
                                });

                                if (!mActivity.isFinishing()) {
                                    dialog.show();
                                }
                            }
                        });
                    }
                };
                shippingView.setAdapter(shippingAdapter);
                shippingView.setLayoutManager(new LinearLayoutManager(mActivity));
            } else {
                shippingAdapter.setData(list);
            }
        }
    }

    /**
     * Redraws every order-dependent view from mOrder. The supplier title, which opens the supplier
     * picker, and the product delete mode are both enabled only when the order is neither flagged
     * nor credited. Payments stay selectable in all states.
     */
    private void refreshViews() {

        updateShippingView();

        titleView.setText(mOrder.providerName);
        titleView.setEnabled(!mOrder.flagged && !mOrder.debt);
        titleView.setTextColor(mOrder.flagged || mOrder.debt ? mActivity.getResources().getColor(R.color.theme_gray_2) : mActivity.getResources().getColor(R.color.highlight_text));
        productAdapter.setItems(mOrder.entityItems);
        expenseAdapter.setItems((mOrder.payItems));
        productAdapter.setDeleteMode(!mOrder.flagged && !mOrder.debt);
        expenseAdapter.setSelectable(true);
        productAdapter.notifyDataSetChanged();
        expenseAdapter.notifyDataSetChanged();
        totalText.setText(mContext.getString(R.string.total_price,
                Utils.formatNumber(mOrder.totalPrice)));

        // 数量
        int typeCount = 0;
        // Counts product lines and sums their quantities. Lines with counts 2, 1.5 and 3 give 3
        // product types and a total of 6.5 before formatNumber formats it.
        double totalCount = 0;
        for (int i = 0; i < mOrder.entityItems.size(); i++) {
            OrderEntityItem orderItem = (OrderEntityItem) mOrder.entityItems
                    .get(i);
            typeCount++;
            double num = orderItem.count;
            totalCount += num;
        }

        countText
                .setText(String.format("%d种产品，总计%s件", typeCount, Utils.formatNumber(totalCount)));

        paidText.setText(mContext.getString(R.string.paid_price, Utils.formatNumber(mOrder.totalPaid)));

        // For credited orders the primary button becomes repay, and the credit button and both
        // add-product shortcuts are disabled. For other orders the primary button becomes
        // stock-in, and the credit button is live only while paid < total: a total of 200 with 150
        // paid enables it, and 200 paid greys it out with no listener.
        if (mOrder.debt) {
            primaryButton.setText("还款");
            submitButton.setBackgroundResource(R.drawable.button_gray_bg);
            submitButton.setOnClickListener(null);
            bottomRightView.setVisibility(View.GONE);
            bottomLeftView.setVisibility(View.GONE);
        } else {
            primaryButton.setText("入库");
            if (mOrder.totalPaid >= mOrder.totalPrice) {
                submitButton.setBackgroundResource(R.drawable.button_gray_bg);
                submitButton.setOnClickListener(null);
            } else {
                submitButton.setBackgroundResource(R.drawable.button_blue_bg);
                submitButton.setOnClickListener(this);
            }
            bottomRightView.setVisibility(View.VISIBLE);
            bottomLeftView.setVisibility(View.VISIBLE);
        }

        updateDeleteButton();

        updateReturnButton();
    }

    /**
     * Dispatches results from the screens this fragment started. Each branch acts only on
     * RESULT_OK, and the parcel-based branches read the payload back with the same class that
     * wrote it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        byte[] bytes;
        Parcel p;

        Intent intent;
        switch (requestCode) {
            case REQ_SELECT_RETURN_PRODUCTS:
                if (resultCode == Activity.RESULT_OK) {
                    loadOrder();
                }
                break;

            // An edited line with guid -1 is new. A nonzero entityGuid means it is a catalog
            // product and goes to saveProduct, while entityGuid 0 goes to addProduct. Any other
            // guid is an existing line and goes to updateProduct.
            case REQ_CODE_EDIT: {
                if (resultCode == Activity.RESULT_OK) {
                    bytes = data.getByteArrayExtra("extra_data");
                    p = Parcel.obtain();
                    p.unmarshall(bytes, 0, bytes.length);
                    p.setDataPosition(0);

                    OrderEntityItem orderItem = new OrderEntityItem();
                    orderItem.readFromParcel(p);

                    // 新产品
                    if (orderItem.guid == -1) {
                        if (orderItem.entityGuid != 0) {
                            saveProduct(orderItem);
                        } else {
                            addProduct(orderItem);
                        }
                    } else {
                        updateProduct(orderItem);
                    }
                }
                break;
            }

            // The supplier picker's contact is unparcelled and sent through addShippingCost, which
            // changes the order's supplier.
            case REQ_CODE_CONFIRM:
                if (resultCode == Activity.RESULT_OK) {
                    bytes = data.getByteArrayExtra("extra_data");
                    p = Parcel.obtain();
                    p.unmarshall(bytes, 0, bytes.length);
                    p.setDataPosition(0);

                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.readFromParcel(p);
                    addShippingCost(contactInfo);

                    p.recycle();
                    p = null;
                }
                break;

            // Results from the blank editor opened by the count == 0 branch below. They always go
            // to addProduct, whatever their guid.
            case REQ_CODE_CONTACT: {
                if (resultCode == Activity.RESULT_OK) {
                    bytes = data.getByteArrayExtra("extra_data");
                    p = Parcel.obtain();
                    p.unmarshall(bytes, 0, bytes.length);
                    p.setDataPosition(0);
                    OrderEntityItem orderItem = new OrderEntityItem();
                    orderItem.readFromParcel(p);
                    addProduct(orderItem);
                }
                break;
            }

            // The payload starts with an int count followed by that many EntityItem records. With
            // one item, the editor opens prefilled. With several, they are added in one batch with
            // no editor. With zero, a blank one-unit line carrying only the category name opens in
            // the editor, and its result returns on REQ_CODE_CONTACT. A negative count does
            // nothing.
            case REQ_CODE_PRODUCTS: {
                if (resultCode == Activity.RESULT_OK) {
                    bytes = data.getByteArrayExtra("extra_product_data");
                    p = Parcel.obtain();
                    p.unmarshall(bytes, 0, bytes.length);
                    p.setDataPosition(0);

                    int count = p.readInt();
                    if (count == 1) {
                        EntityItem entity = new EntityItem();
                        entity.readFromParcel(p);

                        OrderEntityItem orderItem = new OrderEntityItem();
                        orderItem.count = entity.selected_count;
                        orderItem.entityGuid = entity.guid;
                        orderItem.entityName = entity.name;
                        orderItem.entityModel = entity.model;
                        orderItem.categoryName = entity.category_name;
                        orderItem.salePrice = entity.sale_price;
                        // A last purchase price of 12.5 and a selected count of 3 give a line
                        // amount of 37.5.
                        orderItem.price = Utils.roundTo2Decimals(entity.last_purchase_price * orderItem.count);
                        orderItem.unitPrice = orderItem.totalPrice = entity.last_purchase_price;
                        orderItem.carModel = entity.car_model;

                        Parcel p2 = Parcel.obtain();
                        p2.setDataPosition(0);
                        orderItem.writeToParcel(p2);

                        Intent intent2 = new Intent(mActivity, SmartFragmentActivity.class);
                        intent2.putExtra("extra_fragment_class_name", EditPurchaseFragment.class.getName());
                        intent2.putExtra("extra_data", p2.marshall());
                        startActivityForResult(intent2, REQ_CODE_EDIT);
                        mActivity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                        p2.recycle();
                        p2 = null;
                    } else if (count > 1) {
                        ArrayList entities = new ArrayList();
                        for (int i = 0; i < count; i++) {
                            EntityItem entity = new EntityItem();
                            entity.readFromParcel(p);
                            entities.add(entity);
                        }

                        addEntities(entities);
                    } else if (count == 0) {
                        OrderEntityItem orderItem = new OrderEntityItem();
                        orderItem.count = 1;
                        orderItem.categoryName = data.getStringExtra("extra_category_name");

                        Parcel p2 = Parcel.obtain();
                        p2.setDataPosition(0);
                        orderItem.writeToParcel(p2);

                        Intent intent2 = new Intent(mActivity, SmartFragmentActivity.class);
                        intent2.putExtra("extra_fragment_class_name", EditPurchaseFragment.class.getName());
                        intent2.putExtra("extra_data", p2.marshall());
                        startActivityForResult(intent2, REQ_CODE_CONTACT);
                        mActivity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    }
                    p.recycle();
                    p = null;
                }
                break;
            }

            case REQ_CODE_BARCODE: {
                if (resultCode == Activity.RESULT_OK) {
                    String barcode = data.getStringExtra("extra_bar_code");
                    if (TextUtils.isEmpty(barcode)) {
                        // Returning here has the same effect as the break below, since nothing
                        // follows the switch.
                        return;
                    }
                    loadProductByBarcode(barcode);
                }
                break;
            }

            // Runs after a scanned barcode has been bound to a product. A one-unit line is built
            // from the returned details and sent to the editor on REQ_CODE_EDIT. price equals the
            // unit price without rounding, which matches the line amount only because count is 1.
            case REQ_CODE_BIND_PRODUCT: {
                if (resultCode == Activity.RESULT_OK) {
                    bytes = data.getByteArrayExtra("extra_entity_details");
                    p = Parcel.obtain();
                    p.unmarshall(bytes, 0, bytes.length);
                    p.setDataPosition(0);
                    EntityDetails details = new EntityDetails();
                    details.readFromParcel(p);
                    p.recycle();
                    p = null;

                    OrderEntityItem entity = new OrderEntityItem();
                    entity.count = 1;
                    entity.salePrice = details.sale_price;
                    entity.price = entity.unitPrice = details.last_purchase_price;
                    entity.entityGuid = details.guid;
                    entity.entityName = details.name;
                    entity.entityModel = details.model;
                    entity.totalPrice = entity.unitPrice;
                    entity.categoryName = details.category_name;

                    p = Parcel.obtain();
                    p.setDataPosition(0);
                    entity.writeToParcel(p);

                    intent = new Intent(mActivity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", EditPurchaseFragment.class.getName());
                    intent.putExtra("extra_data", p.marshall());
                    startActivityForResult(intent, REQ_CODE_EDIT);
                    mActivity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                }
                break;
            }

            case REQ_SHIPPING_COST: {
                // The freight screen saves the cost itself, so an OK result only needs a reload to
                // show it.
                if (resultCode == Activity.RESULT_OK) {
                    loadOrder();
                }
            }
            break;
        }
    }

    /**
     * Reads the order guid, which defaults to -1, and any entries to add from the host activity's
     * intent. Parsing happens here so that pendingEntries is ready before onShowPage runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        mActivity = activity;

        Intent intent = mActivity.getIntent();
        if (intent == null) {
            return;
        }

        mOrder.guid = intent.getLongExtra("extra_order_guid", -1);

        hasEntriesToAdd = intent.hasExtra("extra_entries_to_add");
        if (hasEntriesToAdd) {
            byte[] bytes = intent.getByteArrayExtra("extra_entries_to_add");
            Parcel p = Parcel.obtain();
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);

            pendingEntries = new ArrayList();
            int size = p.readInt();
            for (int i = 0; i < size; i++) {
                EntityItem item = new EntityItem();
                item.readFromParcel(p);
                // Copies count into selected_count, the field the product-list result path also
                // reads as the quantity to add.
                item.selected_count = item.count;
                pendingEntries.add(item);
            }

            p.recycle();
            p = null;
        }

        initAdapters();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * mCreated marks the views as usable. If the page was already marked showing, onShowPage is
     * run now, because an earlier call would have skipped loading while mCreated was false.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_order_detail, container, false);
        initViews(view);
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared first so that onShowPage will not load data into views that are being torn down.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    /**
     * Flagged orders refuse any edit with a toast. A payment row opens EditExpenseDialog on the
     * existing item. A product row is copied into a fresh item, keeping its guid so that the edit
     * result takes the updateProduct path, and opens the editor with the order's debt flag.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        if (mOrder.flagged) {
            Utils.showToast(mContext, R.string.deny_modified_text);
            return;
        }

        if (parent == null) {
            return;
        }

        int val = parent.getId();
        switch (val) {
            case R.id.payment_list: {
                PaymentItem expense = expenseAdapter.itemAt(position);
                if (expense == null) {
                    return;
                }

                Dialog dialog = new EditExpenseDialog(mActivity, expense);
                if (!mActivity.isFinishing()) {
                    dialog.show();
                }
                break;
            }

            case R.id.supplier_list: {
                OrderEntityItem oldEntity = productAdapter.getSupplier(position);
                if (oldEntity == null) {
                    return;
                }

                OrderEntityItem entityItem = new OrderEntityItem();
                entityItem.categoryName = oldEntity.categoryName;
                entityItem.count = oldEntity.count;
                entityItem.entityGuid = oldEntity.entityGuid;
                entityItem.entityModel = oldEntity.entityModel;
                entityItem.entityName = oldEntity.entityName;
                entityItem.guid = oldEntity.guid;
                entityItem.unitPrice = oldEntity.unitPrice;
                // As in the other builders, totalPrice takes the unit price.
                entityItem.totalPrice = oldEntity.unitPrice;
                entityItem.price = oldEntity.price;
                entityItem.remark = oldEntity.remark;
                entityItem.salePrice = oldEntity.salePrice;
                entityItem.carModel = oldEntity.carModel;

                Parcel parcel = Parcel.obtain();
                parcel.setDataPosition(0);
                entityItem.writeToParcel(parcel);

                Intent intent = new Intent(mActivity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", EditPurchaseFragment.class.getName());
                intent.putExtra("extra_data", parcel.marshall());
                intent.putExtra("extra_debt", mOrder.debt);

                startActivityForResult(intent, REQ_CODE_EDIT);
                mActivity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                break;
            }
        }
    }

    /**
     * Runs each time the page is shown, once views exist. The first time, pending entries are
     * submitted, and their success reload fills the screen. On every other show the order is
     * reloaded, so returning to this page always refetches it.
     */
    @Override
    public void onShowPage() {
        super.onShowPage();

        if (mCreated) {
            if (pendingEntries != null) {
                addEntities(pendingEntries);
                pendingEntries = null;
            } else {
                loadOrder();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            // 采购优惠
            case R.id.discount:
                selectDiscount();
                break;

            // 扫码添加产品
            case R.id.actions_scan:
            case R.id.abinding_add:
                // Camera permission is requested first, and the scanner opens only in the
                // listener's callback. The barcode returns on REQ_CODE_BARCODE.
                PermissionHelper.requestCameraPermission(new TaskListener() {
                    @Override
                    public void onResult(Object... values) {
                        Intent intent = new Intent(mActivity, SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name", BarcodeScanFragment.class.getName());
                        mActivity.startActivityForResult(intent, REQ_CODE_BARCODE);
                        mActivity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    }
                }, this.requireActivity());
                break;

            // 选择产品
            case R.id.select_sold_entity:
            case R.id.tv_show_shop:
                // Opens the multi-select product list with action 4. Its result, parsed under
                // REQ_CODE_PRODUCTS, decides between the single editor, a batch add and a blank
                // line.
                Intent intent = new Intent(mActivity, EntityListActivity.class);
                intent.putExtra("extra_multi_select_mode", true);
                intent.putExtra("extra_action", 4);
                startActivityForResult(intent, REQ_CODE_PRODUCTS);
                mActivity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                break;

            // 选择供应商
            case R.id.title:
                // Opens the supplier picker with action 3. The chosen contact returns on
                // REQ_CODE_CONFIRM.
                intent = new Intent(mActivity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", SupplierPickerFragment.class.getName());
                intent.putExtra("extra_action", 3);
                startActivityForResult(intent, REQ_CODE_CONFIRM);
                mActivity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                break;

            // 添加支付
            case R.id.add_expense:
                AccountPickerDialog dialog = new AccountPickerDialog(mActivity);
                if (!mActivity.isFinishing()) {
                    dialog.show();
                }
                break;

            // 运费
            case R.id.actionbar_shipping_fee: {
                // Only one shipping cost is allowed. While the adapter holds a row, the user is
                // told to delete it before adding another. Once there is no row, the freight
                // screen opens for this order guid.
                if (shippingAdapter != null) {
                    if (shippingAdapter.getData().size() > 0) {
                        Utils.showToast("如要修改采购运费，请先删除再添加");
                        break;
                    }
                }
                Intent shipping = new Intent(mActivity, SmartFragmentActivity.class);
                shipping.putExtra("extra_order_guid", mOrder.guid);
                shipping.putExtra("extra_fragment_class_name", FreightFragment.class.getName());
                mActivity.startActivityForResult(shipping, REQ_SHIPPING_COST);
                mActivity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                break;
            }

            // 结算
            case R.id.actions_payment:
                // If SalesOrder.isFullyPaid says not paid: an uncredited order paying less than
                // the total gets a choice between crediting it (checkoutOrder(true)) and adding a
                // payment. Credited orders and overpaid ones get a fixed result dialog instead.
                // Either way nothing is submitted on this path.
                if (!mOrder.isFullyPaid()) {
                    if (!mOrder.debt && mOrder.totalPaid < mOrder.totalPrice) {
                        final BaseDialog baseDialog = new BaseDialog(mActivity);
                        baseDialog.setMessage("支付金额不足，请添加付款！");
                        baseDialog.getPositiveButton().setText("挂账");
                        baseDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkoutOrder(true);
                                baseDialog.dismiss();
                            }
                        });
                        baseDialog.getNegativeButton().setText("添加付款");
                        baseDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog dialog1 = new AccountPickerDialog(mActivity);
                                if (!mActivity.isFinishing()) {
                                    dialog1.show();
                                }
                                baseDialog.dismiss();
                            }
                        });
                        if (!mActivity.isFinishing()) {
                            baseDialog.show();
                        }
                    } else {
                        Dialog resultDialog = new TaskResultDialog(mActivity, R.string.purchase_order_detail_result);
                        if (!mActivity.isFinishing()) {
                            resultDialog.show();
                        }
                    }
                    return;
                }

                // 已付清: 挂账订单还款, 否则入库
                if (mOrder.debt) {
                    payOrder();
                } else {
                    checkoutOrder(false);
                }
                break;

            // 挂账
            case R.id.actions_submit:
                // Flagged orders ignore the credit button. refreshViews attaches this listener
                // only for uncredited orders paying less than the total, and the checks below
                // repeat those rules against the current mOrder.
                if (mOrder.flagged) {
                    return;
                }

                if (mOrder.debt) {
                    TaskResultDialog dialog2 = new TaskResultDialog(mActivity, "该订单已经是挂账订单！");
                    if (!mActivity.isFinishing()) {
                        dialog2.show();
                    }
                    return;
                }

                // When the order is already fully paid there is no credit to record, so the dialog
                // offers a direct stock-in. As elsewhere, the negative button carries the action
                // and the positive one cancels.
                if (mOrder.isFullyPaid()) {
                    final BaseDialog baseDialog = new BaseDialog(mActivity);
                    baseDialog.setMessage("无需挂账，是否直接入库？");
                    baseDialog.getPositiveButton().setText("取消");
                    baseDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseDialog.dismiss();
                        }
                    });
                    baseDialog.getNegativeButton().setText("入库");
                    baseDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkoutOrder(false);
                            baseDialog.dismiss();
                        }

                    });

                    if (!mActivity.isFinishing()) {
                        baseDialog.show();
                    }
                    return;
                }

                // An overpaid order is refused with a request to correct the payment amounts. Only
                // an underpaid, uncredited order reaches the final confirm dialog, whose negative
                // button calls checkoutOrder(true).
                if (mOrder.totalPaid > mOrder.totalPrice) {
                    TaskResultDialog dialog3 = new TaskResultDialog(mActivity, "客户付款超额，请修改结算金额！");
                    if (!mActivity.isFinishing()) {
                        dialog3.show();
                    }
                    return;
                }

                final BaseDialog baseDialog = new BaseDialog(mActivity);
                baseDialog.setMessage("是否确认挂账？");
                baseDialog.getPositiveButton().setText("取消");
                baseDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseDialog.dismiss();
                    }
                });

                baseDialog.getNegativeButton().setText("挂账");
                baseDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkoutOrder(true);
                        baseDialog.dismiss();
                    }
                });

                if (!mActivity.isFinishing()) {
                    baseDialog.show();
                }
                break;

            default:
                break;
        }
    }
}
