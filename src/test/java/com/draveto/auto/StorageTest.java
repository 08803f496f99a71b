/*
 * Robolectric tests of the catalogue and stock screens, run against the stub server's order and
 * storage routes. Each test starts from the main screen that setUp builds, opens the next screen
 * by building its started intent into a new activity, and hands results back by hand with
 * receiveResult or onActivityResult, because Robolectric starts nothing on its own. The tests
 * cover adding a service or product from an order's picker, searching and editing products,
 * binding barcodes, stock checks with their flow records, and category drawers. Most checks read
 * the stub's catalogue maps directly to see what the app stored. The helpers product, openAdd,
 * newCategory and category hold the steps these tests share.
 */
package com.draveto.auto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import com.draveto.auto.storage.ui.activity.EntityFlowListActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.purchase.ui.EntityDetailFragment;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageTest extends ServerTest {
    /**
     * Rebuilt before every test by setUp, so each test starts on a fresh main screen logged in to
     * the stub.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = TestApp.mainScreen(server);
    }

    /** The order screen's service picker, its add button, AddServiceFragment; the new service is stored, listed and picked. */
    @Test
    public void addServiceFromPicker() {
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "12345");
        TestApp.tap(detail, R.id.btn_add_service);
        // The picker is started for a result, so its intent is later used to match the result
        // delivered back to the order screen.
        Intent pickerIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ServiceListActivity.class.getName(), pickerIntent.getComponent().getClassName());
        ServiceListActivity picker = Robolectric.buildActivity(ServiceListActivity.class, pickerIntent).setup().get();
        ShadowActivity.IntentForResult add = openAdd(picker);
        Activity form = Robolectric.buildActivity(SmartFragmentActivity.class, add.intent).setup().get();
        TestApp.typeInto(form.findViewById(R.id.service_name), "打蜡");
        TestApp.typeInto(form.findViewById(R.id.service_price), "88");
        TestApp.typeInto(form.findViewById(R.id.service_cycle), "30");
        TestApp.typeInto(form.findViewById(R.id.service_time), "40");
        // A new service category is made on the way; the name shown under the button proves it was
        // picked.
        newCategory(form, R.id.part_category_layout, "美容");
        assertEquals("美容", ((TextView) form.findViewById(R.id.part_category_name)).getText().toString());
        TestApp.tap(form, R.id.ok_btn);
        TestApp.waitFor(form::isFinishing);
        // Takes the first stored service, which relies on the catalogue holding only the one just
        // added.
        JsonObject stored = server.orderRoutes.serviceCatalog.values().iterator().next();
        assertEquals("打蜡", stored.get("name").getAsString());
        assertEquals("美容", server.storageRoutes.serviceCategories.get(stored.get("category_guid").getAsLong()).get("name").getAsString());
        // The form's result is passed straight to the picker's onActivityResult with the request
        // code it used, instead of receiveResult.
        picker.onActivityResult(add.requestCode, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ListView list = picker.findViewById(android.R.id.list);
        // After the result the picker reloads its list, which then holds the new service.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("打蜡", ((ServiceItem) list.getAdapter().getItem(0)).name);
        // Submitting sets the picker's result, and that is handed back to the order screen, which
        // sends the chosen service to the server.
        TestApp.tap(picker, R.id.btn_submit);
        shadowOf(detail).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.waitFor(() -> server.orderRoutes.orders.get(detail.order.guid).services.size() == 1);
    }

    /**
     * The order screen's product picker (EntityListActivity), its add button, AddProductFragment with a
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
        TestApp.typeInto(form.findViewById(R.id.input_name), "机油");
        TestApp.typeInto(form.findViewById(R.id.input_model), "5W-30");
        TestApp.typeInto(form.findViewById(R.id.input_price), "120");
        newCategory(form, R.id.category, "油品");
        // On this form the category button also shows the chosen category's name.
        assertEquals("油品", ((TextView) form.findViewById(R.id.category)).getText().toString());
        TestApp.tap(form, R.id.btn_confirm);
        TestApp.waitFor(form::isFinishing);
        JsonObject stored = server.orderRoutes.entityCatalog.values().iterator().next();
        assertEquals("机油", stored.get("name").getAsString());
        assertEquals("油品", stored.get("category_name").getAsString());
        // Both screens are SmartFragmentActivity intents, which Robolectric's receiveResult cannot tell apart.
        picker.onActivityResult(add.requestCode, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Lets the picker finish handling the result before the confirm button is tapped.
        TestApp.idle();
        // The product picker confirms with confirm_button, while the service picker uses
        // btn_submit.
        TestApp.tap(picker, R.id.confirm_button);
        shadowOf(detail).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.waitFor(() -> server.orderRoutes.orders.get(detail.order.guid).entities.size() == 1);
    }

    /** The storage tab's product query (EntityListActivity as a list): the catalogue listed, searched, a product's
     * detail (EntityDetailFragment) and last purchase price shown, its price and category (made in CategoryManageFragment)
     * edited (EntityItemEditFragment). */
    @Test
    public void productListSearch() {
        // Product 702 is the one the search should find; its count and purchase_price are what the
        // detail screen later shows.
        server.orderRoutes.entityCatalog.put(701L, JsonParser.parseString(
                "{\"guid\":701,\"name\":\"机油\",\"model\":\"5W-30\",\"price\":120,\"sale_price\":120}").getAsJsonObject());
        server.orderRoutes.entityCatalog.put(702L, JsonParser.parseString(
                "{\"guid\":702,\"name\":\"雨刮\",\"model\":\"24寸\",\"price\":40,\"sale_price\":40,\"count\":6,"
                        + "\"purchase_price\":25}").getAsJsonObject());
        // The storage tab must be selected first, because btn_query belongs to its panel.
        TestApp.press(main.findViewById(R.id.tab_btn_local));
        TestApp.tap(main, R.id.btn_query);
        Intent intent = shadowOf(main).getNextStartedActivity();
        EntityListActivity products = Robolectric.buildActivity(EntityListActivity.class, intent).setup().get();
        ListView list = products.findViewById(android.R.id.list);
        // Footer views are counted by the adapter but are not products, so they are subtracted.
        TestApp.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        TestApp.typeInto(products.findViewById(R.id.search_edit_text), "雨刮");
        // Advances the main looper's clock by 600 ms, so a search that was posted with a delay
        // after typing runs now.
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
        // The count shown comes from the catalogue's count of 6 for product 702.
        TestApp.waitFor(() -> "6".contentEquals(count.getText()));
        // Tapping the stock field makes it show the last purchase price, 25, sent by the stub.
        TestApp.tap(detail, R.id.stock);
        TextView stock = detail.findViewById(R.id.stock);
        TestApp.waitFor(() -> "25".contentEquals(stock.getText()));
        // The first view in the action bar's container opens the edit form for a result.
        TestApp.press(((ViewGroup) detail.findViewById(R.id.action_container)).getChildAt(0));
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(SmartFragmentActivity.class, edit.intent).setup().get();
        TestApp.typeInto(form.findViewById(R.id.sale_price_input), "45");
        newCategory(form, R.id.category_view, "配件");
        TestApp.tap(form, R.id.save_view);
        TestApp.waitFor(form::isFinishing);
        // The delta of 0 requires the stored sale price to be exactly 45.
        assertEquals(45, server.orderRoutes.entityCatalog.get(702L).get("sale_price").getAsDouble(), 0);
        assertEquals("配件", server.orderRoutes.entityCatalog.get(702L).get("category_name").getAsString());
        // by request code: receiveResult would take the category screen's (an equal SmartFragmentActivity intent)
        shadowOf(detail).callOnActivityResult(edit.requestCode, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TextView price = detail.findViewById(R.id.sale_price);
        // The detail screen reloads after the edit's result and shows the new sale price.
        TestApp.waitFor(() -> "45".contentEquals(price.getText()));
    }

    /**
     * The storage tab's scan; the scanner's result handed in through the tab's own entry opens ProductBindFragment,
     * which finds no product for the code, rebinds it to one picked in EntityListActivity and then shows that product.
     */
    @Test
    public void bindBarcodeToProduct() {
        server.orderRoutes.entityCatalog.put(703L, JsonParser.parseString(
                "{\"guid\":703,\"name\":\"刹车油\",\"model\":\"DOT4\",\"price\":60,\"sale_price\":60,\"count\":3}").getAsJsonObject());
        // With the camera permission granted, the scan button starts the scanner for a result
        // instead of asking for the permission.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        TestApp.press(main.findViewById(R.id.tab_btn_local));
        TestApp.tap(main, R.id.btn_scan);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The scanner's reply is made up here: RESULT_OK with the code in extra_bar_code, which
        // the main screen turns into the bind screen.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("extra_bar_code", "6901234567890"));
        TestApp.idle();
        Activity bind = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // No product carries this bar_code, so the bind screen shows this toast.
        TestApp.waitFor(() -> "该条码未绑定产品".equals(ShadowToast.getTextOfLatestToast()));
        // The button named back_btn is what opens the product picker for a result on this screen.
        TestApp.tap(bind, R.id.back_btn);
        ShadowActivity.IntentForResult rebind = shadowOf(bind).getNextStartedActivityForResult();
        EntityListActivity products = Robolectric.buildActivity(EntityListActivity.class, rebind.intent).setup().get();
        ListView list = products.findViewById(android.R.id.list);
        // Only product 703 is in the catalogue, so it is the single row picked.
        TestApp.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.idle();
        shadowOf(bind).receiveResult(rebind.intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        JsonObject stored = server.orderRoutes.entityCatalog.get(703L);
        // Binding writes the scanned code as bar_code on the picked product in the stub.
        TestApp.waitFor(() -> stored.has("bar_code") && "6901234567890".equals(stored.get("bar_code").getAsString()));
        TextView name = bind.findViewById(R.id.name);
        TestApp.waitFor(() -> "刹车油".contentEquals(name.getText()));
    }

    /**
     * The storage tab's stock list (EntityListFragment), a product's stock check (InventoryCheckFragment): the
     * count stored with a flow record and the row refreshed; the record then shows in the product's detail, its order
     * and flow page (EntityOrderListFragment) and the whole flow list (EntityFlowListActivity).
     */
    @Test
    public void stockCheckAndFlow() {
        product(721, "刹车片", 6, "配件");
        TestApp.press(main.findViewById(R.id.tab_btn_local));
        TestApp.tap(main, R.id.btn_stocks);
        Activity stock = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = stock.findViewById(R.id.rv_entity_list);
        // The stock list is a RecyclerView whose rows arrive asynchronously; one row matches the
        // one product seeded.
        TestApp.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(stock).getNextStartedActivityForResult();
        Activity check = Robolectric.buildActivity(SmartFragmentActivity.class, open.intent).setup().get();
        // The check screen shows its result layout once the product's stock has loaded.
        TestApp.waitFor(() -> check.findViewById(R.id.layout_inventory_result).getVisibility() == View.VISIBLE);
        TestApp.typeInto(check.findViewById(R.id.count), "9");
        TestApp.tap(check, R.id.btn_finish_check);
        TestApp.waitFor(check::isFinishing);
        // The count of 6 is replaced by the 9 typed in, and the stub stores it.
        assertEquals(9, server.orderRoutes.entityCatalog.get(721L).get("count").getAsDouble(), 0);
        // The check sends no data back; the stock list refreshes from the result code alone.
        shadowOf(stock).receiveResult(open.intent, shadowOf(check).getResultCode(), null);
        TestApp.waitFor(() -> "9".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.count)).getText()));

        // The main screen is still on the storage tab, so the query button opens the product list
        // again.
        TestApp.tap(main, R.id.btn_query);
        EntityListActivity products = Robolectric.buildActivity(EntityListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView found = products.findViewById(android.R.id.list);
        TestApp.waitFor(() -> found.getAdapter().getCount() - found.getFooterViewsCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        TestApp.idle();
        Activity detail = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(products).getNextStartedActivity()).setup().get();
        // btn_order opens the product's order and flow page, which lists the flow record the check
        // created.
        TestApp.tap(detail, R.id.btn_order);
        Activity flows = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView records = flows.findViewById(R.id.list_view);
        TestApp.waitFor(() -> records.getAdapter().getCount() == 1);
        TestApp.tap(flows, R.id.all_flow);
        EntityFlowListActivity all = Robolectric.buildActivity(EntityFlowListActivity.class, shadowOf(flows).getNextStartedActivity()).setup().get();
        ListView allRecords = all.findViewById(android.R.id.list);
        TestApp.waitFor(() -> allRecords.getAdapter().getCount() == 1);
        // The adapter builds the row itself, since the list's children are not laid out.
        View row = allRecords.getAdapter().getView(0, null, allRecords);
        // The flow row shows the old and new counts, from 6 to 9.
        assertEquals("6 -> 9", ((TextView) row.findViewById(R.id.diff)).getText().toString());
        assertEquals("盘点", ((TextView) row.findViewById(R.id.type)).getText().toString());
    }

    /** Stock held by an open order: the check screen lists the order and edits only the free stock; the stored count adds the held back. */
    @Test
    public void stockCheckKeepsOccupied() {
        product(761, "机滤", 6, "配件");
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "45678");
        // The open order holds 2 of the 6 in stock.
        TestApp.pick(detail, R.id.btn_add_entity, "extra_product_data", TestApp.entity(761, 2));
        TestApp.waitFor(() -> server.orderRoutes.orders.get(detail.order.guid).entities.size() == 1);
        TestApp.press(main.findViewById(R.id.tab_btn_local));
        TestApp.tap(main, R.id.btn_stocks);
        Activity stock = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = stock.findViewById(R.id.rv_entity_list);
        TestApp.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Activity check = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(stock).getNextStartedActivityForResult().intent).setup().get();
        TestApp.waitFor(() -> check.findViewById(R.id.layout_inventory_result).getVisibility() == View.VISIBLE);
        assertEquals("此产品共被占用2个", ((TextView) check.findViewById(R.id.occupy_hint)).getText().toString());
        assertEquals(1, ((RecyclerView) check.findViewById(R.id.rv_order)).getAdapter().getItemCount());
        // The editable count is only the free stock: 6 in stock minus 2 held is 4.
        assertEquals("4", ((EditText) check.findViewById(R.id.count)).getText().toString());
        // Adding one makes the free count 5.
        TestApp.tap(check, R.id.btn_add);
        TestApp.tap(check, R.id.btn_finish_check);
        TestApp.waitFor(check::isFinishing);
        // The stored count adds the held stock back: 5 free plus 2 held is 7.
        assertEquals(7, server.orderRoutes.entityCatalog.get(761L).get("count").getAsDouble(), 0);
    }

    /** The stock list narrowed by the category drawer (CategoryDrawerHelper), widened by its "全部" row, and searched. */
    @Test
    public void stockListByCategory() {
        // These three calls make category 油品 with guid 100 and 配件 with guid 101; the third product
        // reuses 101.
        product(731, "机油", 5, "油品");
        product(732, "雨刮", 2, "配件");
        product(733, "刹车片", 0, "配件");
        TestApp.press(main.findViewById(R.id.tab_btn_local));
        TestApp.tap(main, R.id.btn_stocks);
        Activity stock = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = stock.findViewById(R.id.rv_entity_list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 3);
        TestApp.press(stock.findViewById(R.id.tv_category_title));
        RecyclerView categories = stock.findViewById(R.id.rv_category_list);
        // Three rows: one for every product, plus the two categories.
        TestApp.waitFor(() -> categories.getChildCount() == 3);
        category(categories, "配件").performClick();
        // Product 733 has a count of 0 and is still listed in its category.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("配件", ((TextView) stock.findViewById(R.id.action_bar).findViewById(R.id.title)).getText().toString());
        TestApp.typeInto(stock.findViewById(R.id.et_search), "雨");
        // Advances the clock so the delayed search runs; the search works inside the chosen
        // category.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("雨刮", ((TextView) list.getChildAt(0).findViewById(R.id.inventory_name)).getText().toString());
        TestApp.typeInto(stock.findViewById(R.id.et_search), "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Clearing the search keeps the category filter, so the category's two products come back
        // instead of all three.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        category(categories, "全部").performClick();
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    /**
     * Scans only the rows that are laid out, each of which must be a TextView; with no row of that
     * name getChildAt returns null and getText throws NullPointerException, since the loop has no
     * bound.
     */
    private static View category(RecyclerView categories, String name) {
        for (int i = 0; ; i++) {
            if (name.contentEquals(((TextView) categories.getChildAt(i)).getText())) return categories.getChildAt(i);
        }
    }

    /**
     * A scanned code that is bound shows its product (ProductBindFragment); its check button opens
     * InventoryCheckFragment, and the bind screen shows the checked count after it.
     */
    @Test
    public void scanBoundBarcodeAndCheck() {
        product(741, "火花塞", 4, "配件");
        // The barcode is added after product() so this scan finds a bound product.
        server.orderRoutes.entityCatalog.get(741L).addProperty("bar_code", "6900000000741");
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        TestApp.press(main.findViewById(R.id.tab_btn_local));
        TestApp.tap(main, R.id.btn_scan);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("extra_bar_code", "6900000000741"));
        TestApp.idle();
        Activity bind = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView count = bind.findViewById(R.id.count);
        // The confirm button shows only once the product for the code has loaded.
        TestApp.waitFor(() -> bind.findViewById(R.id.confirm_btn).getVisibility() == View.VISIBLE);
        assertEquals("火花塞", ((TextView) bind.findViewById(R.id.name)).getText().toString());
        assertEquals("4", count.getText().toString());
        TestApp.tap(bind, R.id.confirm_btn);
        ShadowActivity.IntentForResult open = shadowOf(bind).getNextStartedActivityForResult();
        Activity check = Robolectric.buildActivity(SmartFragmentActivity.class, open.intent).setup().get();
        TestApp.waitFor(() -> check.findViewById(R.id.layout_inventory_result).getVisibility() == View.VISIBLE);
        // One less than the 4 in stock makes 3, which the bind screen shows after the result is
        // handed back.
        TestApp.tap(check, R.id.btn_sub);
        TestApp.tap(check, R.id.btn_finish_check);
        TestApp.waitFor(check::isFinishing);
        shadowOf(bind).receiveResult(open.intent, shadowOf(check).getResultCode(), null);
        TestApp.waitFor(() -> "3".contentEquals(count.getText()));
    }

    /** The order screen's service picker narrowed by its category drawer (service categories) and widened again. */
    @Test
    public void servicePickerByCategory() {
        // Each row is a guid, a name and a category guid; category 2 is put twice under the same
        // key, so two categories are left, with two services in the second.
        for (String[] s : new String[][]{{"751", "洗车", "1"}, {"752", "打蜡", "2"}, {"753", "镀晶", "2"}}) {
            server.storageRoutes.serviceCategories.put(Long.parseLong(s[2]), JsonParser.parseString("{\"guid\":" + s[2]
                    + ",\"father\":0,\"name\":\"" + (s[2].equals("1") ? "清洗" : "美容") + "\",\"remark\":\"\"}").getAsJsonObject());
            server.orderRoutes.serviceCatalog.put(Long.parseLong(s[0]), JsonParser.parseString("{\"guid\":" + s[0]
                    + ",\"name\":\"" + s[1] + "\",\"price\":50,\"duration\":30,\"category_guid\":" + s[2] + "}").getAsJsonObject());
        }
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "34567");
        TestApp.tap(detail, R.id.btn_add_service);
        ServiceListActivity picker = Robolectric.buildActivity(ServiceListActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 3);
        TestApp.press(picker.findViewById(R.id.entity_category_tv));
        RecyclerView categories = picker.findViewById(R.id.rvCategory);
        // Three rows: one for every service, plus the two service categories.
        TestApp.waitFor(() -> categories.getChildCount() == 3);
        category(categories, "美容").performClick();
        TestApp.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("美容", ((TextView) picker.findViewById(R.id.action_bar).findViewById(R.id.title)).getText().toString());
        category(categories, "全部").performClick();
        TestApp.waitFor(() -> list.getAdapter().getCount() == 3);
    }

    /** Puts a product with its stock count in a category (made when new) into the stub's catalogue. */
    private void product(long guid, String name, double count, String category) {
        // A new category gets guid 100 plus the number already stored, for example 100 for the
        // first and 101 for the second; an existing category with the same name keeps its guid.
        long categoryGuid = 100 + server.storageRoutes.entityCategories.size();
        for (JsonObject c : server.storageRoutes.entityCategories.values()) {
            if (c.get("name").getAsString().equals(category)) categoryGuid = c.get("guid").getAsLong();
        }
        // Putting the same guid again replaces an equal entry, so a reused category stays single.
        server.storageRoutes.entityCategories.put(categoryGuid, JsonParser.parseString(
                "{\"guid\":" + categoryGuid + ",\"father_guid\":0,\"name\":\"" + category + "\"}").getAsJsonObject());
        // count is a double, so the JSON carries it with a decimal part, such as 6.0.
        server.orderRoutes.entityCatalog.put(guid, JsonParser.parseString("{\"guid\":" + guid + ",\"name\":\"" + name
                + "\",\"model\":\"\",\"price\":50,\"sale_price\":50,\"count\":" + count + ",\"entity_category_id\":"
                + categoryGuid + ",\"category_name\":\"" + category + "\"}").getAsJsonObject());
    }

    /** Taps the last action bar button (the add button) of a picker screen. */
    private static ShadowActivity.IntentForResult openAdd(Activity screen) {
        // The add button is taken to be the last view in the action bar's container.
        ViewGroup actions = screen.findViewById(R.id.action_container);
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        // When the button opens a dialog instead of a screen, as in newCategory, this value is not
        // used.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** From an add form: opens its category screen, adds a category through the screen's add dialog and picks it. */
    private static void newCategory(Activity form, int button, String name) {
        TestApp.tap(form, button);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity categories = Robolectric.buildActivity(SmartFragmentActivity.class, pick.intent).setup().get();
        openAdd(categories);
        Dialog add = TestApp.shownDialog();
        TestApp.typeInto(add.findViewById(R.id.name_input), name);
        TestApp.press(add.findViewById(R.id.action_bar_right_btn));
        ExpandableListView groups = categories.findViewById(R.id.list_view);
        // The category screen is taken to have no groups before this one, so a single group is the
        // new category.
        TestApp.waitFor(() -> groups.getChildCount() == 1);
        // Clicking the group picks it and sets the category screen's result.
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        // That result is handed back to the form under the intent it used to open the category
        // screen.
        shadowOf(form).receiveResult(pick.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
    }
}
