/*
 * Robolectric tests of the shareholder side of the app, run against the stub server inherited from
 * ServerTest: logging in, the bonus summary built from a settled order, the screens reached from
 * it, logging out, and a restart that holds a session the server does not accept as a
 * shareholder's. Screens are driven by building each started intent into its own activity with
 * open, and assertOpens checks that an intent names the expected fragment. The login helper walks
 * the whole login sequence and returns whatever the final submit started. post and employeeCookie
 * talk to the stub directly over HTTP so the tests can check or prepare server-side sessions
 * without going through the UI.
 */
package com.draveto.auto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.ui.activity.IndexActivity;
import com.draveto.auto.main.ui.activity.LoginActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.draveto.auto.util.Utils;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.fragment.AboutFragment;
import app.shareholder.ui.CarBonusListFragment;
import app.shareholder.ui.ShareholderInfoFragment;
import app.shareholder.ui.ShareholderLoginFragment;
import app.shareholder.ui.ShareholderSettingsFragment;
import app.shareholder.ui.ShareholderSummaryFragment;
import stubserver.StubServer;

import static com.draveto.auto.TestApp.prefs;
import static com.draveto.auto.TestApp.shownDialog;
import static com.draveto.auto.TestApp.tap;
import static com.draveto.auto.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The inherited server field is the stub whose catalogues settledOrder fills and whose URL post
 * calls; each test starts from the preferences and stub state that ServerTest and TestApp provide.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareholderTest extends ServerTest {
    /**
     * The shareholder's phone number, typed by login; it is separate from TestApp.PHONE, which
     * employeeCookie and the order screens use for the employee.
     */
    static final String PHONE = "13900000002";

    /**
     * Fragment screens are all launched as SmartFragmentActivity, with the fragment named in an
     * extra, so both must match. The intent must be non-null and explicit, or getComponent throws
     * NullPointerException instead of failing an assertion.
     */
    static void assertOpens(Intent intent, Class<?> fragment) {
        assertEquals(SmartFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fragment.getName(), intent.getStringExtra("extra_fragment_class_name"));
    }

    /**
     * setup() runs the activity through create, start and resume; the idle that follows runs work
     * the screen posted while starting, so its views are filled before the caller reads them.
     */
    static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    /** Phone, privacy notice, shop picker, password; returns the shareholder login screen and what it opens. */
    static Intent login(Activity screen, String password) {
        TestApp.typeInto(screen.findViewById(R.id.phone), PHONE);
        tap(screen, R.id.submit);
        TestApp.agreePrivacy(screen);
        // Drops every start queued so far, so the getNextStartedActivity at the end returns only
        // what the password submit opened, or null if it opened nothing.
        shadowOf(screen).clearNextStartedActivities();
        // The shop picker is a dialog that appears after the phone is submitted; the first shop in
        // it is the one chosen.
        waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.shop_list) != null);
        ListView shops = shownDialog().findViewById(R.id.shop_list);
        shops.performItemClick(shops.getChildAt(0), 0, shops.getItemIdAtPosition(0));
        TestApp.idle();
        TestApp.typeInto(screen.findViewById(R.id.password), password);
        // Resetting the toasts means the wait below stops only on a toast from this submit, not an
        // earlier one.
        ShadowToast.reset();
        tap(screen, R.id.submit);
        // Ends on either outcome: a successful login sets the flag, and a refused one shows a
        // toast, which leaves nothing started, so null is returned.
        waitFor(() -> prefs().getBoolean("shareholder_is_logged", false) || ShadowToast.getLatestToast() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** From the login screen's shareholder button; a wrong password is refused, the right one opens the summary. */
    @Test
    public void shareholderLogsInFromLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.shareholder_login_btn);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertOpens(next, ShareholderLoginFragment.class);
        Activity screen = open(next);

        // A wrong password starts no screen, so login returns null; the screen stays open with the
        // phone and shop still chosen.
        assertEquals(null, login(screen, "654321"));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("shareholder_is_logged", false));

        // The second attempt reuses the phone and shop from the first, so only the password is
        // retyped before submitting.
        TestApp.typeInto(screen.findViewById(R.id.password), "123456");
        tap(screen, R.id.submit);
        waitFor(() -> prefs().getBoolean("shareholder_is_logged", false));
        // A shareholder login stores role 2; the other tests preset this value to make
        // IndexActivity route to the shareholder screens.
        assertEquals(2, prefs().getInt("last_logged_role", 0));
        assertOpens(shadowOf(screen).getNextStartedActivity(), ShareholderSummaryFragment.class);

        // a restart after the login opens the summary
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // IndexActivity chooses the summary from the stored role and the logged-in flag alone,
        // with no new login.
        assertOpens(shadowOf(index).getNextStartedActivity(), ShareholderSummaryFragment.class);
    }

    /**
     * The whole reply goes into the failure message so an unexpected status shows what the server
     * sent. A reply with no status_code throws NullPointerException.
     */
    static JsonObject ok(JsonObject reply) {
        assertEquals(reply.toString(), 200, reply.get("status_code").getAsInt());
        return reply;
    }

    static JsonObject post(StubServer server, String cookie, String path, String form) throws Exception {
        // The stub's API paths are the base URL plus "/carwashing/api/", the name, and a trailing
        // slash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/carwashing/api/" + path + "/").openConnection();
        // Asking for output turns the request into a POST; the form body is written before the
        // reply is read.
        c.setDoOutput(true);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for HTTP error codes, so this relies on the stub
        // answering with a JSON body, and status_code inside it carries the result.
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        String set = c.getHeaderField("Set-Cookie");
        // getHeaderField returns the last Set-Cookie header; only its first name=value pair is
        // kept, and it is added to the reply under "cookie" for callers to send back.
        if (set != null) reply.addProperty("cookie", set.split(";")[0]);
        return reply;
    }

    /**
     * Logs the employee in through mob_login with the lower-case MD5 of the password. The reply
     * must carry a Set-Cookie, or get("cookie") throws; the session test strips a "token=" prefix
     * from this value.
     */
    String employeeCookie() throws Exception {
        return ok(post(server, null, "mob_login", "username=" + TestApp.PHONE + "&password="
                + Utils.md5(TestApp.PASSWORD).toLowerCase() + "&tenant_id=1001&chain_id=1")).get("cookie").getAsString();
    }

    /** An employee's settled order for the plate, made on the order screens: a service at 100, two of a product at 50 bought for 30, paid in cash. */
    void settledOrder(String plate) {
        // The order's payable 200 is traced as the service at 100 plus two of the product at 50
        // each; the cost is two at 30, or 60.
        server.orderRoutes.serviceCatalog.put(901L, JsonParser.parseString("{guid:901,name:'洗车',price:100}").getAsJsonObject());
        server.orderRoutes.entityCatalog.put(902L,
                JsonParser.parseString("{guid:902,name:'机油',model:'5W-30',price:50,purchase_price:30}").getAsJsonObject());
        CollectOrderDetailsActivity detail = TestApp.createOrder(TestApp.mainScreen(server), plate);
        TestApp.pick(detail, R.id.btn_add_service, "extra_data", TestApp.service(901));
        TestApp.pick(detail, R.id.btn_add_entity, "extra_product_data", TestApp.entity(902, 2));
        // Each add reaches the order asynchronously, so the total is awaited before paying; paying
        // earlier would not cover both items.
        waitFor(() -> detail.order.payable == 200);
        TestApp.payWith(detail, 0);
        TestApp.answerDialog();
        waitFor(() -> detail.order.paid == 200);
        // Recording is the last step, so this is an order the shareholder summary can count; each
        // tap is followed by answerDialog to confirm the dialog it raises.
        tap(detail, R.id.btn_record);
        TestApp.answerDialog();
        waitFor(() -> detail.order.isRecorded);
    }

    /** The bonuses follow from the shop's settled orders; detail, promotion QR, settings and log out. */
    @Test
    public void shareholderSeesBonusesAndLogsOut() throws Exception {
        settledOrder("京A10001");
        // Role 2 with no logged-in flag makes IndexActivity open the shareholder login instead of
        // the employee screens.
        prefs().edit().putInt("last_logged_role", 2).commit();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent next = shadowOf(index).getNextStartedActivity();
        shadowOf(index).clearNextStartedActivities(); // privacy was agreed at the employee's login: none opens
        assertOpens(next, ShareholderLoginFragment.class);
        Intent summaryIntent = login(open(next), "123456");
        assertOpens(summaryIntent, ShareholderSummaryFragment.class);
        Activity summary = open(summaryIntent);
        ListView cars = summary.findViewById(android.R.id.list);
        // The summary loads asynchronously; its title is set from the shareholder's name sent by
        // the stub, so waiting on both shows that the cars and the profile have arrived.
        waitFor(() -> cars.getCount() == 2 && "王芳".contentEquals(((TextView) summary.findViewById(R.id.action_bar)
                .findViewById(R.id.title)).getText()));
        // revenue 200, cost 60, profit 140, bonus 20% of it
        assertEquals("1", text(summary, R.id.total_order_count));
        assertEquals("200", text(summary, R.id.total_revenue));
        assertEquals("140", text(summary, R.id.total_profit));
        assertEquals("28", text(summary, R.id.total_bonus));

        // Robolectric does not lay out a ListView by itself, so rows are built here before
        // getChildAt can return one.
        shadowOf(cars).populateItems();
        cars.performItemClick(cars.getChildAt(0), 0, cars.getItemIdAtPosition(0));
        Intent detailIntent = shadowOf(summary).getNextStartedActivity();
        assertOpens(detailIntent, CarBonusListFragment.class);
        Activity detail = open(detailIntent);
        ListView orders = detail.findViewById(android.R.id.list);
        waitFor(() -> orders.getCount() == 1);
        shadowOf(orders).populateItems();
        // The single order's bonus equals the shop total, 28, since it is the only settled order.
        assertEquals("28元", text(orders.getChildAt(0), R.id.bonus));
        // Each line is one order item: a service shows its name, and a product shows its name and
        // model joined by "|".
        assertEquals("洗车\n机油|5W-30", text(orders.getChildAt(0), R.id.products));
        orders.performItemClick(orders.getChildAt(0), 0, orders.getItemIdAtPosition(0));
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(CollectOrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        // The stub holds just the one order made by settledOrder, and its guid is what the row
        // passes to the order screen.
        assertEquals(server.orderRoutes.orders.keySet().iterator().next().longValue(), order.getLongExtra("extra_order_guid", 0));

        TestApp.press(summary.findViewById(R.id.tv_promote));
        Intent infoIntent = shadowOf(summary).getNextStartedActivity();
        assertOpens(infoIntent, ShareholderInfoFragment.class);
        Activity info = open(infoIntent);
        // The QR image arrives asynchronously; it is ready once the ImageView holds a bitmap
        // drawable.
        waitFor(() -> ((ImageView) info.findViewById(R.id.qr_image)).getDrawable() instanceof BitmapDrawable);
        assertEquals("中山路店--", text(info, R.id.shop_info));
        assertEquals("姓名 :王芳", text(info, R.id.name));

        // The second view in the action bar's container is the settings button.
        TestApp.press(((ViewGroup) summary.findViewById(R.id.action_container)).getChildAt(1));
        Intent settingsIntent = shadowOf(summary).getNextStartedActivity();
        assertOpens(settingsIntent, ShareholderSettingsFragment.class);
        Activity settings = open(settingsIntent);
        tap(settings, R.id.update);
        // The stub answers the update check so the app reports it is on the latest version, shown
        // in a dialog's message view.
        waitFor(() -> shownDialog() != null && settings.getString(R.string.is_latest_version)
                .contentEquals(((TextView) shownDialog().findViewById(R.id.message)).getText()));
        shownDialog().dismiss();
        tap(settings, R.id.about);
        assertOpens(shadowOf(settings).getNextStartedActivity(), AboutFragment.class);
        // The token is read before logging out so it can be replayed against the server
        // afterwards.
        String token = prefs().getString("http_cookie_token_value", "");
        tap(settings, R.id.logout);
        // This dialog's negativeButton is the one that carries the logout through, as the wait
        // below shows when the flag drops.
        TestApp.press(shownDialog().findViewById(R.id.negativeButton));
        waitFor(() -> !prefs().getBoolean("shareholder_is_logged", false));
        assertOpens(shadowOf(settings).getNextStartedActivity(), ShareholderLoginFragment.class);
        // The old token, sent to query_shareholder after logout, now gets status 232, the same
        // answer the session test treats as having no shareholder session.
        assertEquals(232, post(server, "token=" + token, "query_shareholder", "").get("status_code").getAsInt());
    }

    /** A restart with an employee's session (or an ended one) in place: the summary's 232 sends to the shareholder login. */
    @Test
    public void summaryWithoutShareholderSessionReturnsToLogin() throws Exception {
        // A real employee session, not a shareholder one, is stored as the app's token below.
        String cookie = employeeCookie();
        // These preferences make IndexActivity believe a shareholder is logged in with this
        // server, so it opens the summary directly.
        prefs().edit().putInt("last_logged_role", 2).putBoolean("shareholder_is_logged", true)
                .putString("http_cookie_token_value", cookie.substring("token=".length()))
                .putString("server_url", server.url()).commit();
        ApiPaths.preServerUrl = server.url(); // what InitApp reads from server_url at start
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent next = shadowOf(index).getNextStartedActivity();
        assertOpens(next, ShareholderSummaryFragment.class);
        Activity summary = open(next);
        // The summary's request is refused, and it then clears the logged-in flag and opens the
        // shareholder login.
        waitFor(() -> !prefs().getBoolean("shareholder_is_logged", true));
        assertOpens(shadowOf(summary).getNextStartedActivity(), ShareholderLoginFragment.class);
    }

    /**
     * Reads a TextView's text by id; a missing view throws NullPointerException and a view that is
     * not a TextView throws ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup, searched under a list row or other view instead of the whole activity.
     */
    static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
