/*
 * Robolectric tests that drive the app's update flow from start to finish against a StubServer
 * started by each test. Each test publishes a release through server.mainRoutes.publish and logs
 * an employee in with TestApp.loginEmployee. It then checks the dialogs the app shows through
 * ShadowDialog, the views and the intents the app started. Conditions are polled with
 * TestApp.waitFor rather than asserted at once. Every test stops its server in a finally block, so
 * a failing assert still shuts it down. The shows helper searches a dialog's view tree for a given
 * text.
 */
package com.draveto.auto;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.dialog.TaskResultDialog;
import com.draveto.auto.main.data.model.AppVersion;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.service.DownloadService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer release on the boss server is offered at start, downloads through DownloadService and goes to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void aNewerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            // 18 ASCII characters repeated 30000 times give a 540000-byte package, so the
            // byte-for-byte compare at the end checks a real transfer rather than a one-byte body.
            byte[] apk = "the 2.0.1 package ".repeat(30000).getBytes(StandardCharsets.UTF_8);
            // 2000001 is shown as "2.0.1" (the assert below), just as 1 becomes "0.0.1" in the
            // notes test; the 0 makes the release optional, whereas the forced test passes 1.
            Map<String, Object> release = server.mainRoutes.publish(2000001, AppConstants.channel, "修复若干问题", 0, apk);
            // the download service MainActivity binds, as the system would connect it
            Application app = RuntimeEnvironment.getApplication();
            DownloadService service = Robolectric.setupService(DownloadService.class);
            // Registers this service instance's binder, so that a bindService for DownloadService
            // is answered with it.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                    service.onBind(new Intent(app, DownloadService.class)));

            MainActivity main = TestApp.loginEmployee(server);
            // The offer dialog and the red point both have to appear before the offer can be read.
            TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && main.findViewById(R.id.update_red_point).getVisibility() == View.VISIBLE);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("2.0.1", ((TextView) offer.findViewById(R.id.tv_version)).getText().toString());
            assertEquals("修复若干问题", ((TextView) offer.findViewById(R.id.tv_message)).getText().toString());
            // Accepting the offer is what starts the download.
            TestApp.press(offer.findViewById(R.id.btn_ok));

            AppVersion version = new AppVersion();
            version.readFromJson(new JSONObject(server.gson.toJson(release)));
            File file = new File(version.toDownloadEntry().localPath);
            // At most 300 rounds of 100 ms, about 30 seconds; the loop ends once the file exists,
            // and the asserts below fail if it never does.
            for (int wait = 0; wait < 300 && !file.exists(); wait++) { // a download may take a while on a busy machine
                TestApp.idle();
                Thread.sleep(100);
            }
            // A one-element array, because the lambda cannot assign to a local variable.
            Intent[] install = new Intent[1];
            TestApp.waitFor(() -> {
                Intent next = shadowOf(app).getNextStartedActivity(); // (the login's screens come first)
                // Earlier started activities are skipped; only an ACTION_VIEW intent is kept as
                // the installer hand-off.
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install[0] = next;
                return install[0] != null;
            });
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            // The MIME type of an APK, which the installer opens.
            assertEquals("application/vnd.android.package-archive", install[0].getType());
        } finally {
            server.stop();
        }
    }

    /** No newer release: the start's silent check shows nothing; the check in the settings tab says this is the latest. */
    @Test
    public void withoutANewerReleaseTheStartIsSilentAndTheSettingsCheckSaysLatest() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            server.mainRoutes.publish(1, AppConstants.channel, "当前版本", 0, new byte[]{1});
            MainActivity main = TestApp.loginEmployee(server);
            // Version 1 is not newer, yet the red point still appears; the test only uses it as a
            // sign that the start's check has run, then asserts that no dialog is showing.
            TestApp.waitFor(() -> main.findViewById(R.id.update_red_point).getVisibility() == View.VISIBLE);
            Dialog start = ShadowDialog.getLatestDialog();
            // A null dialog means none was ever shown; one that is not showing was dismissed.
            assertTrue(start == null || !start.isShowing());

            ViewPager pager = main.findViewById(R.id.pager);
            TestApp.press(main.findViewById(R.id.tab_btn_more));
            TestApp.idle();
            ((Fragment) pager.getAdapter().instantiateItem(pager, 4)).getView().findViewById(R.id.tv_check_update).performClick();
            // The latest dialog must differ from the one seen at start, so a leftover dialog
            // cannot satisfy the wait.
            TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != start && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ShadowDialog.getLatestDialog() instanceof TaskResultDialog);
            assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.is_latest_version)));
        } finally {
            server.stop();
        }
    }

    /** A forced release: the offer has no cancel button, and back closes the app instead of the offer. */
    @Test
    public void aForcedReleaseCannotBeDeclined() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            // The fourth argument 1 marks the release as forced.
            server.mainRoutes.publish(2000002, AppConstants.channel, "必须升级", 1, new byte[]{1});
            MainActivity main = TestApp.loginEmployee(server);
            TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, offer.findViewById(R.id.btn_cancel).getVisibility());
            offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            TestApp.idle();
            // After back the offer is still showing and the activity is finishing: the key closes
            // the app, not the dialog.
            assertTrue(offer.isShowing());
            assertTrue(main.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** The settings tab's 更新日志 row: UpdateInfoFragment loads the server's notes page, which lists the published release. */
    @Test
    public void releaseNotesPageListsTheReleases() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            server.mainRoutes.publish(1, AppConstants.channel, "新增会员二维码", 0, new byte[]{1});
            MainActivity main = TestApp.loginEmployee(server);
            TestApp.tap(main, R.id.tab_btn_more);
            while (shadowOf(main).getNextStartedActivity() != null) ;
            TestApp.tap(main, R.id.tv_update_info);
            // Robolectric does not launch activities itself, so the started intent is turned into
            // a running SmartFragmentActivity here.
            Activity notes = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) notes.findViewById(R.id.wv_update)).getLastLoadedUrl();
            assertEquals(server.url() + "/update-info/", url);
            String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8); // as the WebView loads it
            // Version code 1 is listed as 0.0.1, next to its message.
            assertTrue(page, page.contains("<h3>0.0.1</h3>") && page.contains("新增会员二维码"));
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first search that returns true at the first TextView, or subclass such as a Button,
     * whose text equals the given text; a view that is neither a TextView nor a ViewGroup ends its
     * branch with false.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
