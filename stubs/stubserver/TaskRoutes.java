/*
 * Stand-in backend, task area: daily to-dos (added, listed, edited and marked done by the app). The tasks live in
 * MainRoutes.tasks under their kind, so query_task_count counts what these routes store. The executor picker
 * (CommissionEmployeeFragment) lists the seed employees of the session's chain shop. Bookings come from the
 * customers' WeChat side (a run adds them to MainRoutes.tasks "book_task_count"); the app lists the open ones,
 * finishes them, rejects (deletes) them or replies to them (a WeChat message with the confirmed time, at most five).
 * Which member cards and plates have a WeChat account bound is the customers' side too: a run adds them to
 * wechatCards / wechatPlates.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import static stubserver.SessionRoutes.map;

public class TaskRoutes {
    private final StubServer server;
    private final AtomicLong nextGuid = new AtomicLong(1);
    public final java.util.Set<String> wechatCards = java.util.concurrent.ConcurrentHashMap.newKeySet();
    public final java.util.Set<String> wechatPlates = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public TaskRoutes(StubServer server) {
        this.server = server;
        server.route("query_todo_task", r -> map("task_list", todos().stream()
                .filter(t -> !Integer.valueOf(1).equals(t.get("done_flag"))).collect(Collectors.toList())));
        server.route("add_daily_task", r -> {
            if (r.get("name", "").trim().isEmpty()) return SessionRoutes.error(201, "名称不能为空");
            long now = System.currentTimeMillis() / 1000L;
            Map<String, Object> task = map("guid", nextGuid.getAndIncrement(), "create_timestamp", now, "done_flag", 0,
                    "launch_employee", employeeName((Long) r.session.values.get("employee_guid")));
            fill(task, r);
            todos().add(task);
            return map();
        });
        server.route("query_employee_list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : server.seed.getAsJsonArray("employees")) {
                JsonObject employee = e.getAsJsonObject();
                if (server.sessionRoutes.worksIn(employee, (Long) r.session.values.get("chain_id"))) {
                    list.add(map("guid", employee.get("guid").getAsLong(), "name", employee.get("name").getAsString()));
                }
            }
            return map("employee_list", list);
        });
        bookRoutes();
        inviteRoutes();
        // maintenance due (the server schedules them from the services done, in MainRoutes.tasks "mechanic_task_count")
        server.route("query_mechanic_task", r -> map("task_list", open(list("mechanic_task_count"))));
        server.route("finish_mechanic_task", r -> finish(list("mechanic_task_count"), r.get("guid", "")));
        server.route("remind_mechanic_arrive", r -> remind(list("mechanic_task_count"), r, "id"));
        carRoutes();
        // notices from the service (a run adds them to MainRoutes.tasks "sys_tips_count"); read ones count as done
        server.route("query_sys_tips_list", r -> map("tips_list", list("sys_tips_count")));
        server.route("read_sys_tip", r -> {
            Map<String, Object> tip = find(list("sys_tips_count"), r.get("guid", ""));
            if (tip == null) return SessionRoutes.error(201, "消息不存在");
            tip.putAll(map("read_flag", 1, "done_flag", 1));
            return map();
        });
        server.route("read_all_sys_tip", r -> {
            for (Map<String, Object> tip : list("sys_tips_count")) tip.putAll(map("read_flag", 1, "done_flag", 1));
            return map();
        });
        server.route("modify_daily_task", r -> {
            String guid = r.get("guid", "");
            Map<String, Object> task = todos().stream().filter(t -> String.valueOf(t.get("guid")).equals(guid))
                    .findFirst().orElse(null);
            if (task == null) return SessionRoutes.error(201, "任务不存在");
            fill(task, r);
            task.put("done_flag", Integer.parseInt(r.get("done_flag", "0")));
            return map();
        });
    }

    private void bookRoutes() {
        server.route("query_book_task", r -> map("task_list", bookings().stream()
                .filter(t -> !Integer.valueOf(1).equals(t.get("done_flag"))).collect(Collectors.toList())));
        server.route("finish_book_task", r -> {
            Map<String, Object> task = find(bookings(), r.get("guid", ""));
            if (task == null) return SessionRoutes.error(201, "任务不存在");
            task.put("done_flag", 1);
            return map();
        });
        server.route("del_book_task", r -> {
            Map<String, Object> task = find(bookings(), r.get("guid", ""));
            // 202: the booking changed meanwhile (finished or gone), the app asks to reload
            if (task == null || Integer.valueOf(1).equals(task.get("done_flag"))) return SessionRoutes.error(202, "预约已修改");
            bookings().remove(task);
            return map();
        });
        server.route("query_if_booktask_bind_wechat", r -> wechatCards.contains(r.get("card_num", ""))
                ? map() : SessionRoutes.error(202, "用户不是会员或没有绑定微信"));
        server.route("query_if_plate_bind_wechat", r -> wechatPlates.contains(r.get("plate_num", ""))
                ? map() : SessionRoutes.error(202, "车主没有绑定微信"));
        server.route("reply_task", r -> {
            Map<String, Object> task = find(bookings(), r.get("task_guid", ""));
            if (task == null) return SessionRoutes.error(201, "任务不存在");
            int replies = (Integer) task.getOrDefault("replies", 0);
            if (replies >= 5) return SessionRoutes.error(212, "");
            task.put("replies", replies + 1);
            task.put("book_dt", r.get("book_dt", ""));
            task.put("book_service", r.get("book_service", ""));
            task.put("reply_title", r.get("title", ""));
            task.put("reply_remark", r.get("remark", ""));
            return map();
        });
    }

    /**
     * Invitations (return visits) are what the server schedules after a service (a run adds them to
     * MainRoutes.tasks "invitation_task_count", name "plate - service"); the app lists the open ones, edits,
     * finishes them and sends the owner a WeChat reminder (at most five).
     */
    private void inviteRoutes() {
        server.route("query_invite_task", r -> map("task_list", open(invitations())));
        server.route("query_invitation_task_detail", r -> {
            Map<String, Object> task = find(invitations(), r.get("guid", ""));
            return task == null ? SessionRoutes.error(201, "任务不存在") : map("task_info", task);
        });
        server.route("modify_invitation_task", r -> {
            Map<String, Object> task = find(invitations(), r.get("guid", ""));
            if (task == null) return SessionRoutes.error(201, "任务不存在");
            if (r.get("name", "").trim().isEmpty()) return SessionRoutes.error(201, "名称不能为空");
            task.put("name", r.get("name").trim());
            task.put("remark", r.get("remark", ""));
            task.put("tips_timestamp", Long.parseLong(r.get("tips_timestamp", "0")));
            task.put("done_flag", Integer.parseInt(r.get("done_flag", "0")));
            return map();
        });
        server.route("finish_invitation_task", r -> finish(invitations(), r.get("guid", "")));
        server.route("remind_invitation", r -> remind(invitations(), r, "task_guid"));
    }

    /** Days ahead of an expiry date from which a car's insurance or annual inspection is due for a reminder. */
    static final int DUE_DAYS = 30;
    /** Reminders per car and expiry date ("kind|plate|dates" -> the task: guid, done_flag, reply_count, reminders). */
    public final Map<String, Map<String, Object>> carTasks = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Insurance and annual-inspection reminders, computed from the cars OrderRoutes keeps (their expiry dates set
     * on the car page): a car is listed while one of its dates is set and at most DUE_DAYS ahead, until finished.
     * A new date makes a new reminder.
     */
    private void carRoutes() {
        server.route("query_insurance_task", r -> map("notify_text", "您的爱车保险即将到期，请及时续保。", "task_list",
                dueTasks("insurance_task_count")));
        server.route("query_inspection_task", r -> map("notify_text", "您的爱车即将到年检日期，请及时年检。", "task_list",
                dueTasks("inspection_task_count")));
        server.route("finish_insurance_task", r -> finish(new ArrayList<>(carTasks.values()), r.get("guid", "")));
        server.route("finish_inspection_task", r -> finish(new ArrayList<>(carTasks.values()), r.get("guid", "")));
        server.route("remind_car_insurance_arrive", r -> remind(new ArrayList<>(carTasks.values()), r, "id"));
        server.route("remind_car_inspection_arrive", r -> remind(new ArrayList<>(carTasks.values()), r, "id"));
    }

    /** The open reminders of a query_task_count kind ("insurance_task_count" or "inspection_task_count"). */
    List<Map<String, Object>> dueTasks(String countKey) {
        return countKey.equals("insurance_task_count") ? carTasks("insurance", "compulsory_ins_expire_ts", "commercial_ins_expire_ts")
                : countKey.equals("inspection_task_count") ? carTasks("inspection", "inspection_expire_ts") : new ArrayList<>();
    }

    private List<Map<String, Object>> carTasks(String kind, String... dateKeys) {
        long due = System.currentTimeMillis() / 1000L + DUE_DAYS * 86400L;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> car : server.orderRoutes.cars.values()) {
            boolean isDue = false;
            StringBuilder key = new StringBuilder(kind + "|" + car.get("plate_num"));
            for (String dateKey : dateKeys) {
                long date = ((Number) car.getOrDefault(dateKey, 0L)).longValue();
                isDue |= date > 0 && date <= due;
                key.append('|').append(date);
            }
            if (!isDue) continue;
            Map<String, Object> task = carTasks.computeIfAbsent(key.toString(), k -> new java.util.concurrent.ConcurrentHashMap<>(
                    map("guid", nextGuid.getAndIncrement(), "done_flag", 0, "reply_count", 0)));
            if (Integer.valueOf(1).equals(task.get("done_flag"))) continue;
            Map<String, Object> row = new java.util.HashMap<>(task);
            row.remove("reminders");
            row.putAll(map("plate_num", car.get("plate_num"), "owner_name", car.get("owner_name"),
                    "owner_phone", car.get("phone_num"), "brand", car.get("brand"), "model", car.get("model"),
                    "remark", car.get("remark"), "compulsory_content", "", "commercial_content", ""));
            if (kind.equals("insurance")) {
                row.put("compulsory_expire_ts", car.get("compulsory_ins_expire_ts"));
                row.put("commercial_expire_ts", car.get("commercial_ins_expire_ts"));
            } else {
                row.put("inspection_expire_ts", car.get("inspection_expire_ts"));
            }
            list.add(row);
        }
        return list;
    }

    /** The undone tasks of a list. */
    static List<Map<String, Object>> open(List<Map<String, Object>> list) {
        return list.stream().filter(t -> !Integer.valueOf(1).equals(t.get("done_flag"))).collect(Collectors.toList());
    }

    static Map<String, Object> finish(List<Map<String, Object>> list, String guid) {
        Map<String, Object> task = find(list, guid);
        if (task == null) return SessionRoutes.error(201, "任务不存在");
        task.put("done_flag", 1);
        return map();
    }

    /** A WeChat reminder to the task's car owner (the plate must have WeChat bound); 212 after five. */
    Map<String, Object> remind(List<Map<String, Object>> list, StubServer.Request r, String guidKey) {
        Map<String, Object> task = find(list, r.get(guidKey, ""));
        if (task == null) return SessionRoutes.error(201, "任务不存在");
        if (!wechatPlates.contains(r.get("plate_num", ""))) return SessionRoutes.error(202, "车主没有绑定微信");
        List<Map<String, Object>> sent = (List<Map<String, Object>>) task.computeIfAbsent("reminders", k -> new ArrayList<>());
        if (sent.size() >= 5) return SessionRoutes.error(212, "");
        Map<String, Object> message = new java.util.HashMap<>();
        r.form.forEach((k, v) -> message.put(k, v.get(0)));
        sent.add(message);
        task.put("reply_count", sent.size());
        return map();
    }

    private List<Map<String, Object>> invitations() {
        return list("invitation_task_count");
    }

    private List<Map<String, Object>> list(String kind) {
        return server.mainRoutes.tasks.get(kind);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String guid) {
        return list.stream().filter(t -> String.valueOf(t.get("guid")).equals(guid)).findFirst().orElse(null);
    }

    private List<Map<String, Object>> bookings() {
        return server.mainRoutes.tasks.get("book_task_count");
    }

    private List<Map<String, Object>> todos() {
        return server.mainRoutes.tasks.get("todo_task_count");
    }

    /** The editable fields from the form; the executor only when the app sends one. */
    private void fill(Map<String, Object> task, StubServer.Request r) {
        task.put("name", r.get("name", "").trim());
        task.put("content", r.get("content", ""));
        task.put("remark", r.get("remark", ""));
        task.put("tips_timestamp", Long.parseLong(r.get("tips_timestamp", "0")));
        if (r.get("employee_guid") != null) {
            task.put("employee_guid", Long.parseLong(r.get("employee_guid")));
            task.put("implement_employee", employeeName(Long.parseLong(r.get("employee_guid"))));
        }
    }

    private String employeeName(Long guid) {
        for (JsonElement e : server.seed.getAsJsonArray("employees")) {
            JsonObject employee = e.getAsJsonObject();
            if (guid != null && employee.get("guid").getAsLong() == guid) return employee.get("name").getAsString();
        }
        return "";
    }
}
