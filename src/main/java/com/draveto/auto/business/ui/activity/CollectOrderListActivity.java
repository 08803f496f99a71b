/*
 * Shows a searchable, sortable list of CollectOrder records that a CollectOrderLoader fetches,
 * with optional date-range tabs and an outstanding-total panel. onCreate reads intent extras into
 * fields, configures the loader (comparator, search text, filter), builds the adapter, then
 * initView wires the views and calls manager.reset() to start the first load. The loader reports
 * progress to uiHandler, which spins the refresh icon, pushes the loader's list into the adapter
 * via updateList and passes non-200 results to TaskResult.handleStatusCode. Tapping an order opens
 * its details as marshalled bytes, the statistics button opens AnalyseActivity or first asks the
 * server, and an EventBus event 207 reloads the list and remembers an order id to scroll to.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.draveto.auto.R;
import com.draveto.auto.ActivityHandler;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.AppConstants;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.business.data.model.FilterInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.AppLog;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.dialog.NoPermissionDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.ui.widget.LoadingDialog;
import app.order2.CollectOrderLoader;
import app.prefs.PreferenceHelper;

/**
 * Acts as the ListView's item click listener and as the search box's TextWatcher, so both item
 * taps and search edits are routed back into this activity's loader.
 */
public class CollectOrderListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher {

    private static final String TAG = "CollectOrderListActivity";

    /**
     * Application context, used for preferences, toasts and the loader, so none of them hold the
     * activity itself.
     */
    private Context context;

    /**
     * Owns the loaded and sorted order list; the adapter only receives it when updateList runs.
     */
    private CollectOrderLoader manager;

    private String title;
    private String queryText = "";
    /**
     * Set from extra_order_stat; it turns on revenue display in the adapter and, for a recorded
     * list, is passed to setUnpaidOnly.
     */
    private boolean orderStat = false;
    private boolean debtList = false;
    /**
     * Holds PreferenceHelper.orderListSortAsc or orderListSortDesc; the comparator reads it on
     * every comparison, so flipping it and calling manager.sort re-sorts without a new comparator.
     */
    private String sortOrder;
    /**
     * Defaults to true when HAS_REPORTQUERY_PER is absent, and is rewritten by the result of
     * requestTodayOrders.
     */
    private boolean hasReportPermission;

    private EditText searchEdit;
    private TextView emptyTextView;
    private ListView listView;
    private CollectOrderAdapter2 adapter;

    private TabLayout tabLayout;
    private StatLoader statLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        // Registers this screen under TAG with ProcessExitManager; onDestroy removes the same
        // entry.
        ProcessExitManager.getInstance(context).addEntry(TAG);

        setContentView(R.layout.order2_collect_order_list);

        Intent intent = getIntent();
        // Without an intent there are no extras to configure the loader, so the activity finishes
        // before registering with EventBus or building views.
        if (intent == null) {
            finish();
            return;
        }

        // Registered before the first load so a 207 event arriving during loading still reaches
        // receiveRefresh.
        EventBus.getDefault().register(this);

        // Must run before setupManager, because the comparator and search setup read sortOrder,
        // queryText, title, orderStat and debtList.
        readIntentExtras(intent);

        setupManager(intent);

        // The adapter must exist before initView, which attaches it to the ListView.
        adapter = new CollectOrderAdapter2(this);
        adapter.setShowRevenue(orderStat);

        initView();
    }

    private void setupManager(Intent intent) {
        manager = new CollectOrderLoader(context);
        // 设置排序规则
        manager.setSortComparator(new Comparator<CollectOrder>() {
            @Override
            public int compare(CollectOrder o1, CollectOrder o2) {
                long n1 = o1.getStartTime();
                long n2 = o2.getStartTime();
                if (n1 == n2) {
                    return 0;
                }
                if (sortOrder.equals(PreferenceHelper.orderListSortAsc)) {
                    return n1 < n2 ? -1 : 1;
                } else {
                    return n1 >= n2 ? -1 : 1;
                }
            }
        });
        // The second argument is true only when the title equals the literal 挂账订单;
        // afterTextChanged passes the same flag on every edit.
        manager.setSearchText(queryText, "挂账订单".equals(title));
        // uiHandler receives the loader's progress messages; handleUiMessage only acts on what 1.
        manager.addListener(uiHandler, 1);
        // Filter extras are read only for a recorded list. Missing timestamps default to 0, and a
        // missing chain id falls back to AppConstants.DEFAULT_CHAIN_ID.
        if (intent.getBooleanExtra("extra_recorded_list", false)) {
            // A recorded list skips empty entries and may be limited to unpaid orders; the other
            // branch explicitly turns skipping off.
            manager.setSkipEmpty(true);
            manager.setUnpaidOnly(orderStat);

            FilterInfo info = new FilterInfo();
            info.beginTimestamp = intent.getLongExtra("extra_begin_timestamp", 0);
            info.endTimestamp = intent.getLongExtra("extra_end_timestamp", 0);
            info.plateNumber = intent.getStringExtra("extra_plate_number");
            info.chain_id = intent.getLongExtra("extra_chain_id", AppConstants.DEFAULT_CHAIN_ID);
            manager.setFilter(info);
        } else {
            manager.setSkipEmpty(false);
        }
        // Applied in both branches, driven only by extra_debt_list.
        manager.setSearchOnly(debtList);
    }

    private void readIntentExtras(Intent intent) {
        // Falls back to the literal 订单列表 when extra_title is missing or empty, so title is never
        // null afterwards.
        title = TextUtils.isEmpty(intent.getStringExtra("extra_title"))
                ? "订单列表" : intent.getStringExtra("extra_title");

        // queryText keeps its "" default when the extra is missing or empty, so the search box and
        // loader never get null.
        String s = intent.getStringExtra("extra_query_text");
        if (!TextUtils.isEmpty(s)) {
            queryText = s;
        }
        orderStat = intent.getBooleanExtra("extra_order_stat", false);
        // 是否为 “挂账订单”
        debtList = intent.getBooleanExtra("extra_debt_list", false);
        // 读取用户偏好
        sortOrder = PreferenceHelper.getString2(context, PreferenceHelper.orderListSortKey, PreferenceHelper.orderListSortAsc);

        hasReportPermission = intent.getBooleanExtra("HAS_REPORTQUERY_PER", true);
    }

    /**
     * When true, a tap toggles an order's checked flag instead of opening its details.
     */
    private boolean multiSelectMode = false;

    /**
     * Tabs exist only for the debt list; each tab's tag is its index 0–4, and selecting one asks
     * statLoader for a time range that is handed to the loader.
     */
    private void setupTabs() {
        if (!debtList) {
            tabLayout.setVisibility(View.GONE);
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        statLoader = new StatLoader(this);
        //添加tab
        String[] items = new String[]{"全部", "三个月前", "三个月内", "本月", "自定义"};
        for (int i = 0; i < items.length; i++) {
            String text = items[i];
            TabLayout.Tab item = tabLayout.newTab();
            // 为tab添加view图片等
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.order2_debt_tab_view, null, false);
            tv.setText(text);
            // Only the first and last tabs get left and right rounded backgrounds; middle tabs
            // keep the inflated layout's own background.
            if (i == 0) {
                tv.setBackgroundResource(R.drawable.bg_corners_button_left_green_sl);
            } else if (i == items.length - 1) {
                tv.setBackgroundResource(R.drawable.bg_corners_button_right_green_sl);
            }
            // -1 is MATCH_PARENT for both width and height.
            tv.setLayoutParams(new TableLayout.LayoutParams(-1, -1));

            item.setCustomView(tv);
            // The Integer tag is later compared as a string, so tab 4 yields "4".
            item.setTag(i);
            tabLayout.addTab(item);
        }
        // 添加监听事件
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting only matters for tag "4", the last tab, so tapping it again asks for
                // a range again while other tabs ignore a repeat tap.
                if (tab.getTag() == null) {
                    return;
                }
                final String tag = tab.getTag().toString();

                if ("4".equals(tag)) {
                    statLoader.selectRange(tag, new TaskListener() {
                        @Override
                        public void onResult(Object[] data) {
                            // The result array is treated as long[][] and only its first entry
                            // becomes the loader's time range.
                            applyTimeRange((long[][]) data);
                        }

                        public void applyTimeRange(long[]... data) {
                            manager.setTimeRange(data[0]);
                        }
                    });
                }
                AppLog.debug("OnTabSelected:" + tag);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getTag() == null) {
                    return;
                }
                final String tag = tab.getTag().toString();
                statLoader.selectRange(tag, new TaskListener() {
                    @Override
                    public void onResult(Object[] data) {
                        applyTimeRange((long[][]) data);
                    }

                    public void applyTimeRange(long[]... data) {
                        manager.setTimeRange(data[0]);
                    }
                });
                AppLog.debug("OnTabSelected:" + tag);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Child 0 of the TabLayout is the LinearLayout strip that holds the tab views;
        // SHOW_DIVIDER_MIDDLE draws dividers only between tabs, not at the ends.
        LinearLayout tabsView = (LinearLayout) tabLayout.getChildAt(0);
        tabsView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tabsView.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.divider_color_border));
    }

    private void setupSearch() {
        // The search box shows only when bit 0x20 of the stored int is set: 0x21 shows it, 0x01
        // hides it. The default 0x20 shows it.
        int searchType = PreferenceHelper.getInt2(context, "collect_order_list_extra_info", 0x20);

        if ((searchType & 0x20) != 0) {
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            searchEdit.addTextChangedListener(this);
        } else {
            // With the box hidden no watcher is attached, so the loader keeps the queryText given
            // in setupManager.
            searchEdit.setVisibility(View.GONE);
        }
    }

    private void initView() {
        ActionBar bar = findViewById(R.id.action_bar);
        tabLayout = findViewById(R.id.tl_tabs);

        // Needs tabLayout, found just above, and builds the tabs before any load starts.
        setupTabs();

        bar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes with the navigation closing animation rather than the default transition.
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        if (!TextUtils.isEmpty(title)) {
            bar.titleView.setText(title);
            // A marquee only scrolls while the TextView is selected, so setSelected(true) is
            // needed for long titles to move.
            bar.titleView.setSelected(true);
            bar.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        Intent intent = getIntent();
        // 不禁用统计功能
        if (!intent.getBooleanExtra("disable_statistics", false)) {
            bar.addTextButton("统计", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasReportPermission) {
                        openAnalyseActivity();
                    } else {
                        requestTodayOrders();
                    }
                }
            });
        }
        // 刷新按钮
        refreshButton = bar.addImageButton(R.drawable.ic_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts loading; the handler animates this button while loading is in progress.
                manager.reset();
            }
        });
        // 排序按钮
        sortButton = bar.addImageButton(sortOrder.equals(PreferenceHelper.orderListSortAsc)
                        ? R.drawable.order_sort_down : R.drawable.order_sort_up,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sortOrder.equals(PreferenceHelper.orderListSortAsc)) {
                            if (debtList) {
                                Utils.showToast(context, "已按挂账时间降序");
                            } else if (adapter != null && adapter.isTimeRecorded()) {
                                Utils.showToast(context, "已按入账时间降序");
                            } else {
                                Utils.showToast(context, "已按开单时间降序");
                            }
                            sortOrder = PreferenceHelper.orderListSortDesc;
                            sortButton.setImageResource(R.drawable.order_sort_up);
                            PreferenceHelper.putString(context, PreferenceHelper.orderListSortKey, PreferenceHelper.orderListSortDesc);
                        } else {
                            if (debtList) {
                                Utils.showToast(context, "已按挂账时间升序");
                            } else if (adapter != null && adapter.isTimeRecorded()) {
                                Utils.showToast(context, "已按入账时间升序");
                            } else {
                                Utils.showToast(context, "已按开单时间升序");
                            }
                            sortOrder = PreferenceHelper.orderListSortAsc;
                            sortButton.setImageResource(R.drawable.order_sort_down);
                            PreferenceHelper.putString(context, PreferenceHelper.orderListSortKey, PreferenceHelper.orderListSortAsc);
                        }
                        manager.sort(manager.getSortComparator());
                    }
                });

        searchEdit = findViewById(R.id.et_search);
        // The custom hint applies only to the 挂账订单 title.
        if ("挂账订单".equals(title)) {
            searchEdit.setHint("输入车辆/会员信息搜索");
        }
        // Text is set before setupSearch attaches the watcher, so this initial value does not
        // trigger afterTextChanged; the loader already has it.
        searchEdit.setText(queryText);
        setupSearch();

        listView = findViewById(android.R.id.list);
        emptyTextView = findViewById(R.id.tv_empty);
        // The empty view shows the loading or no-data text that the handler sets.
        listView.setEmptyView(emptyTextView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        debtPanelTop = findViewById(R.id.ll_top);
        debtPanelBottom = findViewById(R.id.ll_bottom);
        // Panel and check-button visibility follow the title, while the check button's listener
        // follows debtList, so the two are decided separately.
        debtPanelTop.setVisibility(title.equals("挂账订单") ? View.VISIBLE : View.GONE);
        debtPanelBottom.setVisibility(title.equals("挂账订单") ? View.VISIBLE : View.GONE);
        // 结账按钮
        View checkBtn = findViewById(R.id.checkbtn);
        checkBtn.setVisibility(title.equals("挂账订单") ? View.VISIBLE : View.GONE);
        checkBtn.setOnClickListener(debtList ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CollectOrder> list = adapter.getOrderList();
                // An empty or null list leaves the click with no effect.
                if (list == null || list.size() == 0) {
                    return;
                }

                Intent intent = new Intent(CollectOrderListActivity.this, RepaymentOrderListActivity.class);
                intent.putExtra("extra_query_text", searchEdit.getText().toString().trim());
                // The order list travels through CacheHolder under order_list_data, while only the
                // trimmed search text goes in the intent.
                CacheHolder.INSTANCE.put("order_list_data", list);
                startActivity(intent);
                overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
        } : null);

        // Found before manager.reset so updateList can write the totals.
        totalAmountText = findViewById(R.id.tv_debt_total_amount);
        countText = findViewById(R.id.tv_debt_order_count);

        // Starts the first load once every view the handler touches exists.
        manager.reset();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit, including one that clears the box to "", sends the full text to the loader.
        String txt = editable.toString();
        manager.setSearchText(txt, "挂账订单".equals(title));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Recorded in both modes; updateList uses it as the fallback scroll target after a 207
        // refresh.
        selectedPosition = position;

        if (multiSelectMode) {
            adapter.getOrder(position).checked = !adapter.getOrder(position).checked;
            adapter.notifyDataSetChanged();
        } else {
            CollectOrder order = adapter.getOrder(position);
            if (order == null) {
                return;
            }

            // The order is written into a Parcel from position 0 and sent as the raw bytes from
            // marshall() under extra_order_data; the Parcel is recycled after startActivity
            // because the bytes are already copied into the intent.
            Parcel data = Parcel.obtain();
            data.setDataPosition(0);
            order.writeToParcel(data);

            Intent intent = new Intent(CollectOrderListActivity.this, CollectOrderDetailsActivity.class);
            intent.putExtra("extra_order_data", data.marshall());
            startActivity(intent);
            overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);

            data.recycle();
        }
    }

    @Subscribe
    public void receiveRefresh(MsgEvent msgEvent) {
        // Event 207 carries an order id as a Long; reset reloads the list and updateList then
        // scrolls to that order.
        if (msgEvent.getWhat() == 207) {
            pendingSelectId = (Long) msgEvent.getData();

            if (manager != null) {
                manager.reset();
            }
        }
    }

    /**
     * A static nested handler; ActivityHandler delivers each message with the target activity to
     * handleTargetMessage.
     */
    static class UiHandler extends ActivityHandler {
        public UiHandler(CollectOrderListActivity activity) {
            super(activity);
        }

        @Override
        protected void handleTargetMessage(Object activity, Message msg) {
            handleUiMessage((CollectOrderListActivity) activity, msg);
        }

        protected void handleUiMessage(CollectOrderListActivity activity, Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 1 starts the refresh spin and shows loading text; 2 and 3 only refresh
                    // the list; 4 stops the spin, shows no-data text, refreshes, and handles a
                    // failed status.
                    switch (msg.arg1) {
                        case 1:
                            if (activity.refreshButton != null) {
                                activity.refreshButton.startAnimation(AnimationUtils.loadAnimation(InitApp.getAppContext(), R.anim.wait_circle_rotate));
                            }
                            activity.emptyTextView.setText(R.string.loading_message);
                            break;

                        case 2:
                        case 3:
                            activity.updateList();
                            break;

                        case 4:
                            if (activity.refreshButton != null) {
                                activity.refreshButton.clearAnimation();
                            }
                            activity.emptyTextView.setText(R.string.no_data);
                            activity.updateList();

                            Object obj = msg.obj;
                            if (obj instanceof TaskResult) {
                                TaskResult tr = (TaskResult) obj;
                                // Any status other than 200 is passed to handleStatusCode with
                                // this activity.
                                if (tr.statusCode != HttpStatus.SC_OK) {
                                    tr.handleStatusCode(activity);
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Created during construction, before onCreate, so setupManager can register it with the
     * loader.
     */
    final UiHandler uiHandler = new UiHandler(this);

    /**
     * -1L means no selection is pending; updateList clears it to -1 after one attempt.
     */
    private long pendingSelectId;
    private int selectedPosition;
    private ImageButton refreshButton;
    private ImageButton sortButton;
    /**
     * Created lazily on first use and reused for later permission messages.
     */
    private NoPermissionDialog loadingDialog;
    private LoadingDialog waitDialog;

    /**
     * 挂账列表顶部的汇总布局
     */
    private View debtPanelTop;
    private View debtPanelBottom;
    private TextView totalAmountText, countText;

    /**
     * Copies the loader's list into the adapter, makes one pending scroll attempt, then sums
     * payable minus paid over all orders. Example: (payable 100, paid 30) and (payable 50, paid
     * 50) give ￥70 and a count of 2; the totals are written even while the panels are hidden.
     */
    public void updateList() {
        ArrayList<CollectOrder> orders = manager.getOrders();
        adapter.setOrders(orders);
        adapter.notifyDataSetChanged();

        if (pendingSelectId != -1L) {
            // 1.select by id
            int position = orders.indexOf(new CollectOrder(pendingSelectId));
            if (position == -1) {
                // 2.select by last selected position
                position = selectedPosition;
            }
            // Falls back to selectedPosition, which is -1 after a previous attempt, and then no
            // scroll happens.
            if (position != -1) {
                listView.setSelection(position);
            }
            pendingSelectId = -1L;
            selectedPosition = -1;
        }

        double totalPrice = 0;
        for (CollectOrder order : orders) {
            totalPrice += (order.payable - order.paid);
        }
        totalAmountText.setText("￥" + Utils.formatNumber(totalPrice));
        countText.setText(String.valueOf(orders.size()));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The handler is detached before cancelling, so later loader callbacks no longer reach
        // this activity.
        if (manager != null) {
            manager.removeListener(uiHandler);
            manager.cancel();
        }

        EventBus.getDefault().unregister(this);
        Utils.dismissDialog(waitDialog);
        waitDialog = null;
        super.onDestroy();

        // Runs after super.onDestroy(), matching the addEntry made in onCreate.
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new NoPermissionDialog(this, getString(R.string.loading_analyse_permission));
        }
        Utils.showDialog(loadingDialog);
    }

    /**
     * Sends today's date as both start_date and end_date with is_web 0, and uses the reply to
     * decide access to statistics. A 400 clears hasReportPermission and shows the dialog, success
     * sets it and opens AnalyseActivity, and any other reply shows the dialog without changing the
     * flag.
     */
    private void requestTodayOrders() {
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(this);
        }
        Utils.showDialog(waitDialog);

        ArrayList<NameValuePair> args = new ArrayList<>();
        String today = DateUtils2.formatSlashDate(System.currentTimeMillis());
        args.add(new BasicNameValuePair("start_date", today));
        args.add(new BasicNameValuePair("end_date", today));
        args.add(new BasicNameValuePair("is_web", "0"));
        // The endpoint path goes through Utils.encryptString before the call is built.
        Call call = HttpManager.getInstance().newCall(Utils.encryptString(ApiPaths.queryShopMainDataPath), args);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult data) {
                Utils.dismissDialog(waitDialog);
                if (data.statusCode == 400) { // Bad Request
                    hasReportPermission = false;
                    showLoadingDialog();
                } else if (data.isSuccessful()) {
                    hasReportPermission = true;
                    openAnalyseActivity();
                } else {
                    showLoadingDialog();
                }
            }

            @Override
            protected void onFailure(Call call, Exception exception) {
                // On a network failure the wait dialog is closed and only a toast is shown;
                // hasReportPermission stays unchanged.
                Utils.dismissDialog(waitDialog);
                Utils.showToast(context, "请求失败，请检查网络后重试");
            }
        });
    }

    private void openAnalyseActivity() {
        // Writes the order count and then each order in sequence, so the reader must read one int
        // and then exactly that many orders in the same order.
        Parcel data = Parcel.obtain();
        data.setDataPosition(0);
        // Uses the adapter's list, so AnalyseActivity receives the orders as currently searched
        // and sorted.
        ArrayList<CollectOrder> list = adapter.getOrderList();
        data.writeInt(list.size());
        for (CollectOrder order : list) {
            order.writeToParcel(data);
        }

        Intent intent = new Intent(CollectOrderListActivity.this, AnalyseActivity.class);
        intent.putExtra("extra_order_list", data.marshall());
        startActivity(intent);
        overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);

        data.recycle();
    }
}
