/*
 * Shows a customer's purchased packages as an expandable list in which service and product items
 * can be given counts, then commits the chosen counts. On create it reads plate, card, mode and
 * order from the intent, builds the views and starts a background query. The query result is
 * turned into a flat list of tree nodes on the UI thread. The adapter and its listeners write
 * select_count on those nodes, and refreshTotals recomputes the sum and enables confirm. Confirm
 * either submits directly in pay-only mode or first runs the match query through PurchaseCallback
 * and ConflictDialogRunnable.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.dialog.MessageDialog;
import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.MyEntity;
import com.draveto.auto.business.data.model.MyPurchased;
import com.draveto.auto.business.data.model.MyService;
import com.draveto.auto.business.data.thread.ConsumeVipPackThread;
import com.draveto.auto.business.data.thread.PackMatchQueryThread;
import com.draveto.auto.business.data.thread.QueryVipPurchasedItemsThread;
import com.draveto.auto.customer.data.model.VipPackage;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.unlimitedclassify.Data;
import com.draveto.auto.util.unlimitedclassify.Node;
import com.draveto.auto.util.unlimitedclassify.TreeHelper;
import com.draveto.auto.util.unlimitedclassify.UnlimitedClassifyAdapter;
import com.umeng.analytics.MobclickAgent;
import app.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class MyPaidList2Activity extends BaseActivity {
    private final static String TAG = MyPaidList2Activity.class.getSimpleName();
    private Context context;
    private ActionBar actionBar;
    private TextView totalCountView;

    /*********** data begin **********************/
    private boolean payOnly;
    private String plateNum;
    private String cardNumber;
    /**
     * Order passed to the submit task; 0 when the intent carries none.
     */
    private long collectOrderGuid;

    /**
     * Each task field is non-null only while its task runs. The start methods return early while
     * it is set, so a second tap does not start a second thread, and each callback clears its
     * field on the worker thread.
     */
    private QueryVipPurchasedItemsThread loadTask;
    ConsumeVipPackThread submitTask;
    PackMatchQueryThread syncTask;

    /*********** listview begin **********************/
    ListView listView;
    /**
     * Holds a PurchasedAdapter, whose expandOrCollapse is called from the item click listener.
     */
    UnlimitedClassifyAdapter adapter;
    /**
     * dataNodes keeps the full result of the last tree build and is what the totals, submit and
     * match query read. visibleNodes is the list the adapter shows and that expandOrCollapse
     * changes. After a load both hold the same node objects, so a count edited through either list
     * lands on the same MyPurchased.
     */
    private List dataNodes = new ArrayList();
    private List visibleNodes = new ArrayList();
    private TextView emptyView;


    /**
     * Flattens the packages grouped by VipPackage.collect into Data records linked by parent id,
     * in display order for each package: a header (mode 0, parent 0), a separator (1), the
     * services or a placeholder (3 or 4), a second separator (2), the products or a placeholder (3
     * or 5), and a footer (6). Rows between header and footer take the header's local_id as
     * parent; the footer's parent is 0. For example, a package with two services and no products
     * yields seven records: header, separator, two services, separator, empty-products row and
     * footer.
     */
    private void buildNodeTree(ArrayList ps, ArrayList pe) {

        List<Data<MyPurchased>> nodeList = new ArrayList<>();

        List<VipPackage> pkgList = VipPackage.collect(ps, pe);
        for (VipPackage vp : pkgList) {
            /*ROOT NODE*/
            MyPurchased mp = new MyPurchased();
            mp.package_name = vp.name;
            mp.package_guid = vp.guid;
            mp.expire_ts = vp.expire_ts;
            mp.limited_car = vp.getLimitednCar();
            mp.LAYOUT_MODE = 0;
            Data<MyPurchased> data0 = new Data<>(mp.local_id, 0L, mp);
            nodeList.add(data0);

            /*ROOT-SEPARATOR*/
            MyPurchased mpSep = new MyPurchased();
            mpSep.LAYOUT_MODE = 1;
            Data<MyPurchased> dataSep = new Data<>(mpSep.local_id, mp.local_id, mpSep);
            nodeList.add(dataSep);

            /*SERVICES*/
            if (vp.purchasedServices.size() == 0) {
                MyPurchased msEmpty = new MyPurchased();
                msEmpty.LAYOUT_MODE = 4;
                Data<MyPurchased> dataPsEmpty = new Data<>(msEmpty.local_id, mp.local_id, msEmpty);
                nodeList.add(dataPsEmpty);
            } else {
                for (MyService ps1 : vp.purchasedServices) {
                    MyPurchased msi = new MyPurchased();
                    msi.package_name = vp.name;
                    msi.package_guid = vp.guid;
                    // For the group whose guid is 0, each item keeps its own expiry; otherwise the
                    // package's expiry is used. The adapter likewise shows a per-item date only
                    // when package_guid is 0.
                    msi.expire_ts = vp.guid == 0 ? ps1.expire_timestmap : vp.expire_ts;
                    msi.purchase_type = 0;
                    msi.guid = ps1.service_item_guid;
                    msi.name = ps1.service_item_name;
                    // remain_count is the number of purchased units behind this item, and
                    // priceList gets one entry per unit whose price parses. Unparsable prices are
                    // skipped, so priceList can be shorter than remain_count.
                    msi.remain_count = ps1.purchasedServices.size();
                    msi.purchase_package_id = ps1.purchase_package_id;
                    for (int i = 0; i < ps1.purchasedServices.size(); i++) {
                        try {
                            msi.priceList.add(Double.valueOf(ps1.purchasedServices.get(i).price));
                        } catch (Exception ignore) {
                        }
                    }
                    // Sorts prices from highest to lowest: the comparator returns 1 when o1 is
                    // smaller, so [5.0, 20.0, 10.0] becomes [20.0, 10.0, 5.0].
                    Collections.sort(msi.priceList, new Comparator<Double>() {
                        public int compare(Double o1, Double o2) {
                            if (o1.doubleValue() == o2.doubleValue()) {
                                return 0;
                            }
                            return o1.doubleValue() < o2.doubleValue() ? 1 : -1;
                        }
                    });
                    msi.LAYOUT_MODE = 3;
                    Data<MyPurchased> dataIt = new Data<>(msi.local_id, mp.local_id, msi);
                    nodeList.add(dataIt);
                }
            }

            /*ENTITY-SEPARATOR*/
            MyPurchased mpSep2 = new MyPurchased();
            mpSep2.LAYOUT_MODE = 2;
            Data<MyPurchased> dataSep2 = new Data<>(mpSep2.local_id, mp.local_id, mpSep2);
            nodeList.add(dataSep2);

            /*ENTITIES*/
            if (vp.purchasedEntities.size() == 0) {
                MyPurchased msEmpty = new MyPurchased();
                msEmpty.LAYOUT_MODE = 5;
                Data<MyPurchased> dataPsEmpty = new Data<>(msEmpty.local_id, mp.local_id, msEmpty);
                nodeList.add(dataPsEmpty);
            } else {
                for (MyEntity ps1 : vp.purchasedEntities) {
                    MyPurchased msi = new MyPurchased();
                    msi.package_name = vp.name;
                    msi.package_guid = vp.guid;
                    msi.expire_ts = vp.guid == 0 ? ps1.expire_timestmap : vp.expire_ts;
                    // Products are built like service items, and purchase_type 1 tells them apart
                    // from the services' 0.
                    msi.purchase_type = 1; /*entity*/
                    msi.guid = ps1.entity_guid;
                    msi.name = ps1.entity_name;
                    msi.remain_count = ps1.purchasedEntities.size();
                    msi.purchase_package_id = ps1.purchase_package_id;
                    for (int i = 0; i < ps1.purchasedEntities.size(); i++) {
                        try {
                            msi.priceList.add(Double.valueOf(ps1.purchasedEntities.get(i).price));
                        } catch (Exception ignore) {
                        }
                    }
                    // Same highest-first order as for services.
                    Collections.sort(msi.priceList, new Comparator<Double>() {
                        public int compare(Double o1, Double o2) {
                            if (o1.doubleValue() == o2.doubleValue()) {
                                return 0;
                            }
                            return o1.doubleValue() < o2.doubleValue() ? 1 : -1;
                        }
                    });
                    msi.LAYOUT_MODE = 3;
                    Data<MyPurchased> dataIt = new Data<>(msi.local_id, mp.local_id, msi);
                    nodeList.add(dataIt);
                }
            }

            ((MyPurchased) nodeList.get(nodeList.size() - 1).getNodeLabel()).disableUnderLine = true;

            MyPurchased mpFoot = new MyPurchased();
            mpFoot.LAYOUT_MODE = 6;
            // The footer's parent is 0, so it is a root of its own rather than a child of the
            // header.
            Data<MyPurchased> dataf = new Data<>(mpFoot.local_id, 0L, mpFoot);
            nodeList.add(dataf);
        }

        // Both lists are refilled in place rather than replaced, because the adapter was given
        // visibleNodes itself and must see the new contents.
        try {
            visibleNodes.clear();
            visibleNodes.addAll(TreeHelper.convertDataSetToNodes(nodeList, true));
            dataNodes.clear();
            dataNodes.addAll(visibleNodes);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the selected counts to the consume task together with dataNodes, the order guid and
     * the mode. The caller supplies the loading dialog, so the conflict flow can keep the one it
     * already showed. On success in pay-only mode, the two JSON arrays from the task go back to
     * the caller as strings under extra_data_ps and extra_data_pe before finishing. In the other
     * mode a success just closes the screen, and any other status closes the dialog and stays.
     */
    void submitSelection(final LoadingDialog loadingDialog) {
        // A call made while a submit is still running returns before touching the dialog.
        if (submitTask != null) {
            return;
        }
        Utils.showDialog(loadingDialog);

        submitTask = new ConsumeVipPackThread(this, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult result, Object... values) {
                // The arrays are read before the status is checked, so values must hold at least
                // two entries on every result.
                JSONArray ps = (JSONArray) values[0];
                JSONArray pe = (JSONArray) values[1];
                // Cleared before posting, so a new submit can start as soon as the result is in.
                submitTask = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(loadingDialog);
                        if (result.statusCode == 200) {
                            if (payOnly) {
                                Intent intent = new Intent();
                                intent.putExtra("extra_data_ps", ps.toString());
                                intent.putExtra("extra_data_pe", pe.toString());
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                            overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                        } else {
                            result.handleStatusCode(MyPaidList2Activity.this);
                        }
                    }
                });
            }
        }, collectOrderGuid, payOnly, dataNodes);
        submitTask.start();
    }

    /**
     * Starts the purchased-items query for the card and plate and rebuilds the tree from its
     * service and product lists.
     */
    private void loadData() {
        if (loadTask != null) {
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Blanked while loading, so neither the empty text nor the failure text shows before a
        // result arrives.
        emptyView.setText("");

        loadTask = new QueryVipPurchasedItemsThread(this, new ConfirmCallback() {
            @Override
            public void onResult(final TaskResult result, Object... values) {
                final ArrayList serviceList = (ArrayList) values[0];
                final ArrayList entityList = (ArrayList) values[1];
                ArrayList pkgList = (ArrayList) values[2];

                loadTask = null;
                if (result.statusCode == 200) {
                    // The tree is rebuilt on the UI thread, so the list never reads it half built.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buildNodeTree(serviceList, entityList);
                            Utils.dismissDialog(loadingDialog);
                            adapter.notifyDataSetChanged();
                            // Set only after a successful load, so this text appears only when the
                            // new tree has no rows.
                            emptyView.setText("无");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.dismissDialog(loadingDialog);
                            // On failure the previous nodes stay in place and only the message
                            // changes.
                            emptyView.setText("加载失败");
                            result.handleStatusCode(MyPaidList2Activity.this);
                        }
                    });
                }
            }

            @Override
            public void onTaskStarted() {

            }
        }, cardNumber);
        // The plate number is set before start, so the thread has it when it runs.
        loadTask.setPlateNum(plateNum);
        loadTask.start();
    }

    /**
     * Runs the match query over dataNodes. PurchaseCallback takes the result, and
     * ConflictDialogRunnable either submits at once or asks first, reusing this loading dialog for
     * the submit.
     */
    private void syncPurchases() {
        if (syncTask != null) {
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        syncTask = new PackMatchQueryThread(this, new PurchaseCallback(this, loadingDialog), dataNodes);
        syncTask.start();
    }

    /**
     * Sums select_count over every node in dataNodes, visible or not. Confirm is enabled only when
     * the sum is positive and no node's count exceeds its remain_count. For example, counts 2 and
     * 1 with remains 3 and 1 give a total of 3 and confirm enabled, while counts 2 and 2 with the
     * same remains give 4 and confirm disabled.
     */
    void refreshTotals() {
        int totalCount = 0;
        boolean exceeded = false;
        for (Object object : dataNodes) {
            Node node = (Node) object;
            totalCount += ((MyPurchased) node.getNodeLabel()).select_count;
            // After one node exceeds its remain, the rest are only added to the total.
            if (!exceeded) {
                if (((MyPurchased) node.getNodeLabel()).select_count > ((MyPurchased) node.getNodeLabel()).remain_count) {
                    exceeded = true;
                }
            }
        }
        totalCountView.setText(String.valueOf(totalCount));
        confirmButton.setEnabled(totalCount > 0 && !exceeded);
    }

    /*views*/
    private TextView confirmButton;

    private void initData() {
        loadData();
    }

    private void initView() {
        actionBar = findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        // The title follows payOnly, which onCreate has already read.
        actionBar.titleView.setText(payOnly ? "添加支付" : "使用套餐");

        totalCountView = findViewById(R.id.tv_total_count);

        confirmButton = findViewById(R.id.btn_confirm);
        // Confirm asks first. The message dialog's negative button is the one that proceeds:
        // pay-only mode goes straight to submitSelection with a new loading dialog, and the other
        // mode goes to the match query.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog(MyPaidList2Activity.this,
                        payOnly ? "确认添加所选支付项？" : "确认使用所选套餐项？");
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (payOnly) {
                            submitSelection(new LoadingDialog(MyPaidList2Activity.this));
                        } else {
                            syncPurchases();
                        }
                    }
                });
                dialog.show();
            }
        });

        /*Create a tree.*/
        TreeHelper.init(R.drawable.up, R.drawable.down, 1);

        listView = findViewById(R.id.listview);
        // The item type is the node's LAYOUT_MODE, and the 7 view types cover modes 0 through 6.
        // Each mode maps to its own row layout, and any other value falls back to the header
        // layout.
        adapter = new PurchasedAdapter(this, this, visibleNodes, new MultiTypeAdapter.ItemTypeSupport() {
            @Override
            public int getItemType(int position, Object data) {
                return getLayoutMode(position, (Node) data);
            }

            @Override
            public int getItemLayoutId(int position, Object data) {
                return getLayoutResId(position, (Node) data);
            }

            @Override
            public int getViewTypeCount() {
                return 7;
            }

            public int getLayoutMode(int position, Node node) {
                return ((MyPurchased) node.getNodeLabel()).LAYOUT_MODE;
            }

            public int getLayoutResId(int position, Node node) {
                if (((MyPurchased) node.getNodeLabel()).LAYOUT_MODE == 0) {
                    return R.layout.item_my_paid_mode_0;
                } else if (((MyPurchased) node.getNodeLabel()).LAYOUT_MODE == 6) {
                    return R.layout.item_my_paid_mode_6;
                } else if (((MyPurchased) node.getNodeLabel()).LAYOUT_MODE == 3) {
                    return R.layout.item_my_paid_mode_3;
                } else if (((MyPurchased) node.getNodeLabel()).LAYOUT_MODE == 4) {
                    return R.layout.item_my_paid_mode_4;
                } else if (((MyPurchased) node.getNodeLabel()).LAYOUT_MODE == 5) {
                    return R.layout.item_my_paid_mode_5;
                } else if (((MyPurchased) node.getNodeLabel()).LAYOUT_MODE == 1) {
                    return R.layout.item_my_paid_mode_1;
                } else if (((MyPurchased) node.getNodeLabel()).LAYOUT_MODE == 2) {
                    return R.layout.item_my_paid_mode_2;
                }
                return R.layout.item_my_paid_mode_0;
            }
        });
        listView.setAdapter(adapter);

        emptyView = findViewById(R.id.tv_msg);
        // The message view shows only while the adapter has no rows.
        listView.setEmptyView(emptyView);
        // Only header rows respond to a tap; both node lists are passed so the adapter can change
        // which nodes are shown.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (((MyPurchased) ((Node) visibleNodes.get(position)).getNodeLabel()).LAYOUT_MODE
                        == 0) {
                    adapter.expandOrCollapse(dataNodes, visibleNodes, position);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on a package header shows its full name; returning false elsewhere
                // lets the list handle it normally.
                if (((MyPurchased) ((Node) visibleNodes.get(position)).getNodeLabel()).LAYOUT_MODE
                        == 0) {
                    String pkgName = ((MyPurchased) ((Node) visibleNodes.get(position)).getNodeLabel()).package_name;
                    Utils.showToast(MyPaidList2Activity.this, pkgName);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The extras are read before initView because the title and confirm text depend on payOnly,
     * and before initData because the load needs the card and plate numbers. A missing extra
     * leaves a null string, false or 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);
        setContentView(R.layout.activity_my_paid_list2);

        Intent intent = getIntent();
        // Without an intent the activity closes before any view or task is set up.
        if (intent == null) {
            finish();
            return;
        }
        plateNum = intent.getStringExtra("extra_plate_num");
        cardNumber = intent.getStringExtra("extra_card_number");
        payOnly = intent.getBooleanExtra("extra_pay_only", false);
        collectOrderGuid = intent.getLongExtra("extra_collect_order_guid", 0L);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate added under the same TAG.
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics calls are paired, paused here and resumed in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
