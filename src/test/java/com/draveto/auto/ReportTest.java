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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 45-52: the report screens of the statistics tab, their figures from orders made through the app. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends ServerTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = TestApp.mainScreen(server);
        server.orderRoutes.serviceCatalog.put(601L, JsonParser.parseString(
                "{\"guid\":601,\"name\":\"洗车\",\"price\":30}").getAsJsonObject());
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
        TestApp.press(main.findViewById(R.id.tab_btn_statistics));
        TestApp.idle();
        ViewPager pager = main.findViewById(R.id.pager);
        Fragment menu = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        TestApp.press(menu.getView().findViewById(entry));
        TestApp.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().visible().get();
    }

    /** Sales by pay type, then the orders paid with one type. */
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

    /** Orders entered, credited and recorded, per day and in all, then one day's three lists. */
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
        // a custom range whose start is after its end is refused: the next refresh keeps the range shown
        TextView range = counts.findViewById(R.id.tv_order_amount_date_range);
        TestApp.waitFor(() -> range.getText().length() > 0);
        String shownRange = range.getText().toString();
        TestApp.tap(counts, R.id.tab_5);
        android.app.Dialog custom = TestApp.shownDialog();
        TestApp.press(custom.findViewById(R.id.ll_date_label));
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) TestApp.shownDialog();
        picker.updateDate(2099, 0, 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        TestApp.press(custom.findViewById(R.id.tv_btn_confirm));
        assertTrue(custom.isShowing());
        custom.dismiss();
        range.setText("");
        TestApp.press(((android.view.ViewGroup) counts.findViewById(R.id.action_container)).getChildAt(0));
        TestApp.waitFor(() -> range.getText().length() > 0);
        assertEquals(shownRange, range.getText().toString());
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
        TestApp.press(detail.findViewById(R.id.tab_order_detail));
        TestApp.idle();
        ViewPager pager = detail.findViewById(R.id.view_pager);
        ListView records = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(android.R.id.list);
        TestApp.waitFor(() -> records.getAdapter().getCount() == 1);
        assertEquals(TestApp.prefix + "49001", ((TextView) records.getAdapter().getView(0, null, records)
                .findViewById(R.id.tv_plate_number)).getText().toString());
    }

    /** Revenue, cost and gross profit of the recorded orders (an open one left out). */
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

    /** The finance flow of today: the payments by pay type and by flow type, then one type's flows. */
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

        // the cash flows: they outlive a recreated screen, and a kind chosen holds over a pause and resume
        cash.performClick();
        org.robolectric.android.controller.ActivityController<SmartFragmentActivity> flows = Robolectric.buildActivity(
                SmartFragmentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().visible();
        flows.recreate();
        assertTrue(!flows.get().isFinishing());
        ListView items = flows.get().findViewById(android.R.id.list);
        assertEquals(2, items.getAdapter().getCount());
        TestApp.tap(flows.get(), R.id.rb_expense);
        assertEquals(0, items.getAdapter().getCount());
        flows.pause().resume();
        assertEquals(0, items.getAdapter().getCount());
    }

    /** The employee's commission on a product he sold, from his page: the counts, the products, one product's sales. */
    @Test
    public void commissions() throws Exception {
        server.orderRoutes.entityCatalog.put(701L, JsonParser.parseString(
                "{\"guid\":701,\"name\":\"机油\",\"price\":120}").getAsJsonObject());
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "52001");
        TestApp.pick(detail, R.id.btn_add_entity, "extra_product_data", TestApp.entity(701, 2));
        TestApp.waitFor(() -> detail.order.entityOrders.size() == 1);
        ((ListView) detail.findViewById(R.id.list_entity_orders)).performItemClick(null, 0, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        SmartFragmentActivity editor = Robolectric.buildActivity(SmartFragmentActivity.class, edit.intent).setup().get();
        TestApp.tap(editor, R.id.v_deduct_add);
        Intent choose = shadowOf(editor).getNextStartedActivityForResult().intent;
        SmartFragmentActivity employees = Robolectric.buildActivity(SmartFragmentActivity.class, choose).setup().visible().get();
        RecyclerView staff = employees.findViewById(R.id.employee_rv);
        TestApp.waitFor(() -> staff.getAdapter().getItemCount() == 1 && staff.findViewHolderForAdapterPosition(0) != null);
        staff.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(editor).receiveResult(choose, shadowOf(employees).getResultCode(), shadowOf(employees).getResultIntent());
        android.app.Dialog deduct = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TestApp.typeInto(deduct.findViewById(R.id.et_price), "15");
        TestApp.press(deduct.findViewById(R.id.tv_submit));
        TestApp.tap(editor, R.id.btn_submit);
        detail.onActivityResult(edit.requestCode, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TestApp.waitFor(() -> detail.order.entityOrders.get(0).saleDeductList.size() == 1);

        while (shadowOf(main).getNextStartedActivity() != null) ;
        TestApp.tap(main, R.id.employeeNameView);
        Activity page = AttendanceTest.open(main);
        TestApp.tap(page, R.id.employee_pay);
        Activity counts = AttendanceTest.open(page);
        TextView sold = counts.findViewById(R.id.entity_count_view);
        TestApp.waitFor(() -> "1".equals(sold.getText().toString()));
        assertEquals("0", ((TextView) counts.findViewById(R.id.exe_service_count_view)).getText().toString());
        for (int button : new int[]{R.id.view_service_sale_deduct_button, R.id.view_service_exe_deduct_button,
                R.id.view_vip_recharge_deduct_button}) { // the other three lists open, empty
            TestApp.press(counts.findViewById(button));
            Activity other = Robolectric.buildActivity(SmartFragmentActivity.class,
                    shadowOf(counts).getNextStartedActivity()).setup().visible().get();
            assertEquals(0, ((ListView) other.findViewById(android.R.id.list)).getAdapter().getCount());
        }
        TestApp.press(counts.findViewById(R.id.view_entity_deduct_button));
        SmartFragmentActivity products = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(counts).getNextStartedActivity()).setup().visible().get();
        assertEquals("1", ((TextView) products.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("15", ((TextView) products.findViewById(R.id.tv_deduct_bonus)).getText().toString());
        ListView list = products.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SmartFragmentActivity sales = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(products).getNextStartedActivity()).setup().visible().get();
        ListView rows = sales.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        String row = AttendanceTest.allText(rows.getAdapter().getView(0, null, rows));
        assertTrue(row, row.contains(TestApp.prefix + "52001") && row.contains("15"));
    }

    /**
     * An expense entered from the report menu: paid by 扫码支付, in a category added on the category screen, over
     * today and the 9 days after; the screen it finishes with (which has started the ticket list).
     */
    private SmartFragmentActivity expense(String amount) {
        SmartFragmentActivity entry = report(R.id.enter_ticket);
        TestApp.waitFor(() -> "现金".equals(((TextView) entry.findViewById(R.id.paytype_tv)).getText().toString()));
        TestApp.press(entry.findViewById(R.id.paytype_layout));
        ((ListView) TestApp.shownDialog().findViewById(R.id.list_view)).performItemClick(null, 2, 0);

        TestApp.press(entry.findViewById(R.id.category_layout));
        Intent pick = shadowOf(entry).getNextStartedActivityForResult().intent;
        SmartFragmentActivity categories = Robolectric.buildActivity(SmartFragmentActivity.class, pick).setup().visible().get();
        android.view.ViewGroup bar = categories.findViewById(R.id.action_container);
        bar.getChildAt(bar.getChildCount() - 2).performClick(); // the add button, before refresh
        android.app.Dialog add = TestApp.shownDialog();
        TestApp.typeInto(add.findViewById(R.id.name), "房租");
        TestApp.press(add.findViewById(R.id.btn_right));
        ListView found = categories.findViewById(android.R.id.list);
        TestApp.waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        shadowOf(entry).receiveResult(pick, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());

        TestApp.press(entry.findViewById(R.id.date_range_layout));
        android.app.Dialog period = TestApp.shownDialog();
        TestApp.press(period.findViewById(R.id.end_picker));
        TestApp.idle();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog)
                entry.getSupportFragmentManager().findFragmentByTag("DatePicker");
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.add(java.util.Calendar.DAY_OF_MONTH, 9);
        picker.onDayOfMonthSelected(end.get(java.util.Calendar.YEAR), end.get(java.util.Calendar.MONTH), end.get(java.util.Calendar.DAY_OF_MONTH));
        picker.notifyOnDateListener();
        TestApp.press(period.findViewById(R.id.close));

        ((android.widget.RadioButton) ((android.widget.RadioGroup) entry.findViewById(R.id.type_rg)).getChildAt(1)).setChecked(true);
        TestApp.typeInto(entry.findViewById(R.id.amount_et), amount);
        TestApp.press(entry.findViewById(R.id.confirm));
        TestApp.waitFor(entry::isFinishing);
        return entry;
    }

    /** An expense ticket entered, shown in the ticket list, then edited there: a picture added, the amount. */
    @Test
    public void tickets() throws Exception {
        SmartFragmentActivity entry = expense("300");
        org.robolectric.android.controller.ActivityController<SmartFragmentActivity> screen = Robolectric.buildActivity(
                SmartFragmentActivity.class, shadowOf(entry).getNextStartedActivity()).setup().visible();
        ListView rows = screen.get().findViewById(android.R.id.list);
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 1);
        String row = AttendanceTest.allText(rows.getAdapter().getView(0, null, rows));
        assertTrue(row, row.contains("房租") && row.contains("扫码支付") && row.contains("-300"));

        rows.performItemClick(null, 0, 0);
        SmartFragmentActivity edit = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().visible().get();
        assertEquals("确定修改", ((TextView) edit.findViewById(R.id.confirm)).getText().toString());
        // a picture from the gallery (handed to PictureSelector's result listener), its preview, then the new amount
        shadowOf(edit.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        RecyclerView grid = edit.findViewById(R.id.image_list_rv);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(0).performClick(); // the add tile
        java.io.File photo = java.io.File.createTempFile("ticket", ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setPath(android.net.Uri.fromFile(photo).toString());
        com.luck.picture.lib.config.SelectorProviders.getInstance().getSelectorConfig().onResultCallListener
                .onResult(new java.util.ArrayList<>(java.util.List.of(media)));
        TestApp.idle();
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(0).performClick();
        assertTrue(TestApp.shownDialog() instanceof com.draveto.auto.business.ui.fragment.ImagePreviewDialog);
        TestApp.shownDialog().dismiss();
        TestApp.typeInto(edit.findViewById(R.id.amount_et), "200");
        TestApp.press(edit.findViewById(R.id.confirm));
        TestApp.waitFor(edit::isFinishing);
        screen.pause().resume();
        TestApp.waitFor(() -> AttendanceTest.allText(rows.getAdapter().getView(0, null, rows)).contains("-200"));
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(server.files.keySet().toString(), server.files.keySet().stream().anyMatch(f -> f.startsWith("/media/ticket/")));
        // today's finance flow counts it as an expense
        SmartFragmentActivity flow = report(R.id.finance_flow_view);
        TextView spent = flow.findViewById(R.id.expense_text);
        TestApp.waitFor(() -> "200".equals(spent.getText().toString()));
        assertEquals("-200", ((TextView) flow.findViewById(R.id.balance_text)).getText().toString());
    }

    /** The profit statement takes the expense's share of the month so far; the split list shows it. */
    @Test
    public void splitExpenses() {
        expense("300"); // 10 days from today: one of them in the month so far
        SmartFragmentActivity stats = report(R.id.stats_boss_view);
        TextView divided = stats.findViewById(R.id.text_debt);
        TestApp.waitFor(() -> "30".equals(divided.getText().toString()));
        assertEquals("-30", ((TextView) stats.findViewById(R.id.text_total)).getText().toString());
        TestApp.press(stats.findViewById(R.id.text_detail));
        SmartFragmentActivity split = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(stats).getNextStartedActivity()).setup().visible().get();
        ListView rows = split.findViewById(android.R.id.list);
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 1);
        String row = AttendanceTest.allText(rows.getAdapter().getView(0, null, rows));
        assertTrue(row, row.contains("房租") && row.contains("分摊比例：10%") && row.contains("分摊支出：30"));
        assertEquals("￥30", ((TextView) split.findViewById(R.id.total)).getText().toString());
    }

    /** A card opened for a plate, recharged 100, its car's order paid 30: today's row, then the day's three lists. */
    @Test
    public void memberStats() {
        MemberTest.openCard(main, "46001");
        stubserver.MemberRoutes.Member m = server.memberRoutes.members.get(0);
        SmartFragmentActivity card = MemberTest.findCard(main, m);
        TestApp.tap(card, R.id.edit_button);
        SmartFragmentActivity recharge = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(card).getNextStartedActivityForResult().intent).setup().get();
        TextView payType = recharge.findViewById(R.id.cashier__tv__recharge_pay_type);
        TestApp.waitFor(() -> payType.length() > 0);
        TestApp.typeInto(recharge.findViewById(R.id.recharge__et__amount), "100");
        TestApp.tap(recharge, R.id.btn__recharge_confirm);
        TestApp.waitFor(recharge::isFinishing);
        order("46001", null);

        SmartFragmentActivity stats = report(R.id.stats_vip_view);
        ListView days = stats.findViewById(android.R.id.list);
        TestApp.waitFor(() -> days.getAdapter().getCount() == 7);
        View today = days.getAdapter().getView(0, null, days);
        String row = AttendanceTest.allText(today);
        assertTrue(row, row.contains("充值金额: 100元") && row.contains("消费金额: 30元") && row.contains("开卡: 1张"));

        days.performItemClick(today, 0, 0);
        com.draveto.auto.statistics.ui.activity.VipStatActivity day = Robolectric.buildActivity(
                com.draveto.auto.statistics.ui.activity.VipStatActivity.class, shadowOf(stats).getNextStartedActivity()).setup().visible().get();
        TestApp.waitFor(() -> day.getCountList().size() == 1 && day.getDetailList().size() == 1 && day.getAmountList().size() == 1);
        ListView cards = day.findViewById(R.id.view_pager).findViewById(android.R.id.list);
        TestApp.waitFor(() -> cards.getAdapter().getCount() == 1);
        assertTrue(AttendanceTest.allText(cards.getAdapter().getView(0, null, cards)).contains("张三"));
    }

    /** Two orders the customers rated 5 and 3 (on their WeChat page): the star counts and average, then the 5-star list. */
    @Test
    public void evaluations() {
        order("50001", null);
        order("50002", null);
        for (stubserver.OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            server.reportRoutes.evaluations.add(new java.util.HashMap<>(java.util.Map.of("order_guid", o.guid,
                    "star", o.plate.endsWith("50001") ? 5 : 3, "content", "很好", "timestamp", System.currentTimeMillis() / 1000)));
        }
        SmartFragmentActivity stats = report(R.id.evaluated_stat);
        TextView count = stats.findViewById(R.id.tv_receive);
        TestApp.waitFor(() -> "2".equals(count.getText().toString()));
        assertEquals("2", ((TextView) stats.findViewById(R.id.tv_complete)).getText().toString());
        assertEquals("1", ((TextView) stats.findViewById(R.id.star_five)).getText().toString());
        assertEquals("1", ((TextView) stats.findViewById(R.id.star_three)).getText().toString());
        assertEquals("0", ((TextView) stats.findViewById(R.id.star_one)).getText().toString());
        assertEquals("4.00", ((TextView) stats.findViewById(R.id.tv_average)).getText().toString());

        TestApp.press(stats.findViewById(R.id.container_star_five));
        SmartFragmentActivity five = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(stats).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = five.findViewById(R.id.recy_eva);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        String shown = AttendanceTest.allText(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(shown, shown.contains(TestApp.prefix + "50001") && shown.contains("服务：洗车") && shown.contains("评价：很好"));
    }
}
