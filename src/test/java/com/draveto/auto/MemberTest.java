package com.draveto.auto;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.draveto.auto.customer.ui.fragment.CustomerDetailFragment;
import com.draveto.auto.customer.ui.fragment.VipCardFragment;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;

import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.dialog.ShareDialog;
import android.widget.ImageView;
import android.view.View;
import java.util.ArrayList;
import app.dialog.TaskResultDialog;
import com.draveto.auto.customer.ui.fragment.BarcodeScanFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.android.controller.ActivityController;
import android.widget.GridView;
import com.google.gson.JsonParser;
import java.util.List;
import java.util.Map;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import stubserver.MemberRoutes;

import static com.draveto.auto.TestApp.shownDialog;
import static com.draveto.auto.TestApp.tap;
import static com.draveto.auto.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Member card flows through the stub's member store: cards, plates, points, recharges and sales.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest extends ServerTest {

    /** The main screen's add-card button: VipCardFragment loads a card number and a category, saves, the store has the member; a second card with the same number is refused (203). */
    @Test
    public void opensCard() {
        MainActivity main = TestApp.loginEmployee(server);
        SmartFragmentActivity card = openCard(main);
        MemberRoutes.Member m = server.memberRoutes.members.get(0);
        // The card number the screen generated is the one the store saved.
        assertEquals(((TextView) card.findViewById(R.id.et_card_num)).getText().toString(), m.info.get("card_num"));
        assertEquals("张三", m.info.get("name"));
        assertEquals(((TextView) card.findViewById(R.id.btn_category)).getText().toString(), m.info.get("category_name"));

        tap(main, R.id.addCardBtn);
        SmartFragmentActivity again = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView category = again.findViewById(R.id.btn_category);
        // The form is filled only after its category has loaded.
        waitFor(() -> category.length() > 0);
        TestApp.typeInto(again.findViewById(R.id.et_card_num), (String) m.info.get("card_num"));
        TestApp.typeInto(again.findViewById(R.id.et_name), "李四");
        tap(again, R.id.btn_save);
        // The duplicate card is refused with this toast.
        waitFor(() -> "会员卡号已存在，请修改后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The store still holds only the first member.
        assertEquals(1, server.memberRoutes.members.size());
    }

    /** The main screen's quick search finds the new card by its number; its row opens CustomerDetailFragment with the member as query_vip_detail has it. */
    @Test
    public void looksUpCard() {
        MainActivity main = TestApp.loginEmployee(server);
        openCard(main);
        MemberRoutes.Member m = server.memberRoutes.members.get(0);
        SmartFragmentActivity detail = findCard(main, m);
        assertEquals(m.info.get("category_name"), ((TextView) detail.findViewById(R.id.tv_category)).getText().toString());
        assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(m.info.get("card_num"), ((TextView) detail.findViewById(R.id.tv_card_num)).getText().toString());
    }

    /** A plate typed on the keypad and branded in CarPlateDialog is bound to the new card; a second card with the same plate is warned (215) and, confirmed, takes the plate over. */
    @Test
    public void bindsPlateWhenOpeningCard() {
        MainActivity main = TestApp.loginEmployee(server);
        openCard(main, "10001");
        MemberRoutes.Member first = server.memberRoutes.members.get(0);
        // TestApp.prefix was captured from the keypad in startCard, so the plate is the prefix
        // followed by the typed digits.
        assertEquals(TestApp.prefix + "10001", first.cars.get(0).get("plate_num"));
        assertEquals("大众", first.cars.get(0).get("brand"));

        // A second card with the same plate and no name yet. The name 李四 is typed next.
        SmartFragmentActivity card = startCard(main, "10001");
        TestApp.typeInto(card.findViewById(R.id.et_name), "李四");
        tap(card, R.id.btn_save);
        waitFor(() -> shownDialog() instanceof MessageDialog);
        ((MessageDialog) shownDialog()).getNegativeButton().performClick();
        waitFor(() -> server.memberRoutes.members.size() == 2);
        // The first member loses the car it had.
        assertEquals(0, first.cars.size());
        assertEquals(TestApp.prefix + "10001", server.memberRoutes.members.get(1).cars.get(0).get("plate_num"));
    }

    /** The main screen's quick search by card number, its row tapped: CustomerDetailFragment, loaded. */
    static SmartFragmentActivity findCard(MainActivity main, MemberRoutes.Member m) {
        tap(main, R.id.quickSearchBtn);
        SmartFragmentActivity search = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestApp.typeInto(search.findViewById(R.id.plate_input), (String) m.info.get("card_num"));
        // The main-looper clock is advanced so work that typing posts with a delay runs before the
        // list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView vips = search.findViewById(R.id.vip_list);
        waitFor(() -> vips.getAdapter() != null && vips.getAdapter().getCount() > 0);
        // The row view and its item id are both passed, as a real tap on the row would supply
        // them.
        vips.performItemClick(vips.getChildAt(0), 0, vips.getItemIdAtPosition(0));
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(CustomerDetailFragment.class.getName(), intent.getStringExtra("extra_fragment_class_name"));
        SmartFragmentActivity detail = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        TextView category = detail.findViewById(R.id.tv_category);
        // The detail screen counts as loaded once its category is filled.
        waitFor(() -> category.length() > 0);
        return detail;
    }

    /** The card's recharge button: the recharge screen, once its pay type shows. */
    static SmartFragmentActivity openRecharge(SmartFragmentActivity detail) {
        // On the detail screen, edit_button is the recharge button.
        tap(detail, R.id.edit_button);
        SmartFragmentActivity recharge = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        TextView payType = recharge.findViewById(R.id.cashier__tv__recharge_pay_type);
        waitFor(() -> payType.length() > 0);
        return recharge;
    }

    /** The points button adds 10 points through ScoreChangeDialog (store and screen show them); the QR button, past its tip, shows the member's QR code in ShareDialog. */
    @Test
    public void changesPointsAndShowsQrCode() {
        MainActivity main = TestApp.loginEmployee(server);
        openCard(main);
        MemberRoutes.Member m = server.memberRoutes.members.get(0);
        SmartFragmentActivity detail = findCard(main, m);
        tap(detail, R.id.vip_score_list_button);
        // 10 points are added through the points dialog.
        TestApp.typeInto(shownDialog().findViewById(R.id.input_score), "10");
        TestApp.press(shownDialog().findViewById(R.id.btn_confirm));
        TextView score = detail.findViewById(R.id.tv_score);
        waitFor(() -> score.getText().toString().contains("10"));
        // The store keeps numbers as Double, so the expected value is 10.0. An int 10 would not
        // equal it.
        assertEquals(10.0, m.info.get("score"));

        tap(detail, R.id.qr_code_iv);
        ((BaseDialog) shownDialog()).getNegativeButton().performClick();
        waitFor(() -> shownDialog() instanceof ShareDialog
                && ((ImageView) shownDialog().findViewById(R.id.iv_qrcode)).getDrawable() != null);
        assertEquals("长按保存图片到相册", ((TextView) shownDialog().findViewById(R.id.tv_subtitle)).getText().toString());
    }

    /** The detail screen's 编辑 opens CustomerModifyFragment: a car added on the keypad that another member has is bound at once once the move is confirmed (215), the new name is saved, and the detail screen, handed the result, shows both. */
    @Test
    public void editsProfileAndCars() {
        MainActivity main = TestApp.loginEmployee(server);
        // The first member owns plate 20002; the second one, opened next, has no car.
        openCard(main, "20002");
        openCard(main);
        waitFor(() -> server.memberRoutes.members.size() == 2);
        MemberRoutes.Member first = server.memberRoutes.members.get(0), m = server.memberRoutes.members.get(1);
        SmartFragmentActivity detail = findCard(main, m);
        ArrayList<View> edit = new ArrayList<>();
        // The edit button is found by its text 编辑.
        detail.getWindow().getDecorView().findViewsWithText(edit, "编辑", View.FIND_VIEWS_WITH_TEXT);
        edit.get(0).performClick();
        Intent modifyIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        SmartFragmentActivity modify = Robolectric.buildActivity(SmartFragmentActivity.class, modifyIntent).setup().get();
        tap(modify, R.id.bind_car);
        Intent keypad = shadowOf(modify).getNextStartedActivityForResult().intent;
        PlateNumberActivity plate = Robolectric.buildActivity(PlateNumberActivity.class, keypad).setup().get();
        TestApp.type(plate, "20002");
        // The keypad's result is handed to the modify screen, which then asks for a brand.
        shadowOf(modify).receiveResult(keypad, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
        TestApp.idle();
        TestApp.typeInto(shownDialog().findViewById(R.id.brand), "丰田");
        TestApp.press(shownDialog().findViewById(R.id.btn_right));
        // The plate belongs to another member, so the move warning (215) comes up.
        waitFor(() -> shownDialog() instanceof MessageDialog);
        ((MessageDialog) shownDialog()).getNegativeButton().performClick();
        waitFor(() -> m.cars.size() == 1);
        assertEquals(0, first.cars.size());
        assertEquals("丰田", m.cars.get(0).get("brand"));
        TestApp.typeInto(modify.findViewById(R.id.name), "张三丰");
        tap(modify, R.id.btn_submit);
        waitFor(modify::isFinishing);
        assertEquals("张三丰", m.info.get("name"));

        // No data is passed back; the detail screen reloads on the result code alone.
        shadowOf(detail).receiveResult(modifyIntent, shadowOf(modify).getResultCode(), null);
        TextView name = detail.findViewById(R.id.tv_name);
        waitFor(() -> name.getText().toString().equals("张三丰"));
        // The car list now shows the car moved from the first member.
        assertEquals(1, ((ListView) detail.findViewById(R.id.car_list_view)).getAdapter().getCount());
    }

    /** The detail screen's recharge button: RechargeFragment with the first pay type (cash), 100 recharged; the store's balance and, handed the result, the detail screen show it. */
    @Test
    public void rechargesBalance() {
        MainActivity main = TestApp.loginEmployee(server);
        openCard(main);
        MemberRoutes.Member m = server.memberRoutes.members.get(0);
        SmartFragmentActivity detail = findCard(main, m);
        tap(detail, R.id.edit_button);
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        SmartFragmentActivity recharge = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        TextView payType = recharge.findViewById(R.id.cashier__tv__recharge_pay_type);
        // The first pay type, 现金, is the one used for the recharge.
        waitFor(() -> payType.getText().toString().equals("现金"));
        TestApp.typeInto(recharge.findViewById(R.id.recharge__et__amount), "100");
        tap(recharge, R.id.btn__recharge_confirm);
        waitFor(recharge::isFinishing);
        assertEquals(100.0, m.info.get("remaining"));

        shadowOf(detail).receiveResult(intent, shadowOf(recharge).getResultCode(), null);
        TextView remaining = detail.findViewById(R.id.tv_remaining);
        // The balance is shown without decimals.
        waitFor(() -> remaining.getText().toString().equals("100"));
    }

    /** Recharge with a commission (the employee picked on CommissionEmployeeFragment, 5 in the commission dialog) and the voucher picker's tabs: vouchers listed, a voucher package picked; the store keeps the commission and gives the member the package's vouchers. */
    @Test
    public void rechargesWithCommissionAndVoucherPackage() {
        // One voucher map is used twice in the package, so the member should end up with 2
        // vouchers.
        Map<String, Object> wash = Map.of("id", 81L, "name", "洗车券", "desc", "洗车一次", "price", 30.0, "valid_days", 90);
        server.memberRoutes.vouchersOnSale.add(wash);
        server.memberRoutes.voucherPackagesOnSale.add(Map.of("id", 91L, "name", "洗车券包", "remark", "", "total_price", 60.0,
                "voucher_list", List.of(wash, wash)));
        MainActivity main = TestApp.loginEmployee(server);
        openCard(main);
        MemberRoutes.Member m = server.memberRoutes.members.get(0);
        SmartFragmentActivity detail = findCard(main, m);
        SmartFragmentActivity recharge = openRecharge(detail);

        tap(recharge, R.id.cashier__tv__add_deduct);
        Intent pick = shadowOf(recharge).getNextStartedActivityForResult().intent;
        SmartFragmentActivity picker = Robolectric.buildActivity(SmartFragmentActivity.class, pick).setup().get();
        RecyclerView employees = picker.findViewById(R.id.employee_rv);
        // The wait requires exactly one child whose item type is 1 before it is clicked.
        waitFor(() -> employees.getChildCount() == 1 && employees.getAdapter().getItemViewType(0) == 1);
        employees.getChildAt(0).performClick();
        shadowOf(recharge).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle();
        // 5 is the commission asserted at the end as 5.0.
        TestApp.typeInto(shownDialog().findViewById(R.id.et__deduct), "5");
        TestApp.press(shownDialog().findViewById(R.id.btn__close));

        tap(recharge, R.id.select_voucher_button);
        androidx.fragment.app.DialogFragment vouchers = ((com.draveto.auto.customer.ui.fragment.RechargeFragment)
                recharge.getFragment()).getVoucherPicker();
        androidx.fragment.app.FragmentManager tabs = vouchers.getChildFragmentManager();
        // The picker has two tabs: single vouchers and voucher packages.
        waitFor(() -> tabs.getFragments().size() == 2);
        ListView single = tabs.getFragments().get(0).getView().findViewById(android.R.id.list);
        waitFor(() -> single.getAdapter().getCount() == 1);
        // The second tab holds the packages.
        TestApp.press(vouchers.getView().findViewById(R.id.select_voucher__tab2));
        ListView packs = tabs.getFragments().get(1).getView().findViewById(android.R.id.list);
        waitFor(() -> packs.getAdapter().getCount() == 1);
        packs.performItemClick(null, 0, 0);
        TestApp.idle();
        assertEquals("洗车券包", ((TextView) recharge.findViewById(R.id.voucher_name_text)).getText().toString());
        TestApp.typeInto(recharge.findViewById(R.id.recharge__et__amount), "100");
        tap(recharge, R.id.btn__recharge_confirm);
        waitFor(recharge::isFinishing);
        assertEquals(100.0, m.info.get("remaining"));
        assertEquals(2, m.vouchers.size());
        // The commission is recorded on the first recharge under employee 5001, the one picked.
        assertEquals(5001L, server.memberRoutes.recharges.get(0).get("employee_guid"));
        assertEquals(5.0, server.memberRoutes.recharges.get(0).get("deduct"));
    }

    /** A package the shop sells (10 washes): PackageRechargeFragment loads it with its price, sells it for cash, limited to the member's car; the detail screen lists it and its row opens PurchaseRecordFragment with the 10 washes; once expired, VipDetailsFragment lists it. */
    @Test
    public void sellsServicePackage() {
        // The sale screen shows price 300, not total_price 400. The item count of 10 is what the
        // member receives.
        server.memberRoutes.servicePackages.add(Map.of("guid", 9001L, "name", "洗车套餐", "price", 300.0, "total_price", 400.0,
                "sell_deduct_price", 0.0, "valid_days", 365, "entity_list", List.of(),
                "service_item_list", List.of(Map.of("service_item_guid", 1L, "service_item_name", "精洗", "count", 10))));
        MainActivity main = TestApp.loginEmployee(server);
        openCard(main, "30003");
        MemberRoutes.Member m = server.memberRoutes.members.get(0);
        SmartFragmentActivity detail = findCard(main, m);
        tap(detail, R.id.package_recharge_button);
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        SmartFragmentActivity sale = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        TextView price = sale.findViewById(R.id.cost_amount_edit);
        waitFor(() -> price.getText().toString().equals("300"));
        assertEquals("洗车套餐", ((TextView) sale.findViewById(R.id.vip_package)).getText().toString());
        // The car dialog lists only the member's one car.
        tap(sale, R.id.related_car_number);
        ListView cars = shownDialog().findViewById(R.id.list_view);
        waitFor(() -> cars.getAdapter().getCount() == 1);
        cars.performItemClick(null, 0, 0);
        tap(sale, R.id.confirm_button);
        waitFor(sale::isFinishing);
        assertEquals(10, m.services.get(0).get("count"));
        assertEquals(TestApp.prefix + "30003", m.services.get(0).get("bind_plate_num"));

        shadowOf(detail).receiveResult(intent, shadowOf(sale).getResultCode(), null);
        ListView packages = detail.findViewById(R.id.packages_list_view);
        waitFor(() -> packages.getAdapter().getCount() == 1);
        packages.performItemClick(null, 0, 0);
        SmartFragmentActivity record = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView items = record.findViewById(R.id.recharge_item_list);
        // The row is built straight from the adapter, so no layout pass is needed.
        View row = items.getAdapter().getView(0, null, items);
        assertEquals("精洗", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("x10", ((TextView) row.findViewById(R.id.count)).getText().toString());

        // a year on: the package has expired, the purchase record link (VipDetailsFragment) lists it
        m.services.get(0).put("expire_timestamp", System.currentTimeMillis() / 1000 - 86400);
        tap(detail, R.id.purchase_record_text);
        SmartFragmentActivity expired = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = expired.findViewById(R.id.list);
        // Only the expired package, one day past (86400 s), is listed.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("洗车套餐", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
    }

    /** The detail screen's item button: VipItemRechargeFragment takes the catalogue's service and cash, 5 washes valid a year are sold; the detail screen lists them as a loose purchase. */
    @Test
    public void sellsSingleItems() {
        server.orderRoutes.serviceCatalog.put(601L, JsonParser.parseString(
                "{\"guid\":601,\"name\":\"洗车\",\"price\":30}").getAsJsonObject());
        MainActivity main = TestApp.loginEmployee(server);
        openCard(main);
        MemberRoutes.Member m = server.memberRoutes.members.get(0);
        SmartFragmentActivity detail = findCard(main, m);
        tap(detail, R.id.btn_more_record);
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        SmartFragmentActivity sale = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        TextView item = sale.findViewById(R.id.tv_item_name);
        TextView payType = sale.findViewById(R.id.tv_pay_type);
        waitFor(() -> item.getText().toString().equals("洗车") && payType.getText().toString().equals("现金"));
        TestApp.typeInto(sale.findViewById(R.id.edit_count), "5");
        // 120 for 5 washes gives the unit price of 24.0 asserted below.
        TestApp.typeInto(sale.findViewById(R.id.edit_amount), "120");
        tap(sale, R.id.btn_expire_date);
        ((GridView) shownDialog().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        tap(sale, R.id.btn_submit);
        waitFor(sale::isFinishing);
        assertEquals(5, m.services.get(0).get("count"));
        assertEquals(24.0, m.services.get(0).get("price"));

        shadowOf(detail).receiveResult(intent, shadowOf(sale).getResultCode(), null);
        ListView packages = detail.findViewById(R.id.packages_list_view);
        waitFor(() -> packages.getAdapter().getCount() == 1);
    }

    /** The detail screen's rights button: RightsRechargeFragment, the rights picked on OnSellRightsFragment, its dates from the server, cash; the member holds the rights and the detail screen lists them. */
    @Test
    public void sellsRights() {
        server.memberRoutes.rightsOnSale.add(Map.of("id", 77L, "name", "年度洗车权益", "desc", "每月洗车", "sell_price", 500.0,
                "sell_deduct", 0.0, "valid_days", 365, "is_self", 1, "entity_list", List.of(), "service_list",
                List.of(Map.of("service_id", 601L, "name", "洗车", "original_price", 30.0, "discount_price", 0.0))));
        MainActivity main = TestApp.loginEmployee(server);
        openCard(main);
        MemberRoutes.Member m = server.memberRoutes.members.get(0);
        SmartFragmentActivity detail = findCard(main, m);
        tap(detail, R.id.vip_recharge_button);
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The controller is kept so the sale screen can be paused and resumed around the result.
        ActivityController<SmartFragmentActivity> controller = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup();
        SmartFragmentActivity sale = controller.get();
        tap(sale, R.id.tv_rights_name);
        Intent pickIntent = shadowOf(sale).getNextStartedActivityForResult().intent;
        SmartFragmentActivity pick = Robolectric.buildActivity(SmartFragmentActivity.class, pickIntent).setup().get();
        RecyclerView onSale = pick.findViewById(R.id.recycler_view);
        waitFor(() -> onSale.getAdapter().getItemCount() == 1);
        // The list is laid out so that child 0 exists before it is clicked.
        onSale.measure(0, 0);
        onSale.layout(0, 0, 1000, 2000);
        onSale.getChildAt(0).performClick();
        // As on a device, the result arrives while the screen is paused and is followed by
        // onResume.
        controller.pause();
        shadowOf(sale).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        controller.resume();
        TextView end = sale.findViewById(R.id.tv_end_date);
        // The end date is filled from the server after the rights are picked.
        waitFor(() -> end.length() > 0);
        // 500 is the sell_price of the rights.
        assertEquals("500", ((TextView) sale.findViewById(R.id.et_total_price)).getText().toString());
        tap(sale, R.id.tv_pay_type);
        ListView payTypes = shownDialog().findViewById(R.id.list);
        // Three pay types are listed here, and the first is picked.
        waitFor(() -> payTypes.getAdapter() != null && payTypes.getAdapter().getCount() == 3);
        payTypes.performItemClick(null, 0, 0);
        tap(sale, R.id.btn_submit);
        waitFor(sale::isFinishing);
        assertEquals(77L, m.rights.get(0).get("rights_id"));

        shadowOf(detail).receiveResult(intent, shadowOf(sale).getResultCode(), null);
        RecyclerView held = detail.findViewById(R.id.vip_rights);
        waitFor(() -> held.getAdapter().getItemCount() == 1);
    }

    /** Recharging by the customer's pay code (inter_id 100222): the scanner's code goes to vip_recharge, which has no payment channel here; the app shows the failure, the screen stays, the balance stays 0. */
    @Test
    public void payCodeRechargeThatFailsLeavesBalance() {
        // The pay-code type goes after the seeded types, at list position 3 in the picker below.
        server.seed.getAsJsonArray("pay_types").add(JsonParser.parseString(
                "{\"guid\":304,\"name\":\"付款码\",\"inter_id\":100222}"));
        MainActivity main = TestApp.loginEmployee(server);
        openCard(main);
        MemberRoutes.Member m = server.memberRoutes.members.get(0);
        SmartFragmentActivity detail = findCard(main, m);
        SmartFragmentActivity recharge = openRecharge(detail);
        tap(recharge, R.id.cashier__tv__recharge_pay_type_trigger);
        ((ListView) shownDialog().findViewById(R.id.dialog__paytype__list)).performItemClick(null, 3, 3);
        TestApp.typeInto(recharge.findViewById(R.id.recharge__et__amount), "100");
        tap(recharge, R.id.btn__recharge_confirm);
        ((MessageDialog) shownDialog()).getNegativeButton().performClick();
        // The scan screen is started once the prompt is passed.
        Intent scan = shadowOf(recharge).getNextStartedActivityForResult().intent;
        SmartFragmentActivity scanner = Robolectric.buildActivity(SmartFragmentActivity.class, scan).setup().get();
        ((BarcodeScanFragment) scanner.getSupportFragmentManager().getFragments().get(0))
                .handleResult(new Result("280000000000000001", null, null, BarcodeFormat.QR_CODE));
        shadowOf(recharge).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitFor(() -> shownDialog() instanceof TaskResultDialog);
        ArrayList<View> failed = new ArrayList<>();
        shownDialog().getWindow().getDecorView().findViewsWithText(failed, "支付失败（未接入第三方支付通道）", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, failed.size());
        assertEquals(0.0, m.info.get("remaining"));
        // The failure leaves the recharge screen open.
        assertEquals(false, recharge.isFinishing());
    }

    static SmartFragmentActivity openCard(MainActivity main) {
        return openCard(main, null);
    }

    /** Opens a card for 张三 (with a car of this plate when given) from the main screen's add-card button; returns the card screen with its success dialog up. */
    static SmartFragmentActivity openCard(MainActivity main, String plate) {
        SmartFragmentActivity card = startCard(main, plate);
        TestApp.typeInto(card.findViewById(R.id.et_name), "张三");
        TestApp.typeInto(card.findViewById(R.id.et_phone_num), "13700000009");
        tap(card, R.id.btn_save);
        waitFor(() -> shownDialog() instanceof BaseDialog);
        return card;
    }

    /** The card screen from the add-card button, loaded; a plate typed on the keypad its add-car button opens, branded 大众. */
    private static SmartFragmentActivity startCard(MainActivity main, String digits) {
        tap(main, R.id.addCardBtn);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VipCardFragment.class.getName(), intent.getStringExtra("extra_fragment_class_name"));
        SmartFragmentActivity card = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        EditText cardNum = card.findViewById(R.id.et_card_num);
        TextView category = card.findViewById(R.id.btn_category);
        waitFor(() -> cardNum.length() > 0 && category.length() > 0);
        if (digits != null) {
            tap(card, R.id.btn_add_car);
            Intent keypad = shadowOf(card).getNextStartedActivityForResult().intent;
            PlateNumberActivity plate = Robolectric.buildActivity(PlateNumberActivity.class, keypad).setup().get();
            // The prefix is recorded only when a plate is typed. Tests build expected plates as
            // prefix followed by digits.
            TestApp.prefix = ((TextView) plate.findViewById(R.id.text_view_prefix)).getText().toString()
                    + ((TextView) plate.findViewById(R.id.text_view_alphabet)).getText();
            TestApp.type(plate, digits);
            shadowOf(card).receiveResult(keypad, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
            // Running the looper lets the brand dialog come up after the keypad result.
            TestApp.idle();
            Dialog brand = shownDialog();
            TestApp.typeInto(brand.findViewById(R.id.et_car_brand), "大众");
            TestApp.press(brand.findViewById(R.id.btn_dismiss_dialog));
        }
        return card;
    }
}
