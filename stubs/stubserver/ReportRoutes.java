/*
 * Stand-in (stub server, test/run only): the report routes of the statistics tab, every figure computed from the
 * order store (OrderRoutes: orders, their lines and payment lines) over the requested date range:
 * sales per pay type and the orders behind one pay type, order counts per day (entered, credited, recorded),
 * revenue, cost (products' purchase price and salesmen's commissions) and gross profit of the recorded orders per day,
 * the finance flow (each successful order payment is an income of flow type 1, 订单收款) by pay type and by flow type.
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
     * share of it. The store keeps no tickets, member rights or stock checks yet, so their figures add nothing.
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
        return reply("order_revenue", round(t[0]), "order_cost", round(t[1]), "order_profit", round(t[0] - t[1]),
                "entity_profit", round(entityProfit), "total_profit", round(t[0] - t[1]), "ticket_earning", 0.0,
                "one_off_ticket_expend", 0.0, "divided_ticket_expend", 0.0, "rights_total", 0.0, "overage_price", 0.0,
                "loss_price", 0.0, "vip_recharge_as_revenue", 0, "expire_package", 0.0);
    }

    static final int ORDER_INCOME = 1;

    /** The flows between start_timestamp and end_timestamp (seconds, both included), of one flow_type_id if given. */
    List<Map<String, Object>> flowList(StubServer.Request r) {
        long start = Long.parseLong(r.get("start_timestamp", "0")), end = Long.parseLong(r.get("end_timestamp", "0"));
        String type = r.get("flow_type_id");
        List<Map<String, Object>> list = new ArrayList<>();
        if (type != null && Integer.parseInt(type) != ORDER_INCOME) return list;
        for (Object[] p : payments(new long[]{start, end + 1})) {
            OrderRoutes.Order o = (OrderRoutes.Order) p[0];
            Map<String, Object> pay = (Map<String, Object>) p[1];
            list.add(reply("timestamp", pay.get("pay_ts"), "flow_type", ORDER_INCOME, "pay_name", pay.get("pay_type_name"),
                    "desc", "订单收款 " + o.plate, "price", pay.get("price"), "rel_guid", o.guid));
        }
        return list;
    }

    Map<String, Object> flows(StubServer.Request r) {
        return reply("flow_list", flowList(r));
    }

    Map<String, Object> flowTypes(StubServer.Request r) {
        double sum = 0;
        List<Map<String, Object>> list = flowList(r);
        for (Map<String, Object> f : list) sum += (Double) f.get("price");
        List<Map<String, Object>> types = new ArrayList<>();
        if (!list.isEmpty()) types.add(reply("id", (long) ORDER_INCOME, "name", "订单收款", "price", round(sum)));
        return reply("finance_flow_type_list", types);
    }
}
