/*
 * Stand-in (stub server, test/run only): the shop server's collect-order routes over an in-memory order store:
 * create an order for a plate (a car record is made for an unknown plate), its service and product lines, prices,
 * remark, payment lines, credit (debt, status 102) and recording (status 101) with their reverts; totals computed.
 * The member bound to the plate (MemberRoutes) is linked to a new order; its purchased services/products pay lines.
 * The order's photos are sent to the WeChat of the car's owner when the plate has WeChat bound.
 * Product lines get salesmen with commissions, a profit estimate, and replacement when recording finds them short
 * of stock (209; only products whose catalogue entry keeps a "count" are checked). Recording takes those products out
 * of stock with a sale flow record (StorageRoutes.flows); reverting it puts them back. Service lines are edited
 * (payable, remark, cycle) and, like product lines, get workers and salesmen with commissions. The member's package
 * items are used on the order (consume_vip_pack_v2): lines added and paid by the purchased records, or only paid.
 * The car's claimed coupons (CouponRoutes) and the member's vouchers pay too (a coupon once, a voucher down to its
 * remaining price); the member's rights held for the car price the lines they list. The order's workers are set
 * with modify_order_worker.
 * The service and product catalogues (serviceCatalog, entityCatalog), pay types and business types (seed
 * "pay_types", "order_biz_types") are read,
 * never invented: the catalogue routes of the storage area, or a test, fill them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class OrderRoutes {

    public static final int OPEN = 0, RECORDED = 101, DEBT = 102;

    /** One collect order with its lines. */
    public static class Order {
        public long guid;
        public String plate;
        public int status = OPEN;
        public long start, recorded, debtTs;
        public String remark = "";
        /** Card number of the member linked to the order ("" for none). */
        public String vipCard = "";
        public JsonObject bizType;
        public final List<Map<String, Object>> services = new ArrayList<>();
        public final List<Map<String, Object>> entities = new ArrayList<>();
        public final List<Map<String, Object>> payments = new ArrayList<>();
        public final List<Map<String, Object>> workers = new ArrayList<>();

        public double payable() {
            double sum = 0;
            for (Map<String, Object> line : services) sum += (Double) line.get("payable");
            for (Map<String, Object> line : entities) sum += (Double) line.get("payable");
            return Math.round(sum * 100) / 100.0;
        }

        public double paid() {
            double sum = 0;
            for (Map<String, Object> pay : payments) {
                if ((Integer) pay.get("status") == 200) sum += (Double) pay.get("price");
            }
            return Math.round(sum * 100) / 100.0;
        }
    }

    public final Map<Long, Order> orders = new ConcurrentHashMap<>();
    /** Car records by plate; create_order adds one for a plate it has not seen. */
    public final Map<String, Map<String, Object>> cars = new ConcurrentHashMap<>();
    /** Service items ({guid, name, price}) and products ({guid, name, model, price}) by guid. */
    public final Map<Long, JsonObject> serviceCatalog = new ConcurrentHashMap<>();
    public final Map<Long, JsonObject> entityCatalog = new ConcurrentHashMap<>();
    /** What push_order_img2wechat_user sent to the customers' WeChat: the order, its plate and its photos then. */
    public final List<Map<String, Object>> imagePushes = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(80000);
    private final StubServer server;

    public OrderRoutes(StubServer server) {
        this.server = server;
        server.route("create_order", this::createOrder);
        server.route("query_collect_order_detail_v1", this::detail);
        server.route("query_history_collect_order_detail_v1", this::detail);
        server.route("query_history_collect_order_detail_v2", this::detail);
        server.route("query_pay_type", r -> reply("pay_type_list", server.seed.getAsJsonArray("pay_types")));
        server.route("add_service_order_list", this::addServices);
        server.route("add_entity_order_list", this::addEntities);
        server.route("modify_service_order_price", r -> setPrice(r, true));
        server.route("modify_entity_order_price", r -> setPrice(r, false));
        server.route("modify_entity_order", this::modifyEntity);
        server.route("delete_service_order", r -> deleteLine(r, "service_order_guid", true));
        server.route("delete_entity_order", r -> deleteLine(r, "entity_order_guid", false));
        server.route("modify_order_remark", this::remark);
        server.route("modify_order_platenum", this::plate);
        server.route("modify_order_vip", this::vip);
        server.route("edit_entity_order_sale_deduct", this::saleDeduct);
        server.route("modify_service_order", this::modifyService);
        server.route("edit_service_order_exe_deduct", r -> staff(r, "service_order_guid", "exe_list"));
        server.route("edit_service_order_sale_deduct", r -> staff(r, "service_order_guid", "saler_list"));
        server.route("dispatch_order_v1", r -> staff(r, "service_order_guid", "exe_list"));
        server.route("reset_service_order_salesman_v1", r -> staff(r, "service_order_guid", "saler_list"));
        server.route("reset_entity_order_salesman_v1", r -> staff(r, "entity_order_guid", "saler_list"));
        server.route("query_pack_match_result", this::packMatch);
        server.route("consume_vip_pack_v2", this::consumePack);
        server.route("replace_entity_order", this::replaceEntities);
        server.route("query_entity_order_available_record_app", this::batches);
        server.route("eo_manual_entity_out", this::manualOut);
        server.route("query_entity_order_profit", this::profit);
        server.route("query_order_biz_type_list", r -> reply("order_biz_type_list", server.seed.getAsJsonArray("order_biz_types")));
        server.route("edit_order_biz_type", this::bizType);
        server.route("delete_collect_order_biz_type", this::bizType);
        server.route("add_pay_item", this::addPayItem);
        server.route("delete_pay_item", this::deletePayItem);
        server.route("modify_pay_item", r -> modifyPayItem(r, false));
        server.route("modify_third_pay_item", r -> modifyPayItem(r, true));
        server.route("add_thirdpay_item", this::addThirdPayItem);
        server.route("query_thirdpay_item_status", r -> thirdPayItem(r, false));
        server.route("delete_thirdpay_item", r -> thirdPayItem(r, true));
        server.route("modify_order_worker", this::workers);
        server.route("push_order_img2wechat_user", this::pushImages);
        server.route("query_car_assets", r -> {
            List<Map<String, Object>> vouchers = new ArrayList<>();
            for (MemberRoutes.Member m : server.memberRoutes.members) {
                for (Map<String, Object> car : m.cars) {
                    if (car.get("plate_num").equals(r.get("plate_num"))) vouchers.addAll(m.vouchers);
                }
            }
            vouchers.removeIf(v -> ((Number) v.get("price")).doubleValue() <= 0);
            return reply("coupon_list", coupons(r.get("plate_num", "")), "voucher_list", vouchers);
        });
        server.route("debt_order", r -> setStatus(r, "collect_order_guid", OPEN, DEBT));
        server.route("revert_debt_order", r -> setStatus(r, "guid", DEBT, OPEN));
        server.route("recorded_order", this::record);
        server.route("revert_recorded_order", r -> {
            Order o = order(r, "guid");
            Map<String, Object> out = setStatus(r, "guid", RECORDED, OPEN);
            if (!out.containsKey("status_code")) stock(o, r, 1);
            return out;
        });
    }

    static Map<String, Object> reply(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> fail(int code, String desc) {
        return reply("status_code", code, "desc", desc);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    Order order(StubServer.Request r, String key) {
        try {
            return orders.get(Long.parseLong(r.get(key, "")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The order holding the line with this guid, or null. */
    Order orderOfLine(long lineGuid, boolean service) {
        for (Order o : orders.values()) {
            for (Map<String, Object> line : service ? o.services : o.entities) {
                if (((Long) line.get("guid")) == lineGuid) return o;
            }
        }
        return null;
    }

    Map<String, Object> createOrder(StubServer.Request r) {
        String plate = r.get("plate_num", "").trim().toUpperCase();
        if (plate.isEmpty()) return fail(201, "车牌号不能为空");
        int debts = 0;
        Order open = null;
        for (Order o : orders.values()) {
            if (!o.plate.equals(plate)) continue;
            if (o.status == DEBT) debts++;
            if (o.status == OPEN) open = o;
        }
        if (open != null) {
            return reply("collect_order_guid", open.guid, "exist_order", 1, "debt_count", debts,
                    "popup_queue_window", 0);
        }
        cars.computeIfAbsent(plate, p -> car(p));
        Order o = new Order();
        o.guid = ids.incrementAndGet();
        o.plate = plate;
        o.start = now();
        for (MemberRoutes.Member m : server.memberRoutes.members) {
            for (Map<String, Object> c : m.cars) if (plate.equals(c.get("plate_num"))) o.vipCard = (String) m.info.get("card_num");
        }
        orders.put(o.guid, o);
        return reply("collect_order_guid", o.guid, "exist_order", 0, "debt_count", debts, "popup_queue_window", 0);
    }

    static Map<String, Object> car(String plate) {
        return reply("plate_num", plate, "owner_name", "", "phone_num", "", "brand", "", "color", 0, "model", 0,
                "engine_num", "", "vin", "", "temp_flag", 1, "compulsory_ins_expire_ts", 0L,
                "commercial_ins_expire_ts", 0L, "inspection_expire_ts", 0L, "remark", "");
    }

    Map<String, Object> detail(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        return reply("collect_order_detail", json(o));
    }

    /** The order as the detail and list parsers read it. */
    public Map<String, Object> json(Order o) {
        Map<String, Object> car = cars.getOrDefault(o.plate, car(o.plate));
        MemberRoutes.Member m = member(o.vipCard);
        return reply("guid", o.guid, "status", o.status, "status_desc",
                o.status == RECORDED ? "已结算" : o.status == DEBT ? "挂账" : "未结算",
                "car_info", car,
                "vip_info", m == null ? reply("vip_category", "", "vip_name", "", "vip_card_num", "", "vip_remaining", 0.0,
                        "vip_score", 0.0, "bind_wechat", 0) : reply("vip_category", m.info.get("category_name"),
                        "vip_name", m.info.get("name"), "vip_card_num", o.vipCard, "vip_remaining", m.info.get("remaining"),
                        "vip_score", m.info.get("score"), "bind_wechat", 0, "vip_guid", m.info.get("guid")),
                "service_order_list", o.services, "entity_order_list", o.entities, "pay_detail_list", o.payments,
                "start_timestamp", o.start, "recorded_timestamp", o.recorded, "debt_timestamp", o.debtTs,
                "remark", o.remark, "biz_type", o.bizType == null ? reply() : o.bizType,
                "coupon_list", coupons(o.plate), "rights_list", rights(m, o.plate), "enable_order_worker", 1, "worker_list", o.workers,
                "payable", o.payable(), "paid", o.paid());
    }

    Map<String, Object> addServices(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        if (o.status != OPEN) return fail(201, "订单已结算，不能修改");
        List<Map<String, Object>> lines = new ArrayList<>();
        for (String guid : r.list("service_guid_list")) {
            JsonObject item = serviceCatalog.get(Long.parseLong(guid));
            if (item == null) return fail(202, "服务项目不存在");
            double price = item.get("price").getAsDouble();
            long ts = now();
            lines.add(reply("guid", ids.incrementAndGet(), "service_item", item.get("name").getAsString(),
                    "service_item_guid", item.get("guid").getAsLong(), "payable", rightsPrice(o, "service_id", item.get("guid").getAsLong(), price), "sale_price", price,
                    "remark", "", "order_state", 1001, "start_timestamp", ts, "dispatch_timestamp", 0L,
                    "finish_timestamp", 0L, "cycle", 0L));
        }
        o.services.addAll(lines);
        return reply();
    }

    Map<String, Object> addEntities(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        if (o.status != OPEN) return fail(201, "订单已结算，不能修改");
        List<Map<String, Object>> lines = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(r.get("entity_list", "[]")).getAsJsonArray()) {
            JsonObject want = e.getAsJsonObject();
            JsonObject item = entityCatalog.get(want.get("guid").getAsLong());
            if (item == null) return fail(202, "产品不存在");
            double count = want.get("count").getAsDouble();
            if (count <= 0) return reply("status_code", 203, "desc", "数量不正确", "entity_name", item.get("name").getAsString());
            double price = item.get("price").getAsDouble();
            lines.add(reply("guid", ids.incrementAndGet(), "entity_guid", item.get("guid").getAsLong(),
                    "name", item.get("name").getAsString(),
                    "model", item.has("model") ? item.get("model").getAsString() : "", "count", count,
                    "sale_price", price, "payable", Math.round(rightsPrice(o, "entity_id", item.get("guid").getAsLong(), price) * count * 100) / 100.0, "salesman", "",
                    "remark", ""));
        }
        o.entities.addAll(lines);
        return reply();
    }

    /** A product line's order (and the line in it), or null. */
    Object[] entityLine(StubServer.Request r) {
        long lineGuid = (long) number(r.get("entity_order_guid", "0"));
        Order o = orderOfLine(lineGuid, false);
        if (o != null) for (Map<String, Object> line : o.entities) if ((Long) line.get("guid") == lineGuid) return new Object[]{o, line};
        return null;
    }

    /** The recorded purchase lines (in-records, PurchaseRoutes) of a product as stock-in batches, this line's used count on each. */
    List<Map<String, Object>> batches(long entityGuid, JsonObject used) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (PurchaseRoutes.Doc d : server.purchaseRoutes.orders.values()) {
            if (!d.purchase || d.state == PurchaseRoutes.TEMP) continue;
            for (JsonObject l : d.lines) {
                if (l.get("entity_guid").getAsLong() != entityGuid) continue;
                String id = l.get("guid").getAsString();
                list.add(reply("in_record_id", l.get("guid").getAsLong(), "in_count", l.get("count").getAsDouble(),
                        "in_type", 1, "in_type_name", "采购入库", "from", d.head.get("provider_name").getAsString(),
                        "purchase_order_id", d.head.get("guid").getAsString(), "in_ts", d.head.get("record_timestamp").getAsLong(),
                        "remain_count", l.get("remaining_count").getAsDouble(), "in_single_price", l.get("unit_price").getAsDouble(),
                        "other_single_price", 0.0, "cost_count", used.has(id) ? used.get(id).getAsDouble() : 0.0));
            }
        }
        return list;
    }

    /** A product line's batches: those with stock left, and those the line took out by hand (with the count it took). */
    Map<String, Object> batches(StubServer.Request r) {
        Object[] found = entityLine(r);
        if (found == null) return fail(202, "订单不存在");
        Map<String, Object> line = (Map<String, Object>) found[1];
        JsonObject used = (JsonObject) line.getOrDefault("batches", new JsonObject());
        List<Map<String, Object>> all = batches((Long) line.get("entity_guid"), used), available = new ArrayList<>(), usedList = new ArrayList<>();
        for (Map<String, Object> b : all) {
            if ((Double) b.get("cost_count") > 0) usedList.add(b);
            else if ((Double) b.get("remain_count") > 0) available.add(b);
        }
        return reply("available_cost_list", available, "used_cost_list", usedList);
    }

    /**
     * Takes a product line out of stock by hand from the chosen batches: what it took before goes back to its batches,
     * the new counts leave them (no more than each has left); the line's count is their sum, its payable the one given.
     */
    Map<String, Object> manualOut(StubServer.Request r) {
        Object[] found = entityLine(r);
        double payable = number(r.get("payable"));
        if (found == null) return fail(202, "订单不存在");
        if (((Order) found[0]).status != OPEN) return fail(201, "订单已结算，不能修改");
        Map<String, Object> line = (Map<String, Object>) found[1];
        JsonObject used = (JsonObject) line.getOrDefault("batches", new JsonObject()), chosen = new JsonObject();
        Map<String, JsonObject> inRecords = new LinkedHashMap<>();
        for (PurchaseRoutes.Doc d : server.purchaseRoutes.orders.values()) {
            if (d.purchase && d.state != PurchaseRoutes.TEMP) for (JsonObject l : d.lines) inRecords.put(l.get("guid").getAsString(), l);
        }
        double total = 0;
        for (JsonElement e : JsonParser.parseString(r.get("new_record_list", "[]")).getAsJsonArray()) {
            String id = e.getAsJsonObject().get("in_record_id").getAsString();
            double count = e.getAsJsonObject().get("count").getAsDouble();
            JsonObject in = inRecords.get(id);
            if (in == null || in.get("entity_guid").getAsLong() != (Long) line.get("entity_guid")) return fail(202, "入库记录不存在");
            double left = in.get("remaining_count").getAsDouble() + (used.has(id) ? used.get(id).getAsDouble() : 0);
            if (!(count > 0) || count > left) return fail(201, "出库数量不正确");
            chosen.addProperty(id, count);
            total += count;
        }
        if (chosen.size() == 0 || Double.isNaN(payable) || payable < 0) return fail(201, "出库数量不正确");
        for (String id : used.keySet()) {
            JsonObject in = inRecords.get(id);
            if (in != null) in.addProperty("remaining_count", in.get("remaining_count").getAsDouble() + used.get(id).getAsDouble());
        }
        for (String id : chosen.keySet()) {
            JsonObject in = inRecords.get(id);
            in.addProperty("remaining_count", in.get("remaining_count").getAsDouble() - chosen.get(id).getAsDouble());
        }
        line.put("batches", chosen);
        line.put("count", Math.round(total * 100) / 100.0);
        line.put("payable", Math.round(payable * 100) / 100.0);
        line.put("is_manual_out", 1);
        return reply();
    }

    Map<String, Object> setPrice(StubServer.Request r, boolean service) {
        long lineGuid = Long.parseLong(r.get("order_guid", "0"));
        double price = number(r.get("order_price"));
        if (Double.isNaN(price) || price < 0) return fail(201, "价格不正确");
        Order o = orderOfLine(lineGuid, service);
        if (o == null) return fail(202, "订单不存在");
        if (o.status != OPEN) return fail(201, "订单已结算，不能修改");
        for (Map<String, Object> line : service ? o.services : o.entities) {
            if ((Long) line.get("guid") == lineGuid) line.put("payable", Math.round(price * 100) / 100.0);
        }
        return reply();
    }

    /** A product line's count, payable and remark, as OrderEditFragment gives them. */
    Map<String, Object> modifyEntity(StubServer.Request r) {
        long lineGuid = Long.parseLong(r.get("entity_order_guid", "0"));
        double count = number(r.get("count")), payable = number(r.get("payable"));
        if (!(count > 0) || !(payable >= 0)) return fail(201, "数量或金额不正确");
        Order o = orderOfLine(lineGuid, false);
        if (o == null) return fail(202, "订单不存在");
        if (o.status != OPEN) return fail(201, "订单已结算，不能修改");
        for (Map<String, Object> line : o.entities) {
            if ((Long) line.get("guid") != lineGuid) continue;
            line.put("count", count);
            line.put("payable", Math.round(payable * 100) / 100.0);
            line.put("remark", r.get("remark", ""));
        }
        return reply();
    }

    Map<String, Object> deleteLine(StubServer.Request r, String key, boolean service) {
        long lineGuid = Long.parseLong(r.get(key, "0"));
        Order o = orderOfLine(lineGuid, service);
        if (o == null) return fail(202, "订单不存在");
        if (o.status != OPEN) return fail(201, "订单已结算，不能修改");
        (service ? o.services : o.entities).removeIf(line -> (Long) line.get("guid") == lineGuid);
        return reply();
    }

    Map<String, Object> remark(StubServer.Request r) {
        Order o = order(r, "guid");
        if (o == null) return fail(202, "订单不存在");
        o.remark = r.get("remark", "");
        return reply();
    }

    /** Moves an open order to another plate; the car record of a new plate is made as at creation. */
    Map<String, Object> plate(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        if (o.status != OPEN) return fail(201, "订单已结算，不能修改");
        String plate = r.get("plate_num", "").trim().toUpperCase();
        if (plate.isEmpty()) return fail(201, "车牌号不能为空");
        cars.computeIfAbsent(plate, p -> car(p));
        o.plate = plate;
        return reply();
    }

    /** The salesmen of a product line and their commission: saler_list, and their names as the line's salesman. */
    Map<String, Object> saleDeduct(StubServer.Request r) {
        long lineGuid = Long.parseLong(r.get("entity_order_guid", "0"));
        Order o = orderOfLine(lineGuid, false);
        if (o == null) return fail(202, "订单不存在");
        if (o.status == RECORDED) return fail(201, "订单已结算，不能修改");
        List<Map<String, Object>> salers = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(r.get("employee_list", "[]")).getAsJsonArray()) {
            long guid = e.getAsJsonObject().get("employee_guid").getAsLong();
            double deduct = number(e.getAsJsonObject().get("deduct").getAsString());
            if (!(deduct >= 0)) return fail(201, "提成金额不正确");
            String name = null;
            for (JsonElement emp : server.seed.getAsJsonArray("employees")) {
                if (emp.getAsJsonObject().get("guid").getAsLong() == guid) name = emp.getAsJsonObject().get("name").getAsString();
            }
            if (name == null) return fail(202, "员工不存在");
            salers.add(reply("employee_guid", guid, "employee_name", name, "deduct", deduct));
            names.add(name);
        }
        for (Map<String, Object> line : o.entities) {
            if ((Long) line.get("guid") != lineGuid) continue;
            line.put("saler_list", salers);
            line.put("salesman", String.join(",", names));
        }
        return reply();
    }

    /** A service line's payable, remark and reminder cycle (kept when not sent), as its editor gives them. */
    Map<String, Object> modifyService(StubServer.Request r) {
        long lineGuid = (long) number(r.get("service_order_guid", "0"));
        double payable = number(r.get("payable"));
        if (!(payable >= 0)) return fail(201, "金额不正确");
        Order o = orderOfLine(lineGuid, true);
        if (o == null) return fail(202, "订单不存在");
        if (o.status != OPEN) return fail(201, "订单已结算，不能修改");
        for (Map<String, Object> line : o.services) {
            if ((Long) line.get("guid") != lineGuid) continue;
            line.put("payable", Math.round(payable * 100) / 100.0);
            line.put("remark", r.get("remark", ""));
            if (r.get("cycle") != null) line.put("cycle", Math.max(0L, (long) number(r.get("cycle"))));
        }
        return reply();
    }

    /**
     * A line's workers (exe_list) or salesmen (saler_list) replaced by employee_list ({employee_guid, deduct}); with
     * ave_deduct=1 (the multi-select picker) the line's present commission total is split evenly among them. Workers
     * given to a service line not yet dispatched dispatch it; a product line's salesman names follow its saler_list.
     */
    Map<String, Object> staff(StubServer.Request r, String key, String list) {
        long lineGuid = (long) number(r.get(key, "0"));
        boolean service = key.startsWith("service");
        Order o = orderOfLine(lineGuid, service);
        if (o == null) return fail(202, "订单不存在");
        if (o.status == RECORDED) return fail(201, "订单已结算，不能修改");
        Map<String, Object> line = null;
        for (Map<String, Object> l : service ? o.services : o.entities) if ((Long) l.get("guid") == lineGuid) line = l;
        JsonArray wanted = JsonParser.parseString(r.get("employee_list", "[]")).getAsJsonArray();
        boolean ave = "1".equals(r.get("ave_deduct"));
        if (ave && wanted.isEmpty()) return fail(206, "至少选择一名员工");
        double total = 0;
        for (Object d : (List<?>) line.getOrDefault(list, new ArrayList<>())) total += (Double) ((Map<?, ?>) d).get("deduct");
        List<Map<String, Object>> staff = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonElement e : wanted) {
            long guid = e.getAsJsonObject().get("employee_guid").getAsLong();
            double deduct = ave ? Math.round(total / wanted.size() * 100) / 100.0 : number(e.getAsJsonObject().get("deduct").getAsString());
            if (!(deduct >= 0)) return fail(201, "提成金额不正确");
            String name = null;
            for (JsonElement emp : server.seed.getAsJsonArray("employees")) {
                if (emp.getAsJsonObject().get("guid").getAsLong() == guid) name = emp.getAsJsonObject().get("name").getAsString();
            }
            if (name == null) return fail(202, "员工不存在");
            staff.add(reply("employee_guid", guid, "employee_name", name, "deduct", deduct));
            names.add(name);
        }
        line.put(list, staff);
        if (!service) line.put("salesman", String.join(",", names));
        if (list.equals("exe_list") && !staff.isEmpty() && Integer.valueOf(DispatchRoutes.ORDERED).equals(line.get("order_state"))) {
            line.put("order_state", DispatchRoutes.DISPATCHED);
            line.put("dispatch_timestamp", now());
        }
        return reply();
    }

    /** The chosen package services and products this shop's catalogues do not hold ("unmactch_*", as the app reads them). */
    Map<String, Object> packMatch(StubServer.Request r) {
        List<Map<String, Object>> services = new ArrayList<>(), entities = new ArrayList<>();
        for (String guid : r.list("service_guid_list")) {
            if (!serviceCatalog.containsKey((long) number(guid))) services.add(packItem(guid, true));
        }
        for (String guid : r.list("entity_guid_list")) {
            if (!entityCatalog.containsKey((long) number(guid))) entities.add(packItem(guid, false));
        }
        return reply("unmactch_service", services, "unmactch_entity", entities);
    }

    /** A package item by its service item / product guid, named as in the member's purchased records. */
    Map<String, Object> packItem(String guid, boolean service) {
        String name = "";
        for (MemberRoutes.Member m : server.memberRoutes.members) {
            for (Map<String, Object> item : service ? m.services : m.entities) {
                if (String.valueOf(item.get(service ? "service_item_guid" : "entity_guid")).equals(guid)) {
                    name = String.valueOf(item.get(service ? "service_item_name" : "entity_name"));
                }
            }
        }
        return reply("guid", (long) number(guid), "name", name, "model", "");
    }

    /**
     * Uses the order member's package items (pack_list [{pack_guid, ps_list, pe_list [{guid, count}]}]): each use pays
     * the order with one purchased record (the 服务项目 / 产品 pay types, at the record's price); unless pay_only, each
     * also adds its line to the order from the catalogue where this shop has the item (the app warned of the others:
     * they are only paid). With pay_only the used records are answered as ps_list / pe_list.
     */
    Map<String, Object> consumePack(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        if (o.status != OPEN) return fail(201, "订单已结算，不能修改");
        MemberRoutes.Member m = member(o.vipCard);
        if (m == null) return fail(201, "会员不存在");
        boolean payOnly = "1".equals(r.get("pay_only"));
        List<Object[]> uses = new ArrayList<>();
        for (JsonElement p : JsonParser.parseString(r.get("pack_list", "[]")).getAsJsonArray()) {
            String pack = p.getAsJsonObject().get("pack_guid").getAsString();
            for (int service = 1; service >= 0; service--) {
                for (JsonElement e : p.getAsJsonObject().getAsJsonArray(service == 1 ? "ps_list" : "pe_list")) {
                    String guid = e.getAsJsonObject().get("guid").getAsString();
                    int count = e.getAsJsonObject().get("count").getAsInt();
                    Map<String, Object> record = null;
                    for (Map<String, Object> item : service == 1 ? m.services : m.entities) {
                        if (String.valueOf(item.get("purchase_package_id")).equals(pack)
                                && String.valueOf(item.get(service == 1 ? "service_item_guid" : "entity_guid")).equals(guid)) record = item;
                    }
                    if (record == null || ((Number) record.get("count")).intValue() < count) return fail(201, "会员没有可用的项目");
                    JsonObject item = (service == 1 ? serviceCatalog : entityCatalog).get((long) number(guid));
                    for (int i = 0; i < count; i++) uses.add(new Object[]{service == 1, record, item});
                }
            }
        }
        if (uses.isEmpty()) return fail(201, "请选择要使用的项目");
        List<Map<String, Object>> ps = new ArrayList<>(), pe = new ArrayList<>();
        for (Object[] use : uses) {
            boolean service = (Boolean) use[0];
            Map<String, Object> record = (Map<String, Object>) use[1];
            JsonObject type = null;
            for (JsonElement t : server.seed.getAsJsonArray("pay_types")) {
                if (t.getAsJsonObject().get("inter_id").getAsInt() == (service ? 100204 : 100205)) type = t.getAsJsonObject();
            }
            if (type == null) return fail(202, "支付方式不存在");
            record.put("count", ((Number) record.get("count")).intValue() - 1);
            double price = ((Number) record.get("price")).doubleValue();
            o.payments.add(reply("guid", ids.incrementAndGet(), "pay_type_guid", type.get("guid").getAsLong(),
                    "pay_type_name", type.get("name").getAsString(), "pay_type_inter_id", type.get("inter_id").getAsInt(),
                    "pay_account", o.vipCard, "remark", "", "price", price, "status", 200, "pay_ts", now(), "bought", record));
            (service ? ps : pe).add(record);
            JsonObject item = (JsonObject) use[2];
            if (payOnly || item == null) continue;
            double sale = item.get("price").getAsDouble();
            if (service) {
                o.services.add(reply("guid", ids.incrementAndGet(), "service_item", item.get("name").getAsString(),
                        "service_item_guid", item.get("guid").getAsLong(), "payable", price, "sale_price", sale,
                        "remark", "", "order_state", 1001, "start_timestamp", now(), "dispatch_timestamp", 0L,
                        "finish_timestamp", 0L, "cycle", 0L));
            } else {
                o.entities.add(reply("guid", ids.incrementAndGet(), "entity_guid", item.get("guid").getAsLong(),
                        "name", item.get("name").getAsString(), "model", item.has("model") ? item.get("model").getAsString() : "",
                        "count", 1.0, "sale_price", sale, "payable", price, "salesman", "", "remark", ""));
            }
        }
        return payOnly ? reply("ps_list", ps, "pe_list", pe) : reply();
    }

    /** Product lines swapped for other products ({entity_order_id, entity_id}), at the new product's price. */
    Map<String, Object> replaceEntities(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        if (o.status != OPEN) return fail(201, "订单已结算，不能修改");
        for (JsonElement e : JsonParser.parseString(r.get("entity_list", "[]")).getAsJsonArray()) {
            JsonObject item = entityCatalog.get(e.getAsJsonObject().get("entity_id").getAsLong());
            if (item == null) return fail(202, "产品不存在");
            for (Map<String, Object> line : o.entities) {
                if ((Long) line.get("entity_guid") == item.get("guid").getAsLong()) {
                    return reply("status_code", 203, "desc", "", "entity_name", item.get("name").getAsString());
                }
            }
        }
        for (JsonElement e : JsonParser.parseString(r.get("entity_list", "[]")).getAsJsonArray()) {
            JsonObject item = entityCatalog.get(e.getAsJsonObject().get("entity_id").getAsLong());
            for (Map<String, Object> line : o.entities) {
                if ((Long) line.get("guid") != e.getAsJsonObject().get("entity_order_id").getAsLong()) continue;
                double price = item.get("price").getAsDouble();
                line.put("entity_guid", item.get("guid").getAsLong());
                line.put("name", item.get("name").getAsString());
                line.put("model", item.has("model") ? item.get("model").getAsString() : "");
                line.put("sale_price", price);
                line.put("payable", Math.round(price * (Double) line.get("count") * 100) / 100.0);
            }
        }
        return reply();
    }

    /**
     * A product line's profit and its order's: revenue is what is payable, cost the products' purchase price
     * (catalogue "purchase_price") and the salesmen's commissions.
     */
    Map<String, Object> profit(StubServer.Request r) {
        long lineGuid = Long.parseLong(r.get("entity_order_guid", "0"));
        Order o = orderOfLine(lineGuid, false);
        if (o == null) return fail(202, "订单不存在");
        double cost = 0, lineCost = 0, lineRevenue = 0;
        for (Map<String, Object> line : o.entities) {
            JsonObject item = entityCatalog.get((Long) line.get("entity_guid"));
            double c = item != null && item.has("purchase_price") ? item.get("purchase_price").getAsDouble() * (Double) line.get("count") : 0;
            for (Object saler : (List<?>) line.getOrDefault("saler_list", new ArrayList<>())) c += (Double) ((Map<?, ?>) saler).get("deduct");
            cost += c;
            if ((Long) line.get("guid") == lineGuid) {
                lineCost = c;
                lineRevenue = (Double) line.get("payable");
            }
        }
        double revenue = o.payable();
        return reply("total_revenue", revenue, "total_cost", Math.round(cost * 100) / 100.0,
                "total_profit", Math.round((revenue - cost) * 100) / 100.0, "revenue", lineRevenue,
                "cost", Math.round(lineCost * 100) / 100.0, "profit", Math.round((lineRevenue - lineCost) * 100) / 100.0);
    }

    MemberRoutes.Member member(String cardNum) {
        for (MemberRoutes.Member m : server.memberRoutes.members) if (m.info.get("card_num").equals(cardNum)) return m;
        return null;
    }

    /** The coupons the car claimed and has not used, unexpired, as PurchasedCoupon reads them. */
    List<Map<String, Object>> coupons(String plate) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (CouponRoutes.Coupon c : server.couponRoutes.coupons) {
            if (claim(c, plate) != null && (Long) c.info.get("expire_timestamp") >= now()) {
                list.add(reply("id", c.info.get("id"), "name", c.info.get("name"), "price", c.info.get("price"),
                        "expire_timestamp", c.info.get("expire_timestamp")));
            }
        }
        return list;
    }

    /** The car's unused claim of the coupon, or null. */
    static Map<String, Object> claim(CouponRoutes.Coupon c, String plate) {
        for (Map<String, Object> claim : c.claims) {
            if (plate.equals(((Map<?, ?>) claim.get("car")).get("plate_num")) && ((Number) claim.get("consume_timestamp")).longValue() == 0) return claim;
        }
        return null;
    }

    /** The member's rights in force now, held for any car or for this one. */
    static List<Map<String, Object>> rights(MemberRoutes.Member m, String plate) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> held : m == null ? List.<Map<String, Object>>of() : m.rights) {
            String car = (String) held.get("bind_car");
            if ((car.isEmpty() || car.equals(plate)) && (Long) held.get("start_dt") <= now() && (Long) held.get("end_dt") >= now()) list.add(held);
        }
        return list;
    }

    /** The price the order's rights give an item (key service_id or entity_id), else the catalogue price. */
    double rightsPrice(Order o, String key, long guid, double price) {
        for (Map<String, Object> held : rights(member(o.vipCard), o.plate)) {
            for (Map<?, ?> item : (List<Map<?, ?>>) held.get(key.equals("service_id") ? "service_list" : "entity_list")) {
                if (((Number) item.get(key)).longValue() == guid) price = Math.min(price, ((Number) item.get("discount_price")).doubleValue());
            }
        }
        return price;
    }

    /** Sets the order's workers from worker_id_list [{employee_guid}]. */
    Map<String, Object> workers(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        if (o.status == RECORDED) return fail(201, "订单已结算，不能修改");
        List<Map<String, Object>> workers = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(r.get("worker_id_list", "[]")).getAsJsonArray()) {
            long guid = e.getAsJsonObject().get("employee_guid").getAsLong();
            String name = server.attendanceRoutes.employeeName(guid);
            if (name.isEmpty()) return fail(202, "员工不存在");
            workers.add(reply("guid", guid, "name", name));
        }
        o.workers.clear();
        o.workers.addAll(workers);
        return reply();
    }

    /** Links the order to a member card, or with an empty card number unlinks it. */
    Map<String, Object> vip(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        if (o.status != OPEN) return fail(201, "订单已结算，不能修改");
        String card = r.get("vip_card_num", "").trim();
        if (!card.isEmpty() && member(card) == null) return fail(201, "会员不存在");
        o.vipCard = card;
        return reply();
    }

    /** Sets the order's business type (one of the seed's) or, without biz_type_id, clears it. */
    Map<String, Object> bizType(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        if (o.status == RECORDED) return fail(201, "订单已结算，不能修改");
        String id = r.get("biz_type_id");
        if (id == null) {
            o.bizType = null;
            return reply();
        }
        for (JsonElement e : server.seed.getAsJsonArray("order_biz_types")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                o.bizType = e.getAsJsonObject();
                return reply();
            }
        }
        return fail(202, "业务类型不存在");
    }

    Map<String, Object> addPayItem(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        if (o.status == RECORDED) return fail(201, "订单已结算，不能修改");
        double price = number(r.get("price"));
        if (Double.isNaN(price) || price <= 0) return fail(201, "支付金额不正确");
        JsonObject type = null;
        for (JsonElement e : server.seed.getAsJsonArray("pay_types")) {
            if (e.getAsJsonObject().get("guid").getAsString().equals(r.get("pay_type_guid"))) type = e.getAsJsonObject();
        }
        // pay type guid 0 is a coupon of the car, -1 a voucher of the member (the coupon and voucher pages)
        String guid = r.get("pay_type_guid", "");
        int interId = type != null ? type.get("inter_id").getAsInt() : guid.equals("0") ? 100206 : guid.equals("-1") ? 100208 : 0;
        if (interId == 0) return fail(202, "支付方式不存在");
        Map<String, Object> bought = null, claim = null, voucher = null;
        String name = type != null ? type.get("name").getAsString() : interId == 100206 ? "优惠券" : "代金券";
        if (interId == 100204 || interId == 100205) {
            // one purchased service or product of the order's member is used up; the app's 已购套餐 (100204) pays
            // with a product too (no purchased service named), which is a line of the 产品 pay type (100205)
            MemberRoutes.Member m = member(r.get("pay_account", ""));
            if (m == null || !o.vipCard.equals(m.info.get("card_num"))) return fail(201, "会员不存在");
            if (interId == 100204 && "0".equals(r.get("purchase_service_guid", "0"))) {
                type = null;
                for (JsonElement e : server.seed.getAsJsonArray("pay_types")) {
                    if (e.getAsJsonObject().get("inter_id").getAsInt() == 100205) type = e.getAsJsonObject();
                }
                if (type == null) return fail(202, "支付方式不存在");
                interId = 100205;
                guid = type.get("guid").getAsString();
                name = type.get("name").getAsString();
            }
            String key = interId == 100204 ? "purchase_service_guid" : "purchase_entity_id";
            for (Map<String, Object> item : interId == 100204 ? m.services : m.entities) {
                if (String.valueOf(item.get(key)).equals(r.get(key)) && ((Number) item.get("count")).intValue() > 0) bought = item;
            }
            if (bought == null) return fail(201, "会员没有可用的项目");
            bought.put("count", ((Number) bought.get("count")).intValue() - 1);
        } else if (interId == 100206) {
            // the car's coupon is used once, for no more than its price
            for (CouponRoutes.Coupon c : server.couponRoutes.coupons) {
                if (String.valueOf(c.info.get("id")).equals(r.get("coupon_id")) && (Long) c.info.get("expire_timestamp") >= now()
                        && price <= ((Number) c.info.get("price")).doubleValue()) claim = claim(c, o.plate);
            }
            if (claim == null) return fail(201, "优惠券不可用");
            claim.put("consume_timestamp", now());
            claim.put("collect_order_guid", o.guid);
        } else if (interId == 100208) {
            // the member's voucher pays down to its remaining price
            MemberRoutes.Member m = member(r.get("pay_account", ""));
            if (m == null || !o.vipCard.equals(m.info.get("card_num"))) return fail(201, "会员不存在");
            for (Map<String, Object> v : m.vouchers) if (String.valueOf(v.get("purchase_id")).equals(r.get("vip_voucher_id"))) voucher = v;
            if (voucher == null || price > ((Number) voucher.get("price")).doubleValue()) return fail(201, "代金券余额不足");
            voucher.put("price", Math.round((((Number) voucher.get("price")).doubleValue() - price) * 100) / 100.0);
        } else if (interId == 100202 || (interId >= 100204 && interId <= 100208)) return fail(201, "该支付方式需要会员资产");
        o.payments.add(reply("guid", ids.incrementAndGet(), "pay_type_guid", Long.parseLong(guid),
                "pay_type_name", name, "pay_type_inter_id", interId,
                "pay_account", r.get("pay_account", ""), "remark", r.get("remark", ""),
                "price", Math.round(price * 100) / 100.0, "status", 200, "pay_ts", now(), "bought", bought,
                "service_item_name", bought == null ? null : bought.get("service_item_name"),
                "entity_name", bought == null ? null : bought.get("entity_name"), "claim", claim, "voucher", voucher));
        return reply();
    }

    /**
     * Sends the order's photos (as query_collect_order_img_list lists them) to the WeChat of its car's owner; as with
     * the reminders, only a plate with WeChat bound (TaskRoutes.wechatPlates) can be sent to.
     */
    Map<String, Object> pushImages(StubServer.Request r) throws Exception {
        Order o = order(r, "guid");
        if (o == null) return fail(202, "订单不存在");
        if (!server.taskRoutes.wechatPlates.contains(o.plate)) return SessionRoutes.error(202, "车主没有绑定微信");
        Map<String, List<String>> form = new LinkedHashMap<>();
        form.put("guid", List.of(String.valueOf(o.guid)));
        List<?> images = (List<?>) server.routes.get("query_collect_order_img_list")
                .handle(new StubServer.Request(r.path, form, r.session)).get("order_img_list");
        if (images == null || images.isEmpty()) return fail(201, "没有图片");
        imagePushes.add(reply("collect_order_guid", o.guid, "plate_num", o.plate, "img_list", new ArrayList<>(images)));
        return reply();
    }

    Map<String, Object> deletePayItem(StubServer.Request r) {
        long guid = Long.parseLong(r.get("pay_item_guid", "0"));
        for (Order o : orders.values()) {
            for (Map<String, Object> pay : o.payments) {
                if ((Long) pay.get("guid") != guid) continue;
                if (o.status == RECORDED) return fail(201, "订单已结算，不能修改");
                o.payments.remove(pay);
                Map<String, Object> bought = (Map<String, Object>) pay.get("bought");
                if (bought != null) bought.put("count", ((Number) bought.get("count")).intValue() + 1);
                Map<String, Object> claim = (Map<String, Object>) pay.get("claim"), voucher = (Map<String, Object>) pay.get("voucher");
                if (claim != null) claim.put("consume_timestamp", 0);
                if (voucher != null) voucher.put("price", ((Number) voucher.get("price")).doubleValue() + (Double) pay.get("price"));
                return reply();
            }
        }
        return fail(202, "支付记录不存在");
    }

    /** A payment line's amount and remark (a third-party one: its remark only); a member's item keeps its amount. */
    Map<String, Object> modifyPayItem(StubServer.Request r, boolean remarkOnly) {
        long guid = Long.parseLong(r.get("pay_item_guid", "0"));
        for (Order o : orders.values()) {
            for (Map<String, Object> pay : o.payments) {
                if ((Long) pay.get("guid") != guid) continue;
                if (o.status == RECORDED) return fail(201, "订单已结算，不能修改");
                if (!remarkOnly) {
                    double price = number(r.get("price"));
                    if (Double.isNaN(price) || price <= 0) return fail(201, "支付金额不正确");
                    if (pay.get("bought") != null && price != (Double) pay.get("price")) return fail(201, "会员项目的金额不能修改");
                    pay.put("price", Math.round(price * 100) / 100.0);
                }
                pay.put("remark", r.get("remark", ""));
                return reply();
            }
        }
        return fail(202, "支付记录不存在");
    }

    /**
     * Barcode pay goes through a payment channel this stand-in does not have: the request is refused
     * as a failed payment (251) and nothing is added, so the order stays unpaid.
     */
    Map<String, Object> addThirdPayItem(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        if (o.status == RECORDED) return fail(201, "订单已结算，不能修改");
        if (r.get("bar_code", "").isEmpty()) return fail(201, "请输入付款码");
        return fail(251, "未接入第三方支付通道");
    }

    /** Status of a third-party payment line, or its removal while it is not paid. */
    Map<String, Object> thirdPayItem(StubServer.Request r, boolean delete) {
        long guid = Long.parseLong(r.get("pay_guid", "0"));
        for (Order o : orders.values()) {
            for (Map<String, Object> pay : o.payments) {
                if ((Long) pay.get("guid") != guid) continue;
                int status = (Integer) pay.get("status");
                if (!delete) return fail(status, "");
                if (status == 200) return fail(201, "已支付成功，不能删除");
                o.payments.remove(pay);
                return reply();
            }
        }
        return fail(202, "支付记录不存在");
    }

    Map<String, Object> setStatus(StubServer.Request r, String key, int from, int to) {
        Order o = order(r, key);
        if (o == null) return fail(202, "订单不存在");
        if (o.status != from) return fail(201, "订单状态不允许此操作");
        o.status = to;
        if (to == DEBT) o.debtTs = now();
        if (to == OPEN) o.recorded = o.debtTs = 0;
        return reply();
    }

    /** Recording needs the order paid in full: the payments must cover what is payable. */
    Map<String, Object> record(StubServer.Request r) {
        Order o = order(r, "collect_order_guid");
        if (o == null) return fail(202, "订单不存在");
        if (o.status == RECORDED) return fail(201, "订单已结算");
        if (o.paid() < o.payable()) return fail(201, "订单未付清，不能结算");
        // products whose stock is kept (a "count") must cover the order's lines of them
        Map<Long, Double> wanted = new LinkedHashMap<>();
        for (Map<String, Object> line : o.entities) wanted.merge((Long) line.get("entity_guid"), (Double) line.get("count"), Double::sum);
        List<Map<String, Object>> short_ = new ArrayList<>();
        for (Map.Entry<Long, Double> w : wanted.entrySet()) {
            JsonObject item = entityCatalog.get(w.getKey());
            if (item == null || !item.has("count") || item.get("count").getAsDouble() >= w.getValue()) continue;
            short_.add(reply("entity_guid", w.getKey(), "entity_name", item.get("name").getAsString(),
                    "entity_model", item.has("model") ? item.get("model").getAsString() : "",
                    "entity_category_id", item.has("category_id") ? item.get("category_id").getAsLong() : 0L,
                    "last_purchase_price", item.has("purchase_price") ? item.get("purchase_price").getAsDouble() : 0.0));
        }
        if (!short_.isEmpty()) return reply("status_code", 209, "desc", "库存不足", "entity_list", short_);
        stock(o, r, -1);
        o.status = RECORDED;
        o.recorded = now();
        return reply();
    }

    /**
     * The order's products (those whose stock is kept) leave stock when it is recorded (sign -1) and come back when
     * the recording is reverted (+1), each change with a sale flow record (type 20, opening the order) in StorageRoutes.flows.
     */
    void stock(Order o, StubServer.Request r, int sign) {
        for (Map<String, Object> line : o.entities) {
            JsonObject item = entityCatalog.get((Long) line.get("entity_guid"));
            if (item == null || !item.has("count")) continue;
            JsonObject flow = server.storageRoutes.flow(item, 20,
                    item.get("count").getAsDouble() + sign * (Double) line.get("count"), server.storageRoutes.employeeName(r));
            flow.addProperty("price", (Double) line.get("sale_price"));
            flow.addProperty("rel_guid", o.guid);
            flow.addProperty("car_plate", o.plate);
            flow.addProperty("car_owner", String.valueOf(cars.getOrDefault(o.plate, car(o.plate)).get("owner_name")));
        }
    }
}
