/*
 * Exercises the car screens under Robolectric against the stub server that ServerTest provides.
 * Covered are the quick plate search, the car page and its tabs, the data editor (tags, colour,
 * notes, contacts, insurance, photos), maintenance records, cost statistics and the car check.
 * Most tests log in and make an order with TestApp.createOrder so a plate exists on the server.
 * Robolectric only records the activities a screen starts, so each next screen is built here from
 * the intent the previous one recorded. Assertions read the built views or the stub's stored maps
 * such as server.orderRoutes.cars. The static helpers carData, dialogWith and withText find the
 * data screen, the showing dialog that holds a view, and a view by its text.
 */
package com.draveto.auto;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.business.ui.activity.AnalyseActivity;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.business.ui.activity.CarOrderListActivity;
import com.draveto.auto.business.ui.activity.CarOwerActivity;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.business.ui.activity.ColorPickerActivity;
import com.draveto.auto.business.ui.activity.MechanicInfoActivity;
import com.draveto.auto.business.ui.fragment.MaintenanceRecordFragment;
import com.draveto.auto.business.ui.fragment.CarInfoSearchFragment;
import com.draveto.auto.business.ui.fragment.PlateSearchFragment;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


import static com.draveto.auto.TestApp.tap;
import static com.draveto.auto.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs on Robolectric's Android; only carPhotoUploaded asks for native graphics.
 */
@RunWith(RobolectricTestRunner.class)
public class CarTest extends ServerTest {

    /** The main screen's quick search: typing part of a plate an order was made for lists the car; it opens the car page, the "more cars" list too. */
    @Test
    public void quickSearchFindsCar() {
        MainActivity main = TestApp.loginEmployee(server);
        // Three more plates share the prefix 1000, so the later search for 1000 meets four cars.
        for (String digits : new String[] {"10001", "10002", "10004"}) TestApp.createOrder(main, digits);
        // The plate of the 10003 order is kept, to compare with the extras that the list clicks
        // send.
        String plate = TestApp.createOrder(main, "10003").order.carInfo.plate_num;
        tap(main, R.id.quickSearchBtn);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The quick search starts SmartFragmentActivity, and the fragment class name extra makes
        // it host PlateSearchFragment.
        assertEquals(PlateSearchFragment.class.getName(), intent.getStringExtra("extra_fragment_class_name"));
        SmartFragmentActivity search = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        TestApp.typeInto(search.findViewById(R.id.plate_input), "10003");
        // This advances the main looper by 600 ms of simulated time, so any work the typing posted
        // with a delay runs before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView cars = search.findViewById(R.id.car_list);
        waitFor(() -> search.findViewById(R.id.car_section_view).getVisibility() == View.VISIBLE);
        // Only one plate holds 10003, so exactly one row is listed.
        assertEquals(1, cars.getAdapter().getCount());
        // Clicking that row must start CarInfoActivity with the kept plate in extra_plate_number.
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        Intent car = shadowOf(search).getNextStartedActivity();
        assertEquals(CarInfoActivity.class.getName(), car.getComponent().getClassName());
        assertEquals(plate, car.getStringExtra("extra_plate_number"));

        TestApp.typeInto(search.findViewById(R.id.plate_input), "1000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The wait needs the adapter count to reach 4 for the prefix 1000.
        waitFor(() -> cars.getAdapter().getCount() == 4);
        // The row at index 3 is built from the adapter and clicked. The next assertion requires
        // that this click starts the full CarInfoSearchFragment list.
        cars.getAdapter().getView(3, null, cars).performClick();
        Intent more = shadowOf(search).getNextStartedActivity();
        assertEquals(CarInfoSearchFragment.class.getName(), more.getStringExtra("extra_fragment_class_name"));
        SmartFragmentActivity all = Robolectric.buildActivity(SmartFragmentActivity.class, more).setup().get();
        ListView list = all.findViewById(android.R.id.list);
        // The full list must hold at least the four plates made above.
        waitFor(() -> list.getAdapter().getCount() >= 4);
        // The assertion after the click expects the 10003 car at position 2, the third row.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(plate, shadowOf(all).getNextStartedActivity().getStringExtra("extra_plate_number"));
    }

    /** The car page of a plate an order was made for shows the car's record. */
    @Test
    public void carProfileShowsRecord() {
        MainActivity main = TestApp.loginEmployee(server);
        String plate = TestApp.createOrder(main, "30003").order.carInfo.plate_num;
        // The brand is written straight into the stub's stored car, so the page can show it only
        // after loading the car from the server.
        server.orderRoutes.cars.get(plate).put("brand", "大众");
        CarInfoActivity car = Robolectric.buildActivity(CarInfoActivity.class,
                new Intent().putExtra("extra_plate_number", plate)).setup().get();
        TextView brand = car.findViewById(R.id.brand);
        // The car page loads asynchronously, so the test waits for the brand text instead of
        // reading it at once.
        waitFor(() -> brand.getText().toString().contains("大众"));
        assertEquals(plate, ((TextView) car.findViewById(R.id.plate_num)).getText().toString());
    }

    /** The car page, from the quick search, of a plate a member's card holds: its member line shows the card, and tapping it opens the card. */
    @Test
    public void carPageOpensItsMember() {
        MainActivity main = TestApp.loginEmployee(server);
        // openCard puts the plate 23101 on a member card. The card number is then read back from
        // the first member the stub holds.
        MemberTest.openCard(main, "23101");
        String card = (String) server.memberRoutes.members.get(0).info.get("card_num");
        while (shadowOf(main).getNextStartedActivity() != null) ; // the card screen's keypad
        // An order for the same plate makes it one that the quick search lists.
        TestApp.createOrder(main, "23101");
        tap(main, R.id.quickSearchBtn);
        SmartFragmentActivity search = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestApp.typeInto(search.findViewById(R.id.plate_input), "23101");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView cars = search.findViewById(R.id.car_list);
        waitFor(() -> search.findViewById(R.id.car_section_view).getVisibility() == View.VISIBLE);
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        CarInfoActivity car = Robolectric.buildActivity(CarInfoActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // The member line stays hidden until the car's member data arrives, so its visibility is
        // the signal to go on.
        waitFor(() -> car.findViewById(R.id.ll_vip).getVisibility() == View.VISIBLE);
        String line = ((TextView) car.findViewById(R.id.vip_card_name)).getText().toString();
        // If the line lacks the card number, the line itself is shown as the failure message.
        assertTrue(line, line.contains(card));
        tap(car, R.id.ll_vip);
        SmartFragmentActivity detail = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(car).getNextStartedActivity()).setup().get();
        TextView number = detail.findViewById(R.id.tv_card_num);
        // The opened card detail must show the same card number once it has loaded.
        waitFor(() -> card.equals(number.getText().toString()));
    }

    /** A plate with no record (202): the car page offers to leave, and leaving closes it. */
    @Test
    public void unknownPlateOffersToLeave() {
        // This test only logs in and makes no order, so the stub has no record for the plate
        // 京A99999.
        TestApp.loginEmployee(server);
        CarInfoActivity car = Robolectric.buildActivity(CarInfoActivity.class,
                new Intent().putExtra("extra_plate_number", "京A99999")).setup().get();
        waitFor(() -> TestApp.shownDialog() instanceof app.dialog.TaskResultDialog);
        ((app.dialog.TaskResultDialog) TestApp.shownDialog()).negativeButton.performClick();
        assertEquals(true, car.isFinishing());
    }

    /** A maintenance record saved for a plate (as the car's menu opens it) shows on the car page's maintenance tab and in the maintenance history. */
    @Test
    public void mechanicRecordShowsOnCarPage() {
        MainActivity main = TestApp.loginEmployee(server);
        String plate = TestApp.createOrder(main, "28001").order.carInfo.plate_num;
        // extra_mechanic_type 1 and the plate extra open the record screen for this car.
        MechanicInfoActivity record = Robolectric.buildActivity(MechanicInfoActivity.class, new Intent()
                .putExtra("extra_plate_num", plate).putExtra("extra_mechanic_type", 1)).setup().get();
        // The record enters at 12000 km, with a reminder due at 17000 km.
        TestApp.typeInto(record.findViewById(R.id.into_store_kilo_input), "12000");
        TestApp.typeInto(record.findViewById(R.id.info_remind_km), "17000");
        TestApp.typeInto(record.findViewById(R.id.remark_input), "换机油");
        tap(record, R.id.btn_choose_remind_date);
        GridView intervals = dialogWith(R.id.grid_remind_interval).findViewById(R.id.grid_remind_interval);
        // The reminder-interval dialog's grid takes a click at position 1 with a null view, so no
        // row has to be laid out.
        intervals.performItemClick(null, 1, 1);
        tap(record, R.id.save);
        // The record screen finishing is the sign that the save was accepted.
        waitFor(record::isFinishing);

        CarInfoActivity car = Robolectric.buildActivity(CarInfoActivity.class,
                new Intent().putExtra("extra_plate_number", plate)).setup().get();
        // The second tab shows the maintenance records, and their list is looked up inside
        // MaintenanceRecordFragment's own view.
        tap(car, R.id.second_tab);
        ListView list = null;
        for (androidx.fragment.app.Fragment f : car.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaintenanceRecordFragment) list = f.getView().findViewById(android.R.id.list);
        }
        // The list is copied into an effectively final local, because the lambdas below can only
        // capture such a variable.
        ListView records = list;
        waitFor(() -> records.getAdapter().getCount() == 1);
        // The row is built from the adapter directly, which needs no layout pass.
        View row = records.getAdapter().getView(0, null, records);
        assertEquals("换机油", ((TextView) row.findViewById(R.id.remark)).getText().toString());
        // Every non-digit is stripped, so any label or unit around the km value does not affect
        // the 17000 comparison.
        assertEquals("17000", ((TextView) row.findViewById(R.id.next_uk)).getText().toString().replaceAll("\\D", ""));
        // The maintenance history for the same plate must also list the one record.
        ListView history = Robolectric.buildActivity(com.draveto.auto.business.ui.activity.MechanicHistoryActivity.class,
                new Intent().putExtra("extra_plate_number", plate)).setup().get().findViewById(android.R.id.list);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
    }

    /** The car page's cost records: the car's recorded order listed, and its statistics (入账统计) on AnalyseActivity. */
    @Test
    public void carOrdersAnalysed() {
        MainActivity main = TestApp.loginEmployee(server);
        // This adds service 601, priced 30, to the stub's catalogue, so the order can pick it.
        server.orderRoutes.serviceCatalog.put(601L, com.google.gson.JsonParser.parseString(
                "{\"guid\":601,\"name\":\"洗车\",\"price\":30}").getAsJsonObject());
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "23001");
        // The service is picked as if a chooser had returned it in extra_data.
        TestApp.pick(detail, R.id.btn_add_service, "extra_data", TestApp.service(601));
        // The payable amount must rise to the service price, 30, before paying.
        waitFor(() -> detail.order.payable == 30);
        TestApp.payWith(detail, 0);
        // Both the pay option and the dialog that follows it are answered before the paid amount
        // reaches 30.
        TestApp.answerDialog(null, "");
        waitFor(() -> detail.order.paid == 30);
        // Recording the order needs a confirmation dialog; isRecorded then turns true.
        tap(detail, R.id.btn_record);
        TestApp.answerDialog();
        waitFor(() -> detail.order.isRecorded);

        CarInfoActivity car = Robolectric.buildActivity(CarInfoActivity.class,
                new Intent().putExtra("extra_plate_number", detail.order.carInfo.plate_num)).setup().get();
        // The title's right button opens the car's order list, which must hold the single recorded
        // order.
        tap(car, R.id.tv_title_right);
        CarOrderListActivity orders = Robolectric.buildActivity(CarOrderListActivity.class,
                shadowOf(car).getNextStartedActivity()).setup().get();
        ListView list = orders.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The 入账统计 entry is found by its text and clicked.
        withText(orders.getWindow().getDecorView(), "入账统计").performClick();
        TestApp.idle();
        // A plain BaseDialog tip may show at this point, and its negative button closes it.
        // getClass() == matches only BaseDialog itself, not its subclasses.
        for (android.app.Dialog tip : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (tip.isShowing() && tip.getClass() == app.dialog.BaseDialog.class) ((app.dialog.BaseDialog) tip).getNegativeButton().performClick();
        }
        // AnalyseActivity is built from the intent that the order list started.
        AnalyseActivity analyse = Robolectric.buildActivity(AnalyseActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        assertEquals("1", ((TextView) analyse.findViewById(R.id.tv_order_count)).getText().toString());
        // The one order of 30 must appear as a count of 1 and total sales of 30.0, within 0.001.
        assertEquals(30.0, Double.parseDouble(((TextView) analyse.findViewById(R.id.tv_total_sales)).getText().toString()), 0.001);
    }

    /** The car page's data screen: a new tag made and set on the car, then the owner, brand and a picked colour saved. */
    @Test
    public void editCarDataAndTags() {
        MainActivity main = TestApp.loginEmployee(server);
        String plate = TestApp.createOrder(main, "24001").order.carInfo.plate_num;
        CarOwerActivity edit = carData(plate);
        androidx.recyclerview.widget.RecyclerView tagsView = edit.findViewById(R.id.recycler);
        // At first the tag list has a single item, and it must be a laid-out child before it can
        // be clicked. Its click opens the dialog with et_tag.
        waitFor(() -> tagsView.getAdapter().getItemCount() == 1 && tagsView.getChildCount() == 1);
        tagsView.getChildAt(0).performClick();
        waitFor(() -> dialogWith(R.id.et_tag) != null);
        TestApp.typeInto(dialogWith(R.id.et_tag).findViewById(R.id.et_tag), "老客户");
        TestApp.press(dialogWith(R.id.bt_add).findViewById(R.id.bt_add));
        // Adding the tag raises the list to two items.
        waitFor(() -> tagsView.getAdapter().getItemCount() == 2);
        // The stub stores tag_list as a list of maps, and the first tag_name must be the new tag.
        assertEquals("老客户", ((java.util.List<?>) server.orderRoutes.cars.get(plate).get("tag_list")).stream()
                .map(t -> ((java.util.Map<?, ?>) t).get("tag_name")).findFirst().orElse(null));

        TestApp.typeInto(edit.findViewById(R.id.edit_owner_name), "王五");
        TestApp.typeInto(edit.findViewById(R.id.edit_brand), "丰田");
        tap(edit, R.id.edit_color);
        GridView colors = dialogWith(R.id.grid_view).findViewById(R.id.grid_view);
        // The colour dialog's grid takes a click at position 2.
        colors.performItemClick(null, 2, 2);
        // The expected colour is read from ColorAdapter's item 2 rather than written into the
        // test.
        int color = ((com.draveto.auto.business.ui.activity.ColorAdapter) colors.getAdapter()).getColor(2).color;
        tap(edit, R.id.btn_save);
        // The editor finishing means the save went through, so the stub's car can be read.
        waitFor(edit::isFinishing);
        assertEquals("王五", server.orderRoutes.cars.get(plate).get("owner_name"));
        assertEquals("丰田", server.orderRoutes.cars.get(plate).get("brand"));
        assertEquals(color, server.orderRoutes.cars.get(plate).get("color"));
    }

    /** The colour dialog's own-colour button opens ColorPickerActivity over the camera (Robolectric's camera and surface): the colour at the frame's centre, tapped and confirmed, is saved as the car's colour. */
    @Test
    public void carColourPickedFromCamera() throws Exception {
        MainActivity main = TestApp.loginEmployee(server);
        String plate = TestApp.createOrder(main, "24002").order.carInfo.plate_num;
        CarOwerActivity edit = carData(plate);
        // The camera permission is granted first, and a camera 0 is registered so the picker can
        // open a shadow camera.
        shadowOf(edit.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        tap(edit, R.id.edit_color);
        // Here btn_confirm is the colour dialog's own-colour button, and it starts
        // ColorPickerActivity for a result.
        TestApp.press(dialogWith(R.id.grid_view).findViewById(R.id.btn_confirm));
        // getNextStartedActivityForResult keeps the request intent, which is needed to send the
        // result back to the editor later.
        Intent open = shadowOf(edit).getNextStartedActivityForResult().intent;
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, open).setup().get();
        android.view.ViewGroup preview = picker.findViewById(R.id.cp_preview_container);
        // The test waits until the preview container holds its one SurfaceView.
        waitFor(() -> preview.getChildCount() == 1);
        android.view.SurfaceView wheel = (android.view.SurfaceView) preview.getChildAt(0);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(wheel).getFakeSurfaceHolder();
        // The fake holder does not fire surfaceCreated on its own here, so each registered
        // callback is called by hand.
        for (android.view.SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        java.lang.reflect.Field field = ColorPickerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        // The picker's private camera field is read by reflection, which gives the shadow camera
        // that can deliver preview frames.
        android.hardware.Camera camera = (android.hardware.Camera) field.get(picker);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // A 640x480 preview, for example, needs 307200 luma bytes plus 153600 chroma bytes, 460800
        // in all.
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: luma 76, then V 255 / U 85 pairs: red
        java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 76);
        for (int i = size.width * size.height; i < frame.length; i += 2) {
            frame[i] = (byte) 255;
            frame[i + 1] = (byte) 85;
        }
        // One uniform frame is passed to the preview callback, so every pixel has the same colour.
        shadowOf(camera).invokePreviewCallback(frame);
        TestApp.idle();
        wheel.performClick();
        // By the common BT.601 formulas, Y 76 with V 255 and U 85 gives about R 76 + 1.402·127 ≈
        // 254, G ≈ 0 and B ≈ 76 − 1.772·43 ≈ 0. That is the expected #fe0000.
        assertEquals("#fe0000", ((TextView) picker.findViewById(R.id.color_code)).getText().toString());
        TestApp.press(picker.findViewById(R.id.action_picked_color));
        // The picker's result code and intent are handed back to the editor, as Android does when
        // the picker finishes.
        shadowOf(edit).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        tap(edit, R.id.btn_save);
        waitFor(edit::isFinishing);
        // The saved colour must be exactly Color.rgb(254, 0, 0).
        assertEquals(android.graphics.Color.rgb(254, 0, 0), server.orderRoutes.cars.get(plate).get("color"));
    }

    /** The car page's data screen (CarOwerActivity) as its header opens it. */
    static CarOwerActivity carData(String plate) {
        CarInfoActivity car = Robolectric.buildActivity(CarInfoActivity.class,
                new Intent().putExtra("extra_plate_number", plate)).setup().get();
        // The test waits for the plate to show, which means the car has loaded, before tapping the
        // header.
        waitFor(() -> plate.equals(((TextView) car.findViewById(R.id.plate_num)).getText().toString()));
        // Tapping switch_tab_holder starts CarOwerActivity, which is built from the intent it
        // recorded.
        tap(car, R.id.switch_tab_holder);
        return Robolectric.buildActivity(CarOwerActivity.class, shadowOf(car).getNextStartedActivity()).setup().get();
    }

    /** The car's data screen: a follow-up note added on its tab, a contact and an insurance record added from the menu's lists; each listed back. */
    @Test
    public void carNotesAndContacts() {
        MainActivity main = TestApp.loginEmployee(server);
        String plate = TestApp.createOrder(main, "25001").order.carInfo.plate_num;
        CarOwerActivity edit = carData(plate);
        ((androidx.viewpager.widget.ViewPager) edit.findViewById(R.id.view_pager)).setCurrentItem(1);
        // add on the notes page opens a dialog with et_content, where the note is typed and saved.
        tap(edit, R.id.add);
        TestApp.typeInto(dialogWith(R.id.et_content).findViewById(R.id.et_content), "下周回访");
        TestApp.press(dialogWith(R.id.et_content).findViewById(R.id.btn_save));
        androidx.recyclerview.widget.RecyclerView notes = edit.findViewById(R.id.recycler_view);
        waitFor(() -> notes.getAdapter().getItemCount() == 1);
        // RecyclerView makes child views only during layout, so it is measured and laid out by
        // hand before getChildAt(0) is read.
        notes.measure(0, 0);
        notes.layout(0, 0, 1000, 1000);
        assertEquals("下周回访", ((TextView) notes.getChildAt(0).findViewById(R.id.tracker_content)).getText().toString());

        ((androidx.appcompat.widget.Toolbar) edit.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_related_contact, 0);
        // The contact list is kept as a controller so it can be paused and resumed after the add.
        org.robolectric.android.controller.ActivityController<SmartFragmentActivity> contacts =
                Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(edit).getNextStartedActivity()).setup();
        // The add screen is built directly from an intent with mode 1 and the plate, not through a
        // button on the list.
        SmartFragmentActivity add = Robolectric.buildActivity(SmartFragmentActivity.class, new Intent()
                .putExtra("extra_fragment_class_name", com.draveto.auto.business.ui.fragment.CarContactEditFragment.class.getName())
                .putExtra("extra_mode", 1).putExtra("extra_plate_num", plate)).setup().get();
        TestApp.typeInto(add.findViewById(R.id.name), "张三");
        TestApp.typeInto(add.findViewById(R.id.phone_edit), "13912345678");
        tap(add, R.id.submit);
        waitFor(add::isFinishing);
        // After the list goes through pause and resume, the wait below needs it to show the
        // contact added elsewhere.
        contacts.pause().resume();
        ListView list = contacts.get().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(withText(list.getAdapter().getView(0, null, list), "张三") != null);

        ((androidx.appcompat.widget.Toolbar) edit.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_related_insurance, 0);
        // The insurance list is kept as a controller, in the same way as the contacts.
        org.robolectric.android.controller.ActivityController<SmartFragmentActivity> insurances =
                Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(edit).getNextStartedActivity()).setup();
        SmartFragmentActivity insurance = Robolectric.buildActivity(SmartFragmentActivity.class, new Intent()
                .putExtra("extra_fragment_class_name", com.draveto.auto.business.ui.fragment.CarInsuranceEditFragment.class.getName())
                .putExtra("extra_mode", 1).putExtra("extra_plate_num", plate)).setup().get();
        // Tapping compulsory_start shows the DatePicker fragment, which is found by its tag.
        tap(insurance, R.id.compulsory_start);
        java.util.Calendar start = java.util.Calendar.getInstance();
        // The start date is tomorrow.
        start.add(java.util.Calendar.DAY_OF_MONTH, 1);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog)
                insurance.getSupportFragmentManager().findFragmentByTag("DatePicker");
        // The date listener is called directly with Calendar's fields, so the month is the 0-based
        // Calendar month.
        picker.getOnDateSetListener().onDateSet(picker, start.get(java.util.Calendar.YEAR),
                start.get(java.util.Calendar.MONTH), start.get(java.util.Calendar.DAY_OF_MONTH));
        TestApp.typeInto(insurance.findViewById(R.id.content), "交强险 平安");
        tap(insurance, R.id.submit);
        waitFor(insurance::isFinishing);
        insurances.pause().resume();
        ListView policies = insurances.get().findViewById(android.R.id.list);
        waitFor(() -> policies.getAdapter() != null && policies.getAdapter().getCount() == 1);
        View policy = policies.getAdapter().getView(0, null, policies);
        // The policy row's content must end with the text that was entered.
        assertTrue(((TextView) policy.findViewById(R.id.content)).getText().toString().endsWith("交强险 平安"));
        // The shown expiry must contain the year after the start's year.
        assertTrue(((TextView) policy.findViewById(R.id.id_complusory_expire)).getText().toString()
                .contains(String.valueOf(start.get(java.util.Calendar.YEAR) + 1)));
    }

    /**
     * The car's photos from its data screen's menu: a gallery picture previewed, uploaded (multipart), listed back and
     * served; under the start's native graphics.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void carPhotoUploaded() throws Exception {
        MainActivity main = TestApp.loginEmployee(server);
        String plate = TestApp.createOrder(main, "26001").order.carInfo.plate_num;
        CarOwerActivity edit = carData(plate);
        ((androidx.appcompat.widget.Toolbar) edit.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_related_image, 0);
        SmartFragmentActivity photos = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        // A real 40x30 PNG is written into the cache directory, and its bytes are compared with
        // the upload at the end.
        java.io.File png = new java.io.File(photos.getCacheDir(), "door.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // the gallery app's answer: a content Uri its provider resolves to the file
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The gallery's result goes straight to the first fragment's onActivityResult with request
        // code 7. Its content Uri carries the file path in its query.
        photos.getSupportFragmentManager().getFragments().get(0).onActivityResult(7, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://gallery/1?path=" + png.getPath())));
        // This presses the view with that id inside whichever showing dialog holds it, which moves
        // from the preview to the upload.
        TestApp.press(dialogWith(2131230921).findViewById(2131230921));
        androidx.recyclerview.widget.RecyclerView list = photos.findViewById(2131231768);
        // The test waits until the adapter's data holds the one uploaded image.
        waitFor(() -> ((com.draveto.auto.util.BaseRecyclerAdapter) list.getAdapter()).getData().size() == 1);
        // The image url is absolute. Removing server.url() leaves the key under which server.files
        // keeps the upload.
        String url = ((com.draveto.auto.business.data.model.RelatedImage) ((com.draveto.auto.util.BaseRecyclerAdapter)
                list.getAdapter()).getData().get(0)).url;
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(png.toPath()),
                server.files.get(url.substring(server.url().length()))));
    }

    /**
     * The order screen's 车辆检查: the check page the WebView loads (posted here as its script would), then
     * the check history from its 历史 button, reopening the saved check read-only.
     */
    @Test
    public void carCheckAndHistory() throws Exception {
        MainActivity main = TestApp.loginEmployee(server);
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "27001");
        long guid = detail.order.guid;
        TestApp.tap(detail, R.id.btn_car_check);
        SmartFragmentActivity check = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // getLastLoadedUrl gives the URL the WebView was told to load, and only its path from
        // /m/app-car-check/ on is compared.
        String url = shadowOf((android.webkit.WebView) check.findViewById(R.id.wv_car_check)).getLastLoadedUrl();
        String page = url.substring(url.indexOf("/m/app-car-check/"));
        // The path must hold the order's guid followed by 0.
        assertEquals("/m/app-car-check/" + guid + "/0/", page);
        // The page served for that path must carry the guid in its collect_order_guid field.
        assertTrue(http(page, null).contains("name='collect_order_guid' value='" + guid + "'"));
        // This posts the form as the page's script would: car_check_id 0, 12345 km, and a
        // URL-encoded remark.
        http("/carwashing/api/save_car_check/", "collect_order_guid=" + guid + "&car_check_id=0&check_km=12345&remark="
                + java.net.URLEncoder.encode("刹车片磨损", "UTF-8"));

        // The 历史 button is found by its text in the action bar.
        TestApp.press(withText(check.findViewById(R.id.action_bar), "历史"));
        SmartFragmentActivity history = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(check).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString()
                .contains("刹车片磨损"));
        // Clicking the saved check reopens it in the WebView screen.
        list.performItemClick(null, 0, 0);
        SmartFragmentActivity again = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        String saved = shadowOf((android.webkit.WebView) again.findViewById(R.id.wv_car_check)).getLastLoadedUrl();
        // The saved check's page must contain disabled.
        assertTrue(http(saved.substring(saved.indexOf("/m/")), null).contains("disabled"));
    }

    /** A GET (form null) or form POST to the stub with the app's login cookie, as the WebView sends it. */
    private String http(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + path).openConnection();
        // The token comes from the app's preferences, so the stub sees the same login as the app.
        // An empty token is sent if none was stored.
        c.setRequestProperty("Cookie", "token=" + TestApp.prefs().getString("http_cookie_token_value", ""));
        if (form != null) {
            // With doOutput set and a body written, HttpURLConnection sends a POST instead of a
            // GET.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request. An HTTP error status makes it throw,
        // which fails the test.
        String body = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // Only POSTs must answer status_code 200. GET bodies are returned unchecked.
        assertTrue(body, form == null || body.contains("\"status_code\":200"));
        return body;
    }

    /** Stands in for the device's gallery app: resolves its Uri's path to the image's file (MediaStore's DATA column). */
    public static class Gallery extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Whatever columns are asked for, every query returns one row whose DATA value is the
         * Uri's path parameter.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String s, String[] a, String o) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {uri.getQueryParameter("path")});
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        /**
         * Insert, delete and update change nothing and return null or 0.
         */
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** The showing dialog that holds this view (loading dialogs come and go beside it), or null. */
    static android.app.Dialog dialogWith(int id) {
        // This scans every dialog shown so far but keeps only those still showing. The first one
        // that holds the id is returned, in getShownDialogs' order.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    /** The view under root that shows this text. */
    static View withText(View root, String text) {
        // contentEquals compares the characters, so a TextView holding spanned text still matches
        // a plain String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (!(root instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            // The search is depth first, and the first match found is returned at once.
            View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        // null means no view under root shows the text.
        return null;
    }
}
