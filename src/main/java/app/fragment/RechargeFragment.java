/*
 * Shows recharge packages and the latest recharge records, and runs the Alipay payment for a
 * chosen package. When the view is created, loadOrders fetches chain fees and daily packages, and
 * its callback then calls loadPayInfo for the records, so one call refreshes all three lists.
 * Tapping a daily package calls createOrder, which passes the returned payment string to
 * payWithAlipay on a worker thread. The SDK result then goes to submitOrder, and a successful
 * submission triggers reload. Each network step keeps its task in a field that is set while it
 * runs and cleared in its callback, so repeat calls are ignored until it ends.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.ChainFee;
import com.draveto.auto.main.data.model.DailyFee;
import com.draveto.auto.main.data.model.MembershipRecord;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.PayResult;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import app.callback.ConfirmCallback;
import app.dialog.TaskResultDialog;
import app.network.task.CreateOrderTask;
import app.network.task.RechargeRecordThread;
import app.network.task.ShopFeeInfoThread;
import app.network.task.SubmitOrderTask;
import app.ui.widget.LoadingDialog;

public class RechargeFragment extends BaseFragment {

    private Context context;
    private Activity activity;

    /**
     * Each task field guards against overlapping requests: its method returns early while it is
     * non-null, and its result callback resets it to null first thing.
     */
    private RechargeRecordThread queryTask;
    private ShopFeeInfoThread ordersTask;
    private CreateOrderTask createTask;
    private SubmitOrderTask submitTask;

    private MultiTypeAdapter cardAdapter;

    /**
     * Holds at most three records, because loadPayInfo copies only the first three it receives.
     */
    private List items = new ArrayList(); // 充值记录数据源
    private MultiTypeAdapter itemAdapter;
    /**
     * Shown by loadOrders and dismissed in loadPayInfo's callback, which runs after every
     * loadOrders result, success or not. onDestroy also dismisses it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Daily packages; list positions here are what the daily list's click handler indexes into.
     */
    private List days = new ArrayList(); // 套餐信息数据源
    private MultiTypeAdapter dayAdapter;

    private List cards = new ArrayList();

    /**
     * Created by createOrder and kept open through the Alipay screen until the submit callback or
     * a failed order creation dismisses it.
     */
    private LoadingDialog payDialog;

    private View progressView;
    private View emptyView;

    private View noDataView;

    /**
     * PayTask.payV2 waits for the user to finish the Alipay screen, so it runs on a new thread,
     * and submitOrder is posted back to the UI thread.
     */
    private void payWithAlipay(String payInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // The wrapped result is sent on as a string whatever the payment status, so the
                // submit step always gets a report, even when the user cancels.
                final PayResult payResult = new PayResult(alipay.payV2(payInfo, true));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitOrder(payResult.toString());
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the payment result for the order to SubmitOrderTask and shows the outcome in a
     * TaskResultDialog.
     */
    private void submitOrder(String orderData) {
        if (submitTask != null) {
            return;
        }

        submitTask = new SubmitOrderTask(activity, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... objects) {

                // Cleared before posting to the UI thread so a later payment can submit as soon as
                // this result has arrived.
                submitTask = null;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        payDialog.dismiss();
                        TaskResultDialog dialog = new TaskResultDialog(activity);
                        // On HTTP 200 the success dialog reloads packages and records when it is
                        // dismissed. Otherwise a server description is shown if there is one, and
                        // if not, handleStatusCode deals with the code.
                        if (taskResult.statusCode == HttpURLConnection.HTTP_OK) { // 充值成功
                            dialog.setMessage("支付成功！");
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    reload();
                                }
                            });
                            dialog.show();
                        } else if (!TextUtils.isEmpty(taskResult.desc)) {
                            dialog.setMessage(taskResult.desc);
                            dialog.show();
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, orderData);
        submitTask.start();
    }

    /**
     * payType comes from the tapped DailyFee. The loading dialog opens before the request and
     * stays up for the whole payment.
     */
    private void createOrder(int payType) {
        if (createTask != null) {
            return;
        }

        payDialog = new LoadingDialog(activity);
        payDialog.show();
        createTask = new CreateOrderTask(activity, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... objects) {
                // objects[0] is read as the payment string that payWithAlipay hands to the Alipay
                // SDK.
                final String payInfo = (String) objects[0];

                createTask = null;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Only failure dismisses payDialog here; on success it stays visible until
                        // submitOrder's result.
                        if (taskResult.statusCode == HttpURLConnection.HTTP_OK) { // 创建订单成功
                            payWithAlipay(payInfo);
                        } else {
                            payDialog.dismiss();
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, payType);
        createTask.start();
    }

    /**
     * Wires the action bar, binds the three lists to their adapters and starts the first load, so
     * every view creation fetches fresh data.
     */
    private void initViews(final View parent) {
        ActionBar actionBar = parent.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Sets RESULT_OK, as onBackPressed does, so both ways out report the same
                    // result to the caller.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.sliding_left_in, R.anim.sliding_right_out);
                }
            }
        });
        actionBar.addTextButton("有问题？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskResultDialog dialog =
                        new TaskResultDialog(activity, "如有其他充值要求或充值问题请联系微信客服：\nexample-helpdesk");
                dialog.show();
            }
        });

        progressView = parent.findViewById(R.id.pb_loading);
        emptyView = parent.findViewById(R.id.txv_empty);
        noDataView = parent.findViewById(R.id.txv_no_data);

        ListView cardsListView = parent.findViewById(R.id.lst_cards);
        ListView dailyListView = parent.findViewById(R.id.lst_items);
        ListView listView = parent.findViewById(R.id.lst_recharge);
        // The adapters render the cards, days and items lists by reference. The load callbacks
        // change those lists in place and then notify, so the list objects must never be replaced.
        cardAdapter = new MultiTypeAdapter(activity, cards, R.layout.item_card) {
            @Override
            public void convert(ViewHolder holder, Object o) {
                ChainFee item = (ChainFee) o;
                bindChainFee(holder, item);
            }

            public void bindChainFee(ViewHolder holder, ChainFee item) {
                ((TextView) holder.findViewById(R.id.txv_title)).setText(item.chainName);
                ((TextView) holder.findViewById(R.id.txv_fee)).setText(Utils.formatNumber(item.fee) + "元");
            }
        };
        // Each row reads as days plus a formatted fee; for example, 30 days at fee 99 is titled
        // "30天 - " followed by the formatted 99 and "元".
        dayAdapter = new MultiTypeAdapter(activity, days, R.layout.item_daily) {
            @Override
            public void convert(ViewHolder holder, Object o) {
                DailyFee item = (DailyFee) o;
                bindDailyFee(holder, item);
            }

            public void bindDailyFee(ViewHolder holder, DailyFee item) {
                ((TextView) holder.findViewById(R.id.txv_title)).setText(item.day + "天 - " + Utils.formatNumber(item.fee) + "元");
            }
        };

        itemAdapter = new MultiTypeAdapter(activity, items, R.layout.item_recharge) {
            @Override
            public void convert(ViewHolder holder, Object o) {
                MembershipRecord item = (MembershipRecord) o;
                bindMembershipRecord(holder, item);
            }

            public void bindMembershipRecord(ViewHolder holder, MembershipRecord item) {
                ((TextView) holder.findViewById(com.bumptech.glide.R.id.title)).setText(item.createDate);
                ((TextView) holder.findViewById(R.id.txv_fee)).setText(Utils.formatNumber(item.money) + "元");

                TextView subTitle = (TextView) holder.findViewById(R.id.txv_sub_title);
                subTitle.setText(item.remark);
                // The remark line is hidden when the remark is null or empty, so rows without one
                // take less space.
                subTitle.setVisibility(TextUtils.isEmpty(item.remark) ? View.GONE : View.VISIBLE);

                ((TextView) holder.findViewById(R.id.content))
                        .setText("到期时间：" + item.expireDate + "\n充值类型：" + item.cardType);
            }
        };
        cardsListView.setAdapter(cardAdapter);
        dailyListView.setAdapter(dayAdapter);
        listView.setAdapter(itemAdapter);

        // The tapped position is used directly as an index into days to find the package and its
        // payType.
        dailyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                DailyFee item = (DailyFee) days.get(position);
                createOrder(item.payType);
            }
        });
        loadOrders();
    }

    /**
     * Fetches the recharge records. It is called only from loadOrders' callback and ends the
     * loading dialog that loadOrders opened.
     */
    private void loadPayInfo() {
        if (queryTask != null) {
            return;
        }

        queryTask = new RechargeRecordThread(activity, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... objects) {
                // objects[0] is read as the list of MembershipRecord items.
                final List records = (List) objects[0];

                queryTask = null;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Utils.dismissDialog(loadingDialog);

                        if (taskResult.statusCode == HttpURLConnection.HTTP_OK) {
                            noDataView.setVisibility(records.size() > 0 ? View.VISIBLE : View.GONE);
                            items.clear();
                            // Keeps at most three records: with 5 records, subList(0, 3) copies
                            // the first three; with 2, both are copied unchanged.
                            items.addAll(records.size() > 3 ? records.subList(0, 3) : records);
                            itemAdapter.notifyDataSetChanged();
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        });
        queryTask.start();
    }

    /**
     * Fetches the chain fees and daily packages behind the loading dialog, then goes on to the
     * records.
     */
    private void loadOrders() {
        if (ordersTask != null) {
            return;
        }

        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        ordersTask = new ShopFeeInfoThread(activity, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... objects) {
                // objects[0] is read as the ChainFee list and objects[1] as the DailyFee list.
                final List chainFees = (List) objects[0];
                final List feeArray = (List) objects[1];

                ordersTask = null;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (taskResult.statusCode == HttpURLConnection.HTTP_OK) {
                            progressView.setVisibility(chainFees.size() > 0 ? View.VISIBLE : View.GONE);
                            emptyView.setVisibility(feeArray.size() > 0 ? View.VISIBLE : View.GONE);

                            // Both lists are cleared and refilled in place before notifying, so
                            // their adapters see the new rows.
                            cards.clear();
                            cards.addAll(chainFees);

                            days.clear();
                            days.addAll(feeArray);

                            dayAdapter.notifyDataSetChanged();
                            cardAdapter.notifyDataSetChanged();
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });

                // Runs on the callback's thread after the UI update is posted, whatever the status
                // code. This is what closes the loading dialog on both the success and the failure
                // path.
                loadPayInfo();
            }
        });
        ordersTask.start();
    }

    private void reload() {
        // Called after a successful payment. loadOrders also reloads the records through its
        // callback.
        loadOrders(); // 刷新充值选项和充值记录
    }

    /**
     * ========================LifeCycle==========================
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is stored for the network callbacks, which use it to post UI work and to
        // show dialogs.
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public boolean onBackPressed() {
        // Sets RESULT_OK before the default back handling, the same result the action bar's back
        // button gives.
        activity.setResult(Activity.RESULT_OK);
        return super.onBackPressed();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recharge, container, false);
        initViews(root);
        // mCreated is set only once the views exist. If the page was already marked as showing,
        // onShowPage is run now.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        // Dismisses and drops the loading dialog so it does not outlive the fragment.
        Utils.dismissDialog(loadingDialog);
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
