package com.draveto.auto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.model.NumberEditerItem;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;

import com.draveto.auto.main.ui.activity.LoginActivity;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the stub server the app points at, an employee's login through LoginActivity, and an order made on the order screens. */
public final class TestApp {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    private TestApp() {}

    /** Starts the stub server and points the app's boss server setting (AboutFragment's switch) at it. */
    public static StubServer startServer() throws Exception {
        // the fast-click guard's static time and the event bus cleared, as in a new process
        Field lastClick = Utils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // lastClickTime is static, so without this reset a previous test's click would make this
        // test's first click look too fast.
        lastClick.setLong(null, 0);
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the default instance cleared, the next getDefault builds a new bus, so activities
        // from earlier tests receive no events.
        bus.set(null, null);
        StubServer server = new StubServer().start();
        server.settingsRoutes.expireDate = java.time.LocalDate.of(2099, 12, 31); // the shop paid up, whatever today is
        // commit() writes before returning, so the app reads the server URL as soon as any screen
        // is built.
        prefs().edit().putString("boss_url", server.url()).commit();
        return server;
    }

    public static android.content.SharedPreferences prefs() {
        // The file name must be the one the app itself reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("smart_pref", Context.MODE_PRIVATE);
    }

    /** Logs the seed employee in to the first chain shop and returns the MainActivity the login opens. */
    public static MainActivity loginEmployee(StubServer server) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent main = login(login, PHONE, 0, PASSWORD);
        assertTrue(prefs().getBoolean("is_logged", false));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The main screen of the logged-in seed employee, its one-time business guide already seen. */
    public static MainActivity mainScreen(StubServer server) {
        // The guide flag must be set before the login builds the main screen.
        prefs().edit().putBoolean("KEY_SHOW_BUSINESS_GUIDE", false).commit();
        return loginEmployee(server);
    }

    /**
     * As a user on the login screen: types the phone, taps the button (agreeing to the privacy notice when it opens),
     * picks the chain shop at shopIndex when the shop list asks, types the password and taps the button again.
     * Returns the activity the app starts next (null when none).
     */
    public static Intent login(LoginActivity login, String phone, int shopIndex, String password) {
        typeInto(login.findViewById(R.id.username_edit), phone);
        tap(login, R.id.login_btn);
        agreePrivacy(login);
        View form = login.findViewById(R.id.login_form_layout);
        // A single shop shows the password form, while a chain shows the shop list dialog.
        waitFor(() -> form.getVisibility() == View.VISIBLE
                || (shownDialog() != null && shownDialog().findViewById(R.id.server_list) != null));
        if (form.getVisibility() != View.VISIBLE) {
            ListView list = shownDialog().findViewById(R.id.server_list);
            list.performItemClick(list.getChildAt(shopIndex), shopIndex, list.getItemIdAtPosition(shopIndex));
            idle();
        }
        typeInto(login.findViewById(R.id.password_edit), password);
        // The count is taken before the tap, so a failure toast ends the wait instead of letting
        // it time out.
        int toasts = ShadowToast.shownToastCount();
        tap(login, R.id.login_btn);
        waitFor(() -> prefs().getBoolean("is_logged", false) || ShadowToast.shownToastCount() > toasts);
        Intent next = null;
        // The whole queue is drained, and the last activity that is not a SmartFragmentActivity is
        // kept; null means only those activities started.
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) {
            if (!i.getComponent().getClassName().equals(SmartFragmentActivity.class.getName())) next = i;
        }
        return next;
    }

    /** Answers the privacy notice the login opens with its own agree button. */
    public static void agreePrivacy(Activity login) {
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // A login that opens no privacy notice leaves nothing to answer.
        if (started == null) return;
        Activity privacy = Robolectric.buildActivity(SmartFragmentActivity.class, started.intent).setup().get();
        press(privacy.findViewById(R.id.agree));
        idle();
        shadowOf(login).receiveResult(started.intent, shadowOf(privacy).getResultCode(), null);
        idle();
    }

    /** Taps a view the way a user does: a second after the app's last click (Utils.isFastClick drops faster ones). */
    public static void tap(Activity activity, int id) {
        // This advances the looper clock, but lastClickTime follows the real clock, which the
        // sleep below covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        try {
            Field last = Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // The wait is the last click + 1050 - now: a click at 1000 with now at 1400 sleeps 650
            // ms.
            long wait = (long) last.get(null) + 1050 - System.currentTimeMillis();
            if (wait > 0) Thread.sleep(wait);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        press(activity.findViewById(id));
        idle();
    }

    /** Clicks a view as a user does: only one that is shown on screen (scrolled to when its parent scrolls). */
    public static void press(View view) {
        assertShown(view);
        view.performClick();
    }

    /** Types into a field as a user does: only one that is shown on screen. */
    public static void typeInto(View field, String text) {
        assertShown(field);
        ((EditText) field).setText(text);
    }

    /**
     * Fails unless the view is one a user sees: shown, not 0 high or wide, and inside its window after its scrolling
     * parents scroll to it.
     */
    public static void assertShown(View view) {
        assertTrue("no such view", view != null);
        // A pending layout runs in this short idle, before the view's size is read.
        if (view.isLayoutRequested()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        if (!onScreen(view)) { // a page still sliding in: Robolectric draws no frames, so its parents finish their scroll here
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (android.view.ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) ((View) p).computeScroll();
            idle();
        }
        // A view without an id is named by its toString().
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " is outside its window", onScreen(view));
    }

    private static boolean onScreen(View view) {
        // With immediate true, the scrolling parents jump to the view instead of animating.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect visible = new Rect();
        // At least min(size, 8) px must be visible on each side, so a 4 px high view needs all 4
        // px and a 100 px high view needs 8.
        return view.isShown() && view.getGlobalVisibleRect(visible)
                && visible.height() >= Math.min(view.getHeight(), 8) && visible.width() >= Math.min(view.getWidth(), 8);
    }

    /** The dialog on screen, or null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while the app's worker threads run, until the condition holds (30 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; ; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            // The loop gives up after 3000 rounds of 10 ms sleep plus idling, about 30 s.
            assertTrue("timed out, dialog: " + shownDialog() + ", toast: " + ShadowToast.getTextOfLatestToast(), i < 3000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The plate prefix the keypad started with (the shop's default) at the last createOrder. */
    public static String prefix;

    /**
     * Types the digits after the default prefix on the keypad and confirms; a plate that starts with a province
     * and letter ("京A10001") has those typed on their own keys first.
     */
    public static void type(PlateNumberActivity plate, String digits) {
        // A leading non-digit means the plate starts with a province and a letter, typed on their
        // own grids.
        if (!Character.isDigit(digits.charAt(0))) {
            plate.findViewById(R.id.text_view_prefix).performClick();
            key(plate.findViewById(R.id.grid_view_special), digits.substring(0, 1));
            key(plate.findViewById(R.id.grid_view_letter), digits.substring(1, 2));
            digits = digits.substring(2);
        }
        GridView keys = plate.findViewById(R.id.grid_view_province);
        for (char c : digits.toCharArray()) {
            // The digits are typed on the province grid, where the position is the digit: '7' -
            // '0' = 7.
            keys.performItemClick(null, c - '0', c - '0');
        }
        TestApp.tap(plate, R.id.btn_confirm);
    }

    /** Presses the key of the grid that shows this value. */
    private static void key(GridView keys, String value) {
        // The loop has no bound and ends only at a matching key.
        for (int i = 0; ; i++) {
            if (((NumberEditerItem) keys.getAdapter().getItem(i)).value.equals(value)) {
                keys.performItemClick(null, i, i);
                return;
            }
        }
    }

    /** The main screen's create button (BusinessHomeFragment): plate keypad, create_order, the order screen with the new order. */
    public static CollectOrderDetailsActivity createOrder(MainActivity main, String digits) {
        TestApp.tap(main, R.id.createOrderBtn);
        Intent keypad = shadowOf(main).getNextStartedActivity();
        assertEquals(PlateNumberActivity.class.getName(), keypad.getComponent().getClassName());
        PlateNumberActivity plate = Robolectric.buildActivity(PlateNumberActivity.class, keypad).setup().get();
        // The prefix is the province followed by the letter, as the keypad shows them.
        prefix = ((TextView) plate.findViewById(R.id.text_view_prefix)).getText().toString()
                + ((TextView) plate.findViewById(R.id.text_view_alphabet)).getText();
        type(plate, digits);
        TestApp.waitFor(() -> shadowOf(plate).peekNextStartedActivity() != null);
        Intent detail = shadowOf(plate).getNextStartedActivity();
        assertEquals(CollectOrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
        CollectOrderDetailsActivity activity = Robolectric.buildActivity(CollectOrderDetailsActivity.class, detail)
                .setup().get();
        // The order screen fills the plate after a server round trip.
        TestApp.waitFor(() -> activity.order.carInfo.plate_num.endsWith(digits));
        return activity;
    }

    /** Hands the detail screen the result a picker screen gives (ServiceListActivity, EntityListActivity). */
    public static void pick(CollectOrderDetailsActivity detail, int button, String extra, Object... items) {
        TestApp.tap(detail, button);
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        Parcel p = Parcel.obtain();
        // The count is written first, then each item in its own parcel form; any item that is not
        // a ServiceItem is cast to EntityItem.
        p.writeInt(items.length);
        for (Object item : items) {
            if (item instanceof ServiceItem) ((ServiceItem) item).writeToParcel(p);
            else ((EntityItem) item).writeToParcel(p);
        }
        // marshall() copies the bytes before the parcel is recycled.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(extra, p.marshall()));
        p.recycle();
    }

    /** Types into the latest dialog's EditTexts (in view order, null keeps one) and presses its positive button. */
    public static void answerDialog(String... texts) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        for (int i = 0; i < texts.length; i++) {
            // The dialog view is either one EditText or a group whose i-th child is an EditText.
            EditText edit = (EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(i));
            if (texts[i] != null) typeInto(edit, texts[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** The pay button, then the pay type at this position of the list the server gives. */
    public static void payWith(CollectOrderDetailsActivity detail, int position) {
        TestApp.tap(detail, R.id.btn_pay);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // The server gives three pay types, and the position must be one of them.
        TestApp.waitFor(() -> types.getListView().getAdapter().getCount() == 3);
        types.getListView().performItemClick(null, position, position);
        TestApp.idle();
    }

    public static ServiceItem service(long guid) {
        ServiceItem item = new ServiceItem();
        item.guid = guid;
        return item;
    }

    public static EntityItem entity(long guid, double count) {
        EntityItem item = new EntityItem();
        item.guid = guid;
        item.selected_count = count;
        return item;
    }
}
