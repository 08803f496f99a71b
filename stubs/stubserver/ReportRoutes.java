/*
 * Stand-in (stub server, test/run only): the report routes of the statistics tab, every figure computed from the
 * order store (OrderRoutes: orders, their lines and payment lines) over the requested date range:
 * sales per pay type and the orders behind one pay type, order counts per day (entered, credited, recorded),
 * revenue, cost (products' purchase price and salesmen's commissions) and gross profit of the recorded orders per day,
 * the finance flow (each successful order payment is an income of flow type 1, 订单收款) by pay type and by flow type,
 * the session employee's commissions, the members' recharges, consumption and new cards per day (MemberRoutes), and the
 * customers' order evaluations per star; the income/expense tickets (a flow of type 2, 日常收支, and their share of the
 * profit statement: earnings entered, one-day expenses, expenses over several days split by day).
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.OrderRoutes.reply;

public class ReportRoutes {
    private final StubServer server;
    /**
     * The customers' evaluations of orders ({order_guid, star 1-5, content, img_list, timestamp}): customers give them on
     * their WeChat order page, not in this app, so a test fills the list.
     */
    public final List<Map<String, Object>> evaluations = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ReportRoutes(StubServer server) {
        this.server = server;
        server.route("query_pay_order_stat", this::payTypeStat);
        server.route("query_pay_order_stat_detail", this::payTypeDetail);
        server.route("query_order_count", this::orderCount);
        server.route("query_order_stat", this::orderProfit);
        server.route("query_profit_stat", this::profitStat);
        server.route("query_finance_flow_list", this::flows);
        server.route("query_finance_flow_type_list", this::flowTypes);
        server.route("query_day_temporder_detail", r -> dayOrders(r, 0));
        server.route("query_day_debtorder_detail", r -> dayOrders(r, OrderRoutes.DEBT));
        server.route("query_day_recordorder_detail", r -> dayOrders(r, OrderRoutes.RECORDED));
        server.route("query_employee_deduct_list", this::employeeDeducts);
        server.route("query_vip_stat", this::vipStat);
        server.route("query_day_vip_stat", this::dayVipStat);
        server.route("query_order_evaluation_star", this::evaluationStars);
        server.route("query_order_evaluation_list", this::evaluationList);
        ticketRoutes();
    }

    /** Start of the day of a "yyyy/MM/dd" or "yyyy-MM-dd" date, in seconds. */
    static long day(String date) throws ParseException {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).parse(date.replace('-', '/')).getTime() / 1000;
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(seconds * 1000);
    }

    /** The range [start day, end day + 1 day) in seconds. */
    static long[] range(StubServer.Request r, String start, String end) throws ParseException {
        return new long[]{day(r.get(start, "")), day(r.get(end, "")) + 86400};
    }

    static boolean in(long ts, long[] range) {
        return ts >= range[0] && ts < range[1];
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Successful payments made in the range. */
    private List<Object[]> payments(long[] range) {
        List<Object[]> out = new ArrayList<>();
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            for (Map<String, Object> pay : o.payments) {
                if ((Integer) pay.get("status") == 200 && in((Long) pay.get("pay_ts"), range)) out.add(new Object[]{o, pay});
            }
        }
        return out;
    }

    /** Per pay type: how many payments and their sum. */
    Map<String, Object> payTypeStat(StubServer.Request r) throws ParseException {
        Map<String, Map<String, Object>> types = new LinkedHashMap<>();
        for (Object[] p : payments(range(r, "start_date", "end_date"))) {
            Map<String, Object> pay = (Map<String, Object>) p[1];
            Map<String, Object> t = types.computeIfAbsent((String) pay.get("pay_type_name"),
                    n -> reply("name", n, "count", 0, "price", 0.0));
            t.put("count", (Integer) t.get("count") + 1);
            t.put("price", round((Double) t.get("price") + (Double) pay.get("price")));
        }
        return reply("pay_type_list", new ArrayList<>(types.values()));
    }

    /** The payments of one pay type in the range, with their orders. */
    Map<String, Object> payTypeDetail(StubServer.Request r) throws ParseException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] p : payments(range(r, "start_date", "end_date"))) {
            OrderRoutes.Order o = (OrderRoutes.Order) p[0];
            Map<String, Object> pay = (Map<String, Object>) p[1];
            if (!pay.get("pay_type_name").equals(r.get("pay_type_name"))) continue;
            list.add(reply("guid", o.guid, "platenum", o.plate, "create_ts", o.start, "pay_ts", pay.get("pay_ts"),
                    "price", pay.get("price")));
        }
        return reply("pay_type_list", list);
    }

    /** Orders entered, credited and recorded per day of the range, the totals and the change against the days before. */
    Map<String, Object> orderCount(StubServer.Request r) throws ParseException {
        long[] range = range(r, "start_dt", "end_dt");
        List<Map<String, Object>> days = new ArrayList<>();
        int total = 0, debt = 0, recorded = 0;
        for (long d = range[0]; d < range[1]; d += 86400) {
            long[] one = {d, d + 86400};
            int count = 0, debts = 0, records = 0;
            for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
                if (in(o.start, one)) count++;
                if (o.status == OrderRoutes.DEBT && in(o.debtTs, one)) debts++;
                if (o.status == OrderRoutes.RECORDED && in(o.recorded, one)) records++;
            }
            days.add(reply("dt", date(d), "day_count", count, "debt_count", debts, "record_count", records,
                    "temp_count", count - debts - records, "car_check_record_count", 0));
            total += count;
            debt += debts;
            recorded += records;
        }
        int before = 0;
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            if (in(o.start, new long[]{2 * range[0] - range[1], range[0]})) before++;
        }
        return reply("order_count_list", days, "total_count", total, "total_debt_count", debt,
                "total_record_count", recorded, "total_car_check_record_count", 0,
                "ring_ratio", before == 0 ? 0.0 : (total - before) / (double) before);
    }

    /** The orders of one day: entered that day (status 0), or credited / recorded that day. */
    Map<String, Object> dayOrders(StubServer.Request r, int status) throws ParseException {
        long d = day(r.get("start_date", ""));
        long[] one = {d, d + 86400};
        List<Map<String, Object>> list = new ArrayList<>();
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            long ts = status == 0 ? o.start : status == OrderRoutes.DEBT ? o.debtTs : o.recorded;
            if ((status == 0 || o.status == status) && in(ts, one)) {
                list.add(reply("guid", o.guid, "plate_num", o.plate, "owner_name",
                        server.orderRoutes.cars.getOrDefault(o.plate, OrderRoutes.car(o.plate)).get("owner_name"),
                        "start_ts", o.start, "debt_ts", o.debtTs, "record_ts", o.recorded));
            }
        }
        return reply("order_list", list);
    }

    /** What the order's products cost: their catalogue purchase price times the count, and the salesmen's commissions. */
    double cost(OrderRoutes.Order o) {
        double cost = 0;
        for (Map<String, Object> line : o.entities) {
            com.google.gson.JsonObject item = server.orderRoutes.entityCatalog.get((Long) line.get("entity_guid"));
            if (item != null && item.has("purchase_price")) cost += item.get("purchase_price").getAsDouble() * (Double) line.get("count");
            for (Object saler : (List<?>) line.getOrDefault("saler_list", new ArrayList<>())) cost += (Double) ((Map<?, ?>) saler).get("deduct");
        }
        return cost;
    }

    /** Revenue, cost, profit and count of the orders recorded in the range: {revenue, cost, count}. */
    double[] recordedTotals(long[] range) {
        double[] t = new double[3];
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            if (o.status != OrderRoutes.RECORDED || !in(o.recorded, range)) continue;
            t[0] += o.payable();
            t[1] += cost(o);
            t[2]++;
        }
        return t;
    }

    /** Per day of the range and in all; the ring ratios compare with as many days before. */
    Map<String, Object> orderProfit(StubServer.Request r) throws ParseException {
        long[] range = range(r, "start_dt", "end_dt");
        List<Map<String, Object>> days = new ArrayList<>();
        for (long d = range[0]; d < range[1]; d += 86400) {
            double[] t = recordedTotals(new long[]{d, d + 86400});
            days.add(reply("dt", date(d), "revenue", round(t[0]), "cost", round(t[1]), "profit", round(t[0] - t[1]),
                    "count", (int) t[2]));
        }
        double[] t = recordedTotals(range), before = recordedTotals(new long[]{2 * range[0] - range[1], range[0]});
        return reply("order_profit_list", days, "total_revenue", round(t[0]), "total_cost", round(t[1]),
                "total_profit", round(t[0] - t[1]), "total_count", (int) t[2],
                "revenue_ring_ratio", before[0] == 0 ? 0.0 : (t[0] - before[0]) / before[0],
                "profit_ring_ratio", before[0] - before[1] == 0 ? 0.0 : (t[0] - t[1] - before[0] + before[1]) / Math.abs(before[0] - before[1]));
    }

    /**
     * The profit statement of the range from the recorded orders: their revenue, cost and profit, the products'
     * share of it, and the tickets (ticketTotals). The store keeps no member rights or stock checks yet, so their
     * figures add nothing.
     */
    Map<String, Object> profitStat(StubServer.Request r) throws ParseException {
        long[] range = range(r, "start_dt", "end_dt");
        double[] t = recordedTotals(range);
        double entityProfit = 0;
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            if (o.status != OrderRoutes.RECORDED || !in(o.recorded, range)) continue;
            for (Map<String, Object> line : o.entities) entityProfit += (Double) line.get("payable");
            entityProfit -= cost(o);
        }
        double[] k = ticketTotals(range);
        return reply("order_revenue", round(t[0]), "order_cost", round(t[1]), "order_profit", round(t[0] - t[1]),
                "entity_profit", round(entityProfit), "total_profit", round(t[0] - t[1] + k[0] - k[1] - k[2]),
                "ticket_earning", round(k[0]), "one_off_ticket_expend", round(k[1]), "divided_ticket_expend", round(k[2]),
                "rights_total", 0.0, "overage_price", 0.0,
                "loss_price", 0.0, "vip_recharge_as_revenue", 0, "expire_package", 0.0);
    }

    static final int ORDER_INCOME = 1;

    /** The flows between start_timestamp and end_timestamp (seconds, both included), of one flow_type_id if given. */
    List<Map<String, Object>> flowList(StubServer.Request r) {
        long start = Long.parseLong(r.get("start_timestamp", "0")), end = Long.parseLong(r.get("end_timestamp", "0"));
        String type = r.get("flow_type_id");
        List<Map<String, Object>> list = new ArrayList<>();
        if (type != null && Integer.parseInt(type) != ORDER_INCOME) return ticketFlows(list, start, end, type);
        for (Object[] p : payments(new long[]{start, end + 1})) {
            OrderRoutes.Order o = (OrderRoutes.Order) p[0];
            Map<String, Object> pay = (Map<String, Object>) p[1];
            list.add(reply("timestamp", pay.get("pay_ts"), "flow_type", ORDER_INCOME, "pay_name", pay.get("pay_type_name"),
                    "desc", "订单收款 " + o.plate, "price", pay.get("price"), "rel_guid", o.guid));
        }
        return ticketFlows(list, start, end, type);
    }

    Map<String, Object> flows(StubServer.Request r) {
        return reply("flow_list", flowList(r));
    }

    Map<String, Object> flowTypes(StubServer.Request r) {
        Map<Object, Map<String, Object>> types = new LinkedHashMap<>();
        for (Map<String, Object> f : flowList(r)) {
            Map<String, Object> t = types.computeIfAbsent(f.get("flow_type"), id -> reply("id", (long) (int) id,
                    "name", (int) id == ORDER_INCOME ? "订单收款" : "日常收支", "price", 0.0));
            t.put("price", round((Double) t.get("price") + (Double) f.get("price")));
        }
        return reply("finance_flow_type_list", new ArrayList<>(types.values()));
    }

    /**
     * The session employee's commissions on the orders entered between start_timestamp and end_timestamp (seconds):
     * product lines he sold (saler_list) and service lines he worked on (exe_list, with the line's quality grade).
     * and the stored-value recharges he sold (MemberRoutes.recharges). The store keeps no service salesmen yet.
     */
    Map<String, Object> employeeDeducts(StubServer.Request r) {
        Object me = r.session.values.get("employee_guid");
        long[] range = {Long.parseLong(r.get("start_timestamp", "0")), Long.parseLong(r.get("end_timestamp", "0")) + 1};
        List<Map<String, Object>> entities = new ArrayList<>(), exes = new ArrayList<>();
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            if (!in(o.start, range)) continue;
            int type = o.status == OrderRoutes.RECORDED ? 1 : 0;
            for (Map<String, Object> line : o.entities) {
                for (Object s : (List<?>) line.getOrDefault("saler_list", new ArrayList<>())) {
                    if (!String.valueOf(((Map<?, ?>) s).get("employee_guid")).equals(String.valueOf(me))) continue;
                    entities.add(reply("collect_order_guid", o.guid, "timestamp", o.start, "order_type", type, "plate_num", o.plate,
                            "entity_name", line.get("name"), "entity_model", line.getOrDefault("model", ""),
                            "count", ((Double) line.get("count")).intValue(), "deduct", ((Map<?, ?>) s).get("deduct")));
                }
            }
            for (Map<String, Object> line : o.services) {
                for (Object e : (List<?>) line.getOrDefault("exe_list", new ArrayList<>())) {
                    if (!String.valueOf(((Map<?, ?>) e).get("employee_guid")).equals(String.valueOf(me))) continue;
                    exes.add(reply("collect_order_guid", o.guid, "timestamp", o.start, "order_type", type, "plate_num", o.plate,
                            "service_item_name", line.get("service_item"), "grade", line.getOrDefault("qa_grade", 0.0),
                            "deduct", ((Map<?, ?>) e).get("deduct")));
                }
            }
        }
        List<Map<String, Object>> recharges = new ArrayList<>();
        for (Map<String, Object> c : server.memberRoutes.recharges) {
            if (!String.valueOf(c.get("employee_guid")).equals(String.valueOf(me)) || !in((Long) c.get("timestamp"), range)) continue;
            recharges.add(reply("recharge_timestamp", c.get("timestamp"), "recharge_type", "储值", "recharge", c.get("recharge"),
                    "card_num", c.get("card_num"), "deduct", c.get("deduct"), "remark", ""));
        }
        return reply("sale_service_list", new ArrayList<>(), "exe_deduct_list", exes, "sale_entity_list", entities,
                "vip_recharge_list", recharges);
    }

    // ---- Income/expense tickets and their categories; their share of the profit statement ----

    static final int TICKET_FLOW = 2;
    final List<Map<String, Object>> ticketCategories = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The tickets by guid, as the list shows them (TicketInfo's keys) and input_ts. */
    final Map<Long, Map<String, Object>> tickets = new java.util.concurrent.ConcurrentSkipListMap<>();
    private final java.util.concurrent.atomic.AtomicLong ticketIds = new java.util.concurrent.atomic.AtomicLong(900);

    private void ticketRoutes() {
        server.route("query_ticket_category", r -> reply("ticket_category_list", ticketCategories));
        server.route("add_ticket_category", r -> {
            String name = r.get("name", "").trim();
            if (name.isEmpty()) return OrderRoutes.fail(201, "收支类型名称不能为空");
            for (Map<String, Object> c : ticketCategories) if (name.equals(c.get("name"))) return OrderRoutes.fail(201, "收支类型已存在");
            ticketCategories.add(reply("guid", ticketIds.incrementAndGet(), "name", name));
            return reply();
        });
        server.route("ticket_input", r -> saveTicket(r, new LinkedHashMap<>()));
        server.route("ticket_edit", r -> {
            Map<String, Object> t = tickets.get(Long.parseLong(r.get("guid", "0")));
            return t == null ? OrderRoutes.fail(201, "收支不存在") : saveTicket(r, t);
        });
        server.route("ticket_delete", r -> {
            Map<String, Object> t = tickets.remove(Long.parseLong(r.get("guid", "0")));
            if (t == null) return OrderRoutes.fail(201, "收支不存在");
            for (Object img : (List<?>) t.get("img_list")) server.files.remove(((String) ((Map<?, ?>) img).get("url")).substring(server.url().length()));
            return reply();
        });
        server.route("query_ticket_list", r -> {
            long[] range = range(r, "start_dt", "end_dt");
            double earning = 0, expend = 0;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> t : tickets.values()) {
                if (!in((Long) t.get("input_ts"), range)) continue;
                list.add(t);
                earning += (Double) t.get("earning");
                expend += (Double) t.get("expend");
            }
            return reply("ticket_list", list, "total_earning", round(earning), "total_expend", round(expend));
        });
        server.route("query_divided_expend_list", r -> reply("divided_expend_list", dividedExpends(range(r, "start_dt", "end_dt"))));
    }

    /** A new ticket or an edit of one: the fields, the images dropped (del_img_id_list) and the ones uploaded (img). */
    Map<String, Object> saveTicket(StubServer.Request r, Map<String, Object> t) throws ParseException {
        double earning = OrderRoutes.number(r.get("earning", "0")), expend = OrderRoutes.number(r.get("expend", "0"));
        Map<String, Object> category = null;
        for (Map<String, Object> c : ticketCategories) if (String.valueOf(c.get("guid")).equals(r.get("category_guid"))) category = c;
        String payType = null;
        for (com.google.gson.JsonElement p : server.seed.getAsJsonArray("pay_types")) {
            if (p.getAsJsonObject().get("guid").getAsString().equals(r.get("pay_type_guid"))) payType = p.getAsJsonObject().get("name").getAsString();
        }
        long start = day(r.get("start_date", "")), end = day(r.get("end_date", ""));
        if (category == null || payType == null || !(earning > 0 ^ expend > 0) || end < start) return OrderRoutes.fail(201, "参数错误");
        if (!t.containsKey("guid")) {
            long guid = ticketIds.incrementAndGet();
            t.put("guid", guid);
            t.put("serial_num", String.format("SZ%06d", guid));
            t.put("input_ts", OrderRoutes.now());
            t.put("input_dt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(OrderRoutes.now() * 1000));
            t.put("img_list", new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
        }
        t.put("category_guid", category.get("guid"));
        t.put("category_name", category.get("name"));
        t.put("pay_type_guid", Long.parseLong(r.get("pay_type_guid")));
        t.put("pay_type_name", payType);
        t.put("earning", earning);
        t.put("expend", expend);
        t.put("description", r.get("description", ""));
        t.put("start_dt", date(start).replace('/', '-'));
        t.put("end_dt", date(end).replace('/', '-'));
        List<Map<String, Object>> images = (List<Map<String, Object>>) t.get("img_list");
        for (com.google.gson.JsonElement id : com.google.gson.JsonParser.parseString(r.get("del_img_id_list", "[]")).getAsJsonArray()) {
            for (Map<String, Object> img : images) {
                if (!img.get("id").equals(id.getAsLong())) continue;
                images.remove(img);
                server.files.remove(((String) img.get("url")).substring(server.url().length()));
            }
        }
        for (String bytes : r.list("img")) {
            long id = ticketIds.incrementAndGet();
            String path = "/media/ticket/" + id + ".jpg";
            server.files.put(path, bytes.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            images.add(reply("id", id, "url", server.url() + path));
        }
        tickets.put((Long) t.get("guid"), t);
        return reply();
    }

    /**
     * The expenses whose period runs over more than one day, split by day: the share of each that falls in the range
     * (scale: its days in the range over its days).
     */
    List<Map<String, Object>> dividedExpends(long[] range) throws ParseException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : tickets.values()) {
            long start = day((String) t.get("start_dt")), end = day((String) t.get("end_dt")) + 86400;
            double expend = (Double) t.get("expend"), scale = Math.max(0, Math.min(end, range[1]) - Math.max(start, range[0])) / (double) (end - start);
            if (expend == 0 || end - start == 86400 || scale == 0) continue;
            list.add(reply("guid", t.get("guid"), "input_timestamp", t.get("input_ts"), "category", t.get("category_name"),
                    "description", t.get("description"), "start_dt", t.get("start_dt"), "end_dt", t.get("end_dt"),
                    "expend", expend, "scale", scale, "divided_expend", round(expend * scale)));
        }
        return list;
    }

    /** Of the range: {earnings entered, one-day expenses of a day in it, the split expenses' share of it}. */
    double[] ticketTotals(long[] range) throws ParseException {
        double[] k = new double[3];
        for (Map<String, Object> t : tickets.values()) {
            if (in((Long) t.get("input_ts"), range)) k[0] += (Double) t.get("earning");
            if (t.get("start_dt").equals(t.get("end_dt")) && in(day((String) t.get("start_dt")), range)) k[1] += (Double) t.get("expend");
        }
        for (Map<String, Object> d : dividedExpends(range)) k[2] += (Double) d.get("divided_expend");
        return k;
    }

    /** The tickets entered between start and end (seconds, both included) as flows of type 2 (日常收支), if asked for. */
    List<Map<String, Object>> ticketFlows(List<Map<String, Object>> list, long start, long end, String type) {
        if (type != null && Integer.parseInt(type) != TICKET_FLOW) return list;
        for (Map<String, Object> t : tickets.values()) {
            if (!in((Long) t.get("input_ts"), new long[]{start, end + 1})) continue;
            double earning = (Double) t.get("earning");
            list.add(reply("timestamp", t.get("input_ts"), "flow_type", TICKET_FLOW, "pay_name", t.get("pay_type_name"),
                    "desc", t.get("category_name") + " " + t.get("description"),
                    "price", earning > 0 ? earning : -(Double) t.get("expend"), "rel_guid", t.get("guid")));
        }
        return list;
    }

    /** The member's own figures of one day: cards opened, stored-value recharges, payments on orders linked to a card. */
    List<Map<String, Object>>[] vipDay(long day) {
        long[] one = {day, day + 86400};
        List<Map<String, Object>>[] lists = new List[]{new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};
        for (MemberRoutes.Member m : server.memberRoutes.members) {
            if (in(((Number) m.info.getOrDefault("add_ts", 0L)).longValue(), one)) lists[0].add(reply("guid", m.info.get("guid"),
                    "name", m.info.get("name"), "card_num", m.info.get("card_num"), "category_name", m.info.get("category_name"),
                    "phone_num", m.info.get("phone_num"), "remark", m.info.get("remark")));
            for (Map<String, Object> c : server.memberRoutes.recharges) {
                if (!m.info.get("card_num").equals(c.get("card_num")) || !in((Long) c.get("timestamp"), one)) continue;
                lists[1].add(reply("vip_guid", m.info.get("guid"), "vip_name", m.info.get("name"), "card_num", c.get("card_num"),
                        "price", c.get("recharge"), "remark", "", "timestamp", c.get("timestamp")));
            }
            for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
                if (!m.info.get("card_num").equals(o.vipCard)) continue;
                for (Map<String, Object> pay : o.payments) {
                    if ((Integer) pay.get("status") != 200 || !in((Long) pay.get("pay_ts"), one)) continue;
                    lists[2].add(reply("order_guid", o.guid, "plate_num", o.plate, "vip_name", m.info.get("name"),
                            "card_num", o.vipCard, "price", pay.get("price")));
                }
            }
        }
        return lists;
    }

    static double sum(List<Map<String, Object>> list) {
        double sum = 0;
        for (Map<String, Object> row : list) sum += (Double) row.get("price");
        return round(sum);
    }

    /** Per day of start_dt..end_dt: the recharges, the members' consumption and the cards opened. */
    Map<String, Object> vipStat(StubServer.Request r) throws ParseException {
        long[] range = range(r, "start_dt", "end_dt");
        List<Map<String, Object>> days = new ArrayList<>();
        for (long d = range[0]; d < range[1]; d += 86400) {
            List<Map<String, Object>>[] day = vipDay(d);
            days.add(reply("date", date(d), "recharge", sum(day[1]), "recharge_count", day[1].size(),
                    "consume", sum(day[2]), "consume_count", day[2].size(), "add_count", day[0].size()));
        }
        return reply("vip_stat_list", days);
    }

    Map<String, Object> dayVipStat(StubServer.Request r) throws ParseException {
        List<Map<String, Object>>[] day = vipDay(day(r.get("date", "")));
        return reply("new_vip_list", day[0], "recharge_list", day[1], "consume_list", day[2]);
    }

    List<Map<String, Object>> evaluationsIn(long[] range) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : evaluations) if (in((Long) e.get("timestamp"), range)) list.add(e);
        return list;
    }

    /** Orders entered in start_dt..end_dt, the evaluations given then per star, their average; the ring ratio compares the count with as many days before. */
    Map<String, Object> evaluationStars(StubServer.Request r) throws ParseException {
        long[] range = range(r, "start_dt", "end_dt");
        int[] stars = new int[6];
        double sum = 0;
        java.util.Set<Object> evaluated = new java.util.HashSet<>();
        List<Map<String, Object>> list = evaluationsIn(range);
        for (Map<String, Object> e : list) {
            stars[(Integer) e.get("star")]++;
            sum += (Integer) e.get("star");
            evaluated.add(e.get("order_guid"));
        }
        int orders = 0, before = evaluationsIn(new long[]{2 * range[0] - range[1], range[0]}).size();
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) if (in(o.start, range)) orders++;
        return reply("order_count", orders, "order_evaluation_count", evaluated.size(), "evaluation_count", list.size(),
                "average_num", list.isEmpty() ? 0.0 : round(sum / list.size()),
                "ring_ratio", before == 0 ? 0.0 : (list.size() - before) / (double) before,
                "star", reply("one_num", stars[1], "two_num", stars[2], "three_num", stars[3], "four_num", stars[4], "five_num", stars[5]));
    }

    /** The evaluations of one star (0: all) given in start_dt..end_dt, each with its order's car and lines. */
    Map<String, Object> evaluationList(StubServer.Request r) throws ParseException {
        int star = Integer.parseInt(r.get("star", "0"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : evaluationsIn(range(r, "start_dt", "end_dt"))) {
            OrderRoutes.Order o = server.orderRoutes.orders.get((Long) e.get("order_guid"));
            if (o == null || star != 0 && star != (Integer) e.get("star")) continue;
            List<Map<String, Object>> services = new ArrayList<>(), entities = new ArrayList<>();
            for (Map<String, Object> line : o.services) services.add(reply("name", line.get("service_item")));
            for (Map<String, Object> line : o.entities) entities.add(reply("name", line.get("name")));
            Map<String, Object> car = server.orderRoutes.cars.getOrDefault(o.plate, OrderRoutes.car(o.plate));
            list.add(reply("content", e.get("content"), "star", e.get("star"), "img_list", e.getOrDefault("img_list", new ArrayList<>()),
                    "order", reply("guid", o.guid, "start_ts", o.start, "car", reply("owner_name", car.get("owner_name"),
                            "phone_num", car.get("phone_num"), "plate_num", o.plate), "service_order_list", services,
                            "entity_order_list", entities)));
        }
        return reply("evaluation_list", list);
    }
}
