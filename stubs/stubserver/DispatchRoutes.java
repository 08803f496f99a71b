/*
 * Stand-in (stub server, test/run only): the service orders of the shop floor, read from the service lines of
 * OrderRoutes' orders. A line starts ordered (1001); dispatch_order hands it to employees of the session's chain
 * shop (1002, dispatch_timestamp, exe_list); finish_order closes the quality check with a grade (1003,
 * finish_timestamp, qa_grade, cycle). query_service_order_list/{state}/ lists the lines in that state (0: all).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DispatchRoutes {
    public static final int ORDERED = 1001, DISPATCHED = 1002, FINISHED = 1003;
    private final StubServer server;

    public DispatchRoutes(StubServer server) {
        this.server = server;
        server.route("query_service_order_list", this::list);
        server.route("query_service_order_employee", r -> {
            if (line(r.get("guid", "")) == null) return OrderRoutes.fail(202, "服务单不存在");
            return OrderRoutes.reply("employee", employees(r, null));
        });
        server.route("dispatch_order", this::dispatch);
        server.route("query_service_order_detail", r -> {
            Map<String, Object> line = line(r.get("service_order_guid", ""));
            if (line == null) return OrderRoutes.fail(202, "服务单不存在");
            List<Map<String, Object>> workers = new ArrayList<>();
            for (Object e : (List<?>) line.getOrDefault("exe_list", new ArrayList<>())) {
                Map<?, ?> exe = (Map<?, ?>) e;
                workers.add(OrderRoutes.reply("guid", exe.get("employee_guid"), "name", exe.get("employee_name")));
            }
            Map<String, Object> detail = new java.util.LinkedHashMap<>(line);
            detail.put("employee_list", workers);
            return OrderRoutes.reply("service_order_detail", detail);
        });
        server.route("finish_order", this::finish);
    }

    /** The service line with this guid, or null. */
    Map<String, Object> line(String guid) {
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            for (Map<String, Object> line : o.services) {
                if (String.valueOf(line.get("guid")).equals(guid)) return line;
            }
        }
        return null;
    }

    /** The seed employees working in the session's chain shop ({guid, name}), only the given guids when set. */
    List<Map<String, Object>> employees(StubServer.Request r, List<String> guids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : server.seed.getAsJsonArray("employees")) {
            JsonObject employee = e.getAsJsonObject();
            if (!server.sessionRoutes.worksIn(employee, (Long) r.session.values.get("chain_id"))) continue;
            if (guids != null && !guids.contains(employee.get("guid").getAsString())) continue;
            list.add(OrderRoutes.reply("guid", employee.get("guid").getAsLong(), "name", employee.get("name").getAsString()));
        }
        return list;
    }

    Map<String, Object> list(StubServer.Request r) {
        String[] parts = r.path.replaceAll("/+$", "").split("/");
        int state = parts[parts.length - 1].matches("\\d+") ? Integer.parseInt(parts[parts.length - 1]) : 0;
        List<Map<String, Object>> list = new ArrayList<>();
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            for (Map<String, Object> line : o.services) {
                if (state != 0 && !Integer.valueOf(state).equals(line.get("order_state"))) continue;
                Map<String, Object> item = new java.util.LinkedHashMap<>(line);
                item.put("car_info", server.orderRoutes.cars.getOrDefault(o.plate, OrderRoutes.car(o.plate)));
                item.put("remark", o.remark);
                list.add(item);
            }
        }
        return OrderRoutes.reply("service_order_list", list);
    }

    synchronized Map<String, Object> dispatch(StubServer.Request r) {
        Map<String, Object> line = line(r.get("service_order_guid", ""));
        if (line == null) return OrderRoutes.fail(202, "服务单不存在");
        if (!Integer.valueOf(ORDERED).equals(line.get("order_state"))) return OrderRoutes.fail(201, "该服务已派工");
        List<Map<String, Object>> exe = new ArrayList<>();
        for (Map<String, Object> e : employees(r, r.list("employee_guid_list"))) {
            exe.add(OrderRoutes.reply("employee_guid", e.get("guid"), "employee_name", e.get("name"), "deduct", 0.0));
        }
        if (exe.isEmpty()) return OrderRoutes.fail(206, "至少选择一名员工");
        line.put("exe_list", exe);
        line.put("dispatch_timestamp", OrderRoutes.now());
        line.put("order_state", DISPATCHED);
        return OrderRoutes.reply();
    }

    synchronized Map<String, Object> finish(StubServer.Request r) {
        Map<String, Object> line = line(r.get("service_order_guid", ""));
        if (line == null) return OrderRoutes.fail(202, "服务单不存在");
        if (!Integer.valueOf(DISPATCHED).equals(line.get("order_state"))) return OrderRoutes.fail(201, "该服务未派工");
        double grade = OrderRoutes.number(r.get("qa_grade"));
        if (!(grade >= 0 && grade <= 5)) return OrderRoutes.fail(201, "评分不正确");
        long now = OrderRoutes.now();
        line.put("qa_grade", grade);
        line.put("finish_timestamp", now);
        line.put("cycle", now - (Long) line.get("dispatch_timestamp"));
        line.put("order_state", FINISHED);
        return OrderRoutes.reply();
    }
}
