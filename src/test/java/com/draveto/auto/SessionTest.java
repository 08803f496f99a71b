/*
 * Drives the app's session flows under Robolectric against the test server that ServerTest
 * provides. Each test builds real activities, taps views through TestApp helpers, and then checks
 * the next started activity, the shared preferences, the toasts and the state the server recorded.
 * Network work runs off the main thread, so tests poll with TestApp.waitFor and drain the looper
 * with TestApp.idle before reading what was started. Most tests begin with TestApp.loginEmployee,
 * which must come before any screen that needs a session.
 */
package com.draveto.auto;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.draveto.auto.main.ui.activity.FindPwActivity;
import com.draveto.auto.main.ui.activity.IndexActivity;
import com.draveto.auto.main.ui.activity.LoginActivity;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.util.NetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.dialog.BaseDialog;
import app.fragment.AboutFragment;
import app.fragment.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The employee's session: launch routing, log in, reset the password, log out, switch the chain shop. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends ServerTest {

    /**
     * Pops the next start intent Robolectric recorded for this activity and returns null when
     * nothing was started, so a test can check routing without building the target. Each call
     * consumes one entry, so a second call sees the start after it.
     */
    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Hosts SettingsFragment in SmartFragmentActivity by naming the fragment class in the extra,
     * and setup drives the activity through create, start and resume.
     */
    private static Activity settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartFragmentActivity.class)
                .putExtra("extra_fragment_class_name", SettingsFragment.class.getName());
        return Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
    }

    /** is_login as the app's HTTP core asks it, with the token cookie it keeps. */
    private String isLogin() throws Exception {
        // A one-element array lets the lambda hand the body back, because a lambda can only
        // capture effectively final locals. The request runs on its own thread and join waits for
        // it, so postForm never runs on the test's main thread, and the write is visible once join
        // returns.
        String[] body = new String[1];
        Thread thread = new Thread(() -> body[0] = NetUtils.postForm(server.url() + "/is_login/", new ArrayList<>()));
        thread.start();
        thread.join();
        return body[0];
    }

    @Test
    public void launchRoutesByLoginState() {
        // The same IndexActivity launch goes to LoginActivity before login and to MainActivity
        // after it, so the routing rests only on the stored login state.
        assertEquals(LoginActivity.class.getName(), startedClass(Robolectric.buildActivity(IndexActivity.class).setup().get()));
        TestApp.loginEmployee(server);
        assertEquals(MainActivity.class.getName(), startedClass(Robolectric.buildActivity(IndexActivity.class).setup().get()));
    }

    @Test
    public void employeeLogsInToTheChosenShop() throws Exception {
        assertNotNull(TestApp.loginEmployee(server));
        // The login stores the test server as the base URL, chain 1 and tenant 1001, and is_login
        // sent with the kept cookie shows that the server holds the session too.
        assertEquals(server.url(), ApiPaths.preServerUrl);
        assertEquals(1L, TestApp.prefs().getLong("chain_id", 0));
        assertEquals(1001L, TestApp.prefs().getLong("key_tenant_id", 0));
        assertEquals("李明", TestApp.prefs().getString("employee_name", ""));
        assertTrue(isLogin().contains("\"is_login\":1"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndEmptyPhoneIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone is refused locally in a dialog, and the dialog is dismissed so that the
        // later shownDialog lookups don't find it.
        TestApp.tap(login, R.id.login_btn);
        assertEquals("请输入手机号",
                ((android.widget.TextView) TestApp.shownDialog().findViewById(R.id.message)).getText().toString());
        TestApp.shownDialog().dismiss();

        // Shop index 0 with a wrong password makes TestApp.login return null, the server's message
        // appears as a toast, and is_logged stays false.
        assertNull(TestApp.login(login, TestApp.PHONE, 0, "654321"));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(TestApp.prefs().getBoolean("is_logged", false));
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.typeInto(login.findViewById(R.id.username_edit), TestApp.PHONE);
        TestApp.tap(login, R.id.forgot_pw_btn);
        Intent next = shadowOf(login).getNextStartedActivity();
        FindPwActivity find = Robolectric.buildActivity(FindPwActivity.class, next).setup().get();
        // Requesting the code may first ask which server to use, so the wait ends on whichever
        // comes first: the server-list dialog or the code the server records for the phone. If the
        // dialog shows, its first entry is clicked and the wait repeats for the code.
        TestApp.tap(find, 2131232161);
        TestApp.waitFor(() -> TestApp.shownDialog() != null && TestApp.shownDialog().findViewById(R.id.server_list) != null
                || server.sessionRoutes.sentCodes.containsKey(TestApp.PHONE));
        if (!server.sessionRoutes.sentCodes.containsKey(TestApp.PHONE)) {
            ListView list = TestApp.shownDialog().findViewById(R.id.server_list);
            list.performItemClick(null, 0, list.getItemIdAtPosition(0));
            TestApp.waitFor(() -> server.sessionRoutes.sentCodes.containsKey(TestApp.PHONE));
        }
        // The code the server recorded is typed back, followed by the new password twice.
        TestApp.typeInto(find.findViewById(2131231217), server.sessionRoutes.sentCodes.get(TestApp.PHONE));
        TestApp.typeInto(find.findViewById(2131231231), "abc789");
        TestApp.typeInto(find.findViewById(2131231227), "abc789");
        TestApp.tap(find, 2131230926);
        TestApp.waitFor(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        // On success FindPwActivity starts LoginActivity, and building login from that intent and
        // using the new password reaches MainActivity.
        Intent back = shadowOf(find).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals(MainActivity.class.getName(),
                TestApp.login(again, TestApp.PHONE, 0, "abc789").getComponent().getClassName());
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() throws Exception {
        TestApp.loginEmployee(server);
        Activity settings = settings();
        TestApp.tap(settings, R.id.btn_logout);
        ((BaseDialog) TestApp.shownDialog()).getNegativeButton().performClick();
        TestApp.waitFor(() -> !TestApp.prefs().getBoolean("is_logged", true));
        TestApp.idle();
        assertEquals(LoginActivity.class.getName(), startedClass(settings));
        // The server's is_login reports 0 afterwards, so the logout reached the server and did not
        // only clear local state.
        assertTrue(isLogin().contains("\"is_login\":0"));
    }

    @Test
    public void serverSwitchInAboutLogsOut() {
        TestApp.loginEmployee(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartFragmentActivity.class)
                .putExtra("extra_fragment_class_name", AboutFragment.class.getName());
        Activity about = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        // A long press on the About icon opens the server chooser. Picking QA stores the boss URL
        // and logs the user out.
        about.findViewById(R.id.icon).performLongClick();
        TestApp.press(TestApp.shownDialog().findViewById(R.id.server_qa));
        TestApp.waitFor(() -> !TestApp.prefs().getBoolean("is_logged", true));
        TestApp.idle();
        assertEquals(ApiPaths.bossServerUrl, TestApp.prefs().getString("boss_url", ""));
        assertEquals(LoginActivity.class.getName(), startedClass(about));
    }

    @Test
    public void expiredSessionSendsTheUserToLogin() {
        TestApp.loginEmployee(server);
        // The stored token is replaced with one the server does not accept, so the next request
        // from the settings screen fails, clears is_logged and routes to LoginActivity.
        TestApp.prefs().edit().putString("http_cookie_token_value", "expired").commit();
        Activity settings = settings();
        TestApp.press(settings.findViewById(R.id.btn_car_plate_num_recognize));
        TestApp.waitFor(() -> !TestApp.prefs().getBoolean("is_logged", true));
        assertEquals(LoginActivity.class.getName(), startedClass(settings));
    }

    /** Logged in to 滨江路店, whose shop has bound its WeChat official account, the shop page's QR shows. */
    @Test
    public void boundShopShowsItsWechatQr() {
        // This test logs in with shop index 1 and the real password instead of calling
        // loginEmployee, so the session is in the other shop. The shop page is then opened from
        // settings and must show that shop's name.
        TestApp.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), TestApp.PHONE, 1, TestApp.PASSWORD);
        Activity settings = settings();
        TestApp.tap(settings, R.id.tv_account_info);
        Activity shop = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        TestApp.waitFor(() -> "滨江路店".contentEquals(((android.widget.TextView) shop.findViewById(R.id.et_store_name)).getText()));
        TestApp.press(shop.findViewById(R.id.iv_qr_image));
        // Pressing the QR opens a ShareDialog, and the test waits until its image has a drawable,
        // meaning the QR was fetched.
        TestApp.waitFor(() -> TestApp.shownDialog() instanceof app.dialog.ShareDialog);
        android.widget.ImageView qr = TestApp.shownDialog().findViewById(R.id.iv_qrcode);
        TestApp.waitFor(() -> qr.getDrawable() != null);
    }

    @Test
    public void switchesToTheOtherChainShop() throws Exception {
        TestApp.loginEmployee(server);
        Activity settings = settings();
        // The same row, after a plain login, opens a shop list with one entry. Clicking it sets
        // chain_id to 2 and restarts MainActivity.
        TestApp.press(settings.findViewById(R.id.btn_car_plate_num_recognize));
        TestApp.waitFor(() -> TestApp.shownDialog() != null && TestApp.shownDialog().findViewById(R.id.listview) != null);
        ListView shops = TestApp.shownDialog().findViewById(R.id.listview);
        assertEquals(1, shops.getAdapter().getCount());
        shops.performItemClick(null, 0, shops.getItemIdAtPosition(0));
        TestApp.waitFor(() -> TestApp.prefs().getLong("chain_id", 0) == 2L);
        TestApp.idle();
        assertEquals(MainActivity.class.getName(), startedClass(settings));
    }
}
