/*
 * Robolectric tests of the order and debt lists, repayment, and the queue screen, each starting
 * from the main screen that setUp opens. Orders are made through the app's own screens with the
 * TestApp helpers, so they reach the server the way the app sends them. Robolectric only records a
 * started activity, so each next screen is built by hand from the recorded intent, and a result is
 * handed back with receiveResult. openList, debtOrder and takeNumber chain these steps; withText,
 * listIn and row find views that the ids alone cannot reach.
 */
package com.draveto.auto;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.business.ui.activity.CollectOrderListActivity;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import com.draveto.auto.business.ui.activity.QueueListActivity;
import com.draveto.auto.business.ui.activity.RepaymentOrderListActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.dialog.TaskResultDialog;
import app.ui3.DateRangeDialog;
import com.google.android.material.tabs.TabLayout;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import com.draveto.auto.main.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubserver.OrderRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends ServerTest {
    /**
     * Rebuilt before every test, so each test's taps start from a fresh main screen.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = TestApp.mainScreen(server);
    }

    /** The main screen's list button (orderBtn, debtBtn) opens CollectOrderListActivity; returns it once it shows rows. */
    private CollectOrderListActivity openList(int button, int rows) {
        // Fails on the class assertion if the button started some other screen, and throws
        // NullPointerException if it started nothing. The list loads from the server after setup,
        // so the wait holds until the adapter has exactly rows entries.
        TestApp.tap(main, button);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CollectOrderListActivity.class.getName(), intent.getComponent().getClassName());
        CollectOrderListActivity list = Robolectric.buildActivity(CollectOrderListActivity.class, intent).setup().get();
        ListView view = list.findViewById(android.R.id.list);
        TestApp.waitFor(() -> view.getAdapter().getCount() == rows);
        return list;
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void orderAndDebtListsShowTheOrdersMadeInTheApp() {
        // Service 601 at 30 gives the second order a payable amount before it goes on credit.
        server.orderRoutes.serviceCatalog.put(601L, JsonParser.parseString(
                "{\"guid\":601,\"name\":\"洗车\",\"price\":30}").getAsJsonObject());
        // The first order stays open; the second gets the 30 service and is put on credit, so each
        // list below holds exactly one order.
        TestApp.createOrder(main, "55501");
        CollectOrderDetailsActivity credit = TestApp.createOrder(main, "55502");
        TestApp.pick(credit, R.id.btn_add_service, "extra_data", TestApp.service(601));
        TestApp.waitFor(() -> credit.order.payable == 30);
        TestApp.tap(credit, R.id.btn_debt);
        // answerDialog confirms the credit prompt; waiting on order.debt makes sure the server has
        // answered before the lists are opened.
        TestApp.answerDialog();
        TestApp.waitFor(() -> credit.order.debt);

        // The order list holds the open order only; a row opens its detail screen.
        CollectOrderListActivity orders = openList(R.id.orderBtn, 1);
        ListView rows = orders.findViewById(android.R.id.list);
        // Rows come from the app's order list, so the plate digits show that the open order is the
        // one listed.
        assertTrue(text(rows.getChildAt(0), R.id.car_info).contains("55501"));
        // A click on row 0 must start the detail screen for that order.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(CollectOrderDetailsActivity.class.getName(),
                shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

        // The debt list holds the credited order, with the count and the sum owed.
        CollectOrderListActivity debts = openList(R.id.debtBtn, 1);
        ListView debtRows = debts.findViewById(android.R.id.list);
        assertTrue(text(debtRows.getChildAt(0), R.id.car_info).contains("55502"));
        // The count and the sum sit outside the list, so they are read from the whole window.
        assertEquals("1", text(debts.getWindow().getDecorView(), R.id.tv_debt_order_count));
        assertEquals("￥30", text(debts.getWindow().getDecorView(), R.id.tv_debt_total_amount));
    }

    /** An order for the plate with a 30 service, put on credit on its detail screen. */
    private void debtOrder(String digits) {
        // The same steps as in orderAndDebtListsShowTheOrdersMadeInTheApp: an order of 30,
        // confirmed on credit, awaited until the order reports debt.
        server.orderRoutes.serviceCatalog.put(601L, JsonParser.parseString(
                "{\"guid\":601,\"name\":\"洗车\",\"price\":30}").getAsJsonObject());
        CollectOrderDetailsActivity credit = TestApp.createOrder(main, digits);
        TestApp.pick(credit, R.id.btn_add_service, "extra_data", TestApp.service(601));
        TestApp.waitFor(() -> credit.order.payable == 30);
        TestApp.tap(credit, R.id.btn_debt);
        TestApp.answerDialog();
        TestApp.waitFor(() -> credit.order.debt);
    }

    @Test
    public void debtListTabsFilterTheOrdersByTimeRange() {
        debtOrder("55504");
        CollectOrderListActivity debts = openList(R.id.debtBtn, 1);
        ListView rows = debts.findViewById(android.R.id.list);
        TabLayout tabs = debts.findViewById(R.id.tl_tabs);
        // 三个月前: an order made today is not in it, and the summary counts none.
        tabs.getTabAt(1).select();
        // Tab 1 narrows the range; the order made now falls outside it, so the list empties and
        // the summary count drops to 0 as well.
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 0);
        assertEquals("0", text(debts.getWindow().getDecorView(), R.id.tv_debt_order_count));
        // 自定义: the date range dialog, confirmed as it opens (today to today), brings it back.
        tabs.getTabAt(4).select();
        // Tab 4 opens the range dialog; idle lets it show before it is looked up.
        TestApp.idle();
        assertTrue(TestApp.shownDialog() instanceof DateRangeDialog);
        // bt_done accepts the range the dialog opened with, which covers now, so the one order and
        // its 30 come back.
        TestApp.press(TestApp.shownDialog().findViewById(R.id.bt_done));
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("￥30", text(debts.getWindow().getDecorView(), R.id.tv_debt_total_amount));
    }

    @Test
    public void debtRepaymentPaysAndSettlesTheCheckedOrders() {
        debtOrder("55503");

        // 结账 on the debt list: the repayment screen with the order checked, paid in cash, confirmed.
        CollectOrderListActivity debts = openList(R.id.debtBtn, 1);
        // checkbtn starts the repayment screen; Robolectric only records the start, so the screen
        // is built from that intent.
        TestApp.tap(debts, R.id.checkbtn);
        RepaymentOrderListActivity repay = Robolectric.buildActivity(RepaymentOrderListActivity.class,
                shadowOf(debts).getNextStartedActivity()).setup().get();
        // The amount is the sum of the checked orders, here the single 30 order.
        assertEquals("￥30", text(repay.getWindow().getDecorView(), R.id.amount));
        TestApp.tap(repay, R.id.start);
        // The pay type list loads from the server; exactly one type is offered, and it is picked
        // by position without a row view.
        ListView types = TestApp.shownDialog().findViewById(R.id.pay_types);
        TestApp.waitFor(() -> types.getAdapter().getCount() == 1);
        types.performItemClick(null, 0, 0);
        TestApp.idle();
        // ok submits the payment; the result dialog is recognised by its problem field, and its
        // order field counts 1 settled order.
        TestApp.press(TestApp.shownDialog().findViewById(R.id.ok));
        TestApp.waitFor(() -> TestApp.shownDialog() != null && TestApp.shownDialog().findViewById(R.id.problem) != null);
        assertEquals("1", text(TestApp.shownDialog().getWindow().getDecorView(), R.id.order));
        // The server holds only this test's order, so the first value is that order: recorded and
        // paid 30.
        OrderRoutes.Order order = server.orderRoutes.orders.values().iterator().next();
        assertEquals(OrderRoutes.RECORDED, order.status);
        assertEquals(30.0, order.paid(), 0.001);
    }

    /** The view under root showing this text (the action bar's text buttons). */
    private static View withText(View root, String text) {
        // Matches the exact full text, searching depth-first in child order, so the first match
        // wins; returns null when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 取新号: the plate keypad the queue screen opens, typed, handed back as its result. */
    private void takeNumber(QueueListActivity queue, String digits) {
        // Idle first so the action bar's text buttons exist before the search.
        TestApp.idle();
        // Throws NullPointerException if no view shows that text.
        withText(queue.getWindow().getDecorView(), "取新号").performClick();
        // The keypad is started for a result, which Robolectric also records as a plain start.
        // That copy is drained here so the check after the order button reads the detail screen's
        // intent rather than a keypad's.
        ShadowActivity.IntentForResult keypad = shadowOf(queue).getNextStartedActivityForResult();
        shadowOf(queue).getNextStartedActivity();
        PlateNumberActivity plate = Robolectric.buildActivity(PlateNumberActivity.class, keypad.intent).setup().get();
        TestApp.type(plate, digits);
        // The keypad's result code and intent are handed to the queue as if the keypad had
        // finished.
        shadowOf(queue).receiveResult(keypad.intent, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
    }

    /** The first ListView under root. */
    private static ListView listIn(View root) {
        // Searches depth-first, checking root itself first; returns null when no ListView is under
        // root.
        if (root instanceof ListView) return (ListView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static View row(RecyclerView rows, int position) {
        // Measuring with 0 specs (unspecified) and then laying out at 1000 by 2000 makes the
        // layout manager create views for the positions that fit. findViewByPosition returns null
        // for a row outside that area.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void queueTakesNumbersMovesOneLastAndStartsAnOrderFromOne() {
        // the main screen shows the queue entry since the shop (seed chain 1) has the queue on
        TestApp.waitFor(() -> main.findViewById(R.id.queueView).getVisibility() == View.VISIBLE);
        TestApp.tap(main, R.id.queueView);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QueueListActivity.class.getName(), intent.getComponent().getClassName());
        QueueListActivity queue = Robolectric.buildActivity(QueueListActivity.class, intent).setup().get();
        // Numbers are handed out in order: 001, 002 and 003 for these three plates.
        takeNumber(queue, "66601");
        takeNumber(queue, "66602");
        takeNumber(queue, "66603");
        RecyclerView rows = queue.findViewById(R.id.recycler_queue);
        TestApp.waitFor(() -> rows.getAdapter().getItemCount() == 3);

        // The first row's menu, 移至最后: number 001 goes to the end of the line.
        TestApp.press(row(rows, 0).findViewById(R.id.more_view));
        // Item 1 of the popup's list is 移至最后; the popup's content is searched because its list has
        // no known id here.
        listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        // 001 moves to position 2, which brings 002 to the top.
        TestApp.waitFor(() -> "001".equals(text(row(rows, 2), R.id.number_view)));
        assertEquals("002", text(row(rows, 0), R.id.number_view));

        // The first row's order button, confirmed: an order for its plate opens and the entry moves to the finished list.
        String plate = text(row(rows, 0), R.id.text_view);
        TestApp.press(row(rows, 0).findViewById(R.id.order_button));
        ((TaskResultDialog) TestApp.shownDialog()).negativeButton.performClick();
        // peek waits without taking the intent, so the get that follows still finds it.
        TestApp.waitFor(() -> shadowOf(queue).peekNextStartedActivity() != null);
        assertEquals(CollectOrderDetailsActivity.class.getName(),
                shadowOf(queue).getNextStartedActivity().getComponent().getClassName());
        // The entry leaves the queue, so two rows remain.
        TestApp.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // the finished count comes from a request of its own, which may answer after the queue's
        TestApp.waitFor(() -> "已完成: 1".equals(text(queue.getWindow().getDecorView(), R.id.txt_count)));
        assertEquals("已完成: 1", text(queue.getWindow().getDecorView(), R.id.txt_count));
        assertTrue(plate.endsWith("66602"));
        assertTrue(server.orderRoutes.orders.values().stream().anyMatch(o -> o.plate.equals(plate)));
    }
}
