/*
 * Shows a vehicle's orders from the past year, newest first, and links to the full order list.
 * newInstance stores the plate number in the arguments. onAttach reads it back, builds a
 * CollectOrderLoader with a one-year FilterInfo and the sort comparator, and registers
 * CollectOrderHandler under message code 1. The first onShowPage after the views are created
 * resets the loader, and its state messages update the empty-view text and refill the adapter
 * through refreshList. Tapping a row opens the order details with the order marshalled from a
 * Parcel, and the footer or an empty result opens CarOrderListActivity for the same plate.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.fragment.BaseFragment;
import app.order2.CollectOrderLoader;
import com.bumptech.glide.R;
import com.draveto.auto.ActivityHandler;
import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.business.data.model.FilterInfo;
import com.draveto.auto.business.ui.activity.CarOrderListActivity;
import com.draveto.auto.business.ui.activity.CollectOrderAdapter;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ScrollChildViewPager;
import com.draveto.auto.util.Logger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

/**
 * 近一年消费记录
 */
public class CollectOrderFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    // 排序
    private final Comparator orderComparator = new Comparator<CollectOrder>() {
        // Locale-aware comparison for plate strings, built for the default locale.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(CollectOrder o1, CollectOrder o2) {
            // A larger start timestamp sorts first: comparing 200 with 100 returns -1 for the 200
            // order, so the newest records lead.
            if (o1.startTimestamp < o2.startTimestamp) {
                return +1;
            } else if (o1.startTimestamp > o2.startTimestamp) {
                return -1;
            } else {
                // Equal timestamps fall back to plate order, and carInfo must be non-null on both
                // orders here.
                String plate_num1 = o1.carInfo.plate_num;
                if (plate_num1 != null) {
                    String plate_num2 = o2.carInfo.plate_num;
                    if (plate_num2 != null) {
                        // 按车牌排序
                        return collator.compare(plate_num1, plate_num2);
                    }
                    // 非空值排在前面
                    return -1;
                } else {
                    // A null plate on o1 sorts it after o2.
                    return 1;
                }
            }

        }
    };

    private Context context;
    private Activity activity;

    // UI
    private ScrollChildViewPager viewPager;
    private ListView listView;
    private LinearLayout footerView;
    private TextView emptyView;

    // Data
    private CollectOrderLoader orderManager;
    private CollectOrderAdapter orderAdapter;
    /**
     * Plate from the fragment arguments; if it is null or empty, loadRecords logs an error instead
     * of loading.
     */
    private String plateNumber = "";

    // Handler
    final CollectOrderHandler handler = new CollectOrderHandler(this);

    /**
     * Static nested handler created with the fragment itself as target, so it reaches the fragment
     * only through the object handed to handleTargetMessage.
     */
    static class CollectOrderHandler extends ActivityHandler {

        public CollectOrderHandler(CollectOrderFragment fragment) {
            super(fragment);
        }

        @Override
        protected void handleTargetMessage(Object activity, Message msg) {
            handleResult((CollectOrderFragment) activity, msg);
        }

        protected void handleResult(final CollectOrderFragment fragment, Message msg) {
            switch (msg.what) {
                case 1: {
                    switch (msg.arg1) {
                        // emptyView is null until initViews runs, so every change to it is
                        // guarded.
                        case 1: {
                            if (fragment.emptyView != null) {
                                fragment.emptyView.setText("正在加载中...");
                                fragment.emptyView.setOnClickListener(null);
                            }
                            break;
                        }
                        case 2:
                        case 3: {
                            fragment.refreshList();
                            break;
                        }
                        case 4: {
                            // From this state on, tapping the empty view opens the full list; arg1
                            // 1 clears that listener again.
                            if (fragment.emptyView != null) {
                                fragment.emptyView.setText("近一年无记录，点击查看全部");
                                fragment.emptyView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startOrderListActivity(fragment);
                                    }
                                });
                            }

                            fragment.refreshList();

                            Object resultObj = msg.obj;
                            if (resultObj instanceof TaskResult) {
                                TaskResult result = (TaskResult) resultObj;
                                if (result.statusCode != 200) {
                                    // Non-200 results go to handleStatusCode with the host
                                    // activity.
                                    result.handleStatusCode(fragment.getActivity());
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    private void initViews(View v) {
        listView = v.findViewById(android.R.id.list);
        emptyView = v.findViewById(R.id.list_empty_view);
        listView.setEmptyView(emptyView);

        // footer
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        footerView = (LinearLayout) layoutInflater.inflate(R.layout.layout_collect_order_footerview, null);
        TextView footerText = footerView.findViewById(R.id.text);
        footerText.setText("查看全部");
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrderListActivity(CollectOrderFragment.this);
            }
        });
        // The footer is added before setAdapter, the order older ListView versions require, and it
        // stays there for every result.
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(orderAdapter);
    }

    /**
     * @param plateNumber 车牌号
     * @return CollectOrderFragment
     */
    public static CollectOrderFragment newInstance(String plateNumber) {
        // The plate travels in the arguments so it survives re-creation, and onAttach reads it
        // back under the same key.
        CollectOrderFragment fragment = new CollectOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mCarOrderFExtraPlateNumber", plateNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static void startOrderListActivity(CollectOrderFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), CarOrderListActivity.class);
        // Passes the plate and KEY_IS_EXPENSES_RECORD set to true to the full list screen.
        intent.putExtra("extra_plate_number", fragment.plateNumber);
        intent.putExtra("KEY_IS_EXPENSES_RECORD", true);
        fragment.startActivity(intent);
        fragment.getActivity().overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (null != getArguments()) {
            plateNumber = getArguments().getString("mCarOrderFExtraPlateNumber");
        }

        this.activity = activity;
        this.context = activity.getApplicationContext();

        orderAdapter = new CollectOrderAdapter(this.context);
        orderManager = new CollectOrderLoader(this.context);
        // Loader messages arrive with what 1, the code handleResult switches on.
        orderManager.addListener(handler, 1);
        orderManager.setSkipEmpty(true);

        // create FilterInfo
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.YEAR, -1);
        // Calendar accounts for month and leap-year lengths; dividing by 1000 converts to seconds,
        // so 1,234,567 ms becomes 1,234 s.
        long beginTimestamp = calendar.getTimeInMillis() / 1000;

        FilterInfo filterInfo = new FilterInfo();
        filterInfo.beginTimestamp = beginTimestamp;
        filterInfo.endTimestamp = 0L;
        filterInfo.plateNumber = plateNumber;
        filterInfo.chain_id = -1L;
        filterInfo.recordOnly = false;
        orderManager.setFilter(filterInfo);
        // Results are sorted by orderComparator: newest start first, with ties ordered by plate.
        orderManager.setSortComparator(orderComparator);

        orderAdapter = new CollectOrderAdapter(this.context);
        mShowing = true;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_collect_order, container, false);
        initViews(v);
        // If a pager was supplied through setViewPager before creation, this view is registered as
        // its page 0.
        if (viewPager != null) {
            viewPager.addPageView(v, 0);
        }
        mCreated = true;
        // onAttach set mShowing, so the first load starts as soon as the views exist.
        if (mShowing) {
            onShowPage();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        releaseManager();

        super.onDestroy();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CollectOrder order = orderAdapter.getOrder(position);
        if (order == null) {
            return;
        }
        // The order is written into a pooled Parcel and marshall copies it into a byte array
        // extra, so the parcel can be recycled right after startActivity.
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        order.writeToParcel(parcel);

        Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_data", parcel.marshall());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
        parcel.recycle();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        if (mCreated) {
            // Clearing mCreated limits loading to the first show after creation, and later shows
            // keep the current list.
            loadRecords();
            mCreated = false;
        }
    }

    public void releaseManager() {
        if (orderManager != null) {
            orderManager.removeListener(handler);
            orderManager.cancel();
        }
    }

    public void loadRecords() {
        // The reset runs only with a loader and a non-empty plate; otherwise the error is logged
        // and nothing loads.
        if (orderManager != null && !TextUtils.isEmpty(plateNumber)) {
            orderManager.reset();
        } else {
            Logger.error("CarOrderFragment消费记录页面:车牌为空");
        }
    }

    public void setViewPager(ScrollChildViewPager viewPager) {
        // Must be called before onCreateView to take effect.
        this.viewPager = viewPager;
    }

    public void refreshList() {
        // Copies the loader's current orders into the adapter; called on each data-state message.
        ArrayList<CollectOrder> orders = orderManager.getOrders();
        orderAdapter.setData(orders);
        orderAdapter.notifyDataSetChanged();
    }
}
