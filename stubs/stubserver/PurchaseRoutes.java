/*
 * Stand-in (stub server, test/run only): the shop server's supplier, purchase (stock-in) and return-to-supplier routes.
 * Suppliers are added and listed; a purchase or return order is made for a supplier, gets lines, payments and (a
 * purchase) a freight cost, and is recorded when paid in full or put on account (挂账) when paid less; a debt order is
 * settled one by one or in bulk. Recording a purchase raises each product's stock in OrderRoutes.entityCatalog and keeps
 * its lines as in-records a return order can draw on (purchase_entity_search lists them by supplier); recording a return
 * lowers the stock and the in-records. Products returned straight off a purchase on account shrink its lines and the
 * stock. Every stock change adds a flow record to StorageRoutes.flows.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.OrderRoutes.fail;
import static stubserver.OrderRoutes.number;
import static stubserver.OrderRoutes.reply;
import static stubserver.StorageRoutes.text;

public class PurchaseRoutes {
    static final int TEMP = 0, DEBT = 1, RECORDED = 2;

    /** A purchase or return order: its head ("order" of the replies), lines, payments, freight and state. */
    public static class Doc {
        final boolean purchase;
        final JsonObject head = new JsonObject();
        final List<JsonObject> lines = new CopyOnWriteArrayList<>();
        final List<JsonObject> pays = new CopyOnWriteArrayList<>();
        JsonObject shipping;
        volatile int state = TEMP;

        Doc(boolean purchase) {
            this.purchase = purchase;
        }

        double total() {
            double sum = 0;
            for (JsonObject l : lines) sum += l.get("price").getAsDouble();
            return Math.round(sum * 100) / 100.0;
        }

        double paid() {
            double sum = 0;
            for (JsonObject p : pays) sum += p.get("price").getAsDouble();
            return Math.round(sum * 100) / 100.0;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.add("order", head);
            JsonArray l = new JsonArray(), p = new JsonArray();
            lines.forEach(l::add);
            pays.forEach(p::add);
            o.add("entity_list", l);
            o.add("pay_list", p);
            if (shipping != null) o.add("shipping_cost", shipping);
            return o;
        }
    }

    /** Suppliers ({guid, name, contact, phone, ...}) by guid. */
    public final Map<Long, JsonObject> providers = new ConcurrentHashMap<>();
    /** Purchase and return orders by guid. */
    public final Map<Long, Doc> orders = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(80000);
    private final StubServer server;

    public PurchaseRoutes(StubServer server) {
        this.server = server;
        server.route("query_provider_list", r -> {
            JsonArray list = new JsonArray();
            providers.values().forEach(list::add);
            return reply("provider_list", list);
        });
        server.route("add_provider", this::addProvider);
        for (String k : new String[]{"purchase", "return"}) {
            boolean purchase = k.equals("purchase");
            server.route("create_" + k + "_order", r -> create(r, purchase));
            server.route("query_temp_" + k + "_order_list", r -> list(purchase, TEMP));
            server.route("query_debt_" + k + "_order_list", r -> list(purchase, DEBT));
            server.route("query_" + k + "_order_detail", r -> {
                Doc d = doc(r, purchase);
                return d == null ? fail(202, "订单不存在") : reply(k + "_order", d.json());
            });
            server.route("add_" + k + "_pay", r -> addPay(r, purchase));
            server.route("modify_" + k + "_pay", r -> {
                Object[] found = line(r.get(k + "_pay_guid", ""), purchase, false);
                if (found == null) return fail(202, "支付项不存在");
                double price = number(r.get("price"));
                if (Double.isNaN(price) || price < 0) return fail(201, "金额不正确");
                ((JsonObject) found[1]).addProperty("price", price);
                ((JsonObject) found[1]).addProperty("remark", r.get("remark", ""));
                return reply();
            });
            server.route("del_" + k + "_pay", r -> {
                Object[] found = line(r.get(k + "_pay_guid", ""), purchase, false);
                if (found == null) return fail(202, "支付项不存在");
                ((Doc) found[0]).pays.remove(found[1]);
                return reply();
            });
            server.route("record_" + k + "_order", r -> record(r, purchase));
            server.route("debt_" + k + "_order", r -> {
                Doc d = doc(r, purchase);
                if (d == null || d.state != DEBT) return fail(202, "挂账订单不存在");
                if (d.paid() != d.total()) return fail(d.paid() > d.total() ? 215 : 212, "");
                d.state = RECORDED;
                d.head.addProperty("debt", 0);
                return reply();
            });
            server.route("delete_temp_" + k + "_order", r -> {
                Doc d = doc(r, purchase);
                if (d == null || d.state != TEMP) return fail(202, "订单不存在");
                if (!d.pays.isEmpty()) return fail(219, "请清空订单支付项后再删除");
                orders.remove(d.head.get("guid").getAsLong());
                return reply();
            });
            server.route("batch_debt_" + k + "_order", r -> batchDebt(r, purchase, k));
        }
        server.route("add_purchase_entity", r -> addPurchaseLine(doc(r, true), r.get("entity_guid", ""), r));
        server.route("add_purchase_entity_with_create", r -> {
            Doc d = doc(r, true);
            String name = r.get("entity_name", "").trim(), category = r.get("category_name", "").trim();
            if (d == null) return fail(202, "订单不存在");
            if (name.isEmpty() || category.isEmpty()) return fail(201, "参数错误");
            JsonObject item = new JsonObject();
            item.addProperty("guid", ids.incrementAndGet());
            item.addProperty("name", name);
            item.addProperty("model", r.get("entity_model", "").trim());
            double sale = number(r.get("sale_price", "0"));
            item.addProperty("price", Double.isNaN(sale) ? 0 : sale);
            item.addProperty("sale_price", Double.isNaN(sale) ? 0 : sale);
            JsonObject c = server.storageRoutes.entityCategory(category, 0);
            item.addProperty("entity_category_id", c.get("guid").getAsLong());
            item.addProperty("category_name", category);
            item.addProperty("car_model", r.get("car_model", ""));
            item.addProperty("count", 0.0);
            server.orderRoutes.entityCatalog.put(item.get("guid").getAsLong(), item);
            return addPurchaseLine(d, item.get("guid").getAsString(), r);
        });
        server.route("add_purchase_entity_list", r -> {
            Doc d = doc(r, true);
            if (d == null || d.state != TEMP) return fail(202, "订单不存在");
            for (JsonElement e : JsonParser.parseString(r.get("purchase_entity_list", "[]")).getAsJsonArray()) {
                JsonObject w = e.getAsJsonObject();
                Map<String, Object> one = addPurchaseLine(d, w.get("entity_guid").getAsString(), null,
                        w.get("purchase_count").getAsDouble(), w.get("purchase_price").getAsDouble(), w.get("unit_price").getAsDouble());
                if (one.containsKey("status_code")) return one;
            }
            return reply();
        });
        server.route("modify_purchase_entity", r -> {
            Object[] found = line(r.get("purchase_entity_guid", ""), true, true);
            double count = number(r.get("purchase_count")), price = number(r.get("purchase_price"));
            if (found == null || ((Doc) found[0]).state != TEMP) return fail(202, "采购项不存在");
            if (!(count > 0) || Double.isNaN(price) || price < 0) return fail(201, "数量或价格不正确");
            JsonObject l = (JsonObject) found[1];
            l.addProperty("count", count);
            l.addProperty("price", price);
            l.addProperty("unit_price", number(r.get("unit_price", "0")));
            l.addProperty("remark", r.get("remark", ""));
            return reply();
        });
        server.route("del_purchase_entity", r -> {
            Object[] found = line(r.get("purchase_entity_guid", ""), true, true);
            if (found == null || ((Doc) found[0]).state != TEMP) return fail(202, "采购项不存在");
            ((Doc) found[0]).lines.remove(found[1]);
            return reply();
        });
        server.route("modify_purchase_order_provider", r -> {
            Doc d = doc(r, true);
            JsonObject p = provider(r.get("provider_name", ""));
            if (d == null) return fail(202, "订单不存在");
            if (p == null) return fail(202, "供应商不存在");
            d.head.addProperty("provider_name", p.get("name").getAsString());
            d.head.addProperty("provider_guid", p.get("guid").getAsLong());
            return reply();
        });
        server.route("add_purchase_shipping_cost", r -> {
            Doc d = orders.get((long) number(r.get("guid", "0")));
            double price = number(r.get("price"));
            if (d == null || !d.purchase) return fail(202, "订单不存在");
            if (!(price > 0)) return fail(201, "运费不正确");
            if (d.shipping != null) return fail(213, "运费已存在");
            JsonObject type = payType((long) number(r.get("pay_type_guid", "0")));
            if (type == null) return fail(202, "支付方式不存在");
            d.shipping = new JsonObject();
            d.shipping.addProperty("price", price);
            d.shipping.addProperty("remark", r.get("remark", ""));
            d.shipping.add("pay_type", type);
            return reply();
        });
        server.route("del_purchase_shipping_cost", r -> {
            Doc d = orders.get((long) number(r.get("guid", "0")));
            if (d == null || d.shipping == null) return fail(202, "运费不存在");
            d.shipping = null;
            return reply();
        });
        server.route("purchase_entity_search", this::inRecords);
        server.route("query_purchase_order_returnable_entity", r -> {
            Doc d = doc(r, true);
            if (d == null || d.state != DEBT) return fail(202, "挂账订单不存在");
            JsonArray list = new JsonArray();
            for (JsonObject l : d.lines) {
                JsonObject o = new JsonObject();
                o.addProperty("entity_purchase_guid", l.get("guid").getAsLong());
                o.addProperty("entity_name", l.get("entity_name").getAsString());
                o.addProperty("entity_model", l.get("entity_model").getAsString());
                o.addProperty("entity_purchased_count", l.get("count").getAsDouble());
                o.addProperty("entity_purchased_remain_count", l.get("remaining_count").getAsDouble());
                list.add(o);
            }
            return reply("entity_list", list);
        });
        server.route("purchase_order_return_entity", this::returnFromDebtOrder);
        server.route("add_return_entity_list", r -> {
            Doc d = doc(r, false);
            if (d == null || d.state != TEMP) return fail(202, "订单不存在");
            for (JsonElement e : JsonParser.parseString(r.get("return_entity_list", "[]")).getAsJsonArray()) {
                JsonObject w = e.getAsJsonObject();
                Object[] in = line(w.get("in_record_id").getAsString(), true, true);
                double count = w.get("return_count").getAsDouble(), price = w.get("return_price").getAsDouble();
                if (in == null || ((Doc) in[0]).state == TEMP) return fail(202, "采购记录不存在");
                JsonObject source = (JsonObject) in[1];
                if (!(count > 0) || count > source.get("remaining_count").getAsDouble()) return fail(209, "退货数量超过剩余数量");
                JsonObject l = new JsonObject();
                l.addProperty("guid", ids.incrementAndGet());
                l.addProperty("entity_guid", source.get("entity_guid").getAsLong());
                l.addProperty("entity_name", source.get("entity_name").getAsString());
                l.addProperty("entity_model", source.get("entity_model").getAsString());
                l.addProperty("count", count);
                l.addProperty("unit_price", price);
                l.addProperty("price", Math.round(price * count * 100) / 100.0);
                l.addProperty("in_record_id", source.get("guid").getAsLong());
                l.addProperty("remark", "");
                d.lines.add(l);
            }
            return reply();
        });
        server.route("del_return_entity", r -> {
            Object[] found = line(r.get("entity_return_guid", ""), false, true);
            if (found == null || ((Doc) found[0]).state != TEMP) return fail(202, "退货项不存在");
            ((Doc) found[0]).lines.remove(found[1]);
            return reply();
        });
        server.route("modify_return_entity", r -> {
            Object[] found = line(r.get("return_entity_guid", ""), false, true);
            double count = number(r.get("count")), price = number(r.get("total_price"));
            if (found == null || ((Doc) found[0]).state != TEMP) return fail(202, "退货项不存在");
            if (!(count > 0) || Double.isNaN(price) || price < 0) return fail(201, "数量或价格不正确");
            ((JsonObject) found[1]).addProperty("count", count);
            ((JsonObject) found[1]).addProperty("price", price);
            return reply();
        });
    }

    Map<String, Object> addProvider(StubServer.Request r) {
        String name = r.get("name", "").trim();
        if (name.isEmpty()) return fail(201, "供应商名称不能为空");
        if (provider(name) != null) return fail(213, "供应商已存在");
        JsonObject p = new JsonObject();
        p.addProperty("guid", ids.incrementAndGet());
        p.addProperty("name", name);
        for (String key : new String[]{"remark", "contact", "address", "phone", "telephone"}) p.addProperty(key, r.get(key, ""));
        p.addProperty("name_abbr", "");
        providers.put(p.get("guid").getAsLong(), p);
        return reply("guid", p.get("guid").getAsLong());
    }

    JsonObject provider(String name) {
        for (JsonObject p : providers.values()) if (p.get("name").getAsString().equals(name.trim())) return p;
        return null;
    }

    JsonObject payType(long guid) {
        for (JsonElement e : server.seed.getAsJsonArray("pay_types")) {
            if (e.getAsJsonObject().get("guid").getAsLong() == guid) return e.getAsJsonObject();
        }
        return null;
    }

    Doc doc(StubServer.Request r, boolean purchase) {
        Doc d = orders.get((long) number(r.get((purchase ? "purchase" : "return") + "_order_guid", "0")));
        return d != null && d.purchase == purchase ? d : null;
    }

    /** The order and the line (or payment) with this guid, or null. */
    Object[] line(String guid, boolean purchase, boolean entity) {
        long g = (long) number(guid);
        for (Doc d : orders.values()) {
            if (d.purchase != purchase) continue;
            for (JsonObject l : entity ? d.lines : d.pays) if (l.get("guid").getAsLong() == g) return new Object[]{d, l};
        }
        return null;
    }

    Map<String, Object> create(StubServer.Request r, boolean purchase) {
        JsonObject p = provider(r.get("provider_name", ""));
        if (p == null) return fail(202, "供应商不存在");
        JsonObject employee = server.sessionRoutes.employee((String) r.session.values.get("phone"));
        Doc d = new Doc(purchase);
        long guid = ids.incrementAndGet();
        d.head.addProperty("guid", guid);
        d.head.addProperty("employee_name", employee.get("name").getAsString());
        d.head.addProperty("employee_guid", employee.get("guid").getAsLong());
        d.head.addProperty("provider_name", p.get("name").getAsString());
        d.head.addProperty("provider_guid", p.get("guid").getAsLong());
        d.head.addProperty("debt", 0);
        d.head.addProperty("create_timestamp", OrderRoutes.now());
        d.head.addProperty("record_timestamp", 0L);
        d.head.addProperty("remark", "");
        orders.put(guid, d);
        return reply((purchase ? "purchase" : "return") + "_order_guid", guid);
    }

    Map<String, Object> list(boolean purchase, int state) {
        JsonArray list = new JsonArray();
        orders.values().stream().filter(d -> d.purchase == purchase && d.state == state)
                .sorted((a, b) -> Long.compare(b.head.get("guid").getAsLong(), a.head.get("guid").getAsLong()))
                .forEach(d -> list.add(d.json()));
        return reply((purchase ? "purchase" : "return") + "_order_list", list);
    }

    Map<String, Object> addPurchaseLine(Doc d, String entityGuid, StubServer.Request r) {
        return addPurchaseLine(d, entityGuid, r, number(r.get("purchase_count")), number(r.get("purchase_price")),
                number(r.get("unit_price", "0")));
    }

    Map<String, Object> addPurchaseLine(Doc d, String entityGuid, StubServer.Request r, double count, double price, double unit) {
        JsonObject item = server.orderRoutes.entityCatalog.get((long) number(entityGuid));
        if (d == null || d.state != TEMP) return fail(202, "订单不存在");
        if (item == null) return fail(202, "产品不存在");
        if (!(count > 0) || Double.isNaN(price) || price < 0) return fail(201, "数量或价格不正确");
        JsonObject l = new JsonObject();
        l.addProperty("guid", ids.incrementAndGet());
        l.addProperty("entity_guid", item.get("guid").getAsLong());
        l.addProperty("entity_name", item.get("name").getAsString());
        l.addProperty("entity_model", text(item, "model"));
        l.addProperty("category_name", text(item, "category_name"));
        l.addProperty("car_model", text(item, "car_model"));
        l.addProperty("sale_price", r != null && !Double.isNaN(number(r.get("sale_price", ""))) ? number(r.get("sale_price"))
                : item.has("sale_price") ? item.get("sale_price").getAsDouble() : 0);
        l.addProperty("count", count);
        l.addProperty("price", price);
        l.addProperty("unit_price", Double.isNaN(unit) ? 0 : unit);
        l.addProperty("remark", r == null ? "" : r.get("remark", ""));
        d.lines.add(l);
        return reply();
    }

    Map<String, Object> addPay(StubServer.Request r, boolean purchase) {
        Doc d = doc(r, purchase);
        double price = number(r.get("price"));
        JsonObject type = payType((long) number(r.get("pay_type_guid", "0")));
        if (d == null || d.state == RECORDED) return fail(202, "订单不存在");
        if (type == null) return fail(202, "支付方式不存在");
        if (Double.isNaN(price) || price < 0) return fail(201, "金额不正确");
        d.pays.add(pay(type, price, r.get("remark", "")));
        return reply();
    }

    JsonObject pay(JsonObject type, double price, String remark) {
        JsonObject p = new JsonObject();
        p.addProperty("guid", ids.incrementAndGet());
        p.addProperty("pay_type_guid", type.get("guid").getAsLong());
        p.addProperty("pay_type_name", type.get("name").getAsString());
        p.addProperty("price", price);
        p.addProperty("remark", remark);
        return p;
    }

    /**
     * Records a temporary order: paid in full (debt 0) or paid less and put on account (debt 1). A purchase raises each
     * product's stock and keeps its lines as in-records; a return lowers both.
     */
    Map<String, Object> record(StubServer.Request r, boolean purchase) {
        Doc d = doc(r, purchase);
        boolean debt = "1".equals(r.get("debt"));
        if (d == null || d.state != TEMP) return fail(202, "订单不存在");
        if (d.lines.isEmpty()) return fail(201, "订单没有产品");
        double paid = d.paid(), total = d.total();
        if (debt ? paid >= total : paid != total) return fail(paid > total || debt ? 215 : 212, "");
        if (!purchase) {
            for (JsonObject l : d.lines) {
                Object[] in = line(l.get("in_record_id").getAsString(), true, true);
                JsonObject item = server.orderRoutes.entityCatalog.get(l.get("entity_guid").getAsLong());
                double stock = item.has("count") ? item.get("count").getAsDouble() : 0;
                if (in == null || ((JsonObject) in[1]).get("remaining_count").getAsDouble() < l.get("count").getAsDouble()
                        || stock < l.get("count").getAsDouble()) {
                    return fail(209, l.get("entity_name").getAsString() + "库存不足");
                }
            }
        }
        for (JsonObject l : d.lines) {
            JsonObject item = server.orderRoutes.entityCatalog.get(l.get("entity_guid").getAsLong());
            double count = l.get("count").getAsDouble();
            if (purchase) {
                l.addProperty("remaining_count", count);
                item.addProperty("purchase_price", l.get("unit_price").getAsDouble());
            } else {
                JsonObject in = (JsonObject) line(l.get("in_record_id").getAsString(), true, true)[1];
                in.addProperty("remaining_count", in.get("remaining_count").getAsDouble() - count);
            }
            flow(item, d, purchase ? count : -count, l.get("unit_price").getAsDouble(), purchase ? 1 : 2);
        }
        d.state = debt ? DEBT : RECORDED;
        d.head.addProperty("debt", debt ? 1 : 0);
        d.head.addProperty("record_timestamp", OrderRoutes.now());
        return reply();
    }

    /** Returns products off a purchase on account: its lines shrink (count, remaining, price), and so does the stock. */
    Map<String, Object> returnFromDebtOrder(StubServer.Request r) {
        Doc d = doc(r, true);
        if (d == null || d.state != DEBT) return fail(202, "挂账订单不存在");
        JsonArray wanted = JsonParser.parseString(r.get("entity_list", "[]")).getAsJsonArray();
        for (JsonElement e : wanted) {
            Object[] found = line(e.getAsJsonObject().get("entity_purchase_guid").getAsString(), true, true);
            double count = e.getAsJsonObject().get("return_count").getAsDouble();
            if (found == null || found[0] != d) return fail(202, "采购项不存在");
            JsonObject l = (JsonObject) found[1], item = server.orderRoutes.entityCatalog.get(l.get("entity_guid").getAsLong());
            if (!(count > 0) || count > l.get("remaining_count").getAsDouble() || count > item.get("count").getAsDouble()) {
                return fail(209, l.get("entity_name").getAsString() + "退还数量超过剩余数量");
            }
        }
        for (JsonElement e : wanted) {
            JsonObject l = (JsonObject) line(e.getAsJsonObject().get("entity_purchase_guid").getAsString(), true, true)[1];
            double count = e.getAsJsonObject().get("return_count").getAsDouble(), unit = l.get("unit_price").getAsDouble();
            JsonObject item = server.orderRoutes.entityCatalog.get(l.get("entity_guid").getAsLong());
            l.addProperty("count", l.get("count").getAsDouble() - count);
            l.addProperty("remaining_count", l.get("remaining_count").getAsDouble() - count);
            l.addProperty("price", Math.round(unit * l.get("count").getAsDouble() * 100) / 100.0);
            flow(item, d, -count, unit, 2);
        }
        return reply();
    }

    /** Changes a product's stock by delta and notes it in a flow record of this type (1 purchase, 2 return). */
    void flow(JsonObject item, Doc d, double delta, double price, int type) {
        double before = item.has("count") ? item.get("count").getAsDouble() : 0;
        JsonObject flow = server.storageRoutes.flow(item, type, before + delta, d.head.get("employee_name").getAsString());
        flow.addProperty("provider_name", d.head.get("provider_name").getAsString());
        flow.addProperty("price", price);
        flow.addProperty("rel_guid", d.head.get("guid").getAsLong());
    }

    /** Settles the listed debt orders: each gets a payment of what it still owes, of the one pay type, and is closed. */
    Map<String, Object> batchDebt(StubServer.Request r, boolean purchase, String k) {
        JsonObject type = payType((long) number(r.get("pay_type_guid", "0")));
        if (type == null) return fail(202, "支付方式不存在");
        List<Doc> docs = new ArrayList<>();
        for (String g : r.list(k + "_order_guid_list")) {
            Doc d = orders.get((long) number(g));
            if (d == null || d.purchase != purchase || d.state != DEBT) return fail(202, "挂账订单不存在");
            docs.add(d);
        }
        if (docs.isEmpty()) return fail(201, "没有选择订单");
        for (Doc d : docs) {
            double owed = Math.round((d.total() - d.paid()) * 100) / 100.0;
            if (owed > 0) d.pays.add(pay(type, owed, "批量还款"));
            d.state = RECORDED;
            d.head.addProperty("debt", 0);
        }
        return reply();
    }

    /** A supplier's recorded purchase lines (in-records) with what is left of them to return, by keyword. */
    Map<String, Object> inRecords(StubServer.Request r) {
        long provider = (long) number(r.get("provider_guid", "0"));
        String q = r.get("q", "").trim();
        boolean left = "1".equals(r.get("filter_count"));
        JsonArray list = new JsonArray();
        for (Doc d : orders.values()) {
            if (!d.purchase || d.state == TEMP || d.head.get("provider_guid").getAsLong() != provider) continue;
            for (JsonObject l : d.lines) {
                String name = l.get("entity_name").getAsString(), model = l.get("entity_model").getAsString();
                if (!q.isEmpty() && !(name + " " + model).contains(q)) continue;
                if (left && l.get("remaining_count").getAsDouble() <= 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("in_record_guid", l.get("guid").getAsLong());
                o.addProperty("entity_guid", l.get("entity_guid").getAsLong());
                o.addProperty("name", name);
                o.addProperty("model", model);
                o.addProperty("unit_price", l.get("unit_price").getAsDouble());
                o.addProperty("purchased_count", l.get("count").getAsDouble());
                o.addProperty("remaining_count", l.get("remaining_count").getAsDouble());
                o.addProperty("purchase_order_guid", d.head.get("guid").getAsLong());
                o.addProperty("record_timestamp", d.head.get("record_timestamp").getAsLong());
                list.add(o);
            }
        }
        return reply("purchase_entity_list", list);
    }
}
