/*
 * Robolectric tests of the order detail screen, each starting from the main screen that setUp
 * opens and working against the server's route maps. A test makes an order with
 * TestApp.createOrder, changes it through the app's taps and dialogs, then checks both the
 * screen's order model and what the server stored. Screens the app starts are built by hand from
 * Robolectric's recorded intent. Their results go back with receiveResult, or straight into
 * onActivityResult when the intents cannot be told apart. catalogue, washOrder, member, post and
 * purchase seed data; payWithPicked and openBatches drive screen sequences that several tests
 * repeat.
 */
package com.draveto.auto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draveto.auto.business.ui.activity.SelectEntryBatchActivity;
import android.content.DialogInterface;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.BaseDialog;
import com.draveto.auto.business.ui.activity.MyPaidListActivity;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.ui.activity.EntityListActivity;
import com.draveto.auto.business.ui.activity.ReplacementEntitiesActivity;
import app.ui3.ReplaceEntityDialog;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.NetUtils;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import java.util.Arrays;
import java.util.List;
import com.draveto.auto.business.ui.activity.MyCouponListActivity;
import com.draveto.auto.business.ui.activity.OrderAvailableRightsActivity;
import com.draveto.auto.business.ui.fragment.BarCodeScanFragment;
import com.draveto.auto.business.ui.fragment.VoucherSelectFragment;
import androidx.fragment.app.Fragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import java.util.HashMap;
import java.util.Map;
import stubserver.MemberRoutes;
import app.dialog.TaskResultDialog;

import stubserver.OrderRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends ServerTest {
    /**
     * Rebuilt by setUp before each test.
     */
    private MainActivity main;

    /** The seed employee logged in, on the main screen. */
    @Before
    public void setUp() throws Exception {
        main = TestApp.mainScreen(server);
    }

    private void catalogue() {
        // Service 601 at 30 and product 701 at 120. Later tests change these same JsonObjects
        // (stock count, purchase price) rather than seeding new ones, so catalogue must run first.
        server.orderRoutes.serviceCatalog.put(601L, JsonParser.parseString(
                "{\"guid\":601,\"name\":\"洗车\",\"price\":30}").getAsJsonObject());
        server.orderRoutes.entityCatalog.put(701L, JsonParser.parseString(
                "{\"guid\":701,\"name\":\"机油\",\"model\":\"5W-30\",\"price\":120}").getAsJsonObject());
    }

    /** An order made for the plate with one 洗车 line (601, 30) added. */
    private CollectOrderDetailsActivity washOrder(String digits) {
        // Both waits matter: the line count shows the service was added, and payable 30 shows the
        // server's totals have come back.
        catalogue();
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, digits);
        TestApp.pick(detail, R.id.btn_add_service, "extra_data", TestApp.service(601));
        TestApp.waitFor(() -> detail.order.serviceOrders.size() == 1 && detail.order.payable == 30);
        return detail;
    }

    /** The existing-order tip CreateOrderInfo shows, once it shows. */
    private static BaseDialog tip() {
        // Any showing BaseDialog counts, checked in the order getShownDialogs gives; returns null
        // until one is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BaseDialog && dialog.isShowing()) return (BaseDialog) dialog;
        }
        return null;
    }

    @Test
    public void createOrderForPlate() {
        // The stored plate is TestApp.prefix followed by the typed digits, and creating the order
        // also registers the car under that plate.
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "12345");
        OrderRoutes.Order stored = server.orderRoutes.orders.get(detail.order.guid);
        assertEquals(TestApp.prefix + "12345", stored.plate);
        assertTrue(server.orderRoutes.cars.containsKey(TestApp.prefix + "12345"));
        assertTrue(((TextView) detail.findViewById(R.id.tv_car_info)).getText().toString().contains(TestApp.prefix + "12345"));

        // The same plate again: the open order is shown, after the existing-order tip.
        TestApp.tap(main, R.id.createOrderBtn);
        // The keypad that the create button starts is built by hand and given the same digits,
        // which makes the app find the existing open order.
        PlateNumberActivity plate = Robolectric.buildActivity(PlateNumberActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestApp.type(plate, "12345");
        TestApp.waitFor(() -> tip() != null);
        // The tip's negative button moves on to the open order instead of creating a new one.
        tip().getNegativeButton().performClick();
        TestApp.idle();
        Intent again = shadowOf(plate).getNextStartedActivity();
        // The started intent carries the first order's guid (0 if absent), and the server still
        // holds only one order.
        assertEquals(detail.order.guid, again.getLongExtra("extra_order_guid", 0));
        assertEquals(1, server.orderRoutes.orders.size());
    }

    @Test
    public void editOrderLinesAndPrices() {
        CollectOrderDetailsActivity detail = washOrder("22222");
        // Product 701 at 120, twice, plus the 30 service: payable 30 + 240 = 270.
        TestApp.pick(detail, R.id.btn_add_entity, "extra_product_data", TestApp.entity(701, 2));
        TestApp.waitFor(() -> detail.order.entityOrders.size() == 1);
        assertEquals(270, detail.order.payable, 0.001);

        ListView services = detail.findViewById(R.id.list_service_orders);
        // A long press on the service line opens its price dialog; answering 25 gives 25 + 240 =
        // 265.
        services.getOnItemLongClickListener().onItemLongClick(services, null, 0, 0);
        TestApp.answerDialog("25");
        TestApp.waitFor(() -> detail.order.payable == 265);
        // The product line in its editor (OrderEditFragment): 3 for 200 in all.
        ListView entities = detail.findViewById(R.id.list_entity_orders);
        // A plain click opens the product line's editor for a result; 3 for 200 in all then makes
        // 25 + 200 = 225.
        entities.performItemClick(null, 0, 0);
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        SmartFragmentActivity editor = Robolectric.buildActivity(SmartFragmentActivity.class, edit).setup().get();
        TestApp.typeInto(editor.findViewById(R.id.et_count), "3");
        TestApp.typeInto(editor.findViewById(R.id.et_payable), "200");
        TestApp.tap(editor, R.id.btn_submit);
        // The editor's result reaches the detail screen only through this hand-off.
        shadowOf(detail).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TestApp.waitFor(() -> detail.order.payable == 225 && detail.order.entityOrders.get(0).count == 3);
        assertTrue(((TextView) detail.findViewById(R.id.tv_payable)).getText().toString().contains("225"));
        // The server's payable matches, so the edit was saved and not only shown on screen.
        assertEquals(225, server.orderRoutes.orders.get(detail.order.guid).payable(), 0.001);

        // Tapping the order info opens the remark dialog; the remark is then awaited on the model.
        TestApp.tap(detail, R.id.tv_order_info);
        TestApp.answerDialog("old tyres kept");
        TestApp.waitFor(() -> "old tyres kept".equals(detail.order.remark));

        // Another plate through the keypad (its first digit retyped), then a business type from the list.
        TestApp.tap(detail, R.id.tv_car_info);
        // Typing one digit on the keypad replaces the first digit: 22222 becomes 92222.
        Intent keypad = shadowOf(detail).getNextStartedActivityForResult().intent;
        PlateNumberActivity plate = Robolectric.buildActivity(PlateNumberActivity.class, keypad).setup().get();
        TestApp.type(plate, "9");
        shadowOf(detail).receiveResult(keypad, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
        TestApp.waitFor(() -> (TestApp.prefix + "92222").equals(detail.order.carInfo.plate_num));
        TestApp.tap(detail, R.id.btn_biz_type);
        // visible() gives the list a layout; without it findViewHolderForAdapterPosition stays
        // null.
        SmartFragmentActivity types = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = types.findViewById(R.id.recycler_view);
        // Two business types are listed; position 1 is 事故维修.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestApp.waitFor(() -> "事故维修".equals(detail.order.biz_type.getName()));
        assertEquals(TestApp.prefix + "92222", server.orderRoutes.orders.get(detail.order.guid).plate);

        // A scanned bar code (the camera scanner recognises nothing here: its result handed in) adds one of its product.
        server.orderRoutes.entityCatalog.put(702L, JsonParser.parseString(
                "{\"guid\":702,\"name\":\"雨刮\",\"price\":40,\"bar_code\":\"6901234567892\"}").getAsJsonObject());
        // A long press on the add-product button starts the scanner for a result. The scanner
        // itself is skipped, and its result, the bar code extra, is delivered straight to
        // onActivityResult with the recorded request code.
        detail.findViewById(R.id.btn_add_entity).performLongClick();
        ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        detail.onActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("extra_bar_code", "6901234567892"));
        // The code matches product 702 at 40, which adds a line: 225 + 40 = 265.
        TestApp.waitFor(() -> detail.order.entityOrders.size() == 2 && detail.order.payable == 265);
        entities.getOnItemLongClickListener().onItemLongClick(entities, null, 1, 1);
        TestApp.answerDialog();
        TestApp.waitFor(() -> detail.order.entityOrders.size() == 1);
        // An unknown product is refused and changes nothing; a long press deletes the product line.
        TestApp.pick(detail, R.id.btn_add_entity, "extra_product_data", TestApp.entity(799, 1));
        TestApp.waitFor(() -> "产品不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.orderRoutes.orders.get(detail.order.guid).entities.size());
        // Deleting the last product line leaves only the 25 service.
        entities.getOnItemLongClickListener().onItemLongClick(entities, null, 0, 0);
        TestApp.answerDialog();
        TestApp.waitFor(() -> detail.order.entityOrders.isEmpty() && detail.order.payable == 25);
    }

    @Test
    public void payAndRecordOrder() {
        CollectOrderDetailsActivity detail = washOrder("33333");
        OrderRoutes.Order stored = server.orderRoutes.orders.get(detail.order.guid);

        // Recording an unpaid order is refused.
        TestApp.tap(detail, R.id.btn_record);
        // The record confirm is answered and then refused by toast, because nothing has been paid
        // yet; the server keeps the order open.
        TestApp.answerDialog();
        TestApp.waitFor(() -> "订单未付清，不能结算".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(OrderRoutes.OPEN, stored.status);

        // Barcode pay has no payment channel here: it fails and leaves the order unpaid.
        TestApp.payWith(detail, 2);
        TestApp.answerDialog(null, "1234567890", null);
        TestApp.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TaskResultDialog));
        assertTrue(stored.payments.isEmpty());

        // Cash, part of what is owed.
        TestApp.payWith(detail, 0);
        TestApp.answerDialog("20", "front desk");
        TestApp.waitFor(() -> detail.order.paid == 20);
        assertEquals("front desk", stored.payments.get(0).get("remark"));
        // The payment line changed: its amount and remark.
        ((ListView) detail.findViewById(R.id.list_pay_items)).performItemClick(null, 0, 0);
        // Clicking the payment line edits it in place: the first payment becomes 30 with the new
        // remark, so the order is now paid in full.
        TestApp.answerDialog("30", "change kept");
        TestApp.waitFor(() -> detail.order.paid == 30);
        assertEquals("change kept", stored.payments.get(0).get("remark"));

        // Paid in full, the order can now be recorded, and the action row is hidden.
        TestApp.tap(detail, R.id.btn_record);
        TestApp.answerDialog();
        TestApp.waitFor(() -> detail.order.isRecorded);
        assertEquals(OrderRoutes.RECORDED, stored.status);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_order_actions).getVisibility());

        // Its receipt: the car and order fields, the cash paid.
        TestApp.tap(detail, R.id.btn_receipt);
        // The receipt is built from the recorded start; it must not finish at once, and its
        // content shows the plate.
        SmartFragmentActivity receipt = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertFalse(receipt.isFinishing());
        assertTrue(((TextView) receipt.findViewById(R.id.content)).getText().toString().contains(TestApp.prefix + "33333"));
        assertTrue(((TextView) receipt.findViewById(2131231683)).getText().toString().contains("30"));

        // Opened again as a recorded order: read-only, paid in full.
        CollectOrderDetailsActivity again = Robolectric.buildActivity(CollectOrderDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectOrderDetailsActivity.class)
                        .putExtra("extra_order_guid", stored.guid).putExtra("extra_is_recorded", true)).setup().get();
        // Opened fresh by guid with the recorded flag, the screen loads the recorded state and the
        // 30 paid.
        TestApp.waitFor(() -> again.order.isRecorded && again.order.paid == 30);
        assertEquals(View.GONE, again.findViewById(R.id.ll_order_actions).getVisibility());

        // Reverted, it is an open order again: its payment line can be deleted.
        TestApp.tap(again, R.id.btn_revert);
        // Revert opens the order again: the action row returns and the server's status becomes
        // OPEN.
        TestApp.answerDialog();
        TestApp.waitFor(() -> again.findViewById(R.id.ll_order_actions).getVisibility() == View.VISIBLE);
        assertEquals(OrderRoutes.OPEN, stored.status);
        assertFalse(again.order.isRecorded);
        // The first payment row's delete button, once confirmed, removes the payment from both the
        // model and the server.
        TestApp.press(((ListView) again.findViewById(R.id.list_pay_items)).getChildAt(0).findViewById(R.id.pay_delete_item_button));
        TestApp.answerDialog();
        TestApp.waitFor(() -> again.order.paid == 0);
        assertTrue(stored.payments.isEmpty());
    }

    @Test
    public void putOnCreditAndRevert() {
        // The credited order gets status DEBT on the server, and its paid label reads 挂账.
        CollectOrderDetailsActivity detail = washOrder("44444");
        TestApp.tap(detail, R.id.btn_debt);
        TestApp.answerDialog();
        TestApp.waitFor(() -> detail.order.debt);
        OrderRoutes.Order stored = server.orderRoutes.orders.get(detail.order.guid);
        assertEquals(OrderRoutes.DEBT, stored.status);
        assertTrue(((TextView) detail.findViewById(R.id.tv_paid)).getText().toString().contains("挂账"));

        // A credited order takes no new lines; the revert opens it again.
        TestApp.pick(detail, R.id.btn_add_service, "extra_data", TestApp.service(601));
        // A credited order refuses a new line with this toast.
        TestApp.waitFor(() -> "订单已结算，不能修改".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.tap(detail, R.id.btn_revert);
        TestApp.answerDialog();
        TestApp.waitFor(() -> !detail.order.debt);
        assertEquals(OrderRoutes.OPEN, stored.status);
        // Once the order is open again, the revert button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_revert).getVisibility());
    }

    /**
     * The member's purchased items pay the order of the member's plate (已购套餐, MyPaidListActivity): a service
     * of a package and a product bought on its own (vip_recharge_item), each used up once.
     */
    @Test
    public void payWithPurchasedItems() {
        // Pay types for service items and products are added to the seed's list before the
        // member's items are used.
        catalogue();
        server.seed.getAsJsonArray("pay_types").add(JsonParser.parseString("{\"guid\":304,\"name\":\"服务项目\",\"inter_id\":100204}"));
        server.seed.getAsJsonArray("pay_types").add(JsonParser.parseString("{\"guid\":306,\"name\":\"产品\",\"inter_id\":100205}"));
        // Member V1 holds this plate, so an order for the plate links the member.
        MemberRoutes.Member m = member("V1", "张三", "京A55555");
        // A package service line for 601 at 30, with 2 uses left.
        m.services.add(new HashMap<>(Map.of("purchase_package_id", 1, "purchase_service_guid", 901, "service_item_guid", 601,
                "service_item_name", "洗车", "price", 30, "expire_timestamp", 0, "service_package_guid", 1,
                "service_package_name", "洗车套餐", "bind_plate_num", "京A55555", "count", 2)));
        // Product 701, two bought on their own for 200, which the order later uses at 100 each.
        post("/carwashing/api/vip_recharge_item/", "vip_guid", String.valueOf(m.info.get("guid")), "item_type", "1",
                "item_guid", "701", "count", "2", "price", "200", "pay_type_guid", "301", "expire_dt", "2099/01/01");
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "京A55555");
        assertEquals("V1", detail.order.vipInfoBrief.vip_card_num);
        // a long press on the car unlinks the member (empty card number) and links it again by card number
        detail.findViewById(R.id.tv_car_info).performLongClick();
        // An empty card number unlinks the member; V1 links it again. Each step is awaited on the
        // model.
        TestApp.answerDialog("");
        TestApp.waitFor(() -> detail.order.vipInfoBrief.vip_card_num.isEmpty());
        detail.findViewById(R.id.tv_car_info).performLongClick();
        TestApp.answerDialog("V1");
        TestApp.waitFor(() -> "V1".equals(detail.order.vipInfoBrief.vip_card_num));
        TestApp.pick(detail, R.id.btn_add_service, "extra_data", TestApp.service(601));
        TestApp.pick(detail, R.id.btn_add_entity, "extra_product_data", TestApp.entity(701, 1));
        // Payable 150 = 30 + 120.
        TestApp.waitFor(() -> detail.order.payable == 150);

        // The package service pays 30, then the bought product pays 100 more (200 for 2), making
        // 130.
        payWithPicked(detail, MyPaidListActivity.class, R.id.list_service);
        TestApp.waitFor(() -> detail.order.paid == 30);
        payWithPicked(detail, MyPaidListActivity.class, R.id.list_entity);
        TestApp.waitFor(() -> detail.order.paid == 130);
        // Each item's count drops from 2 to 1, and the second pay entry has type 产品.
        assertEquals(1, m.services.get(0).get("count"));
        assertEquals(1, m.entities.get(0).get("count"));
        assertEquals("产品", detail.order.payitemEntries.get(1).pay_type_name);
    }

    /** A product line's salesman and commission: OrderEditFragment, CommissionEmployeeFragment, the deduct dialog, saved with the line. */
    @Test
    public void salesmanCommission() {
        catalogue();
        // Bought in at 80 and sold at 120, so the profit estimate shows 40.
        server.orderRoutes.entityCatalog.get(701L).addProperty("purchase_price", 80);
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "66666");
        TestApp.pick(detail, R.id.btn_add_entity, "extra_product_data", TestApp.entity(701, 1));
        TestApp.waitFor(() -> detail.order.entityOrders.size() == 1);
        ((ListView) detail.findViewById(R.id.list_entity_orders)).performItemClick(null, 0, 0);
        // The editor is started for a result; its request code is kept for the hand-off at the
        // end.
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        SmartFragmentActivity editor = Robolectric.buildActivity(SmartFragmentActivity.class, edit.intent).setup().get();
        // its profit estimate: 120 sold, 80 bought in
        TestApp.tap(editor, R.id.v_calc);
        TextView profit = editor.findViewById(R.id.tv_item_label);
        TestApp.waitFor(() -> profit.getText().toString().contains("40"));
        // Adding a deduct opens the employee picker. With one employee listed, position 0 is
        // chosen and its result handed to the editor, which then opens the deduct dialog.
        TestApp.tap(editor, R.id.v_deduct_add);
        Intent choose = shadowOf(editor).getNextStartedActivityForResult().intent;
        SmartFragmentActivity employees = Robolectric.buildActivity(SmartFragmentActivity.class, choose).setup().visible().get();
        RecyclerView list = employees.findViewById(R.id.employee_rv);
        TestApp.waitFor(() -> ((BaseRecyclerAdapter) list.getAdapter()).getData().size() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(editor).receiveResult(choose, shadowOf(employees).getResultCode(), shadowOf(employees).getResultIntent());
        Dialog deduct = ShadowDialog.getLatestDialog();
        // A deduct of 15 is typed and submitted before the editor itself is submitted.
        TestApp.typeInto(deduct.findViewById(R.id.et_price), "15");
        TestApp.press(deduct.findViewById(R.id.tv_submit));
        TestApp.tap(editor, R.id.btn_submit);
        // both screens are SmartFragmentActivity intents, which Robolectric's request-code lookup cannot tell apart
        detail.onActivityResult(edit.requestCode, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The line now holds one sale deduct of 15, and its row names the chosen employee.
        TestApp.waitFor(() -> detail.order.entityOrders.get(0).saleDeductList.size() == 1);
        assertEquals(15, detail.order.entityOrders.get(0).saleDeductList.get(0).deduct, 0.001);
        assertTrue(((TextView) ((ListView) detail.findViewById(R.id.list_entity_orders)).getAdapter().getView(0, null, null))
                .getText().toString().contains("李明"));
    }

    /** Recording with a product out of stock (209): ReplaceEntityDialog, ReplacementEntitiesActivity, the picker, replace_entity_order, then recorded. */
    @Test
    public void replaceShortProduct() {
        // 701 has no stock left, while 702 at 100 has 5, so recording the 701 line asks for a
        // replacement.
        catalogue();
        server.orderRoutes.entityCatalog.get(701L).addProperty("count", 0);
        server.orderRoutes.entityCatalog.put(702L, JsonParser.parseString(
                "{\"guid\":702,\"name\":\"机油B\",\"model\":\"5W-40\",\"price\":100,\"count\":5}").getAsJsonObject());
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "77777");
        TestApp.pick(detail, R.id.btn_add_entity, "extra_product_data", TestApp.entity(701, 1));
        TestApp.waitFor(() -> detail.order.payable == 120);
        // The 120 is paid in cash first, so only the stock check stops the record.
        TestApp.payWith(detail, 0);
        TestApp.answerDialog();
        TestApp.waitFor(() -> detail.order.paid == 120);
        TestApp.tap(detail, R.id.btn_record);
        TestApp.answerDialog();
        // The ReplaceEntityDialog shows, and the server's order is still OPEN.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReplaceEntityDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(OrderRoutes.OPEN, server.orderRoutes.orders.get(detail.order.guid).status);
        // bt_design starts the replacement screen, whose first row's button starts the product
        // picker.
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.bt_design));
        ReplacementEntitiesActivity replace = Robolectric.buildActivity(ReplacementEntitiesActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = replace.findViewById(R.id.rc_rep_entities_list);
        TestApp.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        TestApp.press(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_select_replacement));
        EntityListActivity picker = Robolectric.buildActivity(EntityListActivity.class,
                shadowOf(replace).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        // Footer rows are excluded, leaving the two products; the row is chosen by guid because
        // their order is not fixed.
        TestApp.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        int row = ((EntityItem) list.getAdapter().getItem(0)).guid == 702 ? 0 : 1;
        list.performItemClick(list.getChildAt(row), row, row);
        TestApp.tap(replace, R.id.complete);
        // complete swaps the line to 702 at 100; the 120 already paid covers it, so the second
        // record succeeds.
        TestApp.waitFor(() -> detail.order.entityOrders.get(0).entity_guid == 702 && detail.order.payable == 100);
        TestApp.tap(detail, R.id.btn_record);
        TestApp.answerDialog();
        TestApp.waitFor(() -> detail.order.isRecorded);
    }

    /** Recording takes the order's products out of stock with a sale flow record (type 20, the order); reverting puts them back. */
    @Test
    public void recordTakesStock() {
        catalogue();
        // Stock starts at 5 and two are sold. Recording leaves 3 and writes one flow of type 20
        // tied to the order, with before minus after equal to 2. Reverting puts back 5 and writes
        // a second flow.
        server.orderRoutes.entityCatalog.get(701L).addProperty("count", 5);
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "88888");
        TestApp.pick(detail, R.id.btn_add_entity, "extra_product_data", TestApp.entity(701, 2));
        TestApp.waitFor(() -> detail.order.payable == 240);
        TestApp.payWith(detail, 0);
        TestApp.answerDialog();
        TestApp.waitFor(() -> detail.order.paid == 240);
        TestApp.tap(detail, R.id.btn_record);
        TestApp.answerDialog();
        TestApp.waitFor(() -> detail.order.isRecorded);
        assertEquals(3, server.orderRoutes.entityCatalog.get(701L).get("count").getAsDouble(), 0);
        com.google.gson.JsonObject flow = server.storageRoutes.flows.get(0);
        assertEquals(20, flow.get("flow_type").getAsInt());
        assertEquals(detail.order.guid, flow.get("rel_guid").getAsLong());
        assertEquals(5 - 3, flow.get("before_count").getAsDouble() - flow.get("after_count").getAsDouble(), 0);
        TestApp.tap(detail, R.id.btn_revert);
        TestApp.answerDialog();
        TestApp.waitFor(() -> !detail.order.isRecorded);
        assertEquals(5, server.orderRoutes.entityCatalog.get(701L).get("count").getAsDouble(), 0);
        assertEquals(2, server.storageRoutes.flows.size());
    }

    /**
     * A service line's editor (PurchaseOrderDetailFragment): its price and a worker with commission saved (modify_service_order,
     * the exe deduct thread), which dispatches it; then salesmen reassigned from the picker's multi-select, which closes the order screen.
     */
    @Test
    public void serviceLineStaff() {
        // A service line's editor: a worker deduct of 8, then a price of 28, handed straight to
        // onActivityResult as in salesmanCommission.
        CollectOrderDetailsActivity detail = washOrder("99999");
        ListView services = detail.findViewById(R.id.list_service_orders);
        services.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        SmartFragmentActivity editor = Robolectric.buildActivity(SmartFragmentActivity.class, edit.intent).setup().get();
        TestApp.tap(editor, R.id.add_exe_deduct_button);
        Intent choose = shadowOf(editor).getNextStartedActivityForResult().intent;
        SmartFragmentActivity employees = Robolectric.buildActivity(SmartFragmentActivity.class, choose).setup().visible().get();
        RecyclerView list = employees.findViewById(R.id.employee_rv);
        // With one employee listed, the picker's only row is chosen and its result handed to the
        // editor, which opens the deduct dialog.
        TestApp.waitFor(() -> ((BaseRecyclerAdapter) list.getAdapter()).getData().size() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(editor).receiveResult(choose, shadowOf(employees).getResultCode(), shadowOf(employees).getResultIntent());
        Dialog deduct = TestApp.shownDialog();
        TestApp.typeInto(deduct.findViewById(R.id.deduct_edit_view), "8");
        TestApp.press(deduct.findViewById(R.id.confirm_button));
        TestApp.typeInto(editor.findViewById(R.id.payable_edit_view), "28");
        TestApp.tap(editor, R.id.submit_button);
        detail.onActivityResult(edit.requestCode, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Payable 28 and one exe deduct of 8; the server's line now has order_state 1002.
        TestApp.waitFor(() -> detail.order.payable == 28 && detail.order.serviceOrders.get(0).exeDeductList.size() == 1);
        assertEquals(8, detail.order.serviceOrders.get(0).exeDeductList.get(0).deduct, 0.001);
        Map<String, Object> line = server.orderRoutes.orders.get(detail.order.guid).services.get(0);
        assertEquals(1002, line.get("order_state"));

        // The editor is reopened for the same line; its sale deduct button starts the multi-select
        // picker.
        services.performItemClick(null, 0, 0);
        SmartFragmentActivity again = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        TestApp.tap(again, R.id.add_sale_deduct_button);
        SmartFragmentActivity multi = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(again).getNextStartedActivityForResult().intent).setup().visible().get();
        RecyclerView rows = multi.findViewById(R.id.employee_rv);
        TestApp.waitFor(() -> ((BaseRecyclerAdapter) rows.getAdapter()).getData().size() == 1);
        java.util.ArrayList<View> toggle = new java.util.ArrayList<>();
        // The 多选 toggle is found by its text. findViewsWithText matches text that contains it,
        // ignoring case, and the first match is taken.
        multi.getWindow().getDecorView().findViewsWithText(toggle, "多选", View.FIND_VIEWS_WITH_TEXT);
        toggle.get(0).performClick();
        TestApp.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // confirm, then the dialog's negative button, saves the salesmen and closes the detail
        // screen; the server's line then lists the employee first in saler_list.
        TestApp.tap(multi, R.id.confirm);
        ((BaseDialog) TestApp.shownDialog()).getNegativeButton().performClick();
        TestApp.waitFor(detail::isFinishing);
        assertEquals("李明", ((Map<?, ?>) ((java.util.List<?>) line.get("saler_list")).get(0)).get("employee_name"));
    }

    /** The member's package used on the order (套餐 → MyPaidList2Activity): pack match, consume_vip_pack_v2 adds the service line paid by the package. */
    @Test
    public void useMemberPackage() {
        // A package service for 601 at 25 with 2 uses; only the service pay type is added.
        catalogue();
        server.seed.getAsJsonArray("pay_types").add(JsonParser.parseString("{\"guid\":304,\"name\":\"服务项目\",\"inter_id\":100204}"));
        MemberRoutes.Member m = member("V2", "李四", "京A66666");
        m.services.add(new HashMap<>(Map.of("purchase_package_id", 1, "purchase_service_guid", 902, "service_item_guid", 601,
                "service_item_name", "洗车", "price", 25, "expire_timestamp", 0, "service_package_guid", 1,
                "service_package_name", "洗车套餐", "bind_plate_num", "京A66666", "count", 2)));
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "京A66666");
        java.util.ArrayList<View> button = new java.util.ArrayList<>();
        // The first view whose text contains 套餐 opens the package screen for a result.
        detail.getWindow().getDecorView().findViewsWithText(button, "套餐", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
        com.draveto.auto.business.ui.activity.MyPaidList2Activity packs =
                Robolectric.buildActivity(com.draveto.auto.business.ui.activity.MyPaidList2Activity.class, open).setup().get();
        ListView list = packs.findViewById(R.id.listview);
        // Six rows are listed once loaded. Row 2's iv_increase is pressed on a row view the
        // adapter builds fresh for position 2.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 6);
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_increase).performClick();
        // btn_confirm and the message dialog's negative button use up the package and finish the
        // screen.
        TestApp.tap(packs, R.id.btn_confirm);
        ((app.dialog.MessageDialog) TestApp.shownDialog()).getNegativeButton().performClick();
        TestApp.waitFor(packs::isFinishing);
        // Only the result code goes back, with no data intent; the service line and the 25 paid
        // then appear on the order, and the package count drops to 1.
        shadowOf(detail).receiveResult(open, shadowOf(packs).getResultCode(), null);
        TestApp.waitFor(() -> detail.order.serviceOrders.size() == 1 && detail.order.paid == 25);
        assertEquals(25, detail.order.payable, 0.001);
        assertEquals(1, m.services.get(0).get("count"));
    }

    /** The order's receipt (OrderReceiptFragment) heads with the shop loaded from the server and exports to the album. */
    @Test
    public void receiptImageSaved() {
        // A receipt for a 30 wash order, made visible so its text views can be searched.
        CollectOrderDetailsActivity detail = washOrder("10101");
        TestApp.tap(detail, R.id.btn_receipt);
        SmartFragmentActivity receipt = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        TestApp.waitFor(() -> {
            // findViewsWithText adds to found without clearing it, so the wait ends once the shop
            // name has loaded.
            receipt.getWindow().getDecorView().findViewsWithText(found, "中山路店", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // The 导出 matches are appended after the shop name views, so the last entry is an export
        // view.
        receipt.getWindow().getDecorView().findViewsWithText(found, "导出", View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        ((BaseDialog) TestApp.shownDialog()).getPositiveButton().performClick();
        // The positive button confirms the export; the toast and a PNG insert into the content
        // resolver show that the image was saved.
        TestApp.waitFor(() -> "已保存到系统相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("image/png", shadowOf(receipt.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(android.provider.MediaStore.Images.Media.MIME_TYPE));
    }

    /** Posts to a shop route (of the storage area unless a path is given) as the logged-in app does; returns the reply. */
    private JsonObject post(String route, String... kv) {
        // kv holds name and value in turn, so an odd length throws ArrayIndexOutOfBoundsException.
        // A route starting with / is used as given; otherwise "add_provider" becomes
        // "/storage/api/add_provider/".
        java.util.List<BasicNameValuePair> params = new java.util.ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        String path = route.startsWith("/") ? route : "/storage/api/" + route + "/";
        // Sent through the app's own form post, with main as the context.
        return JsonParser.parseString(NetUtils.postFormWithContext(main, server.url() + path, params)).getAsJsonObject();
    }

    /** A purchase of product 701 recorded on account (PurchaseRoutes): one stock-in batch of this count. */
    private void purchase(String count) {
        // Creates a purchase order for the provider, adds product 701 at this count, then records
        // it on debt (debt 1), which must answer status 200.
        String guid = post("create_purchase_order", "provider_name", "甲供应商").get("purchase_order_guid").getAsString();
        post("add_purchase_entity", "purchase_order_guid", guid, "entity_guid", "701", "purchase_count", count,
                "purchase_price", "100", "unit_price", "50");
        assertEquals(200, post("record_purchase_order", "purchase_order_guid", guid, "debt", "1").get("status_code").getAsInt());
    }

    /**
     * A product line's long press, 指定批次出库 (SelectEntryBatchActivity) lists the product's stock-in batches;
     * 2 from one and 1 from the other, confirmed against the line's count of 2: the line becomes 3 taken by hand at its
     * unit price, and the batches keep what is left; opened again, the screen starts from those counts.
     */
    @Test
    public void manualStockOutByBatch() {
        catalogue();
        // The provider's guid is kept so its purchase batches can be listed later.
        String provider = post("add_provider", "name", "甲供应商").get("guid").getAsString();
        // Two batches of 701: 3 and 5, 8 in all.
        purchase("3");
        purchase("5");
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "33333");
        TestApp.pick(detail, R.id.btn_add_entity, "extra_product_data", TestApp.entity(701, 2));
        TestApp.waitFor(() -> detail.order.entityOrders.size() == 1);
        SelectEntryBatchActivity batches = openBatches(detail);
        RecyclerView list = batches.findViewById(R.id.rc_select_entry_batch_list);
        // Row order is not assumed: the batch whose text ends in 3 gets two taps and the other
        // gets one, for a total of 3.
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            boolean small = ((TextView) row.findViewById(R.id.tv_select_item_content2)).getText().toString().endsWith("3");
            for (int n = small ? 2 : 1; n > 0; n--) row.findViewById(R.id.btn_plus).performClick();
        }
        assertEquals("3", ((TextView) batches.findViewById(R.id.tv_select_entry_batch_total)).getText().toString());
        // Confirmed against a line count of 2, the line becomes 3 at its 120 unit price: payable
        // 360, taken by hand (is_manual_out 1).
        TestApp.press(batches.findViewById(R.id.tv_select_entry_batch_confirm));
        ((BaseDialog) TestApp.shownDialog()).getNegativeButton().performClick();
        TestApp.waitFor(batches::isFinishing);
        Map<String, Object> line = server.orderRoutes.orders.get(detail.order.guid).entities.get(0);
        assertEquals(3.0, line.get("count"));
        assertEquals(360.0, line.get("payable"));
        assertEquals(1, line.get("is_manual_out"));
        double left = 0;
        // Remaining across the batches: (3 − 2) + (5 − 1) = 5.
        for (com.google.gson.JsonElement e : post("purchase_entity_search", "provider_guid", provider).getAsJsonArray("purchase_entity_list")) {
            left += e.getAsJsonObject().get("remaining_count").getAsDouble();
        }
        assertEquals(5, left, 0.001);
        // Reopened, the screen starts from the saved counts, with a total of 3.
        SelectEntryBatchActivity again = openBatches(detail);
        assertEquals("3", ((TextView) again.findViewById(R.id.tv_select_entry_batch_total)).getText().toString());
    }

    /**
     * The car's assets: a right held for the car prices its service and shows on the rights screen, a coupon
     * pays through MyCouponListActivity (优惠券), a voucher through the 券 sheet (VoucherSelectFragment).
     */
    @Test
    public void payWithRightsCouponAndVoucher() {
        catalogue();
        // A coupon pay type is added, and a coupon worth 5 is sent to the plate through
        // send_coupon.
        server.seed.getAsJsonArray("pay_types").add(JsonParser.parseString("{\"guid\":305,\"name\":\"优惠券\",\"inter_id\":100206}"));
        MemberRoutes.Member m = member("V2", "李四", "京A66666");
        NetUtils.postFormWithContext(main, server.url() + "/carwashing/api/send_coupon/", Arrays.asList(
                new BasicNameValuePair("name", "五元券"), new BasicNameValuePair("price", "5"), new BasicNameValuePair("count", "1"),
                new BasicNameValuePair("expire_dt", "2099/01/01"), new BasicNameValuePair("target_type", "3"),
                new BasicNameValuePair("plate_num_list", "京A66666")));
        long now = System.currentTimeMillis() / 1000;
        // A right that prices service 601 at 20 instead of 30, valid from a minute ago until a day
        // ahead, and a voucher worth 10 that expires in a day.
        m.rights.add(new HashMap<>(Map.of("id", 1L, "rights_id", 1L, "name", "洗车权益", "buy_price", 100.0, "start_dt", now - 60,
                "end_dt", now + 86400, "bind_car", "", "valid_days", 30, "entity_list", List.of(), "service_list",
                List.of(Map.of("service_id", 601, "name", "洗车", "discount_price", 20.0, "original_price", 30.0)))));
        m.vouchers.add(new HashMap<>(Map.of("purchase_id", 801L, "voucher_id", 1L, "voucher_package_id", 0L, "voucher_name", "十元券",
                "voucher_desc", "", "voucher_price", 10.0, "price", 10.0, "create_ts", now, "expire_ts", now + 86400)));
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "京A66666");
        TestApp.pick(detail, R.id.btn_add_service, "extra_data", TestApp.service(601));
        // The right prices the service, so payable is 20, not 30.
        TestApp.waitFor(() -> detail.order.payable == 20);

        TestApp.tap(detail, R.id.tv_order_rights);
        OrderAvailableRightsActivity rights = Robolectric.buildActivity(OrderAvailableRightsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        RecyclerView rightsList = rights.findViewById(R.id.rv);
        // The rights screen shows two rows; the first details the price of 20.
        TestApp.waitFor(() -> rightsList.getAdapter().getItemCount() == 2 && rightsList.findViewHolderForAdapterPosition(0) != null);
        assertEquals("权益明细: 洗车=20.0元", ((TextView) rightsList.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_detail)).getText().toString());

        // The coupon pays 5 and leaves the order's purchased coupons empty.
        payWithPicked(detail, MyCouponListActivity.class, android.R.id.list);
        TestApp.waitFor(() -> detail.order.paid == 5);
        assertTrue(detail.order.purchasedCoupons.isEmpty());

        // btn_coupon opens a dialog fragment; its VoucherSelectFragment is found among the
        // children once the view exists.
        TestApp.tap(detail, R.id.btn_coupon);
        TestApp.waitFor(() -> detail.getDialogFragment() != null && detail.getDialogFragment().getView() != null);
        Fragment page = null;
        for (Fragment f : detail.getDialogFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof VoucherSelectFragment) page = f;
        }
        ((ListView) page.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // Row 0 is picked and used: paid 5 + 10 = 15, and the voucher's price on the member drops
        // to 0.0.
        TestApp.press(page.getView().findViewById(R.id.id_voucher_use));
        TestApp.waitFor(() -> detail.order.paid == 15);
        assertEquals(0.0, m.vouchers.get(0).get("price"));
    }

    /** The order's workers (CollectEmployeeFragment) are saved, and the order screen closes to be opened again. */
    @Test
    public void orderWorkers() {
        // The workers entry is awaited until visible before it is tapped.
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "77777");
        TestApp.waitFor(() -> detail.findViewById(R.id.tv_order_workers).getVisibility() == View.VISIBLE);
        TestApp.tap(detail, R.id.tv_order_workers);
        SmartFragmentActivity workers = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = workers.findViewById(R.id.content_list);
        TestApp.waitFor(() -> ((BaseRecyclerAdapter) list.getAdapter()).getData().size() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        // Picking the only employee puts the count into the confirm label; confirming saves the
        // workers and finishes the detail screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("(1人) 确定修改", ((TextView) workers.findViewById(R.id.confirm)).getText().toString());
        TestApp.press(workers.findViewById(R.id.confirm));
        TestApp.waitFor(detail::isFinishing);
        assertEquals("李明", server.orderRoutes.orders.get(detail.order.guid).workers.get(0).get("name"));
    }

    /** The third-party pay code scanned (BarCodeScanFragment) goes with the payment, which has no channel here. */
    @Test
    public void scannedPayCode() {
        // Pay type 2 is the bar code pay; the neutral button of its dialog starts the scanner for
        // a result.
        CollectOrderDetailsActivity detail = washOrder("88888");
        TestApp.payWith(detail, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        SmartFragmentActivity scanner = Robolectric.buildActivity(SmartFragmentActivity.class, scan.intent).setup().get();
        ((BarCodeScanFragment) scanner.getFragment()).handleResult(new Result("281234567890123456", null, null, BarcodeFormat.QR_CODE));
        // The code is handed to the scanner fragment as a scan would deliver it, and the scanner's
        // result goes back; the payment then fails with a TaskResultDialog.
        shadowOf(detail).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        TestApp.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TaskResultDialog));
        // the next pay code field offers the scanned code again
        TestApp.payWith(detail, 2);
        // The next bar code dialog's view holds the scanned code in its second child.
        View fields = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("281234567890123456", ((EditText) ((android.view.ViewGroup) fields).getChildAt(1)).getText().toString());
    }

    /**
     * The order's photos (透明车间): a gallery picture uploaded, then sent to the customer's WeChat, which is
     * refused until the plate has WeChat bound.
     */
    @Test
    public void orderPhotoPushedToCustomer() throws Exception {
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "26002");
        // btn_order_img starts the photo screen; btnAddPic then asks for a picture source.
        TestApp.tap(detail, R.id.btn_order_img);
        SmartFragmentActivity photos = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TestApp.waitFor(() -> photos.findViewById(R.id.btnAddPic) != null);
        TestApp.tap(photos, R.id.btnAddPic);
        // Granted before the gallery source is chosen, so choosing it starts an ACTION_PICK.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        TestApp.press(CarTest.dialogWith(R.id.tv_from_pictures).findViewById(R.id.tv_from_pictures));
        assertEquals(android.content.Intent.ACTION_PICK, shadowOf(photos).getNextStartedActivityForResult().intent.getAction());
        // A 40 by 30 PNG written to the cache is the picture the gallery provider serves by its
        // path.
        java.io.File png = new java.io.File(photos.getCacheDir(), "engine.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // the gallery app's answer
        Robolectric.setupContentProvider(CarTest.Gallery.class, "gallery");
        // The pick's result goes straight to the photo fragment, with its URI carrying the file
        // path for the provider; btn_right then confirms the upload.
        photos.getSupportFragmentManager().getFragments().get(0).onActivityResult(7, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://gallery/1?path=" + png.getPath())));
        TestApp.press(CarTest.dialogWith(R.id.btn_right).findViewById(R.id.btn_right));
        RecyclerView list = photos.findViewById(R.id.recy_img);
        TestApp.waitFor(() -> ((BaseRecyclerAdapter) list.getAdapter()).getData().size() == 1);

        // Sending is refused with 车主没有绑定微信 until the plate is in wechatPlates; after that it
        // succeeds, and the push carries one image.
        TestApp.tap(photos, R.id.btn_pushImg);
        TestApp.press(((BaseDialog) TestApp.shownDialog()).getNegativeButton());
        TestApp.waitFor(() -> TestApp.shownDialog() instanceof TaskResultDialog);
        assertTrue(CarTest.withText(TestApp.shownDialog().getWindow().getDecorView(), "车主没有绑定微信") != null);
        TestApp.press(((BaseDialog) TestApp.shownDialog()).getNegativeButton());
        server.taskRoutes.wechatPlates.add(detail.order.carInfo.plate_num);
        TestApp.tap(photos, R.id.btn_pushImg);
        TestApp.press(((BaseDialog) TestApp.shownDialog()).getNegativeButton());
        TestApp.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ((List<?>) server.orderRoutes.imagePushes.get(0).get("img_list")).size());
    }

    /** A member card for the plate (vip_add_card), the first member of the run. */
    private MemberRoutes.Member member(String card, String name, String plate) {
        // Posts vip_add_card for the card, name and plate, then returns the server's first member,
        // so a second call in one test still returns the first member.
        NetUtils.postFormWithContext(main, server.url() + "/carwashing/api/vip_add_card/", Arrays.asList(
                new BasicNameValuePair("card_num", card), new BasicNameValuePair("category", "401"),
                new BasicNameValuePair("name", name), new BasicNameValuePair("platenum_list", plate)));
        return server.memberRoutes.members.get(0);
    }

    /** The pay button, the fourth pay type listed (one a test adds to the seed's three), the screen of the member's items it starts: the only row of its list picked and handed back. */
    private void payWithPicked(CollectOrderDetailsActivity detail, Class<? extends Activity> screen, int listId) {
        // Waits for four pay types and picks the fourth (position 3); the screen it starts is
        // built from the recorded intent.
        TestApp.tap(detail, R.id.btn_pay);
        ListView types = ShadowAlertDialog.getLatestAlertDialog().getListView();
        TestApp.waitFor(() -> types.getAdapter().getCount() == 4);
        types.performItemClick(null, 3, 3);
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity mine = Robolectric.buildActivity(screen, pick).setup().get();
        ListView list = mine.findViewById(listId);
        // The list must hold exactly one row; that row is picked, and the screen's result is
        // handed back to the detail screen.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadowOf(detail).receiveResult(pick, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
    }

    /** The long press on the first product line, then 指定批次出库: the batch screen once its batches show. */
    private SelectEntryBatchActivity openBatches(CollectOrderDetailsActivity detail) {
        ListView entities = detail.findViewById(R.id.list_entity_orders);
        // Earlier starts are cleared so that the next started activity is the batch screen.
        shadowOf(detail).clearNextStartedActivities();
        entities.getOnItemLongClickListener().onItemLongClick(entities, null, 0, 0);
        // The neutral button of the long-press dialog is 指定批次出库.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        SelectEntryBatchActivity batches = Robolectric.buildActivity(SelectEntryBatchActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = batches.findViewById(R.id.rc_select_entry_batch_list);
        // Both batches must be listed before the rows are laid out.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // the list's rows all laid out, however short the screen
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return batches;
    }
}
