package com.draveto.auto.business.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.draveto.auto.ActivityHandler;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.data.model.EntityDetails;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.model.EntityOrder;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.business.data.model.PayType;
import com.draveto.auto.business.data.model.PurchasedCoupon;
import com.draveto.auto.business.data.model.PurchasedEntity;
import com.draveto.auto.business.data.model.PurchasedService;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.business.data.thread.AddEntityOrderListThread;
import com.draveto.auto.business.data.thread.AddPayItemTask;
import com.draveto.auto.business.data.thread.AddServiceOrderListTask;
import com.draveto.auto.business.data.thread.AddThirdPayItemThread;
import com.draveto.auto.business.data.thread.CollectOrderDetailThread;
import com.draveto.auto.business.data.thread.DebtOrderRevertThread;
import com.draveto.auto.business.data.thread.DebtOrderThread;
import com.draveto.auto.business.data.thread.EntityBarcodeQueryThread;
import com.draveto.auto.business.data.thread.EntityOrderDeleteThread;
import com.draveto.auto.business.data.thread.EntitySaleDeductThread;
import com.draveto.auto.business.data.thread.ExeDeductSaveThread;
import com.draveto.auto.business.data.thread.ModifyServiceOrderTask;
import com.draveto.auto.business.data.thread.ServiceOrderSaleDeductThread;
import com.draveto.auto.business.ui.fragment.PurchaseOrderDetailFragment;
import com.draveto.auto.business.data.thread.ModifyOrderPriceThread;
import com.draveto.auto.business.data.thread.ModifyPayItemThread;
import com.draveto.auto.business.data.thread.ModifyThirdPayItemTask;
import com.draveto.auto.business.data.thread.ModifyServiceOrderPriceThread;
import com.draveto.auto.business.data.thread.PayItemDeleteThread;
import com.draveto.auto.business.data.thread.PayItemDeleteThread2;
import com.draveto.auto.business.data.thread.PayItemStatusQueryThread;
import com.draveto.auto.business.data.thread.PayTypeSyncThread;
import com.draveto.auto.business.data.thread.ModifyEntityOrderThread;
import com.draveto.auto.business.data.thread.ModifyOrderPlateNumThread;
import com.draveto.auto.business.data.thread.OrderRemarkModifyThread;
import com.draveto.auto.business.data.thread.OrderVipModifyThread;
import com.draveto.auto.business.data.thread.RecordedOrderFetchThread;
import com.draveto.auto.business.data.thread.RevertRecordedOrderThread;
import com.draveto.auto.business.data.thread.ServiceOrderDeleteThread;
import com.draveto.auto.business.ui.fragment.BarCodeScanFragment;
import com.draveto.auto.business.ui.fragment.CarCheckFragment;
import com.draveto.auto.business.ui.fragment.CollectOrderImgApi;
import com.draveto.auto.business.ui.fragment.RelatedImageFragment;
import com.draveto.auto.business.ui.fragment.BarcodeScanFragment;
import com.draveto.auto.business.ui.fragment.OrderEditFragment;
import com.draveto.auto.business.ui.fragment.OrderReceiptFragment;
import com.draveto.auto.customer.data.model.MyVoucher;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.model.OrderBizType;
import com.draveto.auto.model.ReplaceEntityMsg;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonProvider;
import com.draveto.auto.util.HttpUtil;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.dialog.CouponVoucherDialog;
import app.reminder.BizTypeSelectFragment;
import app.reminder.CollectEmployeeFragment;
import app.ui.widget.LoadingDialog;
import app.ui3.ReplaceEntityDialog;

/**
 * One collect order: car and member, service and product lines, payments and totals. It is opened
 * with "extra_order_guid" (plus "extra_is_recorded" for a recorded, read-only order) or with a
 * marshalled order under "extra_order_data", shows what it was given and then loads the order from
 * the server on every resume. An open order can get services and products added (a long press on
 * the product button scans a bar code) or removed, its member linked (a long press on the car), be
 * paid (plain pay types, purchased services/products, coupons, vouchers and third-party barcode
 * pay, typed or scanned, whose status is polled), have its workers changed, be put on credit or be
 * recorded. The member's rights for the car are listed on their own screen; the order's vehicle
 * check and its photos for the customer open from it too.
 */
public class CollectOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Also the key under which this screen registers with ProcessExitManager.
     */
    private static final String TAG = CollectOrderDetailsActivity.class.getSimpleName();

    /**
     * The only message OrderHandler acts on.
     */
    private static final int MSG_RELOAD = 2;
    /**
     * onActivityResult dispatches on these codes. REQUEST_PACK is handled before the RESULT_OK
     * check; all other codes need RESULT_OK and data.
     */
    private static final int REQUEST_SERVICES = 11;
    private static final int REQUEST_ENTITIES = 12;
    private static final int REQUEST_PAID = 13;
    private static final int REQUEST_COUPON = 15;
    private static final int REQUEST_PLATE = 16;
    private static final int REQUEST_EDIT_ENTITY = 17;
    private static final int REQUEST_BARCODE = 18;
    private static final int REQUEST_EDIT_SERVICE = 19;
    private static final int REQUEST_PACK = 20;
    private static final int REQUEST_PAY_CODE = 21;

    /** The order shown; replaced by every successful load. */
    public CollectOrder order = new CollectOrder();

    /**
     * The application context. Worker threads and toasts get this instead of the activity.
     */
    private Context context;
    /**
     * Taken from the extra, else from the marshalled order. It must be > 0, or onCreate closes the
     * screen.
     */
    private long orderGuid;
    /**
     * A recorded order is read-only, and every edit entry point checks this flag. It becomes true
     * after a successful recording and false after a successful revert.
     */
    private boolean isRecorded;

    /**
     * Posted runnables and messages all run on the main thread. onDestroy removes any still
     * pending.
     */
    private final OrderHandler handler = new OrderHandler(this);
    /**
     * Handed out through getReloadCallback so that callbacks of this package can post a reload.
     */
    private final Runnable reloadCallback = new Runnable() {
        @Override
        public void run() {
            loadOrder();
        }
    };
    /**
     * Non-null while a load runs, which keeps loads to one at a time. Cleared on the main thread
     * when the result arrives.
     */
    private CollectOrderDetailThread loadTask;
    /** A change landed while a load was running: that load's answer may predate it, so load again. */
    private boolean reloadPending;
    /** The running third-party pay request; PayTaskCallback clears it when the result is in. */
    private Thread addPaymentTask;
    /** True from the start of a third-party payment until its result dialog is dismissed. */
    private boolean refunding;
    /** Remark and bar code of the last third-party payment, offered again until one succeeds. */
    private String commentText = "";
    private String orderNote = "";
    /**
     * True while a batch of status queries from checkPayStatus is open, so no second batch starts
     * alongside it.
     */
    private boolean checkingStatus;
    /** The 已购套餐 pay type the purchased service or product picked last pays under. */
    private long paidTypeGuid;
    /**
     * Kept so that callers can reach the coupon and voucher dialog through getDialogFragment.
     */
    private DialogFragment dialogFragment;
    private LoadingDialog loadingDialog;

    private ActionBar actionBar;
    private TextView carInfoView;
    private TextView orderInfoView;
    private TextView workersView;
    private TextView rightsView;
    private TextView payableView;
    private TextView paidView;
    private View actionPanel;
    private TextView revertView;
    private ServiceOrderAdapter serviceAdapter;
    private ArrayAdapter<String> entityAdapter;
    private PayItemAdapter payItemAdapter;

    /**
     * Static, and it reaches the activity only through ActivityHandler's weak reference, so a
     * queued message does not keep a closed screen alive.
     */
    static class OrderHandler extends ActivityHandler<CollectOrderDetailsActivity> {
        OrderHandler(CollectOrderDetailsActivity activity) {
            super(activity);
        }

        @Override
        protected void handleTargetMessage(CollectOrderDetailsActivity activity, Message msg) {
            if (msg.what == MSG_RELOAD) {
                activity.loadOrder();
            }
        }
    }

    // Accessors used by the pay callbacks and runnables of this package.

    static Handler getHandler(CollectOrderDetailsActivity activity) {
        return activity.handler;
    }

    static void setAddPaymentTask(CollectOrderDetailsActivity activity, Thread task) {
        activity.addPaymentTask = task;
    }

    static PayItemAdapter getCarQueryTask(CollectOrderDetailsActivity activity) {
        return activity.payItemAdapter;
    }

    static Runnable getReloadCallback(CollectOrderDetailsActivity activity) {
        return activity.reloadCallback;
    }

    static void setRefunding(CollectOrderDetailsActivity activity, boolean refunding) {
        activity.refunding = refunding;
    }

    static void setCommentText(CollectOrderDetailsActivity activity, String text) {
        activity.commentText = text;
    }

    static void setOrderNote(CollectOrderDetailsActivity activity, String text) {
        activity.orderNote = text;
    }

    /**
     * A third-party payment is still waiting (code 250): its status is asked again after 3 s, and
     * the answer goes through the same result handling, with the loading dialog kept up.
     */
    static void showPayItemAction(final CollectOrderDetailsActivity activity, final PayItem item,
                                  final LoadingDialog dialog) {
        // Posted on the activity's handler, so onDestroy cancels a query that has not started yet.
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new PayItemStatusQueryThread(activity.context, new ConfirmCallback() {
                    @Override
                    public void onTaskStarted() {
                    }

                    @Override
                    public void onResult(TaskResult result, Object... datas) {
                        // The status answer goes through the same handling as the first pay
                        // request, with item.guid as its data.
                        new PayTaskCallback(activity, item, dialog).onResult(result, item.guid);
                    }
                }, item).start();
            }
        }, 3000L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);
        setContentView(R.layout.activity_collect_order_details);

        Intent intent = getIntent();
        // A marshalled order lets the screen show content before the first load answers. The
        // extras below default to its guid and recorded flag.
        byte[] data = intent.getByteArrayExtra("extra_order_data");
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data, so it has to be reset
            // before reading.
            parcel.setDataPosition(0);
            order.readFromParcel(parcel);
            parcel.recycle();
        }
        // An explicit extra takes precedence over the marshalled order's own flag.
        isRecorded = intent.getBooleanExtra("extra_is_recorded", order.isRecorded);
        orderGuid = intent.getLongExtra("extra_order_guid", order.guid);
        // Without a guid there is nothing to load, so the screen closes before any view is bound.
        if (orderGuid <= 0) {
            Utils.showToast(context, "订单不存在");
            finish();
            // Returns before EventBus registration. That is why onDestroy checks isRegistered
            // before unregistering.
            return;
        }

        // initView must come first because bindOrder writes into the views and adapters it
        // creates.
        initView();
        bindOrder();
        // The ReplaceEntityMsg subscription is sticky, so an event posted before this point is
        // delivered here on registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made on the screens this one opened without a
        // result (workers, business type, batches, vehicle check).
        loadOrder();
    }

    @Override
    protected void onDestroy() {
        // Drops pending reloads and delayed status queries, so none of them runs on a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Utils.dismissDialog(loadingDialog);
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    private void initView() {
        actionBar = findViewById(R.id.action_bar);
        actionBar.titleView.setText("订单详情");
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        actionBar.addImageButton(R.drawable.ic_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrder();
            }
        });
        // the member's packages (MyPaidList2Activity): their services and products used on this order
        actionBar.addTextButton("套餐", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package screen is only offered for open orders.
                if (isRecorded) {
                    return;
                }
                // The package screen works from the member card, so a member has to be linked
                // first.
                if (TextUtils.isEmpty(order.vipInfoBrief.vip_card_num)) {
                    Utils.showToast(context, "请先关联会员");
                    return;
                }
                Intent intent = new Intent(CollectOrderDetailsActivity.this, MyPaidList2Activity.class);
                intent.putExtra("extra_card_number", order.vipInfoBrief.vip_card_num);
                intent.putExtra("extra_plate_num", order.carInfo.plate_num);
                intent.putExtra("extra_collect_order_guid", orderGuid);
                startActivityForResult(intent, REQUEST_PACK);
            }
        });

        carInfoView = findViewById(R.id.tv_car_info);
        carInfoView.setOnClickListener(this);
        carInfoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isRecorded) {
                    return false;
                }
                // the member card the order is paid and counted on; empty unlinks it
                final EditText cardEdit = new EditText(CollectOrderDetailsActivity.this);
                cardEdit.setHint("会员卡号");
                cardEdit.setText(order.vipInfoBrief.vip_card_num);
                new AlertDialog.Builder(CollectOrderDetailsActivity.this)
                        .setTitle("关联会员")
                        .setView(cardEdit)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoading();
                                new OrderVipModifyThread(context, changeCallback(), orderGuid,
                                        cardEdit.getText().toString().trim()).start();
                            }
                        })
                        .show();
                return true;
            }
        });
        findViewById(R.id.btn_biz_type).setOnClickListener(this);
        findViewById(R.id.btn_receipt).setOnClickListener(this);
        findViewById(R.id.btn_car_check).setOnClickListener(this);
        findViewById(R.id.btn_order_img).setOnClickListener(this);
        orderInfoView = findViewById(R.id.tv_order_info);
        payableView = findViewById(R.id.tv_payable);
        paidView = findViewById(R.id.tv_paid);
        actionPanel = findViewById(R.id.ll_order_actions);
        revertView = findViewById(R.id.btn_revert);
        revertView.setOnClickListener(this);
        orderInfoView.setOnClickListener(this);

        serviceAdapter = new ServiceOrderAdapter(this);
        serviceAdapter.setOnOrderClickListener(new ServiceOrderAdapter.OnOrderClickListener() {
            @Override
            public void onOrderClick(final ServiceOrder serviceOrder) {
                confirm("删除服务“" + serviceOrder.service_item_name + "”？", new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        new ServiceOrderDeleteThread(context, changeCallback(), serviceOrder).start();
                    }
                });
            }
        });
        ListView serviceList = findViewById(R.id.list_service_orders);
        serviceList.setAdapter(serviceAdapter);
        serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the current order's service lines are ignored, e.g. after a
                // reload shortened the list.
                if (!isRecorded && position < order.serviceOrders.size()) {
                    // the service line's editor: price, remark, reminder cycle, its workers and salesmen
                    ServiceOrder line = order.serviceOrders.get(position);
                    // The editor gets the order's car together with the line.
                    line.carInfo = order.carInfo;
                    Parcel p = Parcel.obtain();
                    // The line goes marshalled under extra_data. The edited line comes back the
                    // same way and is read in the REQUEST_EDIT_SERVICE branch.
                    line.writeToParcel(p);
                    Intent intent = new Intent(CollectOrderDetailsActivity.this, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", PurchaseOrderDetailFragment.class.getName());
                    intent.putExtra("extra_data", p.marshall());
                    intent.putExtra("extra_order_guid", orderGuid);
                    intent.putExtra("extra_order_service_guid", line.guid);
                    intent.putExtra("extra_action", 2);
                    p.recycle();
                    startActivityForResult(intent, REQUEST_EDIT_SERVICE);
                }
            }
        });
        serviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (isRecorded || position >= order.serviceOrders.size()) {
                    return false;
                }
                ServiceOrder line = order.serviceOrders.get(position);
                // true selects the service-line price request rather than ModifyOrderPriceThread.
                showPriceDialog(line.service_item_name, line.guid, line.payable, true);
                return true;
            }
        });

        entityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView entityList = findViewById(R.id.list_entity_orders);
        entityList.setAdapter(entityAdapter);
        entityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isRecorded && position < order.entityOrders.size()) {
                    EntityOrder line = order.entityOrders.get(position);
                    Parcel p = Parcel.obtain();
                    line.writeToParcel(p);
                    Intent intent = new Intent(CollectOrderDetailsActivity.this, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", OrderEditFragment.class.getName());
                    intent.putExtra("extra_data", p.marshall());
                    // Unlike the service editor, extra_order_guid carries the line's guid here,
                    // not the order's.
                    intent.putExtra("extra_order_guid", line.guid);
                    intent.putExtra("extra_order_entity_guid", line.entity_guid);
                    // Only an is_manual_out of 1 counts as a manual stock-out.
                    intent.putExtra("extra_order_manual_out", line.is_manual_out == 1);
                    p.recycle();
                    startActivityForResult(intent, REQUEST_EDIT_ENTITY);
                }
            }
        });
        entityList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (isRecorded || position >= order.entityOrders.size()) {
                    return false;
                }
                final EntityOrder entityOrder = order.entityOrders.get(position);
                // besides deleting, the line can be taken out of stock by hand from chosen stock-in batches
                new AlertDialog.Builder(CollectOrderDetailsActivity.this)
                        .setMessage("删除产品“" + entityOrder.name + "”？")
                        .setNegativeButton("取消", null)
                        .setNeutralButton("指定批次出库", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Parcel p = Parcel.obtain();
                                entityOrder.writeToParcel(p);
                                Intent intent = new Intent(CollectOrderDetailsActivity.this, SelectEntryBatchActivity.class);
                                intent.putExtra("EXTRA_DATA", p.marshall());
                                intent.putExtra("extra_order_guid", orderGuid);
                                // The unit price is the line's payable divided by its count, e.g.
                                // 90 for 3 pieces gives 30.
                                intent.putExtra("extra_entry_price", entityOrder.payable / entityOrder.count);
                                intent.putExtra("extra_entry_count", entityOrder.count);
                                p.recycle();
                                // the order reloads in onResume once the batch screen closes
                                startActivity(intent);
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoading();
                                new EntityOrderDeleteThread(context, changeCallback(), entityOrder).start();
                            }
                        })
                        .show();
                return true;
            }
        });

        payItemAdapter = new PayItemAdapter(this);
        // First bound to the placeholder order's list. bindOrder sets the list again after each
        // load.
        payItemAdapter.setSourceItems(order.payitemEntries);
        payItemAdapter.setOnPayItemClickListener(new PayItemAdapter.OnPayItemClickListener() {
            @Override
            public void onPayItemClick(final PayItem item) {
                confirm("删除支付“" + item.pay_type_name + "”？", new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        // Payments of inter_id 100207, the type treated as third-party on this
                        // screen, are deleted through their own request.
                        if (item.pay_type_inter_id == 100207) {
                            new PayItemDeleteThread2(context, changeCallback(), item).start();
                        } else {
                            new PayItemDeleteThread(context, changeCallback(), item).start();
                        }
                    }
                });
            }
        });
        ListView payList = findViewById(R.id.list_pay_items);
        payList.setAdapter(payItemAdapter);
        payList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows that are PayItems open the editor; the adapter may serve other row
                // objects.
                if (!isRecorded && payItemAdapter.getItem(position) instanceof PayItem) {
                    showModifyPayDialog((PayItem) payItemAdapter.getItem(position));
                }
            }
        });

        findViewById(R.id.btn_add_service).setOnClickListener(this);
        findViewById(R.id.btn_add_entity).setOnClickListener(this);
        // a long press scans a product's bar code (BarcodeScanFragment) and adds one of it
        findViewById(R.id.btn_add_entity).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(CollectOrderDetailsActivity.this, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", BarcodeScanFragment.class.getName());
                // The scanner returns the code under extra_bar_code, which the REQUEST_BARCODE
                // branch reads.
                startActivityForResult(intent, REQUEST_BARCODE);
                return true;
            }
        });
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.btn_coupon).setOnClickListener(this);
        findViewById(R.id.btn_debt).setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);
        workersView = findViewById(R.id.tv_order_workers);
        workersView.setOnClickListener(this);
        rightsView = findViewById(R.id.tv_order_rights);
        rightsView.setOnClickListener(this);
    }

    private void bindOrder() {
        carInfoView.setText(order.carInfo.getCarBrief(context)
                + (TextUtils.isEmpty(order.vipInfoBrief.vip_card_num) ? ""
                : "\n" + order.vipInfoBrief.vip_name + " " + order.vipInfoBrief.vip_card_num));
        // A time is shown only once startTimestamp is set, so the placeholder order before the
        // first load shows none.
        String info = order.startTimestamp > 0 ? DateUtils2.formatDateAndMinute(order.getOrderTimeByStatus() * 1000L) : "";
        if (!TextUtils.isEmpty(order.status_desc)) {
            info += "  " + order.status_desc;
        }
        if (!TextUtils.isEmpty(order.biz_type.getName())) {
            info += "\n业务类型: " + order.biz_type.getName();
        }
        if (!TextUtils.isEmpty(order.remark)) {
            info += "\n订单备注: " + order.remark;
        }
        orderInfoView.setText(info);
        StringBuilder workers = new StringBuilder("施工人员:");
        for (CollectOrder.Worker worker : order.workerList) {
            workers.append(' ').append(worker.name);
        }
        workersView.setText(workers);
        // The workers line appears only when the order has workers enabled.
        workersView.setVisibility(order.enableOrderWorker ? View.VISIBLE : View.GONE);
        rightsView.setText("本车可用会员权益: " + order.rightsList.size() + "项");
        rightsView.setVisibility(order.rightsList.isEmpty() ? View.GONE : View.VISIBLE);

        serviceAdapter.setEditable(!isRecorded);
        serviceAdapter.setOrders(order.serviceOrders);
        serviceAdapter.notifyDataSetChanged();

        // Rebuilt on every bind, in the same order as order.entityOrders. The click handlers rely
        // on that to map a row position to its line.
        entityAdapter.clear();
        for (EntityOrder e : order.entityOrders) {
            entityAdapter.add(e.name + (TextUtils.isEmpty(e.model) ? "" : " " + e.model)
                    + "  ×" + Utils.formatNumber(e.count) + "  " + getString(R.string.money_format, Utils.formatNumber(e.payable))
                    + (TextUtils.isEmpty(e.salesman) ? "" : "  " + e.salesman));
        }
        entityAdapter.notifyDataSetChanged();

        payItemAdapter.setShowDelete(!isRecorded);
        payItemAdapter.setSourceItems(order.payitemEntries);
        payItemAdapter.notifyDataSetChanged();

        payableView.setText("应付: " + getString(R.string.money_format, Utils.formatNumber(order.payable)));
        paidView.setText("已付: " + getString(R.string.money_format, Utils.formatNumber(order.paid))
                + (order.debt ? "  挂账: " + getString(R.string.money_format, Utils.formatNumber(order.payable - order.paid)) : ""));
        actionPanel.setVisibility(isRecorded ? View.GONE : View.VISIBLE);
        revertView.setText(isRecorded ? "反结算" : "撤销挂账");
        // Reverting applies to a recorded order (反结算) or to an open order on credit (撤销挂账). An
        // open order not on credit hides the button.
        revertView.setVisibility(isRecorded || order.debt ? View.VISIBLE : View.GONE);
    }

    private void loadOrder() {
        // One load at a time. A call during a running load only sets reloadPending, so another
        // load follows it. While finishing, nothing is loaded.
        if (loadTask != null || isFinishing()) {
            reloadPending = loadTask != null;
            return;
        }
        loadTask = new CollectOrderDetailThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, final Object... datas) {
                // The result arrives on a worker thread. All state and view access happens after
                // this post, on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first, so the pending reload below can start.
                        loadTask = null;
                        if (isFinishing()) {
                            return;
                        }
                        // The follow-up load starts before this result is bound, and its answer
                        // will replace this one.
                        if (reloadPending) {
                            reloadPending = false;
                            loadOrder();
                        }
                        if (result.statusCode == 200) {
                            order = (CollectOrder) datas[0];
                            bindOrder();
                            // Payment status polling follows every successful load.
                            checkPayStatus();
                        } else {
                            result.handleStatusCode(CollectOrderDetailsActivity.this);
                        }
                    }
                });
            }
        }, orderGuid, isRecorded);
        loadTask.start();
    }

    /**
     * Asks the status of every third-party payment still waiting; when the last answer is in,
     * StatusUpdateRunnable reloads the order 3 s later, which asks again while any still waits.
     */
    private void checkPayStatus() {
        // Recorded orders are not polled, and a batch still open blocks a new one.
        if (isRecorded || checkingStatus) {
            return;
        }
        ArrayList<PayItem> waiting = new ArrayList<>();
        for (PayItem item : order.payitemEntries) {
            // Waiting means a third-party payment (inter_id 100207) whose status is still UNKNOWN.
            if (item.pay_type_inter_id == 100207 && item.status == PayItem.CODE.UNKNOWN) {
                waiting.add(item);
            }
        }
        // Skipped while a payment made on this screen is in progress; PayTaskCallback follows that
        // one itself.
        if (waiting.isEmpty() || refunding) {
            return;
        }
        checkingStatus = true;
        // A one-element array, so StatusTaskCallback and the runnables below share one counter.
        // checkingStatus clears once it is at 0 or below.
        final int[] remaining = new int[]{waiting.size()};
        for (PayItem item : waiting) {
            new PayItemStatusQueryThread(context, new StatusTaskCallback(this, item, remaining) {
                @Override
                public void onResult(TaskResult taskResult, Object... result) {
                    super.onResult(taskResult, result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread after StatusTaskCallback has handled this
                            // answer.
                            if (remaining[0] <= 0) {
                                checkingStatus = false;
                            }
                        }
                    });
                }
            }, item).start();
        }
    }

    /** The dialog fragment (coupons and vouchers) last shown over this order. */
    public DialogFragment getDialogFragment() {
        return dialogFragment;
    }

    /**
     * Adds one payment line to the order and reloads it.
     */
    public void startPayment(PayItem item) {
        // Recorded orders take no new payments.
        if (isRecorded) {
            return;
        }
        showLoading();
        new AddPayItemTask(context, changeCallback(), orderGuid, item).start();
    }

    private void startThirdPartyPayment(PayItem item) {
        // One third-party payment at a time. A running request or an undismissed result dialog
        // blocks another one.
        if (addPaymentTask != null || refunding) {
            Utils.showToast(context, "正在支付，请稍候");
            return;
        }
        refunding = true;
        // Remark and bar code are kept so that showAmountDialog can prefill them if this attempt
        // fails.
        commentText = item.remark;
        orderNote = item.bar_code;
        // This payment gets its own dialog, not loadingDialog. PayTaskCallback receives it and
        // keeps it up while the status is polled.
        LoadingDialog dialog = new LoadingDialog(this);
        Utils.showDialog(dialog);
        addPaymentTask = new AddThirdPayItemThread(context, new PayTaskCallback(this, item, dialog), orderGuid, item);
        addPaymentTask.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_service) {
            Intent intent = new Intent(this, ServiceListActivity.class);
            intent.putExtra("extra_plate_number", order.carInfo.plate_num);
            intent.putExtra("extra_multi_select_mode", true);
            startActivityForResult(intent, REQUEST_SERVICES);
        } else if (id == R.id.btn_add_entity) {
            Intent intent = new Intent(this, EntityListActivity.class);
            intent.putExtra("extra_action", 1);
            intent.putExtra("extra_car_number", order.carInfo.plate_num);
            intent.putExtra("extra_multi_select_mode", true);
            startActivityForResult(intent, REQUEST_ENTITIES);
        } else if (id == R.id.btn_pay) {
            showPayTypeDialog();
        } else if (id == R.id.btn_coupon) {
            showCouponVoucherDialog();
        } else if (id == R.id.btn_debt) {
            confirm("将本单挂账？", new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    // false means putting the order on credit leaves it open and editable.
                    new DebtOrderThread(context, finishCallback(false), orderGuid).start();
                }
            });
        } else if (id == R.id.btn_revert) {
            // The flag is captured when the dialog opens, so the request sent matches the text the
            // user confirmed even if a reload changes isRecorded meanwhile.
            final boolean recorded = isRecorded;
            confirm(recorded ? "反结算本单？" : "撤销本单挂账？", new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    if (recorded) {
                        new RevertRecordedOrderThread(context, revertCallback(), orderGuid).start();
                    } else {
                        new DebtOrderRevertThread(context, revertCallback(), orderGuid).start();
                    }
                }
            });
        } else if (id == R.id.tv_car_info && !isRecorded) {
            Intent intent = new Intent(this, PlateNumberActivity.class);
            intent.putExtra("extra_plate_number", order.carInfo.plate_num);
            startActivityForResult(intent, REQUEST_PLATE);
        } else if (id == R.id.btn_receipt) {
            openReceipt();
        } else if (id == R.id.btn_car_check) {
            // the order's vehicle check (CarCheckFragment): its checklist page, check history and check photos
            Intent intent = new Intent(this, SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", CarCheckFragment.class.getName());
            intent.putExtra("collect_order_guid", orderGuid);
            intent.putExtra("plate_num", order.carInfo.plate_num);
            intent.putExtra("extra_into_km", order.come_in_km);
            startActivity(intent);
        } else if (id == R.id.btn_order_img) {
            // the order's photos (RelatedImageFragment host 1), sent from there to the customer's WeChat
            CollectOrderImgApi images = new CollectOrderImgApi();
            images.collectOrderGuid = orderGuid;
            Parcel p = Parcel.obtain();
            images.writeToParcel(p);
            Intent intent = new Intent(this, SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", RelatedImageFragment.class.getName());
            intent.putExtra("extra_host", 1);
            intent.putExtra("extra_data", p.marshall());
            p.recycle();
            startActivity(intent);
        } else if (id == R.id.btn_biz_type) {
            Intent intent = new Intent(this, SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", BizTypeSelectFragment.class.getName());
            intent.putExtra("BIZ_TYPE_ID", order.biz_type.getId());
            startActivity(intent);
        } else if (id == R.id.tv_order_info && !isRecorded) {
            final EditText remarkEdit = new EditText(this);
            remarkEdit.setText(order.remark);
            new AlertDialog.Builder(this)
                    .setTitle("订单备注")
                    .setView(remarkEdit)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoading();
                            new OrderRemarkModifyThread(context, changeCallback(), orderGuid,
                                    remarkEdit.getText().toString().trim()).start();
                        }
                    })
                    .show();
        } else if (id == R.id.tv_order_workers && !isRecorded) {
            // the order's workers (CollectEmployeeFragment), the current ones preselected
            Parcel p = Parcel.obtain();
            // The list is written as a count followed by that many Employees.
            p.writeInt(order.workerList.size());
            for (CollectOrder.Worker worker : order.workerList) {
                Employee employee = new Employee();
                employee.guid = worker.guid;
                employee.name = worker.name;
                employee.writeToParcel(p);
            }
            Intent intent = new Intent(this, SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", CollectEmployeeFragment.class.getName());
            intent.putExtra("extra_order_guid", orderGuid);
            intent.putExtra("EXTRA_EMPLOYEE_LIST", p.marshall());
            p.recycle();
            startActivity(intent);
        } else if (id == R.id.tv_order_rights) {
            Intent intent = new Intent(this, OrderAvailableRightsActivity.class);
            // The rights travel as JSON rather than marshalled.
            intent.putExtra("EXTRA_RIGHTS_LIST", GsonProvider.getGson().toJson(order.rightsList));
            startActivity(intent);
        } else if (id == R.id.btn_record) {
            confirm("确认结算并记录本单？", new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    // true means that on success the order is marked recorded before the reload.
                    new RecordedOrderFetchThread(context, finishCallback(true), orderGuid).start();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the RESULT_OK check because the package screen sets no result.
        if (requestCode == REQUEST_PACK) {
            // the package screen sets no result: what it used is on the order
            loadOrder();
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_EDIT_ENTITY) {
            Parcel p = unmarshall(data.getByteArrayExtra("extra_data"));
            final EntityOrder edited = new EntityOrder();
            edited.readFromParcel(p);
            p.recycle();
            showLoading();
            // changed salesmen and commissions are saved once the line itself is
            ConfirmCallback callback = !data.getBooleanExtra("extra_sale_deduct_changed", false) ? changeCallback()
                    : new ConfirmCallback() {
                @Override
                public void onTaskStarted() {
                }

                @Override
                public void onResult(TaskResult result, Object... datas) {
                    if (result.statusCode == 200) {
                        // Salesmen are saved only after the line itself succeeded. If the line
                        // fails, its status is shown and they are not sent.
                        new EntitySaleDeductThread(context, changeCallback(), edited).start();
                    } else {
                        changeCallback().onResult(result);
                    }
                }
            };
            new ModifyEntityOrderThread(context, callback, edited).start();
        } else if (requestCode == REQUEST_EDIT_SERVICE) {
            Parcel p = unmarshall(data.getByteArrayExtra("extra_data"));
            final ServiceOrder edited = new ServiceOrder();
            edited.readFromParcel(p);
            p.recycle();
            showLoading();
            // the line first, then its changed workers, then its changed salesmen
            final boolean exeChanged = data.getBooleanExtra("extra_exe_deduct_changed", false);
            final boolean saleChanged = data.getBooleanExtra("extra_sale_deduct_changed", false);
            // The chain is built from its end. saleStep is the last step and exeStep hands over to
            // it; an unchanged flag skips its step. For example, with only workers changed the
            // requests run ModifyServiceOrderTask, then ExeDeductSaveThread, then changeCallback.
            final ConfirmCallback saleStep = !saleChanged ? changeCallback() : thenCallback(new Runnable() {
                @Override
                public void run() {
                    new ServiceOrderSaleDeductThread(context, changeCallback(), edited).start();
                }
            });
            final ConfirmCallback exeStep = !exeChanged ? saleStep : thenCallback(new Runnable() {
                @Override
                public void run() {
                    new ExeDeductSaveThread(context, saleStep, edited).start();
                }
            });
            new ModifyServiceOrderTask(context, exeStep, edited).start();
        } else if (requestCode == REQUEST_BARCODE) {
            // The scanned product is looked up, then added to the order with a count of 1.
            showLoading();
            new EntityBarcodeQueryThread(context, new ConfirmCallback() {
                @Override
                public void onTaskStarted() {
                }

                @Override
                public void onResult(TaskResult result, Object... datas) {
                    if (result.statusCode != 200) {
                        // Going through changeCallback also dismisses the loading dialog and shows
                        // the status.
                        changeCallback().onResult(result);
                        return;
                    }
                    EntityItem item = new EntityItem();
                    item.guid = ((EntityDetails) datas[0]).guid;
                    item.selected_count = 1;
                    ArrayList<EntityItem> items = new ArrayList<>();
                    items.add(item);
                    new AddEntityOrderListThread(context, changeCallback(), orderGuid, items).start();
                }
            }, data.getStringExtra("extra_bar_code")).start();
        } else if (requestCode == REQUEST_PLATE) {
            String plateNum = data.getStringExtra("extra_plate_number");
            // An empty plate is rejected before any request or loading dialog.
            if (TextUtils.isEmpty(plateNum)) {
                Utils.showToast(context, "车牌号不正确");
                return;
            }
            showLoading();
            new ModifyOrderPlateNumThread(context, changeCallback(), orderGuid, plateNum).start();
        } else if (requestCode == REQUEST_SERVICES) {
            Parcel p = unmarshall(data.getByteArrayExtra("extra_data"));
            ArrayList<ServiceItem> items = new ArrayList<>();
            // The list screen returns a count followed by that many items. An empty selection
            // sends no request.
            for (int i = 0, n = p.readInt(); i < n; i++) {
                ServiceItem item = new ServiceItem();
                item.readFromParcel(p);
                items.add(item);
            }
            p.recycle();
            if (!items.isEmpty()) {
                showLoading();
                new AddServiceOrderListTask(context, changeCallback(), orderGuid, items).start();
            }
        } else if (requestCode == REQUEST_ENTITIES) {
            Parcel p = unmarshall(data.getByteArrayExtra("extra_product_data"));
            ArrayList<EntityItem> items = new ArrayList<>();
            for (int i = 0, n = p.readInt(); i < n; i++) {
                EntityItem item = new EntityItem();
                item.readFromParcel(p);
                items.add(item);
            }
            p.recycle();
            if (!items.isEmpty()) {
                showLoading();
                new AddEntityOrderListThread(context, changeCallback(), orderGuid, items).start();
            }
        } else if (requestCode == REQUEST_PAID && data.hasExtra("extra_service_data")) {
            Parcel p = unmarshall(data.getByteArrayExtra("extra_service_data"));
            PurchasedService ps = new PurchasedService();
            ps.readFromParcel(p);
            p.recycle();
            // Pays under the pay type saved when 100204 was picked, for the item's own price.
            PayItem item = newPayItem(paidTypeGuid, ps.price);
            item.pay_account = data.getStringExtra("extra_card_number");
            item.purchase_service_guid = ps.purchase_service_guid;
            item.service_item_guid = ps.service_item_guid;
            item.service_item_name = ps.service_item_name;
            startPayment(item);
        } else if (requestCode == REQUEST_PAID) {
            Parcel p = unmarshall(data.getByteArrayExtra("extra_entity_data"));
            PurchasedEntity pe = new PurchasedEntity();
            pe.readFromParcel(p);
            p.recycle();
            PayItem item = newPayItem(paidTypeGuid, pe.price);
            item.pay_account = data.getStringExtra("extra_card_number");
            item.purchase_entity_id = pe.purchase_entity_id;
            item.entity_guid = pe.entity_guid;
            item.entity_name = pe.entity_name;
            startPayment(item);
        } else if (requestCode == REQUEST_PAY_CODE) {
            Parcel p = unmarshall(data.getByteArrayExtra("extra_data"));
            PayItem item = new PayItem();
            item.readFromParcel(p);
            p.recycle();
            // The item built in showAmountDialog comes back from the scanner with its bar code
            // filled in.
            startThirdPartyPayment(item);
        } else if (requestCode == REQUEST_COUPON) {
            Parcel p = unmarshall(data.getByteArrayExtra("extra_coupon_data"));
            PurchasedCoupon coupon = new PurchasedCoupon();
            coupon.readFromParcel(p);
            p.recycle();
            // The coupon screen echoes the pay type guid it was given; -1 if it is absent.
            PayItem item = newPayItem(data.getLongExtra("extra_paytype_guid", -1), coupon.price);
            item.coupon_id = coupon.id;
            item.coupon_name = coupon.name;
            startPayment(item);
        }
    }

    /**
     * The entity replacement screen posts what 2 once it replaced products of an order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReplaceEntityMsg(ReplaceEntityMsg msg) {
        // Other what values are left alone. Removing the sticky event stops it from being
        // delivered again on the next registration.
        if (msg.getWhat() == 2) {
            EventBus.getDefault().removeStickyEvent(msg);
            loadOrder();
        }
    }

    /**
     * Opens the receipt (OrderReceiptFragment) of the order as shown: its lines go through
     * CacheHolder, the car and order fields as extras; only payments made count.
     */
    private void openReceipt() {
        ArrayList<OrderReceiptFragment.ServiceItem2> services = new ArrayList<>();
        for (ServiceOrder so : order.serviceOrders) {
            OrderReceiptFragment.ServiceItem2 item = new OrderReceiptFragment.ServiceItem2();
            item.name = so.service_item_name;
            item.amount = so.payable;
            services.add(item);
        }
        ArrayList<OrderReceiptFragment.ProductItem> products = new ArrayList<>();
        for (EntityOrder eo : order.entityOrders) {
            OrderReceiptFragment.ProductItem item = new OrderReceiptFragment.ProductItem();
            item.name = eo.name;
            item.count = eo.count;
            item.price = eo.payable;
            products.add(item);
        }
        ArrayList<OrderReceiptFragment.PayItem2> pays = new ArrayList<>();
        for (PayItem pi : order.payitemEntries) {
            // A payment counts once its status is SUCCESS or it has a pay time; waiting
            // third-party payments are left out.
            if (pi.status == PayItem.CODE.SUCCESS || pi.pay_ts > 0) {
                OrderReceiptFragment.PayItem2 item = new OrderReceiptFragment.PayItem2();
                item.type = pi.pay_type_inter_id;
                item.name = pi.pay_type_name;
                item.amount = pi.pay_amount;
                pays.add(item);
            }
        }
        // The lines are too large for extras, so they go through CacheHolder under these keys.
        CacheHolder.INSTANCE.put("service_list_data", services);
        CacheHolder.INSTANCE.put("product_list_data", products);
        CacheHolder.INSTANCE.put("pay_list_data", pays);
        Intent intent = new Intent(this, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", OrderReceiptFragment.class.getName());
        intent.putExtra("order_time", DateUtils2.formatDateAndMinute(order.getOrderTimeByStatus() * 1000L));
        intent.putExtra("order_num", String.valueOf(order.guid));
        intent.putExtra("order_plate_num", order.carInfo.plate_num);
        intent.putExtra("order_brand", order.carInfo.brand);
        intent.putExtra("order_owner_name", order.carInfo.owner_name);
        intent.putExtra("order_phone_num", order.carInfo.getPhone_num());
        intent.putExtra("car_into_km", order.come_in_km);
        // A recorded order prints as 结算单, an open one as 估价单.
        intent.putExtra("order_title", isRecorded ? "结算单" : "估价单");
        startActivity(intent);
    }

    /**
     * BizTypeSelectFragment posts 205 with the business type picked for this order, or 206 to
     * clear it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBizTypeEvent(MsgEvent event) {
        // Only 205 and 206 are handled, and only on an open order.
        if ((event.getWhat() != 205 && event.getWhat() != 206) || isRecorded) {
            return;
        }
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("collect_order_guid", String.valueOf(orderGuid)));
        // 206 clears the type through the delete path. 205 switches to the edit path and adds the
        // picked type's id.
        String path = ApiPaths.deleteCollectOrderBizTypePath;
        if (event.getWhat() == 205) {
            path = ApiPaths.editOrderBizTypePath;
            params.add(new BasicNameValuePair("biz_type_id", String.valueOf(((OrderBizType) event.getData()).getId())));
        }
        showLoading();
        HttpManager.getInstance().newCall(HttpUtil.buildCarwashingUrl(path), params).enqueue(new TaskListener2<String>() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskDone(TaskResult taskResult, String data) {
                // changeCallback posts to the handler itself, so the thread this runs on does not
                // matter.
                changeCallback().onResult(taskResult);
            }
        });
    }

    private static Parcel unmarshall(byte[] bytes) {
        Parcel p = Parcel.obtain();
        // bytes must not be null; every caller passes an extra that the result is expected to
        // carry.
        p.unmarshall(bytes, 0, bytes.length);
        p.setDataPosition(0);
        return p;
    }

    private PayItem newPayItem(long payTypeGuid, double amount) {
        PayItem item = new PayItem();
        item.pay_type_guid = payTypeGuid;
        item.pay_amount = amount;
        return item;
    }

    /** What is still owed, never below 0. */
    private double remainingAmount() {
        // Rounded to cents and floored at 0. For example, payable 100 with paid 33.333 gives
        // 66.67, and paid 120 gives 0.
        return Math.max(0, Utils.roundTo2Decimals(order.payable - order.paid));
    }

    private void showPayTypeDialog() {
        final PayTypeAdapter adapter = new PayTypeAdapter(context);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选择支付方式")
                .setAdapter(adapter, null)
                .setNegativeButton("取消", null)
                .create();
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PayType payType = adapter.getPayType(position);
                dialog.dismiss();
                if (payType != null) {
                    onPayTypeSelected(payType);
                }
            }
        });
        // The dialog is shown first and filled when the pay types arrive. Either callback may fill
        // it, and a later call replaces the list.
        new PayTypeSyncThread(context, new PayTypeSyncThread.PayTypeCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onPayTypesLoaded(final ArrayList payTypeList) {
                showPayTypes(payTypeList);
            }

            @Override
            public void onResult(TaskResult result, Object... datas) {
                if (result.statusCode == 200 && datas.length > 0) {
                    showPayTypes((ArrayList) datas[0]);
                }
            }

            private void showPayTypes(final ArrayList payTypes) {
                // The callback's thread is not fixed, so the adapter is updated on the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(payTypes);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
        Utils.showDialog(dialog);
    }

    private void onPayTypeSelected(final PayType payType) {
        String cardNumber = order.vipInfoBrief.vip_card_num;
        // Every inter_id not listed, including the third-party 100207, goes to the amount dialog.
        switch (payType.inter_id) {
            case 100204: {
                // 已购套餐 (PayTypeSyncThread lists no 100205): the member's purchased services and
                // products (MyPaidListActivity), either one paying under this pay type
                paidTypeGuid = payType.guid;
                Intent intent = new Intent(this, MyPaidListActivity.class);
                intent.putExtra("extra_card_number", cardNumber);
                startActivityForResult(intent, REQUEST_PAID);
                break;
            }
            case 100206: {
                Parcel p = Parcel.obtain();
                p.writeInt(order.purchasedCoupons.size());
                for (PurchasedCoupon coupon : order.purchasedCoupons) {
                    coupon.writeToParcel(p);
                }
                Intent intent = new Intent(this, MyCouponListActivity.class);
                intent.putExtra("extra_list_data", p.marshall());
                intent.putExtra("extra_paytype_guid", payType.guid);
                p.recycle();
                startActivityForResult(intent, REQUEST_COUPON);
                break;
            }
            case 100208:
                showCouponVoucherDialog();
                break;
            default:
                showAmountDialog(payType);
                break;
        }
    }

    /**
     * Amount and remark for a plain pay type; the third-party type also takes the customer's pay
     * code.
     */
    private void showAmountDialog(final PayType payType) {
        final boolean thirdParty = payType.inter_id == 100207;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = Utils.dp2px(context, 16);
        layout.setPadding(pad, pad / 2, pad, 0);
        final EditText amountEdit = new EditText(this);
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEdit.setHint("金额");
        // Prefilled with what is still owed.
        amountEdit.setText(Utils.formatNumber(remainingAmount()));
        layout.addView(amountEdit);
        final EditText codeEdit = new EditText(this);
        codeEdit.setHint("付款码");
        // The pay code and the remark are prefilled from the last third-party attempt. A plain pay
        // type starts with an empty remark.
        codeEdit.setText(orderNote);
        if (thirdParty) {
            layout.addView(codeEdit);
        }
        final EditText remarkEdit = new EditText(this);
        remarkEdit.setHint("备注");
        remarkEdit.setText(thirdParty ? commentText : "");
        layout.addView(remarkEdit);

        // the neutral button of the third-party type scans the pay code (BarCodeScanFragment) instead
        DialogInterface.OnClickListener pay = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                double amount = typedAmount(amountEdit);
                // Zero, negative or unparseable amounts stop here, and the dialog still closes.
                if (amount <= 0) {
                    return;
                }
                PayItem item = newPayItem(payType.guid, amount);
                item.pay_type_name = payType.name;
                item.pay_type_inter_id = payType.inter_id;
                item.remark = remarkEdit.getText().toString().trim();
                // The item travels marshalled to the scanner and returns under REQUEST_PAY_CODE
                // with its bar code.
                if (thirdParty && which == DialogInterface.BUTTON_NEUTRAL) {
                    Parcel p = Parcel.obtain();
                    item.writeToParcel(p);
                    Intent intent = new Intent(CollectOrderDetailsActivity.this, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", BarCodeScanFragment.class.getName());
                    intent.putExtra("extra_data", p.marshall());
                    p.recycle();
                    startActivityForResult(intent, REQUEST_PAY_CODE);
                } else if (thirdParty) {
                    item.bar_code = codeEdit.getText().toString().trim();
                    startThirdPartyPayment(item);
                } else {
                    if (payType.inter_id == 100202) {
                        // Payments of type 100202 carry the linked member card number as their
                        // account.
                        item.pay_account = order.vipInfoBrief.vip_card_num;
                    }
                    startPayment(item);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(payType.name)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", pay);
        if (thirdParty) {
            builder.setNeutralButton("扫码", pay);
        }
        Utils.showDialog(builder.create());
    }

    /** The amount typed in the field; 0 (after telling the user) when it is no amount. */
    private double typedAmount(EditText edit) {
        double amount = typedNumber(edit, 0);
        if (amount <= 0) {
            Utils.showToast(context, "请输入正确的金额");
        }
        return amount;
    }

    /** The number typed in the field, or {@code none} when it holds no number. */
    private static double typedNumber(EditText edit, double none) {
        try {
            return Double.parseDouble(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return none;
        }
    }

    /**
     * Changes a payment line: amount and remark, or only the remark of a third-party payment.
     */
    private void showModifyPayDialog(final PayItem item) {
        final boolean thirdParty = item.pay_type_inter_id == 100207;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText amountEdit = new EditText(this);
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The item is changed in place before the request is sent; the reload that follows
        // replaces it.
        amountEdit.setText(Utils.formatNumber(item.pay_amount));
        // The amount of a third-party payment cannot be edited. Only the remark changes, and the
        // current amount is sent back.
        amountEdit.setEnabled(!thirdParty);
        layout.addView(amountEdit);
        final EditText remarkEdit = new EditText(this);
        remarkEdit.setHint("备注");
        remarkEdit.setText(item.remark);
        layout.addView(remarkEdit);
        new AlertDialog.Builder(this)
                .setTitle(item.pay_type_name)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        double amount = typedAmount(amountEdit);
                        if (amount <= 0) {
                            return;
                        }
                        item.pay_amount = amount;
                        item.remark = remarkEdit.getText().toString().trim();
                        showLoading();
                        if (thirdParty) {
                            new ModifyThirdPayItemTask(context, changeCallback(), item).start();
                        } else {
                            new ModifyPayItemThread(context, changeCallback(), item).start();
                        }
                    }
                })
                .show();
    }

    /**
     * Loads the car's coupons and vouchers and shows them; the pages pay through startPayment.
     */
    private void showCouponVoucherDialog() {
        // Built from the current shop server, e.g. preServerUrl +
        // "/carwashing/api/query_car_assets/".
        String path = String.format("%s%s/query_car_assets/", ApiPaths.preServerUrl, "/carwashing/api");
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", order.carInfo.plate_num));
        showLoading();
        HttpManager.getInstance().newCall(path, params).enqueue(new TaskListener2<String>() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskDone(TaskResult taskResult, String data) {
                // Dismissed before the isFinishing check, so the loading dialog never stays up.
                Utils.dismissDialog(loadingDialog);
                if (isFinishing()) {
                    return;
                }
                if (taskResult.statusCode != 200) {
                    taskResult.handleStatusCode(CollectOrderDetailsActivity.this);
                    return;
                }
                ArrayList<PurchasedCoupon> coupons = new ArrayList<>();
                ArrayList<MyVoucher> vouchers = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray couponJson = json.optJSONArray("coupon_list");
                    for (int i = 0; couponJson != null && i < couponJson.length(); i++) {
                        PurchasedCoupon coupon = new PurchasedCoupon();
                        coupon.readFromJson(couponJson.getJSONObject(i));
                        coupons.add(coupon);
                    }
                    JSONArray voucherJson = json.optJSONArray("voucher_list");
                    for (int i = 0; voucherJson != null && i < voucherJson.length(); i++) {
                        MyVoucher voucher = new MyVoucher();
                        voucher.readFromJson(voucherJson.getJSONObject(i));
                        vouchers.add(voucher);
                    }
                } catch (Exception ignored) {
                }
                if (coupons.isEmpty() && vouchers.isEmpty()) {
                    Utils.showToast(context, "没有可用的优惠券或代金券");
                    return;
                }
                dialogFragment = CouponVoucherDialog.newInstance(coupons, vouchers, false);
                try {
                    // show throws IllegalStateException once the activity's state is saved. The
                    // error is swallowed, and no dialog appears.
                    dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
                } catch (IllegalStateException ignored) {
                }
            }
        });
    }

    /**
     * Changes the price of a service line of an open order (what the customer pays for it); product
     * lines are edited in OrderEditFragment.
     */
    private void showPriceDialog(String name, final long lineGuid, double payable, final boolean service) {
        final EditText priceEdit = new EditText(this);
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceEdit.setText(Utils.formatNumber(payable));
        new AlertDialog.Builder(this)
                .setTitle(name)
                .setView(priceEdit)
                .setNegativeButton("取消", null)
                .setPositiveButton("改价", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 marks "no number". Unlike payment amounts, a price of 0 is accepted.
                        double price = typedNumber(priceEdit, -1);
                        if (price < 0) {
                            Utils.showToast(context, "请输入正确的金额");
                            return;
                        }
                        showLoading();
                        if (service) {
                            new ModifyServiceOrderPriceThread(context, changeCallback(), lineGuid, price).start();
                        } else {
                            new ModifyOrderPriceThread(context, changeCallback(), lineGuid, price).start();
                        }
                    }
                })
                .show();
    }

    /** A callback that runs the next step once its request succeeded, else shows the failure as changeCallback does. */
    private ConfirmCallback thenCallback(final Runnable next) {
        return new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... datas) {
                if (result.statusCode == 200) {
                    next.run();
                } else {
                    changeCallback().onResult(result);
                }
            }
        };
    }

    private void showLoading() {
        // One loading dialog is reused for all requests; each result callback dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        Utils.showDialog(loadingDialog);
    }

    private void confirm(String message, final Runnable action) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.run();
                    }
                })
                .show();
    }

    /**
     * Result of a change to the order: on success the order is reloaded and the caller is told
     * something changed; otherwise the status is shown.
     */
    private ConfirmCallback changeCallback() {
        return changeCallback(false);
    }

    /**
     * reopens is true only for reverts: on success the order becomes open again.
     */
    private ConfirmCallback changeCallback(final boolean reopens) {
        return new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... datas) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(loadingDialog);
                        if (isFinishing()) {
                            return;
                        }
                        if (result.statusCode == 200) {
                            // Tells the screen that opened this one that the order changed.
                            setResult(RESULT_OK);
                            if (reopens) {
                                // Set before loadOrder, because the load request is sent with
                                // isRecorded.
                                isRecorded = false;
                            }
                            loadOrder();
                        } else {
                            result.handleStatusCode(CollectOrderDetailsActivity.this);
                        }
                    }
                });
            }
        };
    }

    /**
     * Result of reverting a recorded or credited order: on success it is an open order again.
     */
    private ConfirmCallback revertCallback() {
        return changeCallback(true);
    }

    /**
     * Result of recording the order or putting it on credit: status 209 lists the products whose
     * stock is short; success reloads the order, which is read-only once recorded.
     */
    private ConfirmCallback finishCallback(final boolean recording) {
        return new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, final Object... datas) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(loadingDialog);
                        if (isFinishing()) {
                            return;
                        }
                        if (result.statusCode == 200) {
                            setResult(RESULT_OK);
                            Utils.showToast(context, "操作成功");
                            if (recording) {
                                // Set before loadOrder, so the reload fetches the order as
                                // recorded.
                                isRecorded = true;
                            }
                            loadOrder();
                        } else if (result.statusCode == 209 && datas.length > 0 && datas[0] instanceof ArrayList) {
                            // the short products: replace them (ReplacementEntitiesActivity) or buy them in
                            ReplaceEntityDialog dialog = new ReplaceEntityDialog(CollectOrderDetailsActivity.this);
                            dialog.bindOrders(order.entityOrders, (ArrayList) datas[0]);
                            dialog.setOrderGuid(orderGuid);
                            Utils.showDialog(dialog);
                        } else {
                            result.handleStatusCode(CollectOrderDetailsActivity.this);
                        }
                    }
                });
            }
        };
    }
}
