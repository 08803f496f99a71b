/*
 * Exercises the settings tab and every page it opens, as a logged-in employee on a fixed 360x640dp
 * xhdpi configuration with native graphics. Before each test the employee logs in, MainActivity
 * stores the plate prefix, the tab is opened, and all queued start intents are drained. Each test
 * then taps rows, builds the started page with open or tapOpen, and checks what it shows against
 * the data recorded in server.settingsRoutes. The helpers withText, texts and dialogShows search
 * the view tree, and Screens.save receives pages at set points.
 */
package com.draveto.auto;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.main.ui.activity.SmartFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "more" tab (SettingsFragment) and the pages it opens, as a logged-in employee. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest extends ServerTest {
    /** The main screen on its "more" tab. */
    private Activity settings;

    /**
     * Runs before every test. It logs in, waits for the stored plate prefix, then opens the "more"
     * tab on the resulting screen.
     */
    @Before
    public void logIn() throws Exception {
        settings = TestApp.loginEmployee(server);
        // MainActivity's own start stores the shop's plate prefix; the "more" tab is opened after it.
        TestApp.waitFor(() -> !TestApp.prefs().getString("default_plate_num_pre", "").isEmpty());
        TestApp.tap(settings, R.id.tab_btn_more);
        while (shadowOf(settings).getNextStartedActivity() != null) ;
    }

    /**
     * Builds whichever activity the intent names by loading its class by name, so any target page
     * works. A missing intent or an unknown class fails the test, and idling after setup runs the
     * work the page posted on start.
     */
    private static Activity open(Intent intent) {
        assertNotNull(intent);
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    /** Taps a row of the screen and opens the page it starts. */
    private Activity tapOpen(Activity from, int id) {
        TestApp.tap(from, id);
        return open(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Depth-first search that checks the view itself and then its children in index order. It
     * returns the first TextView whose text equals the given text exactly, or null when there is
     * none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Looks only at the most recent dialog and only while it is showing. The text counts as shown
     * when it is a substring of all the dialog's texts joined together.
     */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
    }

    /**
     * Collects every TextView's text in pre-order, each followed by a newline, so a match cannot
     * run across two views.
     */
    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    // The shop information page loads the shop, refuses a QR the shop lacks, and saves the edits.
    @Test
    public void shopInfoLoadsAndSaves() throws Exception {
        Activity shop = tapOpen(settings, R.id.tv_account_info);
        // The shop is loaded asynchronously, so the test waits until the name field holds the
        // server's value.
        TestApp.waitFor(() -> text(shop, R.id.et_store_name).equals("中山路店"));
        assertEquals("127.0.0.1", text(shop, R.id.tv_shop_domain));
        assertTrue(text(shop, R.id.tv_run_status).contains("正常运行"));
        Screens.save(shop, "settings-shop-info");
        // The shop has no WeChat official account: its QR is refused with the server's reason.
        TestApp.press(shop.findViewById(R.id.iv_qr_image));
        TestApp.waitFor(() -> dialogShows("尚未绑定"));
        ShadowDialog.getLatestDialog().dismiss();

        // The name is typed with surrounding spaces but stored without them, so saving trims it.
        // Saving also finishes the page.
        TestApp.typeInto(shop.findViewById(R.id.et_store_name), "  中山路汽修 ");
        TestApp.typeInto(shop.findViewById(R.id.et_access_addr), "中山路12号");
        TestApp.typeInto(shop.findViewById(R.id.et_shop_tel), "0551-1234567");
        TestApp.press(shop.findViewById(R.id.btn_save_info));
        TestApp.waitFor(shop::isFinishing);
        assertEquals("中山路汽修", server.settingsRoutes.shops.get(1L).get("chain_name"));
        assertEquals("中山路12号", server.settingsRoutes.shops.get(1L).get("chain_addr"));
        assertEquals("0551-1234567", server.settingsRoutes.shops.get(1L).get("tel"));
    }

    // Paying the subscription fee; Alipay answers unpaid here, so the order stays unpaid and no record appears.
    @Test
    public void subscriptionFeeStaysUnpaidWithoutPayment() throws Exception {
        Activity shop = tapOpen(settings, R.id.tv_account_info);
        // The recharge control is found by its text and started for result with request code 46.
        withText(shop.getWindow().getDecorView(), "充值").performClick();
        ShadowActivity.IntentForResult started = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(46, started.requestCode);
        Activity recharge = open(started.intent);
        ListView days = recharge.findViewById(R.id.lst_items);
        // Both lists load from the server, so the test waits until each one holds two entries.
        TestApp.waitFor(() -> days.getCount() == 2 && ((ListView) recharge.findViewById(R.id.lst_cards)).getCount() == 2);
        Screens.save(recharge, "settings-recharge");
        // The second day option costs 365 times 4.0, which is 1460.0, checked to within 0.001.
        assertEquals(365 * 4.0, ((com.draveto.auto.main.data.model.DailyFee) days.getItemAtPosition(1)).fee, 0.001);

        // Clicking that option creates a fee order on the server. Because payment does not
        // complete, the order stays unpaid and no recharge record is written.
        days.performItemClick(days.getChildAt(1), 1, 1);
        TestApp.waitFor(() -> !server.settingsRoutes.feeOrders.isEmpty()
                && dialogShows("支付未完成"));
        assertFalse((Boolean) server.settingsRoutes.feeOrders.values().iterator().next().get("paid"));
        assertTrue(server.settingsRoutes.rechargeRecords.isEmpty());
    }

    // Once the shop's expiry date is past, the next call answers 902: 欠费通知, whose 充值 opens the fee page.
    @Test
    public void expiredShopIsSentToTheFeePage() {
        // Setting the server's expiry in the past makes the request after the next tap answer with
        // the arrears notice. The notice names the expiry date.
        server.settingsRoutes.expireDate = java.time.LocalDate.of(2020, 1, 1);
        TestApp.tap(settings, R.id.btn_car_plate_num_recognize);
        TestApp.waitFor(() -> dialogShows("欠费通知") && dialogShows("门店服务已于2020-01-01到期"));
        app.dialog.BaseDialog arrears = (app.dialog.BaseDialog) ShadowDialog.getLatestDialog();
        // In the arrears dialog the positive button logs out, while the negative one starts the
        // fee page, checked here by its two day options.
        assertEquals("登出", arrears.getPositiveButton().getText().toString());
        TestApp.press(arrears.getNegativeButton());
        Activity recharge = open(shadowOf(settings).getNextStartedActivity());
        ListView days = recharge.findViewById(R.id.lst_items);
        TestApp.waitFor(() -> days.getCount() == 2);
    }

    // A scanned WeChat invoice QR opens the invoice title, which is added; an unknown QR says so.
    @Test
    public void scannedInvoiceTitleIsAdded() throws Exception {
        TestApp.tap(settings, R.id.tv_invoice);
        // The invoice row starts the scanner for result with code 11. The plain start queue also
        // holds an entry, which is dropped so that the later peek waits only for the page the scan
        // result opens.
        ShadowActivity.IntentForResult scan = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(11, scan.requestCode);
        shadowOf(settings).getNextStartedActivity();
        Activity scanner = open(scan.intent);
        assertEquals("com.draveto.auto.business.ui.fragment.BarcodeScanFragment",
                ((SmartFragmentActivity) scanner).getFragment().getClass().getName());

        // The camera recognises nothing here: the scanned text comes back through the scan's own result.
        Intent unknown = new Intent().putExtra("extra_bar_code", "https://example.invalid/nothing");
        // The scan result is delivered by hand as if the scanner had returned it. A URL the app
        // does not recognise produces a dialog.
        shadowOf(settings).receiveResult(scan.intent, Activity.RESULT_OK, unknown);
        TestApp.waitFor(() -> dialogShows("无法识别"));

        // The query fields of a recognised invoice QR fill the title page. After saving, the
        // server holds one invoice with the typed phone plus the bank type and remark taken from
        // the QR.
        Intent data = new Intent().putExtra("extra_bar_code",
                "https://mp.weixin.qq.com/invoice?title=Stub%20Auto%20Co&tax_no=91340100MA2N&address=12%20Main%20St&bank_type=ICBC&remark=monthly");
        shadowOf(settings).receiveResult(scan.intent, Activity.RESULT_OK, data);
        TestApp.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Activity title = open(shadowOf(settings).getNextStartedActivity());
        assertEquals("Stub Auto Co", text(title, R.id.edit_title));
        Screens.save(title, "settings-invoice-title");
        assertEquals("91340100MA2N", text(title, R.id.edit_tax_number));
        TestApp.typeInto(title.findViewById(R.id.edit_phone), "0551-7654321");
        TestApp.press(title.findViewById(R.id.btn_edit));
        TestApp.waitFor(title::isFinishing);
        assertEquals(1, server.settingsRoutes.invoices.size());
        assertEquals("0551-7654321", server.settingsRoutes.invoices.get(0).get("phone"));
        assertEquals("ICBC", server.settingsRoutes.invoices.get(0).get("bank_type"));
        assertEquals("monthly", server.settingsRoutes.invoices.get(0).get("remark"));
    }

    // The default plate prefix is picked on the plate keypad; the plate input mode in its dialog.
    @Test
    public void plateSettingsAreKept() {
        TestApp.tap(settings, R.id.rl_car_plate_num_prefix);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // The plate picker is started for result with code 21.
        assertEquals(21, pick.requestCode);
        Activity picker = open(pick.intent);
        android.widget.GridView provinces = picker.findViewById(R.id.special_key_grid);
        // Finds the grid position whose key value is 苏. The loop has no break, so the last match
        // wins, and -1 is left when there is none, which the assert then catches.
        int su = -1;
        for (int i = 0; i < provinces.getCount(); i++) {
            if ("苏".equals(((com.draveto.auto.business.data.model.NumberEditerItem) provinces.getItemAtPosition(i)).value)) su = i;
        }
        assertTrue("province keys", su >= 0);
        provinces.performItemClick(null, su, su);
        android.widget.GridView nz = picker.findViewById(R.id.package_grid);
        nz.performItemClick(null, 0, 0); // N, the last slot: the pick is returned
        assertTrue(picker.isFinishing());
        // Robolectric does not route the picker's result back, so the result code and intent are
        // handed to the settings screen by hand.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle();
        assertEquals("苏N", TestApp.prefs().getString("default_plate_num_pre", ""));
        assertEquals("苏N", text(settings, R.id.tv_car_plate_num_prefix));

        // The input mode starts as 手动输入. Choosing capture in its dialog stores mode 2 and updates
        // the label.
        assertEquals("手动输入", text(settings, R.id.tv_plate_gain));
        TestApp.tap(settings, R.id.rl_plate_gain);
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.tv_capture));
        assertEquals(2, TestApp.prefs().getInt("plate_num_gain_mode", 0));
        assertEquals("拍摄识别", text(settings, R.id.tv_plate_gain));
    }

    // The caller-ID page shows the server's help and turns the window on once call logs may be read.
    @Test
    public void callerIdWindowTurnsOnWithPermission() throws Exception {
        Activity help = tapOpen(settings, R.id.tv_float_window);
        android.webkit.WebView web = help.findViewById(R.id.webview);
        // The help text arrives from the server and is loaded as HTML data, so the test waits for
        // that load.
        TestApp.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("来电时显示车主"));
        Screens.save(help, "settings-caller-id");

        // Without the call-log permission the toggle only shows the permission dialog and leaves
        // the preference off.
        TestApp.press(help.findViewById(R.id.float_window));
        TestApp.idle();
        assertTrue(dialogShows(help.getString(R.string.format_float_window_permission_dialog_message)));
        assertFalse(TestApp.prefs().getBoolean("key_floating_window_open", false));

        // Once the permission is granted and the server knows a car owner, the same press turns
        // the window on and syncs the owners' phone numbers into the phone_data preferences.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        server.orderRoutes.cars.put("c1", new java.util.HashMap<>(java.util.Map.of("phone_num", "13700000009",
                "owner_name", "Zhao Lei", "plate_num", "皖A12345")));
        TestApp.press(help.findViewById(R.id.float_window));
        TestApp.idle();
        assertTrue(TestApp.prefs().getBoolean("key_floating_window_open", false));
        // Turning it on syncs the owners' phone book; a call from an owner shows the window, a tap on it searches.
        android.content.SharedPreferences book = help.getSharedPreferences("phone_data", 0);
        TestApp.waitFor(() -> book.getString("13700000009", "").contains("皖A12345"));
        // The receiver handles the phone-state broadcast, and a ringing call from the owner's
        // number then fills the floating view with the owner's name and plate.
        new com.draveto.auto.receiver.PhoneReceiver().onReceive(help, new Intent("android.intent.action.PHONE_STATE"));
        shadowOf((android.telephony.TelephonyManager) help.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "13700000009");
        View window = com.draveto.auto.receiver.PhoneReceiver.floatingView;
        assertTrue(texts(window).contains("Zhao Lei 皖A12345"));
        // A down and an up at the same point act as a tap, which starts a search with the caller's
        // number.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("13700000009", search.getStringExtra("extra_query_text"));
        assertNotNull(((SmartFragmentActivity) open(search)).getFragment());
        help.finish();
        // The app started again shows the window as on.
        settings = Robolectric.buildActivity(com.draveto.auto.main.ui.activity.MainActivity.class).setup().get();
        TestApp.tap(settings, R.id.tab_btn_more);
        assertEquals("开启", text(settings, R.id.tv_float_window_status));
    }

    // Feedback is checked for length and sent; help centre, privacy policy (the server's page), privacy and licence pages open.
    @Test
    public void feedbackAndPages() throws Exception {
        Activity feedback = tapOpen(settings, R.id.tv_feedback);
        EditText content = feedback.findViewById(R.id.content);
        Screens.save(feedback, "settings-feedback");
        // "  ab " has five characters but is still refused, so the 4-to-256 length check counts
        // only what is left after trimming.
        TestApp.typeInto(content, "  ab ");
        TestApp.press(feedback.findViewById(R.id.submit));
        assertEquals("反馈内容字数应在4到256之间", ShadowToast.getTextOfLatestToast());
        TestApp.typeInto(content, "请增加按月导出报表");
        TestApp.press(feedback.findViewById(R.id.submit));
        TestApp.waitFor(feedback::isFinishing);
        assertEquals("请增加按月导出报表", server.settingsRoutes.feedback.get(0).get("desc"));
        // The feedback carries employee guid 5001 from the login.
        assertEquals(5001L, server.settingsRoutes.feedback.get(0).get("employee_guid"));

        TestApp.tap(settings, R.id.tv_help_center);
        Intent help = shadowOf(settings).getNextStartedActivity();
        // The help centre URL travels in the extra, and opening the page clears the help
        // read-point flag.
        assertEquals(ApiPaths.helpCenterUrl, help.getStringExtra("cn.jpush.android.EXTRA"));
        open(help);
        assertFalse(TestApp.prefs().getBoolean("show_help_readpoint", true));

        TestApp.tap(settings, R.id.tv_ad_info);
        // The privacy policy opens as a URL pointing at the test server, and fetching it directly
        // confirms the server's page.
        String policy = shadowOf(settings).getNextStartedActivity().getDataString();
        assertEquals(server.url() + "/privacy-policy/", policy);
        assertTrue(new String(new java.net.URL(policy).openStream().readAllBytes(), "UTF-8").contains("<h3>隐私政策</h3>"));
        Activity privacy = tapOpen(settings, R.id.tv_privacy);
        // the page is handed over as it is, not read as percent-encoded (its '#' would end it)
        android.webkit.WebView page = privacy.findViewById(R.id.web_view);
        TestApp.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.trim().endsWith("</html>"));
        TestApp.tap(settings, R.id.tv_auth_file);
        assertTrue(dialogShows(settings.getString(R.string.app_license_file_auth)));
    }

    // The about page's server switch stores the server and logs out through the server.
    @Test
    public void aboutServerSwitchLogsOut() throws Exception {
        Activity about = tapOpen(settings, R.id.tv_about);
        Screens.save(about, "settings-about");
        about.findViewById(R.id.icon).performLongClick();
        Dialog servers = ShadowDialog.getLatestDialog();
        // The production entry is not selected because the app is pointed at the test server.
        assertFalse(servers.findViewById(R.id.server_prod).isSelected());
        TestApp.press(servers.findViewById(R.id.server_qa));
        TestApp.waitFor(() -> !TestApp.prefs().getBoolean("is_logged", true));
        // Choosing QA stores both the QA boss URL and the QA help URL, then logs out and starts
        // LoginActivity.
        assertEquals(ApiPaths.bossServerUrl, TestApp.prefs().getString("boss_url", ""));
        assertEquals(ApiPaths.qaHelpUrl, TestApp.prefs().getString("HELP_URL", ""));
        assertEquals("com.draveto.auto.main.ui.activity.LoginActivity", shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    // The day's activity is preloaded, its popup opens the activity page and the click and the time spent are counted.
    @Test
    public void adPopupCountsClickAndKeepTime() {
        app.ad.AdInfoModel ads = app.ad.AdInfoModel.getInstance();
        // The activity info is cached in preferences after login, so the test waits for it and
        // then checks that the cached id is 1.
        TestApp.waitFor(() -> !TestApp.prefs().getString("KEY_ACTIVITYINFO", "").isEmpty());
        assertEquals(1L, ads.getCachedActivity().getId());
        // Today's cached activity is announced to the main screen, which shows it while its window has focus.
        settings.onWindowFocusChanged(true);
        // The popup needs window focus, so focus is given before checkAndLoad, and idling lets the
        // ActivityInfoDialog show.
        ads.checkAndLoad();
        TestApp.idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof app.dialog.ActivityInfoDialog && popup.isShowing());
        // Pressing the image opens the activity's page and makes the server count one open for
        // activity 1.
        TestApp.press(popup.findViewById(R.id.iv_ad));
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals("http://127.0.0.1/activity/1/", page.getStringExtra("cn.jpush.android.EXTRA"));
        TestApp.waitFor(() -> server.settingsRoutes.activityStats.containsKey(1L)
                && server.settingsRoutes.activityStats.get(1L).get("open") == 1L);
        org.robolectric.android.controller.ActivityController<com.draveto.auto.notification.NotificationWebActivity> web =
                Robolectric.buildActivity(com.draveto.auto.notification.NotificationWebActivity.class, page).setup();
        // Taking the web page through pause, stop and destroy reports the time spent, counted
        // once. After that the cached activity is no longer showable.
        web.pause().stop().destroy();
        TestApp.waitFor(() -> server.settingsRoutes.activityStats.get(1L).get("keep") == 1L);
        assertFalse(ads.isShowable(ads.getCachedActivity()));
    }
}
