package com.draveto.auto;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonParser;

import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.business.ui.activity.ServiceOrderListActivity;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import com.gprinter.service.GpPrintService;

import java.util.List;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop floor: service lines of an order dispatched to mechanics, then checked and finished with a grade. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderTest extends ServerTest {
    private MainActivity main;
    private Map<String, Object> line;

    @Before
    public void setUp() throws Exception {
        main = TestApp.mainScreen(server);
        // Robolectric binds services without creating them: hand the dispatch screen the print service's binder
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GpPrintService.class),
                new GpPrintService().onBind(null));
        // The order's total depends on this entry's price of 30, so the wait below only passes
        // once this service has been added.
        server.orderRoutes.serviceCatalog.put(601L, JsonParser.parseString(
                "{\"guid\":601,\"name\":\"洗车\",\"price\":30}").getAsJsonObject());
        CollectOrderDetailsActivity order = TestApp.createOrder(main, "77701");
        TestApp.pick(order, R.id.btn_add_service, "extra_data", TestApp.service(601));
        // The order holds only this one service, so its payable amount equals that service's
        // price.
        TestApp.waitFor(() -> order.order.payable == 30);
        // setUp creates exactly one order with one line. The tests read this map after the screens
        // submit, so they depend on the stub server updating this entry in place.
        line = server.orderRoutes.orders.values().iterator().next().services.get(0);
    }

    /** The main screen's button opens the service order list; its only row opens the screen of that line. */
    private SmartFragmentActivity openLine(int button) {
        TestApp.tap(main, button);
        // Robolectric only records the started intent, so the list screen is built from it by
        // hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceOrderListActivity.class.getName(), intent.getComponent().getClassName());
        ServiceOrderListActivity list = Robolectric.buildActivity(ServiceOrderListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(android.R.id.list);
        // Rows load from the server asynchronously; there is exactly one because the order has a
        // single service line.
        TestApp.waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        return Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Dispatch: the worker grid shows the shop's employees; none ticked is refused, the one ticked gets the line. */
    private void dispatch() {
        SmartFragmentActivity screen = openLine(R.id.dispatchBtn);
        GridView workers = screen.findViewById(R.id.service_item_grid);
        // Workers load asynchronously, and one employee is expected.
        TestApp.waitFor(() -> workers.getAdapter().getCount() == 1);
        // Completing with nobody ticked must show the toast and leave the screen open.
        TestApp.tap(screen, R.id.btn_complete);
        assertEquals("至少选择一名员工", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        workers.performItemClick(workers.getAdapter().getView(0, null, workers), 0, 0);
        TestApp.tap(screen, R.id.btn_complete);
        // The screen finishes only after the dispatch is accepted.
        TestApp.waitFor(screen::isFinishing);
    }

    @Test
    public void dispatchHandsTheServiceToTheTickedMechanic() {
        dispatch();
        // assertEquals compares boxed values with equals, so Integer, Long and Double must match
        // the types the stub server stores.
        assertEquals(1002, line.get("order_state"));
        assertEquals(5001L, ((Map<?, ?>) ((List<?>) line.get("exe_list")).get(0)).get("employee_guid"));
    }

    @Test
    public void qualityCheckFinishesTheServiceWithTheRating() {
        // The quality check needs a line that has already been dispatched.
        dispatch();
        SmartFragmentActivity check = openLine(R.id.qualityCheckBtn);
        GridView workers = check.findViewById(R.id.gridview);
        TestApp.waitFor(() -> workers.getAdapter().getCount() == 1);
        ((RatingBar) check.findViewById(R.id.ratingbar)).setRating(5);
        TestApp.tap(check, R.id.submit);
        TestApp.waitFor(check::isFinishing);
        assertEquals(1003, line.get("order_state"));
        assertEquals(5.0, line.get("qa_grade"));
        // The cast throws if the timestamp is missing or is not a Long.
        assertTrue((Long) line.get("finish_timestamp") > 0);
    }
}
