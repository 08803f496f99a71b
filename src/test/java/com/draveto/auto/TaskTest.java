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


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminder tab's task screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaskTest extends ServerTest {

    /** The to-do list from the reminder tab, a task added on its edit screen, then renamed from the list. */
    @Test
    public void dailyTodoIsAddedListedAndEdited() throws Exception {
        MainActivity main = TestApp.loginEmployee(server);
        TestApp.press(main.findViewById(R.id.tab_btn_remind));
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
        TestApp.typeInto(edit.findViewById(R.id.name), "洗车回访");
        TestApp.tap(edit, R.id.btn_submit);
        TestApp.waitFor(edit::isFinishing);
        List<Map<String, Object>> store = server.mainRoutes.tasks.get("todo_task_count");
        assertEquals(1, store.size());
        assertEquals("李明", store.get(0).get("implement_employee"));

        // back on the list (onResume reloads), the row opens the edit screen in update mode
        listScreen.pause().resume();
        TestApp.waitFor(() -> tasks.getAdapter().getCount() == 1);
        tasks.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        SmartFragmentActivity update = Robolectric.buildActivity(SmartFragmentActivity.class, open).setup().get();
        EditText name = update.findViewById(R.id.name);
        assertEquals("洗车回访", name.getText().toString());
        TestApp.typeInto(name, "保养回访");
        // the executor row opens the employee picker (the shop's employees from the server); the pick comes back
        TestApp.tap(update, R.id.implement_employee);
        ShadowActivity.IntentForResult pick = shadowOf(update).getNextStartedActivityForResult();
        SmartFragmentActivity picker = Robolectric.buildActivity(SmartFragmentActivity.class, pick.intent).setup().get();
        RecyclerView employees = picker.findViewById(R.id.employee_rv);
        TestApp.waitFor(() -> employees.getChildCount() == 1 && employees.getAdapter().getItemViewType(0) == 1);
        employees.getChildAt(0).performClick();
        shadowOf(update).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle();
        assertEquals("李明", ((TextView) update.findViewById(R.id.implement_employee)).getText().toString());
        TestApp.tap(update, R.id.btn_submit);
        TestApp.waitFor(update::isFinishing);
        assertEquals("保养回访", store.get(0).get("name"));
        assertEquals(5001L, store.get(0).get("employee_guid"));
    }

    /** A customer's booking on the list from the reminder tab; the plate dials the customer, the menu finishes, replies to or rejects it. */
    @Test
    public void bookingIsCalledAndFinished() throws Exception {
        List<Map<String, Object>> store = server.mainRoutes.tasks.get("book_task_count");
        // the booking a customer made through WeChat
        store.add(new java.util.HashMap<>(Map.of("guid", 41, "phone_num", "13700000009", "card_num", "",
                "book_dt", "2026-12-15 10:00", "book_service", "洗车", "create_timestamp", 1765700000L, "done_flag", 0,
                "remark", "", "car_info", Map.of("plate_num", "粤B12345", "exist", 0))));
        store.add(new java.util.HashMap<>(Map.of("guid", 42, "phone_num", "13700000008", "card_num", "V000001",
                "book_dt", "2026-12-16 09:00", "book_service", "保养", "create_timestamp", 1765600000L, "done_flag", 0,
                "remark", "", "car_info", Map.of("plate_num", "粤B54321", "exist", 1))));
        MainActivity main = TestApp.loginEmployee(server);
        SmartFragmentActivity list = open(main, R.id.activity_book_ll);
        ListView bookings = list.findViewById(android.R.id.list);
        TestApp.waitFor(() -> bookings.getChildCount() == 2);
        android.view.View row = bookings.getChildAt(0);

        TestApp.press(row.findViewById(R.id.plate_view));
        Intent dial = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000009", dial.getData().toString());

        TestApp.press(row.findViewById(R.id.order_menu_btn));
        android.widget.PopupWindow popup = (android.widget.PopupWindow) field(bookings.getAdapter(), "popup");
        assertTrue(popup.isShowing());
        TestApp.press(popup.getContentView().findViewById(R.id.menu_layout));
        TestApp.idle();
        confirm();
        TestApp.waitFor(() -> bookings.getChildCount() == 1);
        assertEquals(1, store.get(0).get("done_flag"));

        // the other one is answered: its member has WeChat bound, the reply screen sends the new time
        server.taskRoutes.wechatCards.add("V000001");
        TestApp.press(bookings.getChildAt(0).findViewById(R.id.order_menu_btn));
        TestApp.press(popup.getContentView().findViewById(R.id.prebook_layout));
        SmartFragmentActivity reply = next(list);
        EditText remark = reply.findViewById(R.id.remark_edit);
        TestApp.waitFor(() -> remark.getText().length() > 0);
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(1);
        ((app.reminder.ReservationFragment) reply.getSupportFragmentManager().getFragments().get(0))
                .onDateSet(null, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        TestApp.typeInto(reply.findViewById(R.id.reservation_text), "预约已确认");
        TestApp.tap(reply, R.id.submit);
        TestApp.waitFor(reply::isFinishing);
        assertEquals(1, store.get(1).get("replies"));
        assertEquals("预约已确认", store.get(1).get("reply_title"));
        assertTrue(((String) store.get(1).get("book_dt")).startsWith(day.toString()));

        // the other one is rejected: after the warning it is deleted on the server and leaves the list
        TestApp.press(bookings.getChildAt(0).findViewById(R.id.order_menu_btn));
        TestApp.press(popup.getContentView().findViewById(R.id.return_order_layout));
        TestApp.idle();
        Thread.sleep(1100); // Utils.isFastClick drops a second tap within a second
        confirm();
        TestApp.waitFor(() -> bookings.getChildCount() == 0);
        assertEquals(1, store.size());
    }

    /** A scheduled return visit on the invitation list; its detail edits it, the owner gets a WeChat reminder, then it is finished. */
    @Test
    public void invitationIsEditedRemindedAndFinished() throws Exception {
        List<Map<String, Object>> store = server.mainRoutes.tasks.get("invitation_task_count");
        long now = System.currentTimeMillis() / 1000L;
        store.add(row("guid", 61, "name", "粤B12345-保养", "plate_num", "粤B12345", "launch_employee", "",
                "create_timestamp", now - 86400, "tips_timestamp", now, "done_flag", 0, "remark", "", "service", "保养",
                "last_service_timestamp", now - 90 * 86400, "owner_name", "王先生", "owner_phone", "13700000009"));
        SmartFragmentActivity list = open(TestApp.loginEmployee(server), R.id.activity_invite_ll);
        ListView rows = list.findViewById(R.id.list_item);
        TestApp.waitFor(() -> rows.getChildCount() == 2); // today's header and the task

        rows.performItemClick(rows.getChildAt(1), 1, 1);
        SmartFragmentActivity detail = next(list);
        EditText name = detail.findViewById(R.id.customer_tv);
        TestApp.waitFor(() -> name.getText().toString().equals("粤B12345-保养"));
        TestApp.typeInto(detail.findViewById(R.id.remark_edit), "周六上午方便");
        TestApp.tap(detail, R.id.confirm_btn);
        TestApp.waitFor(detail::isFinishing);
        assertEquals("周六上午方便", store.get(0).get("remark"));

        server.taskRoutes.wechatPlates.add("粤B12345");
        TestApp.press(rows.getChildAt(1).findViewById(R.id.btn_option));
        TestApp.idle();
        TestApp.press(rows.getChildAt(1).findViewById(R.id.btn_remind));
        submit(list, R.id.remind_submit);
        List<Map<String, Object>> sent = (List<Map<String, Object>>) store.get(0).get("reminders");
        assertEquals("保养", sent.get(0).get("remind_service"));

        TestApp.press(rows.getChildAt(1).findViewById(R.id.btn_option));
        TestApp.idle();
        TestApp.press(rows.getChildAt(1).findViewById(R.id.btn_done));
        TestApp.idle();
        confirm();
        TestApp.waitFor(() -> rows.getChildCount() == 0);
        assertEquals(1, store.get(0).get("done_flag"));
    }

    /** A maintenance reminder on its list; the menu sends the owner a WeChat reminder, then ignores it. */
    @Test
    public void maintenanceReminderIsSentAndIgnored() throws Exception {
        List<Map<String, Object>> store = server.mainRoutes.tasks.get("mechanic_task_count");
        long now = System.currentTimeMillis() / 1000L;
        store.add(row("guid", 71, "plate_num", "粤B12345", "notify_text", "", "next_ts", now + 7 * 86400, "curr_ts", now,
                "next_km", 25000, "curr_km", 20000, "collect_order_guid", 0, "owner_phone", "13700000009", "brand", "大众",
                "model", "朗逸", "owner_name", "王先生", "remark", "", "done_flag", 0));
        server.taskRoutes.wechatPlates.add("粤B12345");
        SmartFragmentActivity list = open(TestApp.loginEmployee(server), R.id.activity_pm_reminder_ll);
        ListView rows = list.findViewById(android.R.id.list);
        TestApp.waitFor(() -> rows.getChildCount() == 1);
        TestApp.press(rows.getChildAt(0).findViewById(R.id.iv_more));
        android.widget.PopupWindow menu = (android.widget.PopupWindow) field(list.getSupportFragmentManager()
                .getFragments().get(0), "menuPopup");
        TestApp.press(menu.getContentView().findViewById(R.id.send_order_plate_num));
        submit(list, R.id.remind_submit);
        assertEquals(1, store.get(0).get("reply_count"));
        assertTrue(((String) ((List<Map<String, Object>>) store.get(0).get("reminders")).get(0).get("remark")).contains("25000"));

        TestApp.waitFor(() -> rows.getChildCount() == 1); // reloaded after the reply
        TestApp.press(rows.getChildAt(0).findViewById(R.id.iv_more));
        TestApp.press(menu.getContentView().findViewById(R.id.view_order_plate_num));
        TestApp.idle();
        confirm();
        TestApp.waitFor(() -> rows.getChildCount() == 0);
        assertEquals(1, store.get(0).get("done_flag"));
    }

    /** A car whose compulsory insurance ends in ten days is listed; the menu sends the owner a WeChat reminder, then ignores it. */
    @Test
    public void insuranceReminderIsSentAndIgnored() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        server.orderRoutes.cars.put("粤B12345", row("plate_num", "粤B12345", "owner_name", "王先生", "phone_num", "13700000009",
                "brand", "大众", "model", 0, "remark", "", "compulsory_ins_expire_ts", now + 10 * 86400,
                "commercial_ins_expire_ts", 0L, "inspection_expire_ts", now + 200 * 86400));
        server.taskRoutes.wechatPlates.add("粤B12345");
        SmartFragmentActivity list = open(TestApp.loginEmployee(server), R.id.activity_reserve_4s_ll);
        ListView rows = list.findViewById(android.R.id.list);
        TestApp.waitFor(() -> rows.getChildCount() == 1);
        Object menus = field(list.getSupportFragmentManager().getFragments().get(0), "dataHelper");
        TestApp.press(rows.getChildAt(0).findViewById(R.id.remind_btn));
        android.widget.PopupWindow menu = (android.widget.PopupWindow) field(menus, "popup");
        TestApp.press(menu.getContentView().findViewById(R.id.menu_item_add));
        submit(list, R.id.confirmButton, "交强险即将到期");
        Map<String, Object> task = server.taskRoutes.carTasks.values().iterator().next();
        assertEquals(1, task.get("reply_count"));
        assertEquals("交强险即将到期", ((List<Map<String, Object>>) task.get("reminders")).get(0).get("title"));
        TestApp.waitFor(() -> rows.getChildCount() == 1 && ((com.draveto.auto.model.BaseRemindTaskBean) rows.getAdapter()
                .getItem(0)).getReply_count() == 1); // reloaded after the reply
        TestApp.tap(list, R.id.unreplied_cb);
        assertEquals(0, rows.getAdapter().getCount());
        TestApp.tap(list, R.id.replied_cb);
        TestApp.waitFor(() -> rows.getChildCount() == 1);

        TestApp.press(rows.getChildAt(0).findViewById(R.id.remind_btn));
        TestApp.press(menu.getContentView().findViewById(R.id.menu_item_view));
        TestApp.idle();
        confirm();
        TestApp.waitFor(() -> rows.getChildCount() == 0);
        assertEquals(1, task.get("done_flag"));
    }

    /** A car due for its annual inspection is listed; the row's menu reminds the owner, moves the date, then closes the reminder. */
    @Test
    public void inspectionReminderIsSentAndClosed() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        server.orderRoutes.cars.put("粤B12345", row("plate_num", "粤B12345", "owner_name", "王先生", "phone_num", "13700000009",
                "brand", "大众", "model", 0, "remark", "", "compulsory_ins_expire_ts", now + 200 * 86400,
                "commercial_ins_expire_ts", 0L, "inspection_expire_ts", now + 5 * 86400));
        server.taskRoutes.wechatPlates.add("粤B12345");
        MainActivity main = TestApp.loginEmployee(server);
        SmartFragmentActivity list = open(main, R.id.activity_reserve_ll);
        ListView rows = list.findViewById(android.R.id.list);
        TestApp.waitFor(() -> rows.getChildCount() == 1);
        // the tab's badge counts the computed reminder (the count view of the inspection entry)
        TestApp.waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.activity_count_reserve_tv)).getText().toString()));
        TestApp.press(rows.getChildAt(0).findViewById(R.id.remind_btn));
        pickMenu(1);
        submit(list, R.id.confirmButton, "年检提醒");
        Map<String, Object> task = server.taskRoutes.carTasks.values().iterator().next();
        assertEquals(1, task.get("reply_count"));
        assertEquals("年检提醒", ((List<Map<String, Object>>) task.get("reminders")).get(0).get("title"));
        // the reminded car is under 已回复, not 未回复
        TestApp.waitFor(() -> rows.getChildCount() == 1 && ((com.draveto.auto.model.BaseRemindTaskBean) rows.getAdapter()
                .getItem(0)).getReply_count() == 1);
        TestApp.tap(list, R.id.unreplied_cb);
        assertEquals(0, rows.getAdapter().getCount());
        TestApp.tap(list, R.id.replied_cb);
        assertEquals(1, rows.getAdapter().getCount());
        TestApp.tap(list, R.id.replied_cb); // unticked: no reply filter

        // the date edit (PlateInspectionFragment) moves the inspection date and leaves the rest of the car
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(20);
        TestApp.press(rows.getChildAt(0).findViewById(R.id.remind_btn));
        pickMenu(2);
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        SmartFragmentActivity dateScreen = Robolectric.buildActivity(SmartFragmentActivity.class, edit.intent).setup().get();
        TestApp.press(dateScreen.findViewById(R.id.tv_date));
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) TestApp.shownDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.tap(dateScreen, R.id.tv_submit);
        TestApp.waitFor(dateScreen::isFinishing);
        shadowOf(list).receiveResult(edit.intent, shadowOf(dateScreen).getResultCode(), null);
        TestApp.waitFor(() -> rows.getChildCount() == 1 && ((TextView) rows.getChildAt(0)
                .findViewById(R.id.expired_date_tv)).getText().toString().endsWith(day.toString()));
        Map<String, Object> car = server.orderRoutes.cars.get("粤B12345");
        assertEquals("王先生", car.get("owner_name"));
        assertEquals(now + 200 * 86400, car.get("compulsory_ins_expire_ts"));

        TestApp.press(rows.getChildAt(0).findViewById(R.id.remind_btn));
        pickMenu(3);
        confirm();
        TestApp.waitFor(() -> rows.getChildCount() == 0);
        assertEquals(1, server.taskRoutes.carTasks.get("inspection|粤B12345|" + car.get("inspection_expire_ts")).get("done_flag"));
    }

    /** The notices list (notification permission granted); a notice with more opens its page and is marked read, the menu marks all read. */
    @Test
    public void noticesAreReadAndOpened() throws Exception {
        List<Map<String, Object>> store = server.mainRoutes.tasks.get("sys_tips_count");
        long now = System.currentTimeMillis() / 1000L;
        store.add(row("guid", 81, "msg_type", 1, "msg_type_desc", "系统通知", "content", "新版本上线", "create_ts", now,
                "read_flag", 0, "done_flag", 0, "more_flag", 1, "url", "https://example.com/notice/81"));
        store.add(row("guid", 82, "msg_type", 1, "msg_type_desc", "系统通知", "content", "春节放假安排", "create_ts", now - 60,
                "read_flag", 0, "done_flag", 0, "more_flag", 0, "url", ""));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        SmartFragmentActivity list = open(TestApp.loginEmployee(server), R.id.activity_reminder_ll);
        RecyclerView tips = list.findViewById(R.id.recycler_view);
        TestApp.waitFor(() -> tips.getChildCount() == 2);
        tips.getChildAt(0).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals("com.draveto.auto.notification.NotificationWebActivity", page.getComponent().getClassName());
        assertEquals("https://example.com/notice/81", page.getStringExtra("cn.jpush.android.EXTRA"));
        TestApp.waitFor(() -> Integer.valueOf(1).equals(store.get(0).get("read_flag")));
        assertEquals(android.view.View.GONE, tips.getChildAt(0).findViewById(R.id.red_dot).getVisibility());

        TestApp.press(lastImageButton(list.findViewById(R.id.action_bar)));
        TestApp.idle();
        android.widget.ListPopupWindow filter = (android.widget.ListPopupWindow) field(
                list.getSupportFragmentManager().getFragments().get(0), "filterPopup");
        filter.performItemClick(1);
        TestApp.waitFor(() -> Integer.valueOf(1).equals(store.get(1).get("read_flag")));
        // the list reloads after marking all read: wait for it, or its reply lands in the next test
        TestApp.waitFor(() -> tips.getChildAt(1).findViewById(R.id.red_dot).getVisibility() == android.view.View.GONE);
    }

    /** A booking's push reaches the receiver; its dialog's view button opens the bookings with the new one. */
    @Test
    public void bookingPushOpensTheBookings() throws Exception {
        TestApp.loginEmployee(server);
        server.mainRoutes.tasks.get("book_task_count").add(row("guid", 43, "phone_num", "13700000009", "card_num", "",
                "book_dt", "2026-12-15 10:00", "book_service", "洗车", "create_timestamp", 1765700000L, "done_flag", 0,
                "remark", "", "car_info", Map.of("plate_num", "粤B12345", "exist", 0)));
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        cn.jpush.android.api.JPushInterface.deliverNotification(app, 7, "预约", "您有新的预约：粤B12345 洗车",
                "{\"event\":1,\"url\":\"\",\"sys_tips_id\":0}", false);
        TestApp.idle();
        Intent notify = shadowOf(app).getNextStartedActivity();
        assertEquals(com.draveto.auto.main.ui.activity.NotifyActivity.class.getName(), notify.getComponent().getClassName());
        android.app.Activity dialogScreen = Robolectric.buildActivity(
                com.draveto.auto.main.ui.activity.NotifyActivity.class, notify).setup().get();
        app.dialog.BaseDialog dialog = (app.dialog.BaseDialog) TestApp.shownDialog();
        assertEquals(android.view.View.VISIBLE, dialog.getNegativeButton().getVisibility());
        dialog.getNegativeButton().performClick();
        SmartFragmentActivity list = Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(dialogScreen).getNextStartedActivity()).setup().get();
        ListView bookings = list.findViewById(android.R.id.list);
        TestApp.waitFor(() -> bookings.getChildCount() == 1);
        assertTrue(dialogScreen.isFinishing());
    }

    /** A notice's push; its dialog's view button (查看) checks the login and opens the notice's page. */
    @Test
    public void noticePushOpensItsPage() throws Exception {
        TestApp.loginEmployee(server);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        cn.jpush.android.api.JPushInterface.deliverNotification(app, 8, "通知", "新版本上线",
                "{\"event\":2,\"url\":\"https://example.com/notice/81\",\"sys_tips_id\":81}", false);
        TestApp.idle();
        android.app.Activity dialogScreen = Robolectric.buildActivity(
                com.draveto.auto.main.ui.activity.NotifyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.press(((app.dialog.BaseDialog) TestApp.shownDialog()).getNegativeButton());
        TestApp.waitFor(() -> shadowOf(dialogScreen).peekNextStartedActivity() != null);
        android.app.Activity page = Robolectric.buildActivity(com.draveto.auto.notification.NotificationWebActivity.class,
                shadowOf(dialogScreen).getNextStartedActivity()).setup().get();
        assertEquals("https://example.com/notice/81", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** Presses the confirming (negative) button of the app's dialog once it shows. */
    private static void confirm() {
        TestApp.waitFor(() -> TestApp.shownDialog() instanceof app.dialog.BaseDialog);
        ((app.dialog.BaseDialog) TestApp.shownDialog()).getNegativeButton().performClick();
    }

    /** Picks the item with this id on the popup menu on screen. */
    private static void pickMenu(int id) {
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        TestApp.idle();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The reminder tab's entry with this id, opened as the user taps it. */
    private static SmartFragmentActivity open(MainActivity main, int entry) {
        TestApp.press(main.findViewById(R.id.tab_btn_remind));
        TestApp.idle();
        TestApp.tap(main, entry);
        Intent list = shadowOf(main).getNextStartedActivity();
        // the started screens so far (login, main, this list) leave the queue, so that a wait for the next one waits
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        return Robolectric.buildActivity(SmartFragmentActivity.class, list).setup().get();
    }

    /** The screen this one started last, once it started one. */
    private static SmartFragmentActivity next(android.app.Activity from) {
        TestApp.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return Robolectric.buildActivity(SmartFragmentActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The reminder screen the list started, its button tapped until it closes. */
    private static void submit(android.app.Activity list, int button) {
        submit(list, button, null);
    }

    /** The same, with the reminder's title typed first (the form leaves it to the user). */
    private static void submit(android.app.Activity list, int button, String title) {
        SmartFragmentActivity remind = next(list);
        if (title != null) TestApp.typeInto(remind.findViewById(R.id.titleText), title);
        TestApp.tap(remind, button);
        TestApp.waitFor(remind::isFinishing);
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new java.util.HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return row;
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
