package com.draveto.auto;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.customer.ui.fragment.CouponSendFragment;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.dialog.ShareDialog;
import app.dialog.TaskResultDialog;

import static com.draveto.auto.TestApp.shownDialog;
import static com.draveto.auto.TestApp.tap;
import static com.draveto.auto.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server field comes from ServerTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends ServerTest {

    /** The main screen's send button: CouponSendFragment's form, SendCouponFragment with the member picked on VipInfoPickerFragment, CouponDetailFragment2 sends it; its share button opens ShareDialog. */
    @Test
    public void sendsCouponToMember() {
        MainActivity main = TestApp.loginEmployee(server);
        MemberTest.openCard(main);
        sendCoupon(main);
        ((TaskResultDialog) shownDialog()).getNegativeButton().performClick();
        TestApp.idle();
        assertEquals(ShareDialog.class, shownDialog().getClass());
    }

    /** The main screen's list button: CouponSelectFragment lists the sent coupon, its row opens CouponDetailFragment (one member reached, 10 sent, no claims); deleted there, the list no longer has it. */
    @Test
    public void listsAndDeletesCoupon() {
        MainActivity main = TestApp.loginEmployee(server);
        MemberTest.openCard(main);
        sendCoupon(main);
        tap(main, R.id.couponSelectBtn);
        // The controller is kept so that the list screen can be paused and resumed at 293.
        ActivityController<SmartFragmentActivity> listScreen = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SmartFragmentActivity list = listScreen.get();
        ListView coupons = list.findViewById(android.R.id.list);
        waitFor(() -> coupons.getAdapter().getCount() == 1);
        assertEquals("洗车券", ((TextView) coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.title)).getText().toString());
        // Clicking at position 0 works without a row view; only the position is used.
        coupons.performItemClick(null, 0, 0);
        SmartFragmentActivity detail = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ArrayList<View> delete = new ArrayList<>();
        // findViewsWithText appends to the list, so the loop stops once the delete button has
        // rendered.
        waitFor(() -> {
            detail.getWindow().getDecorView().findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
            return !delete.isEmpty();
        });
        assertTrue(((TextView) detail.findViewById(R.id.content)).getText().toString().contains("送达会员：1人"));
        // Nothing has been claimed yet, so the claim list is empty.
        assertEquals(0, ((ListView) detail.findViewById(android.R.id.list)).getAdapter().getCount());
        delete.get(0).performClick();
        ((MessageDialog) shownDialog()).getNegativeButton().performClick();
        waitFor(detail::isFinishing);

        // A pause and resume makes the list reload, as when returning to it.
        listScreen.pause().resume(); // back on the list: it reloads
        waitFor(() -> coupons.getAdapter().getCount() == 0);
    }

    /** The category choice: VipCategoryPickerFragment's 金卡会员, a category no member holds; the send is refused and CouponDetailFragment2 stays, showing why. */
    @Test
    public void refusesCouponToEmptyCategory() {
        MainActivity main = TestApp.loginEmployee(server);
        MemberTest.openCard(main);
        SmartFragmentActivity form = fillForm(main);
        // The second of the two category rows, 金卡会员.
        SmartFragmentActivity target = sendTo(sendScreen(form), R.id.txt_vip_category, 2, 1, "会员类型（金卡会员）");
        ArrayList<View> reason = new ArrayList<>();
        // TaskResultDialog also carries the refusal; this checks the reason text appears exactly
        // once in it.
        shownDialog().getWindow().getDecorView().findViewsWithText(reason, "没有发送对象", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, reason.size());
        assertEquals(false, target.isFinishing());
    }

    /** A car made by an order: the form's car choice, SelectCarFragment finds it by plate, CouponDetailFragment2 sends to it; the coupon reaches the car at once, so its detail lists the car's claim and offers no delete. */
    @Test
    public void sendsCouponToCarsWithClaims() {
        MainActivity main = TestApp.loginEmployee(server);
        // Its plate comes back with TestApp.prefix in front (checked at 342).
        TestApp.createOrder(main, "10001");
        SmartFragmentActivity form = fillForm(main);
        TestApp.press(form.findViewById(R.id.rb_car));
        tap(form, R.id.tv_send);
        SmartFragmentActivity select = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        TestApp.typeInto(select.findViewById(R.id.et_plate_num), "10001");
        // Advances the looper clock so work posted after typing runs before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView cars = select.findViewById(android.R.id.list);
        waitFor(() -> cars.getAdapter().getCount() == 1);
        cars.performItemClick(null, 0, 0);
        tap(select, R.id.bn_ok);
        SmartFragmentActivity target = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(select).getNextStartedActivityForResult().intent).setup().get();
        // One car is picked, so the count in the title is 1.
        assertEquals("目标车辆（1）", ((TextView) target.findViewById(R.id.tv_target_title)).getText().toString());
        tap(target, R.id.tv_send);
        waitFor(() -> shownDialog() instanceof TaskResultDialog);

        tap(main, R.id.couponSelectBtn);
        SmartFragmentActivity list = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView coupons = list.findViewById(android.R.id.list);
        waitFor(() -> coupons.getAdapter().getCount() == 1);
        coupons.performItemClick(null, 0, 0);
        SmartFragmentActivity detail = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView claims = detail.findViewById(android.R.id.list);
        waitFor(() -> claims.getAdapter().getCount() == 1);
        assertEquals(TestApp.prefix + "10001", ((TextView) claims.getAdapter().getView(0, null, claims).findViewById(R.id.title)).getText().toString());
        ArrayList<View> delete = new ArrayList<>();
        detail.getWindow().getDecorView().findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
        // A coupon that has been claimed offers no delete button.
        assertEquals(0, delete.size());
    }

    /** The form's picture button: PicLibFragment picks from the pool; its 管理 screen adds the gallery's pick (handed to PictureSelector's result listener), uploaded after the confirm; the picking screen reloads, a tap checks it and 确定 returns it to the form. Once a sent coupon uses it, deleting it from the pool asks again (219) and only the forced delete removes it. */
    @Test
    public void picturePoolAddsAndDeletesInUseOnlyWhenForced() throws Exception {
        MainActivity main = TestApp.loginEmployee(server);
        MemberTest.openCard(main);
        SmartFragmentActivity form = fillForm(main);
        tap(form, R.id.btn_addpic);
        Intent selectIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        SmartFragmentActivity select = Robolectric.buildActivity(SmartFragmentActivity.class, selectIntent).setup().get();
        text(select, "管理").performClick();
        SmartFragmentActivity manage = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        // Granted before 添加, so the picker opens without a permission prompt.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        text(manage, "添加").performClick();
        // A temporary file serves as the photo picked from the gallery.
        File photo = File.createTempFile("coupon", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // The pick goes straight to the selector's result listener, as the gallery would deliver
        // it on return.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(media)));
        ((BaseDialog) shownDialog()).getNegativeButton().performClick();
        RecyclerView pool = manage.findViewById(R.id.recycler_view);
        waitFor(() -> pool.getAdapter().getItemCount() == 1);
        RecyclerView choices = select.findViewById(R.id.recycler_view);
        waitFor(() -> choices.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child views until it is measured and laid out; without this,
        // getChildAt(0) would be null.
        choices.measure(0, 0);
        choices.layout(0, 0, 1000, 1000);
        TestApp.press(choices.getChildAt(0).findViewById(R.id.action_button));
        // The label reads 1/5: one picture chosen out of at most five.
        text(select, "确定(1/5)").performClick();
        // The picking screen's result is fed back to the form by hand, since Robolectric does not
        // deliver it.
        shadowOf(form).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        TestApp.idle();
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Once the sent coupon uses the picture, deleting it from the pool counts as deleting a
        // picture in use.
        sendFrom(form);
        pool.measure(0, 0);
        pool.layout(0, 0, 1000, 1000);
        TestApp.press(pool.getChildAt(0).findViewById(R.id.action_button));
        ((BaseDialog) shownDialog()).getNegativeButton().performClick();
        waitFor(() -> shownDialog() instanceof MessageDialog);
        // The picture must still be in the pool after the first ask.
        assertEquals(1, pool.getAdapter().getItemCount());
        ((MessageDialog) shownDialog()).getNegativeButton().performClick();
        waitFor(() -> pool.getAdapter().getItemCount() == 0);
    }

    /** The view of this activity that shows this text. */
    private static View text(SmartFragmentActivity activity, String text) {
        // Pending UI work is run first, so freshly posted views can be found.
        TestApp.idle();
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must show the text, so a duplicated label fails here.
        assertEquals(1, views.size());
        return views.get(0);
    }

    /** The main screen's send button and the coupon form filled: 洗车券, 20, expiring in a month. */
    private static SmartFragmentActivity fillForm(MainActivity main) {
        tap(main, R.id.couponSendBtn);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The fragment class extra shows the started screen is the coupon form.
        assertEquals(CouponSendFragment.class.getName(), intent.getStringExtra("extra_fragment_class_name"));
        SmartFragmentActivity form = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        TestApp.typeInto(form.findViewById(R.id.tv_name), "洗车券");
        TestApp.typeInto(form.findViewById(R.id.tv_price), "20");
        tap(form, R.id.tv_expire_dt);
        ((GridView) shownDialog().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        return form;
    }

    /** The filled form sent to the member 张三. */
    private static void sendCoupon(MainActivity main) {
        sendFrom(fillForm(main));
    }

    /** Sends the filled form to the member 张三, 10 of them; returns with the success dialog up. */
    private static void sendFrom(SmartFragmentActivity form) {
        SmartFragmentActivity send = sendScreen(form);
        TextView all = send.findViewById(R.id.btn_bind);
        // Waits for the member count to load, so exactly one member exists before the pick.
        waitFor(() -> all.getText().toString().equals("全部会员（1）"));
        // The only row, position 0, in the single-member picker.
        sendTo(send, R.id.txt_vip, 1, 0, "单个会员（张三）");
    }

    /** The filled form's send button: SendCouponFragment. */
    private static SmartFragmentActivity sendScreen(SmartFragmentActivity form) {
        tap(form, R.id.tv_send);
        return Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * On the send screen: the target picked (this row of the list the button opens, once it has so many rows), 10 of
     * the coupon, the target screen showing this title sends it; returns that screen, with the result dialog up.
     */
    private static SmartFragmentActivity sendTo(SmartFragmentActivity send, int button, int rows, int row, String title) {
        tap(send, button);
        Intent pickIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        SmartFragmentActivity pick = Robolectric.buildActivity(SmartFragmentActivity.class, pickIntent).setup().get();
        ListView list = pick.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == rows);
        // The row index is passed as both the position and the id.
        list.performItemClick(null, row, row);
        // The pick's result is handed back to the send screen by hand, since Robolectric does not
        // deliver it.
        shadowOf(send).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        TestApp.idle();
        TestApp.typeInto(send.findViewById(R.id.edt_count), "10");
        tap(send, R.id.btn_send);
        SmartFragmentActivity target = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(send).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(title, ((TextView) target.findViewById(R.id.tv_target_title)).getText().toString());
        tap(target, R.id.tv_send);
        // Refusals come in a TaskResultDialog too, so this wait holds for both sent and refused
        // sends.
        waitFor(() -> shownDialog() instanceof TaskResultDialog);
        return target;
    }
}
