package com.draveto.auto;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: the reminder tab's task screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaskTest {

    /** Job 55: the to-do list from the reminder tab, a task added on its edit screen, then renamed from the list. */
    @Test
    public void dailyTodoIsAddedListedAndEdited() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            MainActivity main = TestApp.loginEmployee(server);
            main.findViewById(R.id.tab_btn_remind).performClick();
            TestApp.idle();
            TestApp.tap(main, R.id.activity_task_ll);
            ActivityController<SmartFragmentActivity> listScreen = Robolectric.buildActivity(SmartFragmentActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            SmartFragmentActivity list = listScreen.get();
            ListView tasks = list.findViewById(android.R.id.list);
            TestApp.waitFor(() -> tasks.getAdapter() != null);

            // the action bar's add button opens the edit screen in add mode
            android.view.ViewGroup bar = list.findViewById(R.id.action_bar);
            ImageButton add = lastImageButton(bar);
            add.performClick();
            SmartFragmentActivity edit = Robolectric.buildActivity(SmartFragmentActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            ((EditText) edit.findViewById(R.id.name)).setText("洗车回访");
            TestApp.tap(edit, R.id.btn_submit);
            TestApp.waitFor(edit::isFinishing);
            List<Map<String, Object>> store = server.mainRoutes.tasks.get("todo_task_count");
            assertEquals(1, store.size());
            assertEquals("Li Ming", store.get(0).get("implement_employee"));

            // back on the list (onResume reloads), the row opens the edit screen in update mode
            listScreen.pause().resume();
            TestApp.waitFor(() -> tasks.getAdapter().getCount() == 1);
            tasks.performItemClick(null, 0, 0);
            Intent open = shadowOf(list).getNextStartedActivity();
            SmartFragmentActivity update = Robolectric.buildActivity(SmartFragmentActivity.class, open).setup().get();
            EditText name = update.findViewById(R.id.name);
            assertEquals("洗车回访", name.getText().toString());
            name.setText("保养回访");
            // the executor row opens the employee picker (the shop's employees from the server); the pick comes back
            TestApp.tap(update, R.id.implement_employee);
            ShadowActivity.IntentForResult pick = shadowOf(update).getNextStartedActivityForResult();
            SmartFragmentActivity picker = Robolectric.buildActivity(SmartFragmentActivity.class, pick.intent).setup().get();
            RecyclerView employees = picker.findViewById(R.id.employee_rv);
            TestApp.waitFor(() -> employees.getChildCount() == 1 && employees.getAdapter().getItemViewType(0) == 1);
            employees.getChildAt(0).performClick();
            shadowOf(update).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            TestApp.idle();
            assertEquals("Li Ming", ((TextView) update.findViewById(R.id.implement_employee)).getText().toString());
            TestApp.tap(update, R.id.btn_submit);
            TestApp.waitFor(update::isFinishing);
            assertEquals("保养回访", store.get(0).get("name"));
            assertEquals(5001L, store.get(0).get("employee_guid"));
        } finally {
            server.stop();
        }
    }

    /** Job 56: a customer's booking on the list from the reminder tab; the plate dials the customer, the menu finishes or rejects it. */
    @Test
    public void bookingIsCalledAndFinished() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            List<Map<String, Object>> store = server.mainRoutes.tasks.get("book_task_count");
            // the booking a customer made through WeChat
            store.add(new java.util.HashMap<>(Map.of("guid", 41, "phone_num", "13700000009", "card_num", "",
                    "book_dt", "2026-12-15 10:00", "book_service", "洗车", "create_timestamp", 1765700000L, "done_flag", 0,
                    "remark", "", "car_info", Map.of("plate_num", "粤B12345", "exist", 0))));
            store.add(new java.util.HashMap<>(Map.of("guid", 42, "phone_num", "13700000008", "card_num", "",
                    "book_dt", "2026-12-16 09:00", "book_service", "保养", "create_timestamp", 1765600000L, "done_flag", 0,
                    "remark", "", "car_info", Map.of("plate_num", "粤B54321", "exist", 1))));
            MainActivity main = TestApp.loginEmployee(server);
            main.findViewById(R.id.tab_btn_remind).performClick();
            TestApp.idle();
            TestApp.tap(main, R.id.activity_book_ll);
            SmartFragmentActivity list = Robolectric.buildActivity(SmartFragmentActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ListView bookings = list.findViewById(android.R.id.list);
            TestApp.waitFor(() -> bookings.getChildCount() == 2);
            android.view.View row = bookings.getChildAt(0);

            row.findViewById(R.id.plate_view).performClick();
            Intent dial = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:13700000009", dial.getData().toString());

            row.findViewById(R.id.order_menu_btn).performClick();
            java.lang.reflect.Field field = bookings.getAdapter().getClass().getDeclaredField("popup");
            field.setAccessible(true);
            android.widget.PopupWindow popup = (android.widget.PopupWindow) field.get(bookings.getAdapter());
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(R.id.menu_layout).performClick();
            TestApp.idle();
            ((app.dialog.BaseDialog) TestApp.shownDialog()).getNegativeButton().performClick();
            TestApp.waitFor(() -> bookings.getChildCount() == 1);
            assertEquals(1, store.get(0).get("done_flag"));

            // the other one is rejected: after the warning it is deleted on the server and leaves the list
            bookings.getChildAt(0).findViewById(R.id.order_menu_btn).performClick();
            popup.getContentView().findViewById(R.id.return_order_layout).performClick();
            TestApp.idle();
            Thread.sleep(1100); // Utils.isFastClick drops a second tap within a second
            ((app.dialog.BaseDialog) TestApp.shownDialog()).getNegativeButton().performClick();
            TestApp.waitFor(() -> bookings.getChildCount() == 0);
            assertEquals(1, store.size());
        } finally {
            server.stop();
        }
    }

    private static ImageButton lastImageButton(android.view.ViewGroup group) {
        ImageButton found = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof ImageButton) found = (ImageButton) child;
            else if (child instanceof android.view.ViewGroup) {
                ImageButton inner = lastImageButton((android.view.ViewGroup) child);
                if (inner != null) found = inner;
            }
        }
        return found;
    }
}
