package com.draveto.auto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.draveto.auto.main.ui.activity.LoginActivity;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the stub server the app points at, and an employee's login through LoginActivity. */
public final class TestApp {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    private TestApp() {}

    /** Starts the stub server and points the app's boss server setting (AboutFragment's switch) at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer().start();
        prefs().edit().putString("boss_url", server.url()).commit();
        return server;
    }

    public static android.content.SharedPreferences prefs() {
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

    /**
     * As a user on the login screen: types the phone, taps the button (agreeing to the privacy notice when it opens),
     * picks the chain shop at shopIndex when the shop list asks, types the password and taps the button again.
     * Returns the activity the app starts next (null when none).
     */
    public static Intent login(LoginActivity login, String phone, int shopIndex, String password) {
        ((EditText) login.findViewById(R.id.username_edit)).setText(phone);
        tap(login, R.id.login_btn);
        agreePrivacy(login);
        View form = login.findViewById(R.id.login_form_layout);
        waitFor(() -> form.getVisibility() == View.VISIBLE
                || (shownDialog() != null && shownDialog().findViewById(R.id.server_list) != null));
        if (form.getVisibility() != View.VISIBLE) {
            ListView list = shownDialog().findViewById(R.id.server_list);
            list.performItemClick(list.getChildAt(shopIndex), shopIndex, list.getItemIdAtPosition(shopIndex));
            idle();
        }
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        tap(login, R.id.login_btn);
        waitFor(() -> prefs().getBoolean("is_logged", false) || ShadowToast.shownToastCount() > toasts);
        Intent next = null;
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) {
            if (!i.getComponent().getClassName().equals(SmartFragmentActivity.class.getName())) next = i;
        }
        return next;
    }

    /** Answers the privacy notice the login opens with its own agree button. */
    public static void agreePrivacy(Activity login) {
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        if (started == null) return;
        Activity privacy = Robolectric.buildActivity(SmartFragmentActivity.class, started.intent).setup().get();
        privacy.findViewById(R.id.agree).performClick();
        idle();
        shadowOf(login).receiveResult(started.intent, shadowOf(privacy).getResultCode(), null);
        idle();
    }

    /** Taps a view the way a user does: a second after the app's last click (Utils.isFastClick drops faster ones). */
    public static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        try {
            Field last = Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            long wait = (long) last.get(null) + 1050 - System.currentTimeMillis();
            if (wait > 0) Thread.sleep(wait);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(id).performClick();
        idle();
    }

    /** The dialog on screen, or null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while the app's worker threads run, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; ; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out, dialog: " + shownDialog() + ", toast: " + ShadowToast.getTextOfLatestToast(), i < 1000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
