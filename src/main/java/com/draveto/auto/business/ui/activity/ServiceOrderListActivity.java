/*
 * Shows service orders loaded by a ServiceOrderLoader, filtered by the collector limit from the
 * intent, and opens a tapped order in SmartFragmentActivity. The loader reports progress to
 * StatusHandler, which spins the refresh button and redraws through refreshList. The loader is
 * reset on every onResume and from the refresh button, so coming back from an order reloads the
 * list. initData must run before initView, because initView uses the adapter and loader it builds.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.business.ui.fragment.ServiceOrderFragment;
import com.draveto.auto.business.ui.fragment.NewPurchaseOrderFragment;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.order2.ServiceOrderLoader;

public class ServiceOrderListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = ServiceOrderListActivity.class.getSimpleName();

    private Context context;
    private ServiceOrderLoader orderManager;

    // view
    private ImageButton backButton;
    private TextView emptyView;
    private ListView listView;
    private OrderHistoryAdapter orderAdapter;

    /**
     * Read from "extra_collector_limited", 0 when absent, and passed unchanged to setStateFilter.
     */
    private int collectorLimit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();

        ProcessExitManager.getInstance(context).addEntry(TAG);

        setContentView(R.layout.activity_service_order_list);

        Intent intent = this.getIntent();
        // Returning here skips initData, so orderManager stays null; onDestroy checks for that.
        if (intent == null) {
            finish();
            return;
        }

        collectorLimit = intent.getIntExtra("extra_collector_limited", 0);

        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        if (orderManager != null) {
            orderManager.removeListener(handler);
            orderManager.cancel();
        }
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // This also runs on the first resume, so the first load starts here, after onCreate has
        // registered the handler.
        orderManager.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initData() {
        orderManager = new ServiceOrderLoader(context);
        // Only messages whose what is 1 are dispatched by StatusHandler.
        orderManager.addListener(handler, 1);
        orderManager.setStateFilter(collectorLimit);

        // Created here rather than in initView so it exists when initView sets it on the list.
        orderAdapter = new OrderHistoryAdapter(context);
    }

    private void initView() {
        // 初始化ActionBar
        ActionBar actionBar = (ActionBar) this.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceOrderListActivity.this.finish();
                ServiceOrderListActivity.this.overridePendingTransition(R.anim.nav_close_enter,
                        R.anim.nav_close_exit);
            }
        });
        // Holds the refresh image button, which StatusHandler spins while loading and stops on
        // completion; a tap resets the loader.
        backButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderManager.reset();
            }
        });
        // The shared layout includes a search input, which this screen hides.
        View searchInput = this.findViewById(R.id.common_search_input);
        searchInput.setVisibility(View.GONE);

        listView = (ListView) findViewById(android.R.id.list);
        emptyView = (TextView) this.findViewById(R.id.list_empty);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(orderAdapter);

        refreshList();
    }

    final StatusHandler handler = new StatusHandler();

    class StatusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dispatchStatus(msg);
            }
        }

        private void dispatchStatus(Message msg) {
            // arg1 1 starts the spin and sets one empty text, 2 and 3 only redraw, and 4 stops the
            // spin, restores the other empty text, redraws and passes a non-200 TaskResult in obj
            // to handleStatusCode.
            switch (msg.arg1) {
                case 1:
                    if (backButton != null) {
                        backButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.refresh_rotate));
                    }
                    emptyView.setText(R.string.purchase_list_empty_2);
                    break;
                case 2:
                case 3:
                    refreshList();
                    break;
                case 4:
                    if (backButton != null) {
                        backButton.clearAnimation();
                    }
                    emptyView.setText(R.string.purchase_list_empty);
                    refreshList();
                    if (msg.obj instanceof TaskResult) {
                        TaskResult taskResult = (TaskResult) msg.obj;
                        if ((taskResult).statusCode != 200) {
                            taskResult.handleStatusCode(ServiceOrderListActivity.this);
                        }
                    }
                    break;
            }
        }
    }

    public void refreshList() {
        // Hands the loader's current list to the adapter; this is called from initView and from
        // every redraw step in StatusHandler.
        ArrayList orders = orderManager.getItems();
        orderAdapter.setOrders(orders);
        orderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // A null order ends the tap with nothing opened.
        ServiceOrder order = orderAdapter.getOrder(position);
        if (order == null) {
            return;
        }

        // The order is written and rewound before marshall, and its bytes go out as
        // "extra_order_data" only in the two matched states.
        Parcel p = Parcel.obtain();
        order.writeToParcel(p);
        p.setDataPosition(0);

        Intent newIntent = new Intent(this, SmartFragmentActivity.class);
        // State 1001 opens NewPurchaseOrderFragment (dispatch) and state 1002 opens ServiceOrderFragment. Any
        // other state starts SmartFragmentActivity with no fragment class or order data.
        switch (order.state) {
            case 1001:
                newIntent.putExtra("extra_fragment_class_name", NewPurchaseOrderFragment.class.getName());
                newIntent.putExtra("extra_order_data", p.marshall());
                break;
            case 1002:
                newIntent.putExtra("extra_fragment_class_name", ServiceOrderFragment.class.getName());
                newIntent.putExtra("extra_order_data", p.marshall());
                break;
        }
        this.startActivity(newIntent);
        this.overridePendingTransition(R.anim.nav_open_enter,
                R.anim.nav_open_exit);
    }
}
