package com.draveto.auto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.business.ui.activity.EntityListActivity;
import com.draveto.auto.business.ui.activity.ServiceListActivity;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.purchase.ui.EntityDetailFragment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.prefs().edit().putBoolean("KEY_SHOW_BUSINESS_GUIDE", false).commit();
        main = TestApp.loginEmployee(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 44: the order screen's service picker, its add button, AddServiceFragment; the new service is stored, listed and picked. */
    @Test
    public void addServiceFromPicker() {
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "12345");
        TestApp.tap(detail, R.id.btn_add_service);
        Intent pickerIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ServiceListActivity.class.getName(), pickerIntent.getComponent().getClassName());
        ServiceListActivity picker = Robolectric.buildActivity(ServiceListActivity.class, pickerIntent).setup().get();
        ShadowActivity.IntentForResult add = openAdd(picker);
        Activity form = Robolectric.buildActivity(SmartFragmentActivity.class, add.intent).setup().get();
        ((EditText) form.findViewById(R.id.service_name)).setText("打蜡");
        ((EditText) form.findViewById(R.id.service_price)).setText("88");
        ((EditText) form.findViewById(R.id.service_cycle)).setText("30");
        ((EditText) form.findViewById(R.id.service_time)).setText("40");
        newCategory(form, R.id.part_category_layout, "美容");
        assertEquals("美容", ((TextView) form.findViewById(R.id.part_category_name)).getText().toString());
        TestApp.tap(form, R.id.ok_btn);
        TestApp.waitFor(form::isFinishing);
        JsonObject stored = server.orderRoutes.serviceCatalog.values().iterator().next();
        assertEquals("打蜡", stored.get("name").getAsString());
        assertEquals("美容", server.storageRoutes.serviceCategories.get(stored.get("category_guid").getAsLong()).get("name").getAsString());
        picker.onActivityResult(add.requestCode, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ListView list = picker.findViewById(android.R.id.list);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("打蜡", ((ServiceItem) list.getAdapter().getItem(0)).name);
        TestApp.tap(picker, R.id.btn_submit);
        shadowOf(detail).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.waitFor(() -> server.orderRoutes.orders.get(detail.order.guid).services.size() == 1);
    }

    /**
     * Job 39: the order screen's product picker (EntityListActivity), its add button, AddProductFragment with a
     * category made in CategoryManageFragment; the new product is stored, picked and lands on the order.
     */
    @Test
    public void addProductFromPicker() {
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "23456");
        TestApp.tap(detail, R.id.btn_add_entity);
        Intent pickerIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(EntityListActivity.class.getName(), pickerIntent.getComponent().getClassName());
        EntityListActivity picker = Robolectric.buildActivity(EntityListActivity.class, pickerIntent).setup().get();
        ShadowActivity.IntentForResult add = openAdd(picker);
        Activity form = Robolectric.buildActivity(SmartFragmentActivity.class, add.intent).setup().get();
        ((EditText) form.findViewById(R.id.input_name)).setText("机油");
        ((EditText) form.findViewById(R.id.input_model)).setText("5W-30");
        ((EditText) form.findViewById(R.id.input_price)).setText("120");
        newCategory(form, R.id.category, "油品");
        assertEquals("油品", ((TextView) form.findViewById(R.id.category)).getText().toString());
        TestApp.tap(form, R.id.btn_confirm);
        TestApp.waitFor(form::isFinishing);
        JsonObject stored = server.orderRoutes.entityCatalog.values().iterator().next();
        assertEquals("机油", stored.get("name").getAsString());
        assertEquals("油品", stored.get("category_name").getAsString());
        // Both screens are SmartFragmentActivity intents, which Robolectric's receiveResult cannot tell apart.
        picker.onActivityResult(add.requestCode, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TestApp.idle();
        TestApp.tap(picker, R.id.confirm_button);
        shadowOf(detail).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.waitFor(() -> server.orderRoutes.orders.get(detail.order.guid).entities.size() == 1);
    }

    /** Job 39: the storage tab's product query (EntityListActivity as a list): the catalogue listed, searched, a product's
     * detail (EntityDetailFragment) and last purchase price shown, its price edited (EntityItemEditFragment). */
    @Test
    public void productListSearch() {
        server.orderRoutes.entityCatalog.put(701L, JsonParser.parseString(
                "{\"guid\":701,\"name\":\"机油\",\"model\":\"5W-30\",\"price\":120,\"sale_price\":120}").getAsJsonObject());
        server.orderRoutes.entityCatalog.put(702L, JsonParser.parseString(
                "{\"guid\":702,\"name\":\"雨刮\",\"model\":\"24寸\",\"price\":40,\"sale_price\":40,\"count\":6,"
                        + "\"purchase_price\":25}").getAsJsonObject());
        main.findViewById(R.id.tab_btn_local).performClick();
        TestApp.tap(main, R.id.btn_query);
        Intent intent = shadowOf(main).getNextStartedActivity();
        EntityListActivity products = Robolectric.buildActivity(EntityListActivity.class, intent).setup().get();
        ListView list = products.findViewById(android.R.id.list);
        TestApp.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        ((EditText) products.findViewById(R.id.search_edit_text)).setText("雨刮");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestApp.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        EntityItem item = (EntityItem) list.getAdapter().getItem(0);
        assertEquals(702L, item.guid);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.idle();
        Intent open = shadowOf(products).getNextStartedActivity();
        assertEquals(EntityDetailFragment.class.getName(), open.getStringExtra("extra_fragment_class_name"));
        Activity detail = Robolectric.buildActivity(SmartFragmentActivity.class, open).setup().get();
        TextView count = detail.findViewById(R.id.current_count);
        TestApp.waitFor(() -> "6".contentEquals(count.getText()));
        TestApp.tap(detail, R.id.stock);
        TextView stock = detail.findViewById(R.id.stock);
        TestApp.waitFor(() -> "25".contentEquals(stock.getText()));
        ((ViewGroup) detail.findViewById(R.id.action_container)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(SmartFragmentActivity.class, edit.intent).setup().get();
        ((EditText) form.findViewById(R.id.sale_price_input)).setText("45");
        TestApp.tap(form, R.id.save_view);
        TestApp.waitFor(form::isFinishing);
        assertEquals(45, server.orderRoutes.entityCatalog.get(702L).get("sale_price").getAsDouble(), 0);
        shadowOf(detail).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TextView price = detail.findViewById(R.id.sale_price);
        TestApp.waitFor(() -> "45".contentEquals(price.getText()));
    }

    /**
     * Job 40: the storage tab's scan; the scanner's result handed in through the tab's own entry opens ProductBindFragment,
     * which finds no product for the code, rebinds it to one picked in EntityListActivity and then shows that product.
     */
    @Test
    public void bindBarcodeToProduct() {
        server.orderRoutes.entityCatalog.put(703L, JsonParser.parseString(
                "{\"guid\":703,\"name\":\"刹车油\",\"model\":\"DOT4\",\"price\":60,\"sale_price\":60,\"count\":3}").getAsJsonObject());
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        main.findViewById(R.id.tab_btn_local).performClick();
        TestApp.tap(main, R.id.btn_scan);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("extra_bar_code", "6901234567890"));
        TestApp.idle();
        Activity bind = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestApp.waitFor(() -> "该条码未绑定产品".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.tap(bind, R.id.back_btn);
        ShadowActivity.IntentForResult rebind = shadowOf(bind).getNextStartedActivityForResult();
        EntityListActivity products = Robolectric.buildActivity(EntityListActivity.class, rebind.intent).setup().get();
        ListView list = products.findViewById(android.R.id.list);
        TestApp.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.idle();
        shadowOf(bind).receiveResult(rebind.intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        JsonObject stored = server.orderRoutes.entityCatalog.get(703L);
        TestApp.waitFor(() -> stored.has("bar_code") && "6901234567890".equals(stored.get("bar_code").getAsString()));
        TextView name = bind.findViewById(R.id.name);
        TestApp.waitFor(() -> "刹车油".contentEquals(name.getText()));
    }

    /** Taps the last action bar button (the add button) of a picker screen. */
    private static ShadowActivity.IntentForResult openAdd(Activity screen) {
        ViewGroup actions = screen.findViewById(R.id.action_container);
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** From an add form: opens its category screen, adds a category through the screen's add dialog and picks it. */
    private static void newCategory(Activity form, int button, String name) {
        TestApp.tap(form, button);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity categories = Robolectric.buildActivity(SmartFragmentActivity.class, pick.intent).setup().get();
        openAdd(categories);
        Dialog add = TestApp.shownDialog();
        ((EditText) add.findViewById(R.id.name_input)).setText(name);
        add.findViewById(R.id.action_bar_right_btn).performClick();
        ExpandableListView groups = categories.findViewById(R.id.list_view);
        TestApp.waitFor(() -> groups.getChildCount() == 1);
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        shadowOf(form).receiveResult(pick.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
    }
}
