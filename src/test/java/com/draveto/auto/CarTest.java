package com.draveto.auto;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.business.ui.fragment.CarInfoSearchFragment;
import com.draveto.auto.business.ui.fragment.PlateSearchFragment;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

import static com.draveto.auto.TestApp.tap;
import static com.draveto.auto.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The main screen's quick search: typing part of a plate an order was made for lists the car; it opens the car page, the "more cars" list too. */
    @Test
    public void quickSearchFindsCar() {
        MainActivity main = TestApp.loginEmployee(server);
        for (String digits : new String[] {"10001", "10002", "10004"}) TestApp.createOrder(main, digits);
        String plate = TestApp.createOrder(main, "10003").order.carInfo.plate_num;
        tap(main, R.id.quickSearchBtn);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlateSearchFragment.class.getName(), intent.getStringExtra("extra_fragment_class_name"));
        SmartFragmentActivity search = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.plate_input)).setText("10003");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView cars = search.findViewById(R.id.car_list);
        waitFor(() -> search.findViewById(R.id.car_section_view).getVisibility() == View.VISIBLE);
        assertEquals(1, cars.getAdapter().getCount());
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        Intent car = shadowOf(search).getNextStartedActivity();
        assertEquals(CarInfoActivity.class.getName(), car.getComponent().getClassName());
        assertEquals(plate, car.getStringExtra("extra_plate_number"));

        ((EditText) search.findViewById(R.id.plate_input)).setText("1000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> cars.getAdapter().getCount() == 4);
        cars.getAdapter().getView(3, null, cars).performClick();
        Intent more = shadowOf(search).getNextStartedActivity();
        assertEquals(CarInfoSearchFragment.class.getName(), more.getStringExtra("extra_fragment_class_name"));
        SmartFragmentActivity all = Robolectric.buildActivity(SmartFragmentActivity.class, more).setup().get();
        ListView list = all.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() >= 4);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(plate, shadowOf(all).getNextStartedActivity().getStringExtra("extra_plate_number"));
    }

    /** The car page of a plate an order was made for shows the car's record. */
    @Test
    public void carProfileShowsRecord() {
        MainActivity main = TestApp.loginEmployee(server);
        String plate = TestApp.createOrder(main, "30003").order.carInfo.plate_num;
        server.orderRoutes.cars.get(plate).put("brand", "大众");
        CarInfoActivity car = Robolectric.buildActivity(CarInfoActivity.class,
                new Intent().putExtra("extra_plate_number", plate)).setup().get();
        TextView brand = car.findViewById(R.id.brand);
        waitFor(() -> brand.getText().toString().contains("大众"));
        assertEquals(plate, ((TextView) car.findViewById(R.id.plate_num)).getText().toString());
    }
}
