/*
 * Stand-in (stub server, test/run only): the shop server's collect-order list routes, read from OrderRoutes' order
 * store: the current list (open orders, or with debt=1 the orders on credit) and the history of recorded orders
 * (plate and time range filters), newest first. And the vehicle queue: numbers taken for plates, in line order,
 * moved back one or to the end, re-plated, removed, finished (finish_queue, or an order made from the queue).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OrderListRoutes {
    private final OrderRoutes store;
    /** Waiting entries in line order and finished ones ({num, plate_num, gen_timestamp, finished_ts}). */
    public final List<Map<String, Object>> queue = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, Object>> finished = Collections.synchronizedList(new ArrayList<>());
    private int lastNum;

    public OrderListRoutes(StubServer server) {
        store = server.orderRoutes;
        server.route("query_collect_order_list", r ->
                list("1".equals(r.get("debt", "0")) ? OrderRoutes.DEBT : OrderRoutes.OPEN, "", 0, 0));
        server.route("query_history_collect_order", r -> list(OrderRoutes.RECORDED, r.get("plate_num", ""),
                Long.parseLong(r.get("begin_timestamp", "0")), Long.parseLong(r.get("end_timestamp", "0"))));
        server.route("query_queue_list", r -> OrderRoutes.reply("queue_list",
                new ArrayList<>("1".equals(r.get("finished", "0")) ? finished : queue)));
        server.route("create_queue", r -> {
            String plate = r.get("plate_num", "").trim().toUpperCase();
            if (plate.isEmpty()) return OrderRoutes.fail(201, "车牌号不能为空");
            if (entry("plate_num", plate) != null) return OrderRoutes.fail(201, "该车辆已在排队");
            String num = String.format("%03d", ++lastNum);
            queue.add(OrderRoutes.reply("num", num, "plate_num", plate, "gen_timestamp", OrderRoutes.now(),
                    "finished_ts", 0L));
            return OrderRoutes.reply("num", num);
        });
        server.route("edit_queue_plate_num", r -> queueAction(r, e -> e.put("plate_num", r.get("plate_num", "").trim().toUpperCase())));
        server.route("move_queue_to_last", r -> queueAction(r, e -> { queue.remove(e); queue.add(e); }));
        server.route("postpone_queue", r -> queueAction(r, e -> {
            int i = queue.indexOf(e);
            if (i + 1 < queue.size()) Collections.swap(queue, i, i + 1);
        }));
        server.route("remove_queue", r -> queueAction(r, queue::remove));
        server.route("finish_queue", r -> {
            Map<String, Object> e = entry("plate_num", r.get("plate_num", "").trim().toUpperCase());
            if (e != null) finish(e);
            return OrderRoutes.reply();
        });
        // An order made from the queue finishes the plate's entry; one made otherwise for a queued plate asks the
        // app to offer removing it from the queue (popup_queue_window).
        StubServer.Route create = server.routes.get("create_order");
        server.route("create_order", r -> {
            Map<String, Object> reply = create.handle(r);
            Map<String, Object> e = entry("plate_num", r.get("plate_num", "").trim().toUpperCase());
            if (e != null && !reply.containsKey("desc")) {
                if ("1".equals(r.get("from_queue", "0"))) finish(e);
                else reply.put("popup_queue_window", 1);
            }
            return reply;
        });
    }

    /** The waiting entry whose key holds this value, or null. */
    Map<String, Object> entry(String key, String value) {
        synchronized (queue) {
            for (Map<String, Object> e : queue) if (e.get(key).equals(value)) return e;
        }
        return null;
    }

    void finish(Map<String, Object> e) {
        queue.remove(e);
        e.put("finished_ts", OrderRoutes.now());
        finished.add(e);
    }

    Map<String, Object> queueAction(StubServer.Request r, java.util.function.Consumer<Map<String, Object>> action) {
        Map<String, Object> e = entry("num", r.get("num", ""));
        if (e == null) return OrderRoutes.fail(202, "排队号不存在");
        synchronized (queue) {
            action.accept(e);
        }
        return OrderRoutes.reply();
    }

    /** The orders in this status whose plate holds the text, recorded within [begin, end] when those are set. */
    Map<String, Object> list(int status, String plate, long begin, long end) {
        List<OrderRoutes.Order> found = new ArrayList<>();
        for (OrderRoutes.Order o : store.orders.values()) {
            if (o.status != status || (plate != null && !o.plate.contains(plate.trim().toUpperCase()))) continue;
            if (begin > 0 && o.recorded < begin || end > 0 && o.recorded > end) continue;
            found.add(o);
        }
        found.sort((a, b) -> Long.compare(b.start, a.start));
        List<Map<String, Object>> list = new ArrayList<>();
        for (OrderRoutes.Order o : found) list.add(store.json(o));
        return OrderRoutes.reply("collect_order_list", list);
    }
}
