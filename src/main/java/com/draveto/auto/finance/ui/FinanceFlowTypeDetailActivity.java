/*
 * Shows the finance flows of one flow type over a time range, grouped by payment name, with
 * income, expense and balance for each group. initView reads the title from the intent, wires the
 * back button and builds the list with an empty adapter. initData then reads the type id and time
 * range, asks FlowFetcher for the flows and fills the adapter from the JSON carried in the
 * returned TaskResult. Tapping a group puts its FinanceRecord into CacheHolder and opens
 * SmartFragmentActivity hosting FlowListFragment. initData uses flowRepository and adapter, which
 * only initView creates, so initView must run first.
 */
package com.draveto.auto.finance.ui;

import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.R;
import com.draveto.auto.InitApp;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.FinanceFlowItem;
import com.draveto.auto.model.FinanceFlowPayTypeListInfo;
import com.draveto.auto.model.MyBaseActivity;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import finance2.FlowFetcher;
import app.finance.ui.FlowListFragment;
import finance.FinanceRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceFlowTypeDetailActivity extends MyBaseActivity {

    private FlowFetcher flowRepository;
    private ActionBar actionBar;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_finance_flow_type_detail;
    }

    @Override
    protected void initView() {
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // A missing extra yields null here, and that null is what the title is set to.
        String flowTypeName = getIntent().getStringExtra("FINACNCE_FLOW_TYPE_NAME");
        actionBar.titleView.setText(flowTypeName);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close animation pair is applied right after finish so it replaces the
                // default exit transition.
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        flowRepository = new FlowFetcher();

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        (adapter = new BaseRecyclerAdapter(this, null, R.layout.item_finance_flow_type_detail) {
            @Override
            public void convert(BaseViewHolder holder, Object item, int position) {
                bind(holder, (FinanceRecord) item, position);
            }

            // Each row is one payment-name group: the name goes in status, the summed income and
            // expense in gain and cost, and getBalance() formatted with a 元 suffix in total.
            public void bind(BaseViewHolder holder, FinanceRecord flow, int position) {
                holder.setText2(R.id.status, flow.remark);
                holder.setText2(R.id.gain, Utils.formatNumber(flow.income));
                holder.setText2(R.id.cost, Utils.formatNumber(flow.expense));
                holder.setText2(R.id.total, Utils.formatNumber(flow.getBalance())
                        + "元");
            }
        }).setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
                // A null item ends the tap without opening anything.
                final FinanceRecord flow = (FinanceRecord) adapter.getItem2(position);
                if (flow == null) return;

                Intent intent = new Intent(FinanceFlowTypeDetailActivity.this, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", FlowListFragment.class.getName());
                // The whole record, including its list of grouped items, goes through the shared
                // CacheHolder under the key extra_data rather than as an intent extra.
                CacheHolder.INSTANCE.put("extra_data", flow);
                startActivityByAnim(intent);
            }
        });

        DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        // The divider drawable is loaded through the application context, not this activity.
        decoration.setDrawable(ContextCompat.getDrawable(InitApp.getAppContext(), R.drawable.list_divider));
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Missing extras default to 0. A zero id, start or end stops here, so no request is sent
        // and the list stays empty.
        long chainID = intent.getLongExtra("FINACNCE_FLOW_TYPE_ID", 0L);
        long startTime = intent.getLongExtra("FINACNCE_FLOW_START", 0L);
        long endTime = intent.getLongExtra("FINACNCE_FLOW_END", 0L);
        if (chainID == 0 || startTime == 0 || endTime == 0) return;

        flowRepository.fetchFlows(chainID, startTime, endTime, new TaskListener() {
            @Override
            public void onResult(Object... results) {
                // The varargs array must really be a TaskResult[]; otherwise this cast throws
                // ClassCastException.
                handleResult((TaskResult[]) results);
            }


            private void handleResult(TaskResult... results) {
                // Only the first result is read; an empty array would throw
                // ArrayIndexOutOfBoundsException.
                TaskResult result = results[0];
                if (result.isSuccessful()) {
                    FinanceFlowPayTypeListInfo flowListInfo = GsonUtils.getGson().fromJson(result.resultJson,
                            FinanceFlowPayTypeListInfo.class);
                    // records keeps the groups in first-seen order for the list, while map finds
                    // an existing group by pay_name. HashMap accepts a null key, so items with a
                    // null pay_name form one group too.
                    List<FinanceRecord> records = new ArrayList<>();
                    Map<String, FinanceRecord> map = new HashMap<>();
                    // 按支付方式分组, 正数计入收入, 负数计入支出
                    for (FinanceFlowItem item : flowListInfo.getFlow_list()) {
                        FinanceRecord record = map.get(item.pay_name);
                        if (record == null) {
                            record = new FinanceRecord();
                            record.remark = item.pay_name;
                            map.put(record.remark, record);
                            records.add(record);
                        }
                        record.items.add(item);
                        // A price of 0 takes the else branch and adds 0 to expense. Example: A
                        // +100, B -30, A -20 gives A with income 100 and expense 20, then B with
                        // income 0 and expense 30, listed A then B.
                        if (item.price > 0) {
                            record.income += item.price;
                        } else {
                            record.expense += (item.price * -1);
                        }
                    }

                    adapter.setData(records);
                } else {
                    // Any non-200 status goes to TaskResult for a dialog or toast, and the adapter
                    // is not touched.
                    result.handleStatusCode(FinanceFlowTypeDetailActivity.this);
                }
            }
        });
    }
}
