/*
 * Lists one plate number's collect orders, loaded, filtered and sorted by a CollectOrderLoader,
 * with a search box, search history and a statistics button that sends orders to AnalyseActivity.
 * onCreate reads the plate number and the expenses-record flag from the intent, configures the
 * loader, builds the views and shows the current orders; onResume then resets the loader. The
 * loader reports back through OrderListHandler, whose messages spin or stop the refresh icon and
 * redraw the list through refreshOrders. Typing runs a search, and the keyboard height decides
 * whether the history panel or the list is visible.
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
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.ActivityHandler;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.business.data.model.FilterInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.SearchHistoryView;
import com.draveto.auto.util.ActionCallback;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.dialog.BaseDialog;
import app.order2.CollectOrderLoader;
import app.prefs.PreferenceHelper;

public class CarOrderListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher {
    private static final String TAG = CarOrderListActivity.class.getSimpleName();
    /**
     * Registered with the loader in onCreate and removed in onDestroy; its messages drive all list
     * refreshes after the first.
     */
    final OrderListHandler handler = new OrderListHandler(this);
    private final Comparator orderComparator = new Comparator() {
        // A default-locale Collator, so plates are ordered by locale rules rather than raw
        // character codes.
        private final Collator collator = Collator.getInstance();

        // Newest first: a larger startTimestamp sorts earlier, so 2000 comes before 1000. Equal
        // timestamps fall back to collation of the plate numbers, and when only one plate is null,
        // the non-null one comes first.
        public int compareOrders(CollectOrder o1, CollectOrder o2) {
            if (o1.startTimestamp < o2.startTimestamp) {
                return 1;
            } else if (o1.startTimestamp > o2.startTimestamp) {
                return -1;
            }

            if (o1.carInfo.plate_num != null && o2.carInfo.plate_num != null) {
                return collator.compare(o1.carInfo.plate_num, o2.carInfo.plate_num);
            }
            if (o1.carInfo.plate_num != null) {
                return -1;
            } else {
                return 1;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareOrders((CollectOrder) o1, (CollectOrder) o2);
        }
    };
    private Context context;
    private ActionBar actionBar;
    private ListView listView;
    private EditText searchInput;
    private SearchHistoryView searchHistory;
    private ImageButton refreshButton;
    private View contentView;
    private View listContainer;
    private CollectOrderAdapter adapter;
    private String plateNumber;
    private boolean isExpensesRecord;
    private CollectOrderLoader manager;

    /**
     * Writes the count and then each order, the layout AnalyseActivity reads back. A null list
     * only shows a toast.
     */
    private void startAnalyse(ArrayList<CollectOrder> orderList) {
        if (orderList == null) {
            Utils.showToast("数据异常,请刷新重试");
            return;
        }
        Parcel parcel = Parcel.obtain();

        parcel.setDataPosition(0);
        parcel.writeInt(orderList.size());

        for (CollectOrder order : orderList) {
            order.writeToParcel(parcel);
        }

        Intent nextIntent = new Intent(CarOrderListActivity.this, AnalyseActivity.class);
        // marshall returns the bytes, so the parcel can be recycled once the intent holds them.
        nextIntent.putExtra("extra_order_list", parcel.marshall());

        startActivity(nextIntent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        parcel.recycle();
    }

    private void applySearchInputFlags() {
        // Defaults to 32 (0x20) when nothing is stored, so the box shows unless stored flags clear
        // that bit; for example, 0x21 keeps it and 0x01 hides it.
        int searchFlags = PreferenceHelper.getInt2(context, "car_order_list_extra_info", 32);
        // 输入框是否显示取决于搜索选项标志
        if ((searchFlags & 0x20) != 0) {
            searchInput.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            // The watcher is attached only when the box is visible, so a hidden box never triggers
            // a search.
            searchInput.addTextChangedListener(this);
        } else {
            searchInput.setVisibility(View.GONE);
        }
    }

    private void updateSearchVisibility() {
        // 监听键盘状态
        int rootInvisibleHeight = contentView.getRootView().getHeight() - contentView.getHeight();
        // History shows only while the keyboard is up and the box is empty; typing or closing the
        // keyboard brings the list back.
        if (Utils.px2dp(context, rootInvisibleHeight) > 100 && TextUtils.isEmpty(searchInput.getText().toString())) {
            // 显示输入列表
            searchHistory.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        } else {
            searchHistory.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls callback exactly once: immediately when the tip is turned off, when the list is empty,
     * or when every order's status_desc is "已入账". Otherwise it is called after either dialog
     * button. Only the first order with another status opens a dialog, because the loop returns
     * there.
     */
    private void showStatisticsTip(List<CollectOrder> itemList, ActionCallback callback) {
        boolean needTip = PreferenceHelper.getBoolean2(InitApp.getContext(), "recorded_order_statistics_tip", true);
        if (!needTip) {
            if (callback != null) {
                callback.onResult();
            }
            return;
        }

        for (CollectOrder collectOrder : itemList) {
            if (!"已入账".equals(collectOrder.status_desc)) {
                BaseDialog confirmDialog = new BaseDialog(this);
                confirmDialog.setOnKeyListener(null);
                confirmDialog.setMessage(getString(R.string.input_statistics_tip));
                Button itemButton = confirmDialog.getPositiveButton();
                itemButton.setText("不再提示");
                itemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Storing false makes later taps skip the tip; the long press on the
                        // action button sets it back to true.
                        PreferenceHelper.putBoolean(InitApp.getContext(), "recorded_order_statistics_tip", false);

                        Utils.dismissDialog(confirmDialog);

                        if (callback != null) {
                            callback.onResult();
                        }
                    }
                });
                itemButton = confirmDialog.getNegativeButton();
                itemButton.setText("我知道了");
                itemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.dismissDialog(confirmDialog);

                        if (callback != null) {
                            callback.onResult();
                        }
                    }
                });
                Utils.showDialog(confirmDialog);
                return;
            }
        }
        if (callback != null) {
            callback.onResult();
        }
    }

    private void initView() {
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        if (isExpensesRecord) {
            actionBar.addTextButton("入账统计", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<CollectOrder> itemList = adapter.getAllOrders();
                    showStatisticsTip(itemList, new ActionCallback() {
                        @Override
                        public void onResult(Object... args) {
                            // Analysis uses only the adapter's selected orders, while the tip
                            // checked all of them.
                            startAnalyse(adapter.getSelectedOrders());
                        }
                    });
                }
            }).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PreferenceHelper.putBoolean(InitApp.getContext(), "recorded_order_statistics_tip", true);
                    return true;
                }
            });
        } else {
            actionBar.addTextButton("统计", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside expenses-record mode, every listed order is analysed and no tip is
                    // shown.
                    startAnalyse(adapter.getAllOrders());
                }
            });
        }

        {
            contentView = (View) findViewById(R.id.content_view);
            // Runs on every layout pass, including when the keyboard resizes the content, which is
            // how the keyboard state is tracked.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateSearchVisibility();
                }
            });
        }

        refreshButton = actionBar.addImageButton(R.drawable.refresh_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only resets the loader; the refreshed list arrives later through the handler.
                manager.reset();
            }
        });

        TextView tv_tip = (TextView) findViewById(R.id.tv_tip);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(tv_tip);
        listView.setOnItemClickListener(this);
        // adapter must already exist, which is why onCreate creates it before calling initView.
        listView.setAdapter(adapter);

        searchInput = (EditText) findViewById(R.id.et_search);
        // Must come after searchInput is found, because it may focus the box and attach the
        // watcher.
        applySearchInputFlags();

        searchHistory = (SearchHistoryView) findViewById(R.id.search_history);

        searchHistory.setStoreKey("car_order_list");
        searchHistory.setOnKeywordClickListener(new SearchHistoryView.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                // setText fires afterTextChanged when the watcher is attached, so tapping a
                // history keyword also runs the search.
                searchInput.setText(keyword);
            }
        });

        listContainer = findViewById(R.id.layout_list_container);
    }

    /**
     * Pulls the loader's current orders into the adapter and sets the title from plateNumber;
     * actionBar must already exist, so it runs only after initView.
     */
    public void refreshOrders() {
        ArrayList<CollectOrder> orderList = manager.getOrders();
        adapter.setData(orderList);
        adapter.notifyDataSetChanged();
        actionBar.titleView.setText(Utils.getDisplayName(context, plateNumber));
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit searches with the full current text, not just the change.
        manager.search(editable.toString());
        updateSearchVisibility();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = CarOrderListActivity.this.getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);

        setContentView(R.layout.activity_order_list);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        plateNumber = intent.getStringExtra("extra_plate_number");
        // A plate number is required because the loader filter is built from it.
        if (TextUtils.isEmpty(plateNumber)) {
            finish();
            return;
        }
        isExpensesRecord = intent.getBooleanExtra("KEY_IS_EXPENSES_RECORD", false);

        manager = new CollectOrderLoader(context);
        manager.addListener(handler, 1);
        manager.setSkipEmpty(true);
        //检索条件
        FilterInfo filterInfo = new FilterInfo();//过滤条件
        filterInfo.beginTimestamp = 0;
        filterInfo.endTimestamp = 0;
        filterInfo.plateNumber = plateNumber;
        filterInfo.chain_id = -1L;
        // The record-only filter is on exactly when the screen is not in expenses-record mode.
        filterInfo.recordOnly = !isExpensesRecord;
        manager.setFilter(filterInfo);
        manager.setSortComparator(orderComparator);

        adapter = new CollectOrderAdapter(context);

        initView();

        // Shows whatever the loader holds right away; later updates come from handler messages.
        refreshOrders();
    }

    @Override
    protected void onDestroy() {
        // manager and searchHistory are null if onCreate finished early, hence the null checks.
        if (manager != null) {
            manager.removeListener(handler);
            manager.cancel();
        }
        if (searchHistory != null) {
            // History is saved once here, not on each keyword added.
            searchHistory.persistHistory();
        }
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        CollectOrder item = adapter.getItemAt(position);
        if (item == null) {
            return;
        }
        Parcel selectedOrder = Parcel.obtain();
        selectedOrder.setDataPosition(0);
        // A single order is written with no leading count, unlike the list written in
        // startAnalyse.
        item.writeToParcel(selectedOrder);

        Intent intent = new Intent(this, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_data", selectedOrder.marshall());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        selectedOrder.recycle();

        // A keyword enters history only after it has been used to open an order, and only if it is
        // non-empty.
        String keyword = searchInput.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            searchHistory.addKeyword(keyword);
        }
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
        // Reset on every resume, so returning from an order's details reloads the list.
        manager.reset();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    static class OrderListHandler extends ActivityHandler {
        private void handleResultArg(CarOrderListActivity activity, Message msg) {
            // arg1 1 starts the refresh spin; 2 and 3 redraw the list; 4 stops the spin, redraws,
            // and passes a non-200 TaskResult in obj to handleStatusCode. Other values are
            // ignored.
            switch (msg.arg1) {
                case 1: {
                    if (activity.refreshButton != null) {
                        Animation ani = AnimationUtils.loadAnimation(
                                InitApp.getContext(), R.anim.rotate_loading_animation);
                        activity.refreshButton.startAnimation(ani);
                    }
                }
                break;
                case 2:
                case 3: {
                    activity.refreshOrders();
                }
                break;
                case 4: {
                    if (activity.refreshButton != null) {
                        activity.refreshButton.clearAnimation();
                    }
                    activity.refreshOrders();

                    if (msg.obj instanceof TaskResult) {
                        TaskResult result = (TaskResult) msg.obj;
                        if (result.statusCode != 200) {
                            result.handleStatusCode(activity);
                        }
                    }
                }
                break;
            }
        }

        public OrderListHandler(CarOrderListActivity activity) {
            super(activity);
        }

        @Override
        protected void handleTargetMessage(Object activity, Message msg) {
            // The target is always the CarOrderListActivity passed to the constructor.
            dispatchMessage((CarOrderListActivity) activity, msg);
        }

        protected void dispatchMessage(CarOrderListActivity activity, Message msg) {
            // what 1 is routed by arg1 and what 2 only redraws the list; other codes are ignored.
            switch (msg.what) {
                case 1: {
                    handleResultArg(activity, msg);
                }
                break;
                case 2: {
                    activity.refreshOrders();
                }
            }
        }
    }
}
