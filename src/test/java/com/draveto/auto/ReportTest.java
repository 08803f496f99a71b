package com.draveto.auto;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.statistics.ui.activity.OrderAmountDetailsActivity;
import com.draveto.auto.finance.ui.FinanceFlowTypeDetailActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 45-52: the report screens of the statistics tab, their figures from orders made through the app. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.prefs().edit().putBoolean("KEY_SHOW_BUSINESS_GUIDE", false).commit();
        main = TestApp.loginEmployee(server);
        server.orderRoutes.serviceCatalog.put(601L, JsonParser.parseString(
                "{\"guid\":601,\"name\":\"洗车\",\"price\":30}").getAsJsonObject());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An order of one 30 service for the plate, paid in cash by this amount (null: in full, 0: not at all). */
    private CollectOrderDetailsActivity order(String digits, String cash) {
        while (shadowOf(main).getNextStartedActivity() != null) ; // the screens the last order opened
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, digits);
        TestApp.pick(detail, R.id.btn_add_service, "extra_data", TestApp.service(601));
        TestApp.waitFor(() -> detail.order.payable == 30);
        if (!"0".equals(cash)) {
            TestApp.payWith(detail, 0);
            TestApp.answerDialog(cash);
            TestApp.waitFor(() -> detail.order.paid > 0);
        }
        return detail;
    }

    /** The report menu's entry (main screen tab 3) opened: the SmartFragmentActivity it starts. */
    private SmartFragmentActivity report(int entry) {
        main.findViewById(R.id.tab_btn_statistics).performClick();
        TestApp.idle();
        ViewPager pager = main.findViewById(R.id.pager);
        Fragment menu = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        menu.getView().findViewById(entry).performClick();
        TestApp.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().visible().get();
    }

    /** Job 51: sales by pay type, then the orders paid with one type. */
    @Test
    public void salesByPayType() {
        order("51001", null);
        order("51002", "20");
        SmartFragmentActivity sales = report(R.id.sales_range);
        ListView list = sales.findViewById(android.R.id.list);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("现金", ((TextView) row.findViewById(2131231557)).getText().toString());
        assertEquals("2次", ((TextView) row.findViewById(2131231082)).getText().toString());
        assertEquals("50元", ((TextView) row.findViewById(2131231676)).getText().toString());

        list.performItemClick(row, 0, 0);
        SmartFragmentActivity detail = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(sales).getNextStartedActivity()).setup().visible().get();
        RecyclerView orders = detail.findViewById(2131231763);
        TestApp.waitFor(() -> orders.getAdapter().getItemCount() == 2);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder holder = orders.getAdapter().createViewHolder(orders, orders.getAdapter().getItemViewType(i));
            orders.getAdapter().bindViewHolder(holder, i);
            shown.append(((TextView) holder.itemView.findViewById(2131232179)).getText())
                    .append(((TextView) holder.itemView.findViewById(2131232178)).getText()).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains(TestApp.prefix + "5100130;")
                && shown.toString().contains(TestApp.prefix + "5100220;"));
    }

    /** Job 49: orders entered, credited and recorded, per day and in all, then one day's three lists. */
    @Test
    public void orderCounts() {
        CollectOrderDetailsActivity recorded = order("49001", null);
        TestApp.tap(recorded, R.id.btn_record);
        TestApp.answerDialog();
        TestApp.waitFor(() -> recorded.order.isRecorded);
        CollectOrderDetailsActivity credited = order("49002", "0");
        TestApp.tap(credited, R.id.btn_debt);
        TestApp.answerDialog();
        TestApp.waitFor(() -> credited.order.debt);
        order("49003", "0");

        SmartFragmentActivity counts = report(R.id.order_amount_stat);
        TextView entered = counts.findViewById(R.id.value_0);
        TestApp.waitFor(() -> "3".equals(entered.getText().toString()));
        assertEquals("1", ((TextView) counts.findViewById(R.id.value_1)).getText().toString());
        assertEquals("1", ((TextView) counts.findViewById(R.id.value_2)).getText().toString());
        ListView days = counts.findViewById(android.R.id.list);
        assertEquals(7, days.getAdapter().getCount());
        View today = days.getAdapter().getView(0, null, days);
        assertEquals("进场台次: 3", ((TextView) today.findViewById(R.id.day_count_total_view_id)).getText().toString());

        days.performItemClick(today, 0, 0);
        OrderAmountDetailsActivity detail = Robolectric.buildActivity(OrderAmountDetailsActivity.class,
                shadowOf(counts).getNextStartedActivity()).setup().visible().get();
        TestApp.waitFor(() -> detail.getDetailList().size() == 3 && detail.getAmountList().size() == 1
                && detail.getCountList().size() == 1);
        ListView shown = detail.findViewById(R.id.view_pager).findViewById(android.R.id.list);
        TestApp.waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 3);
        // the recorded tab lists the recorded order
        detail.findViewById(R.id.tab_order_detail).performClick();
        TestApp.idle();
        ViewPager pager = detail.findViewById(R.id.view_pager);
        ListView records = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(android.R.id.list);
        TestApp.waitFor(() -> records.getAdapter().getCount() == 1);
        assertEquals(TestApp.prefix + "49001", ((TextView) records.getAdapter().getView(0, null, records)
                .findViewById(R.id.tv_plate_number)).getText().toString());
    }

    /** Job 45: revenue, cost and gross profit of the recorded orders (an open one left out). */
    @Test
    public void orderProfit() {
        server.orderRoutes.entityCatalog.put(701L, JsonParser.parseString(
                "{\"guid\":701,\"name\":\"机油\",\"price\":120,\"purchase_price\":80}").getAsJsonObject());
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "45001");
        TestApp.pick(detail, R.id.btn_add_service, "extra_data", TestApp.service(601));
        TestApp.pick(detail, R.id.btn_add_entity, "extra_product_data", TestApp.entity(701, 1));
        TestApp.waitFor(() -> detail.order.payable == 150);
        TestApp.payWith(detail, 0);
        TestApp.answerDialog();
        TestApp.waitFor(() -> detail.order.paid == 150);
        TestApp.tap(detail, R.id.btn_record);
        TestApp.answerDialog();
        TestApp.waitFor(() -> detail.order.isRecorded);
        order("45002", null);

        SmartFragmentActivity profit = report(R.id.order_profit_view);
        ListView days = profit.findViewById(android.R.id.list);
        TestApp.waitFor(() -> days.getAdapter().getCount() == 8); // the totals header and 7 days
        String totals = ((TextView) days.getAdapter().getView(0, null, days)).getText().toString();
        assertTrue(totals, totals.contains("营业额: 150元  成本: 80元\n毛利: 70元  单数: 1"));

        // the profit statement (StatsFragment): revenue, cost, profit, the products' profit
        SmartFragmentActivity stats = report(R.id.stats_boss_view);
        TextView revenue = stats.findViewById(R.id.text_profit);
        TestApp.waitFor(() -> "150".equals(revenue.getText().toString()));
        assertEquals("80", ((TextView) stats.findViewById(R.id.text_refund)).getText().toString());
        assertEquals("70", ((TextView) stats.findViewById(R.id.text_cost)).getText().toString());
        assertEquals("40", ((TextView) stats.findViewById(R.id.text_income)).getText().toString());
        assertEquals("70", ((TextView) stats.findViewById(R.id.text_total)).getText().toString());
    }

    /** Job 47: the finance flow of today: the payments by pay type and by flow type, then one type's flows. */
    @Test
    public void financeFlow() {
        order("47001", null);
        order("47002", "20");
        SmartFragmentActivity flow = report(R.id.finance_flow_view);
        TextView income = flow.findViewById(R.id.income_text);
        TestApp.waitFor(() -> "50".equals(income.getText().toString()));
        assertEquals("0", ((TextView) flow.findViewById(R.id.expense_text)).getText().toString());
        assertEquals("50", ((TextView) flow.findViewById(R.id.balance_text)).getText().toString());
        RecyclerView types = flow.findViewById(R.id.tax_record_list);
        TestApp.waitFor(() -> types.getAdapter().getItemCount() == 1 && types.findViewHolderForAdapterPosition(0) != null);
        View type = types.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("订单收款", ((TextView) type.findViewById(R.id.subject_text)).getText().toString());
        assertEquals("50", ((TextView) type.findViewById(R.id.amount_text)).getText().toString());

        type.performClick();
        Activity detail = Robolectric.buildActivity(FinanceFlowTypeDetailActivity.class,
                shadowOf(flow).getNextStartedActivity()).setup().visible().get();
        RecyclerView byPayType = detail.findViewById(R.id.recycler_view);
        TestApp.waitFor(() -> byPayType.getAdapter().getItemCount() == 1 && byPayType.findViewHolderForAdapterPosition(0) != null);
        View cash = byPayType.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("现金", ((TextView) cash.findViewById(R.id.status)).getText().toString());
        assertEquals("50元", ((TextView) cash.findViewById(R.id.total)).getText().toString());
    }
}
