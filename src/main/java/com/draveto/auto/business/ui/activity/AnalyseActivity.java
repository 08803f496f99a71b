/*
 * Shows sales statistics for a list of collect orders passed in as marshalled Parcel bytes.
 * onCreate rebuilds the orders from the intent extra, feeds them to an AnalyseInfo, and only then
 * calls initView, which reads the totals and three statistics lists from that info. The screen is
 * a list of sections, and each section row holds its own nested RecyclerView of name, count and
 * amount rows.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.AnalyseInfo;
import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.dialog.TaskResultDialog;

public class AnalyseActivity extends BaseActivity {
    private static final String TAG = AnalyseActivity.class.getSimpleName();
    private Context context;
    private AnalyseInfo info;
    /**
     * Created lazily on the first tap of the clarify text and reused on later taps.
     */
    private TaskResultDialog loadingDialog;

    /**
     * Requires info to be set, so onCreate calls it only after the orders have been read.
     */
    private void initView() {
        ActionBar mActionBar = (ActionBar) findViewById(R.id.action_bar);
        mActionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        TextView orderCountTv = (TextView) findViewById(R.id.tv_order_count);
        TextView totalSalesTv = (TextView) findViewById(R.id.tv_total_sales);
        TextView netSalesTv = (TextView) findViewById(R.id.tv_net_sales);

        TextView discountTv = (TextView) findViewById(R.id.tv_discount);
        TextView clarifyTv = (TextView) findViewById(R.id.tv_clarify);

        clarifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loadingDialog == null) {
                    loadingDialog = new TaskResultDialog(AnalyseActivity.this, R.string.analyse_result);
                }
                Utils.showDialog(loadingDialog);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_view);

        // Concatenated into a string because setText with a bare int would treat the count as a
        // resource id.
        orderCountTv.setText("" + info.getOrderCount());
        double totalSales = info.getTotalSales();
        totalSalesTv.setText(Utils.formatNumber(totalSales));
        double totalDiscount = info.getTotalDiscount();
        discountTv.setText(Utils.formatNumber(totalDiscount));
        // Net sales is derived here rather than read from info; for example, total 500.0 and
        // discount 50.0 display the formatted value of 450.0.
        netSalesTv.setText(Utils.formatNumber(totalSales - totalDiscount));

        ArrayList<AnalyseInfo.StatisticalData> servicesList = info.getServiceList();
        ArrayList<AnalyseInfo.StatisticalData> entityList = info.getEntityList();
        ArrayList<AnalyseInfo.StatisticalData> payList = info.getPayList();


        ArrayList<AnalyseInfo.StatisItem> dataList = new ArrayList<>();

        // A section is added only when its list is non-empty. With services and payments but no
        // products, two sections appear: services, then payments.
        if (servicesList.size() > 0) {
            dataList.add(new AnalyseInfo.StatisItem("服务项目", "服务", "数量", servicesList));
        }
        if (entityList.size() > 0) {
            dataList.add(new AnalyseInfo.StatisItem("销售产品", "产品", "数量", entityList));
        }
        if (payList.size() > 0) {
            dataList.add(new AnalyseInfo.StatisItem("结算方式", "支付方式", "次数", payList));
        }
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(context, dataList, R.layout.layout_statistics_item) {
            @Override
            public void convert(BaseViewHolder viewHolder, Object data, int position) {
                AnalyseInfo.StatisItem item = (AnalyseInfo.StatisItem) data;
                bindStatisItem(viewHolder, item, position);
            }

            // Each outer row builds a new divider and inner adapter from its section's own data
            // list.
            public void bindStatisItem(BaseViewHolder viewHolder, AnalyseInfo.StatisItem item, int position) {
                RecyclerView itemView = (RecyclerView) viewHolder.findView(R.id.layout_list);
                viewHolder.setText2(R.id.tv_name, item.getName());
                viewHolder.setText2(R.id.tv_sub_name, item.getSubName());
                viewHolder.setText2(R.id.tv_count_name, item.getCountName());

                DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(AnalyseActivity.this.getResources().getDrawable(R.drawable.pref_view_divider_inset));

                BaseRecyclerAdapter itemAdapter = new BaseRecyclerAdapter(context, item.getData(), R.layout.layout_statistics_data) {
                    @Override
                    public void convert(BaseViewHolder viewHolder, Object data, int position) {
                        AnalyseInfo.StatisticalData itemData = (AnalyseInfo.StatisticalData) data;
                        bindDataItem(viewHolder, itemData, position);
                    }

                    public void bindDataItem(BaseViewHolder viewHolder, AnalyseInfo.StatisticalData data, int position) {
                        viewHolder.setText2(R.id.tv_sub_name, data.name);
                        // String concatenation again keeps the count from being taken as a
                        // resource id.
                        viewHolder.setText2(R.id.tv_count_name, "" + data.count);
                        viewHolder.setText2(R.id.tv_amount, Utils.formatNumber(data.amount));
                    }
                };

                itemView.addItemDecoration(itemDecoration);
                itemView.setLayoutManager(new LinearLayoutManager(context));
                itemView.setAdapter(itemAdapter);
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the exit registry and adapters; the activity itself
        // is used where a dialog or resources need it.
        context = AnalyseActivity.this.getApplicationContext();
        // Registered under TAG here and removed in onDestroy, so the entry spans the activity's
        // lifetime.
        ProcessExitManager.getInstance(context).addEntry(TAG);

        setContentView(R.layout.activity_analyse);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // info is created before the extra is checked, so initView always has an object to read
        // even when no order bytes were sent.
        info = new AnalyseInfo();
        byte[] orderListContent = intent.getByteArrayExtra("extra_order_list");
        if (orderListContent != null) {
            ArrayList<CollectOrder> orderList = new ArrayList<>();

            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(orderListContent, 0, orderListContent.length);
            // unmarshall leaves the read position at the end of the data, so it must be rewound
            // before reading.
            parcel.setDataPosition(0);

            // 读取列表数量
            int count = parcel.readInt();
            // Reads must mirror CarOrderListActivity.startAnalyse, which writes the count and then
            // each order through writeToParcel.
            for (int i = 0; i < count; i++) {
                CollectOrder order = new CollectOrder();
                order.readFromParcel(parcel);

                orderList.add(order);
            }

            // The orders are fully read at this point, so the parcel can go back to the pool.
            parcel.recycle();

            info.readFromCollectOrderList(orderList);
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics library can time this screen.
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
