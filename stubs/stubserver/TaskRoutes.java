/*
 * Stand-in backend, task area: daily to-dos (added, listed, edited and marked done by the app). The tasks live in
 * MainRoutes.tasks under their kind, so query_task_count counts what these routes store. The executor picker
 * (CommissionEmployeeFragment) lists the seed employees of the session's chain shop. Bookings come from the
 * customers' WeChat side (a run adds them to MainRoutes.tasks "book_task_count"); the app lists the open ones,
 * finishes them or rejects (deletes) them.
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
