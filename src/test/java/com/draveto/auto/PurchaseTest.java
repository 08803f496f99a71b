/*
 * Robolectric tests that drive the storage screens against the test's server and check product
 * 731's stock in the server's catalog after each flow. Each test starts from the main screen built
 * in setUp and moves between screens by building, with Robolectric, the intent the previous screen
 * started. Results are handed back through the shadow activity by hand, since separately built
 * activities are not linked. purchaseOrder builds an order with one four-unit line, newOrder
 * reaches any order screen through the supplier picker, and payAndRecord pays the 80 owed and
 * records it. The return flows pick the supplier and stock an earlier purchase created, so a
 * purchase must run first in the same test.
 */
package com.draveto.auto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.storage.ui.activity.PurchaseEntityListActivity;
import com.draveto.auto.storage.ui.activity.RepaymentOrderListActivity;
import com.draveto.auto.storage.ui.activity.ReturnPurchaseEntityListActivity;
import com.google.gson.JsonParser;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends ServerTest {
    /**
     * The main screen, rebuilt for each test; every flow starts from its tabs and reads the
     * activities it starts.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = TestApp.mainScreen(server);
        // Seeds product 731 with a stock count of 2; every stock assertion counts from this, e.g.
        // the four-unit purchase gives 2 + 4 = 6 and one returned unit then gives 5.
        server.orderRoutes.entityCatalog.put(731L, JsonParser.parseString("{\"guid\":731,\"name\":\"机滤\",\"model\":\"W712\","
                + "\"price\":50,\"sale_price\":50,\"count\":2,\"category_name\":\"配件\"}").getAsJsonObject());
    }

    /**
     * The storage tab's purchase list, "new purchase order" (SupplierPickerFragment) with a supplier added in its
     * form, a product line (EditPurchaseFragment), a freight cost (FreightFragment), a payment of what is owed, then 入库:
     * the product's stock rises.
     */
    @Test
    public void purchaseRaisesStock() {
        // The order already holds the supplier and the four-unit line; the freight screen opens
        // for result, so its intent is kept to route the result back.
        Activity detail = purchaseOrder();
        ShadowActivity.IntentForResult open = tapForResult(detail, R.id.actionbar_shipping_fee);
        Activity freight = Robolectric.buildActivity(SmartFragmentActivity.class, open.intent).setup().get();
        TestApp.typeInto(freight.findViewById(R.id.amount), "15");
        TestApp.tap(freight, R.id.pay_type_list);
        ListView freightTypes = TestApp.shownDialog().findViewById(R.id.list);
        // All three pay types are waited for before the first is clicked; clicking earlier would
        // hit an empty adapter.
        TestApp.waitFor(() -> freightTypes.getAdapter().getCount() == 3);
        freightTypes.performItemClick(null, 0, 0);
        TestApp.tap(freight, R.id.submit);
        // The freight screen finishes only after it saves; its result code is then delivered to
        // the order with no data.
        TestApp.waitFor(freight::isFinishing);
        shadowOf(detail).receiveResult(open.intent, shadowOf(freight).getResultCode(), null);
        RecyclerView shipping = detail.findViewById(R.id.shipping_cost);
        // The adapter can still be null right after the result, hence the null check before
        // counting the one freight row.
        TestApp.waitFor(() -> shipping.getAdapter() != null && shipping.getAdapter().getItemCount() == 1);
        // The amount prefilled there is 4 × 20 = 80 for the line alone, so the 15 of freight is
        // not counted in what is paid.
        payAndRecord(detail);
        // 2 in stock plus the 4 purchased gives 6; the delta of 0 makes the double comparison
        // exact.
        assertEquals(6, server.orderRoutes.entityCatalog.get(731L).get("count").getAsDouble(), 0);
    }

    /**
     * After that purchase, the storage tab's return list, "new return order" for the supplier, one unit picked
     * from its purchased stock (PurchaseEntityListActivity), a refund of its price, then recorded: the stock lowers.
     */
    @Test
    public void returnLowersStock() {
        // A full purchase runs first so the supplier exists for the picker (newOrder with add
        // false picks the only one listed) and its purchased stock can be returned.
        purchase();
        Activity detail = newOrder(R.id.btn_return_entity, false);
        // The purchased-stock list opens for result and must show the single purchase line before
        // it is picked.
        ShadowActivity.IntentForResult pick = tapForResult(detail, R.id.button_purchase_entity_list);
        Activity records = Robolectric.buildActivity(PurchaseEntityListActivity.class, pick.intent).setup().get();
        ListView found = records.findViewById(android.R.id.list);
        TestApp.waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        // Submitting sets the list's result; its code and intent are passed back to the return
        // order by hand.
        TestApp.tap(records, R.id.btn_submit);
        shadowOf(detail).receiveResult(pick.intent, shadowOf(records).getResultCode(), shadowOf(records).getResultIntent());
        ListView lines = detail.findViewById(R.id.entity_listview);
        TestApp.waitFor(() -> lines.getAdapter().getCount() == 1);
        TestApp.tap(detail, R.id.button_add_payment);
        ListView types = TestApp.shownDialog().findViewById(R.id.list_view);
        // The three pay types must load before the first is chosen; idle then lets the amount
        // dialog appear.
        TestApp.waitFor(() -> types.getAdapter().getCount() == 3);
        types.performItemClick(null, 0, 0);
        TestApp.idle();
        Dialog amount = TestApp.shownDialog();
        // The refund is prefilled as 20: one unit at the purchase price of 20, not the sale price
        // of 50.
        assertEquals("20", ((EditText) amount.findViewById(R.id.edit_amount)).getText().toString());
        TestApp.press(amount.findViewById(R.id.dialog_button_ok));
        ListView pays = detail.findViewById(R.id.list_order_items);
        TestApp.waitFor(() -> pays.getAdapter().getCount() == 1);
        TestApp.tap(detail, R.id.button_submit);
        // Submitting records the return; the wait is on the server's catalog, where the stock
        // drops from 6 to 5.
        TestApp.waitFor(() -> server.orderRoutes.entityCatalog.get(731L).get("count").getAsDouble() == 5);
    }

    /** A purchase order for a new supplier with a line of 4 units of product 731 at 20; returns its screen. */
    private Activity purchaseOrder() {
        // Purchase orders come from the list under btn_purchase_entity, with a new supplier added
        // in the picker.
        Activity detail = newOrder(R.id.btn_purchase_entity, true);
        ShadowActivity.IntentForResult pick = tapForResult(detail, R.id.select_sold_entity);
        // The product picker is not driven; its result is built by hand, and last_purchase_price
        // 20 with selected_count 4 is what the later 80 owed comes from.
        EntityItem item = new EntityItem();
        item.guid = 731;
        item.name = "机滤";
        item.model = "W712";
        item.category_name = "配件";
        item.sale_price = 50;
        item.last_purchase_price = 20;
        item.selected_count = 4;
        Parcel p = Parcel.obtain();
        // The int 1 written ahead of the single item, then the item, make up the bytes passed
        // under extra_product_data; their order must match how the order screen reads them back.
        p.writeInt(1);
        item.writeToParcel(p);
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("extra_product_data", p.marshall()));
        // Idle lets the order screen handle the picked product, which starts the line editor for
        // result.
        TestApp.idle();
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(SmartFragmentActivity.class, edit.intent).setup().get();
        // Confirming the editor unchanged keeps 4 units at 20; its result goes back with the
        // editor's own requestCode so the order screen can match it.
        TestApp.tap(form, R.id.btn_confirm);
        shadowOf(detail).callOnActivityResult(edit.requestCode, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ListView lines = detail.findViewById(R.id.supplier_list);
        // One row in supplier_list shows the product line was added to the order.
        TestApp.waitFor(() -> lines.getAdapter().getCount() == 1);
        return detail;
    }

    /** That order paid in full and recorded. */
    private void purchase() {
        payAndRecord(purchaseOrder());
    }

    /**
     * Expects an order screen with nothing paid: adds one payment of the full amount owed with the
     * first of three pay types, then records the order through actions_payment, which finishes the
     * screen.
     */
    private static void payAndRecord(Activity detail) {
        TestApp.tap(detail, R.id.add_expense);
        // The dialog's list is looked up by its raw id and must hold three pay types before the
        // first is tapped.
        ListView types = TestApp.shownDialog().findViewById(2131231650);
        TestApp.waitFor(() -> types.getAdapter().getCount() == 3);
        types.performItemClick(null, 0, 0);
        TestApp.idle();
        Dialog amount = TestApp.shownDialog();
        // The amount dialog is prefilled with all that is owed, 4 × 20 = 80 for the order
        // purchaseOrder builds, so only that order passes this check.
        assertEquals("80", ((EditText) amount.findViewById(R.id.amount)).getText().toString());
        TestApp.press(amount.findViewById(R.id.save));
        ListView pays = detail.findViewById(R.id.payment_list);
        TestApp.waitFor(() -> pays.getAdapter().getCount() == 1);
        // With one payment row, recording finishes the screen; with none a confirmation dialog
        // appears instead, as payOffSupplierDebtsInBulk shows.
        TestApp.tap(detail, R.id.actions_payment);
        TestApp.waitFor(detail::isFinishing);
    }

    /**
     * A purchase recorded on account (挂账, nothing paid) still raises the
     * stock; the purchase debt list shows it; one unit returned off it (ReturnPurchaseEntityListActivity) lowers the stock
     * and its total; 批量还款 (RepaymentOrderListActivity) pays the rest with one pay type, and the debt list is empty.
     */
    @Test
    public void payOffSupplierDebtsInBulk() {
        Activity detail = purchaseOrder();
        // Recording with no payment raises a dialog; its positive button puts the whole 80 on
        // account.
        TestApp.tap(detail, R.id.actions_payment);
        ((BaseDialog) TestApp.shownDialog()).getPositiveButton().performClick();
        TestApp.waitFor(detail::isFinishing);
        // The stock still rises by the 4 units to 6 though nothing was paid.
        assertEquals(6, server.orderRoutes.entityCatalog.get(731L).get("count").getAsDouble(), 0);
        TestApp.tap(main, R.id.btn_purchase_debt_list);
        ActivityController<SmartFragmentActivity> debts = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView list = debts.get().findViewById(android.R.id.list);
        // The single order on account is tapped to open its detail.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Activity order = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(debts.get()).getNextStartedActivity()).setup().get();
        // The return button appears only once the order has loaded, so it is polled by its text;
        // actionButton returns null until then.
        TestApp.waitFor(() -> actionButton(order, "产品退还") != null);
        actionButton(order, "产品退还").performClick();
        ShadowActivity.IntentForResult back = shadowOf(order).getNextStartedActivityForResult();
        Activity returns = Robolectric.buildActivity(ReturnPurchaseEntityListActivity.class, back.intent).setup().get();
        ListView returnable = returns.findViewById(android.R.id.list);
        // Rows are counted as attached children because the increase button is pressed on the
        // child view itself.
        TestApp.waitFor(() -> returnable.getChildCount() == 1);
        // One press raises that line's return quantity to 1.
        TestApp.press(returnable.getChildAt(0).findViewById(R.id.btn_increase));
        TestApp.tap(returns, R.id.btn_submit);
        ((BaseDialog) TestApp.shownDialog()).getNegativeButton().performClick();
        // Once the prompt raised by submitting is answered with its negative button, the return
        // screen finishes.
        TestApp.waitFor(returns::isFinishing);
        // 6 − 1 returned unit = 5.
        assertEquals(5, server.orderRoutes.entityCatalog.get(731L).get("count").getAsDouble(), 0);
        // Pausing and resuming the debt list makes it show the server's changed order: still one
        // debt, its total now 80 − 20 = 60.
        debts.pause().resume();
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1 && ((app.ui2.SalesOrder) list.getAdapter().getItem(0)).totalPrice == 60);
        // The action bar's second view opens bulk repayment for the listed debts.
        TestApp.press(((ViewGroup) debts.get().findViewById(R.id.action_container)).getChildAt(1));
        Activity repay = Robolectric.buildActivity(RepaymentOrderListActivity.class, shadowOf(debts.get()).getNextStartedActivity()).setup().get();
        // The repayment screen sums the listed debts: ￥60.
        assertEquals("￥60", ((TextView) repay.findViewById(R.id.tv_total_amount)).getText().toString());
        TestApp.tap(repay, R.id.tv_confirm);
        ListView types = TestApp.shownDialog().findViewById(R.id.lv_list_dialog_list);
        TestApp.waitFor(() -> types.getAdapter().getCount() == 3);
        types.performItemClick(null, 0, 0);
        TestApp.idle();
        // The left action of the dialog after picking a pay type confirms the repayment.
        TestApp.press(TestApp.shownDialog().findViewById(R.id.tv_dialog_left_action));
        // A TaskResultDialog marks the repayment done; after the next resume the debt list must be
        // empty.
        TestApp.waitFor(() -> TestApp.shownDialog() instanceof TaskResultDialog);
        debts.pause().resume();
        TestApp.waitFor(() -> list.getAdapter().getCount() == 0);
    }

    /** From the storage tab's list button: the list's new-order button, then a supplier added in the picker's form (or the one listed); returns the order screen once loaded. */
    private Activity newOrder(int listButton, boolean add) {
        // tab_btn_local shows the storage tab, whose buttons open the order lists.
        TestApp.press(main.findViewById(R.id.tab_btn_local));
        TestApp.tap(main, listButton);
        Activity list = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The list's new-order button is its action bar's second child; idle lets the supplier
        // picker start.
        TestApp.press(((ViewGroup) list.findViewById(R.id.action_container)).getChildAt(1));
        TestApp.idle();
        Activity picker = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // With add true a supplier is created through the picker's first action-bar child and its
        // form; with false exactly one supplier must already exist, so the caller must have
        // purchased first.
        if (add) {
            TestApp.press(((ViewGroup) picker.findViewById(R.id.action_container)).getChildAt(0));
            TestApp.idle();
            Dialog form = TestApp.shownDialog();
            TestApp.typeInto(form.findViewById(R.id.name_edit), "华东汽配");
            TestApp.press(form.findViewById(R.id.submit_button));
        } else {
            ListView suppliers = picker.findViewById(android.R.id.list);
            TestApp.waitFor(() -> suppliers.getAdapter().getCount() == 1);
            suppliers.performItemClick(null, 0, 0);
        }
        // Creating or choosing a supplier finishes the picker, which by then has started the order
        // screen.
        TestApp.waitFor(picker::isFinishing);
        Activity detail = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // Purchase and return order screens use different title views; the supplier's name showing
        // there means the order has loaded.
        TextView title = detail.findViewById(add ? R.id.title : R.id.text_title);
        TestApp.waitFor(() -> "华东汽配".contentEquals(title.getText()));
        return detail;
    }

    /** The action bar's text button with this text, or null. */
    private static View actionButton(Activity activity, String text) {
        // Only direct children of the action bar are scanned, and hidden matches are skipped, so a
        // caller polling with waitFor gets a button that can be pressed.
        ViewGroup bar = activity.findViewById(R.id.action_container);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE) return v;
        }
        return null;
    }

    /**
     * Returns what the tap started for result, or null if nothing was; callers build its intent
     * and pass it back to receiveResult.
     */
    private static ShadowActivity.IntentForResult tapForResult(Activity activity, int id) {
        TestApp.tap(activity, id);
        return shadowOf(activity).getNextStartedActivityForResult();
    }
}
