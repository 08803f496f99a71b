/*
 * Robolectric tests of the main screen against the server that every ServerTest provides. The
 * first test seeds orders and a to-do task straight into the server's route maps and opens the
 * main screen. It waits for three asynchronous results (the shop name, a push registration the
 * server records, and the reminder dot) before it checks the counts, then presses each tab in turn
 * and checks which pager page it selects. The second test presses every clickable view on each tab
 * and lists those that start neither an activity nor a new dialog. addOrder, text and collect are
 * the shared helpers.
 */
package com.draveto.auto;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.draveto.auto.business.ui.fragment.BusinessHomeFragment;
import com.draveto.auto.business.ui.fragment.DailyBusinessFragment;
import com.draveto.auto.main.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.fragment.SettingsFragment;
import app.purchase.ui.ReportMenuFragment;
import app.purchase.ui.StorageMenuFragment;
import app.ui.ActivityCardFragment;
import cn.jpush.android.api.JPushInterface;
import stubserver.OrderRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with its five tabs, their numbers from the stub, and the start-up chores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest extends ServerTest {

    /**
     * Puts an order straight into the server's order map under its guid, without going through the
     * app; a second call with the same guid replaces the first. The plate ends in the guid, so
     * guid 3 gives "粤B12343". Start and debt time are now in seconds, which keeps the order inside
     * today's range. A serviceState of 0 adds no service line.
     */
    static void addOrder(StubServer server, long guid, int status, int serviceState) {
        OrderRoutes.Order order = new OrderRoutes.Order();
        order.guid = guid;
        order.plate = "粤B1234" + guid;
        order.status = status;
        order.start = order.debtTs = System.currentTimeMillis() / 1000;
        // Copied into a HashMap because Map.of is immutable, so the line's fields can still be
        // changed later.
        if (serviceState != 0) order.services.add(new java.util.HashMap<>(Map.of("order_state", serviceState)));
        server.orderRoutes.orders.put(guid, order);
    }

    static String text(View root, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // the id is absent under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mainShowsFiveTabsWithTheStubsNumbersAndRunsTheStartUpChores() throws Exception {
        // Expected counts: the two open orders give 2 to collect and one each to the ordered and
        // dispatched counts, by their service states 1001 and 1002; the DEBT order gives 1 owed.
        addOrder(server, 1, OrderRoutes.OPEN, 1001);
        addOrder(server, 2, OrderRoutes.OPEN, 1002);
        addOrder(server, 3, OrderRoutes.DEBT, 0);
        // One task with done_flag 0 is what makes the red reminder dot below appear.
        server.mainRoutes.tasks.get("todo_task_count").add(new java.util.HashMap<>(Map.of("done_flag", 0)));
        MainActivity main = TestApp.mainScreen(server);
        View home = main.findViewById(R.id.pager);
        // The three conditions arrive from separate requests, so all are awaited together before
        // any count is read; the server stores the push registration under key 5001.
        TestApp.waitFor(() -> "中山路店".equals(text(home, R.id.shopNameView))
                && server.mainRoutes.jpushRids.containsKey(5001L)
                && main.findViewById(R.id.remind_red_point).getVisibility() == View.VISIBLE);
        assertEquals("李明", text(home, R.id.employeeNameView));
        assertEquals("1", text(home, R.id.orderedCountView));
        assertEquals("1", text(home, R.id.dispatchedCountView));
        assertEquals("2", text(home, R.id.collectOrderCountView));
        assertEquals("1", text(home, R.id.debtOrderCountView));
        // The id the server received must be the one the push library reports for this app.
        assertEquals(JPushInterface.getRegistrationID(main), server.mainRoutes.jpushRids.get(5001L));
        // Awaited on its own because this preference is written after start-up, not together with
        // the counts.
        TestApp.waitFor(() -> "粤B".equals(TestApp.prefs().getString("default_plate_num_pre", "")));

        // the daily numbers: today's page counts the three orders started today
        BusinessHomeFragment business = (BusinessHomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The business page's children are found by title rather than by index; get() throws if no
        // page is titled 今日.
        DailyBusinessFragment today = (DailyBusinessFragment) business.getChildFragmentManager().getFragments().stream()
                .filter(f -> "今日".equals(((DailyBusinessFragment) f).getTitle())).findFirst().get();
        // The first child of today's page is the count label; all three seeded orders started now,
        // so it ends with 3.
        TestApp.waitFor(() -> ((TextView) ((ViewGroup) today.getView()).getChildAt(0)).getText().toString().endsWith("3"));
        Screens.save(main, "main-0-home");

        // pages and tabs are parallel: pressing tabs[i] must show pager item i, whose fragment is
        // of class pages[i].
        Class<?>[] pages = {BusinessHomeFragment.class, StorageMenuFragment.class, ReportMenuFragment.class,
                ActivityCardFragment.class, SettingsFragment.class};
        int[] tabs = {R.id.tab_btn_online, R.id.tab_btn_local, R.id.tab_btn_statistics, R.id.tab_btn_remind, R.id.tab_btn_more};
        ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < tabs.length; i++) {
            TestApp.press(main.findViewById(tabs[i]));
            // One second of main-looper time lets the page change and any posted work finish
            // before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i, pager.getCurrentItem());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            // instantiateItem returns the fragment the adapter already holds for position i, so
            // its class names the page shown.
            assertEquals(pages[i], pager.getAdapter().instantiateItem(pager, i).getClass());
            Screens.save(main, "main-" + i + "-" + pages[i].getSimpleName());
        }
    }

    /** Every clickable view of each tab opens a screen or a dialog (what the code opens behind it). */
    @Test
    public void everyButtonOfTheTabsOpensSomething() throws Exception {
        // Idle lets the screen's first loads settle before its views are collected.
        MainActivity main = TestApp.loginEmployee(server);
        TestApp.idle();
        ViewPager pager = main.findViewById(R.id.pager);
        List<String> dead = new ArrayList<>();
        // Five pager items, one for each tab of the first test.
        for (int i = 0; i < 5; i++) {
            pager.setCurrentItem(i);
            TestApp.idle();
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            List<View> buttons = new ArrayList<>();
            collect(page.getView(), buttons);
            for (View button : buttons) {
                // Failures are reported as page class plus the view's resource entry name; collect
                // keeps only views with an id, so the lookup always has one to work with.
                String name = page.getClass().getSimpleName() + "/" + main.getResources().getResourceEntryName(button.getId());
                if (name.endsWith("/left")) continue; // the action bar's back button: it closes the host
                // The latest dialog before the click; a new dialog is told apart from it by
                // identity, not merely by being non-null.
                Dialog before = ShadowDialog.getLatestDialog();
                try {
                    button.performClick();
                } catch (Throwable e) {
                    dead.add(name + " threw " + e);
                    continue;
                }
                Intent next = null;
                Dialog after = null;
                // Polls up to 300 rounds of idle plus a 10 ms sleep, about three seconds, and ends
                // at the first started activity or new dialog. getNextStartedActivity also removes
                // the intent, so a start is never credited to a later button.
                for (int wait = 0; wait < 300 && next == null && (after == null || after == before); wait++) {
                    TestApp.idle();
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    after = ShadowDialog.getLatestDialog();
                    if (next == null && (after == null || after == before)) Thread.sleep(10);
                }
                if (next == null && (after == null || after == before)) dead.add(name);
                // A new dialog is dismissed so it does not cover the next button; it remains the
                // latest dialog, which the next button then records as its before.
                if (after != null && after != before) after.dismiss();
            }
        }
        // The failure message lists each dead view, and each view that threw, one per line.
        assertTrue(String.join("\n", dead), dead.isEmpty());
    }

    /**
     * Walks the tree depth-first, each parent before its children. A view is kept only if it has a
     * click listener, an id, and isShown, which also needs every ancestor to be visible, so
     * buttons in hidden parts are skipped.
     */
    static void collect(View view, List<View> out) {
        if (view.hasOnClickListeners() && view.getId() != View.NO_ID && view.isShown()) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
