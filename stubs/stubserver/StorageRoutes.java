/*
 * Stand-in (stub server, test/run only): the shop server's service and product catalogue routes. Products live in
 * OrderRoutes.entityCatalog (entity_search pages over them, add_entity adds one, its category made by name, the detail
 * and last purchase price read one, a barcode bound to one and looked up); product categories are kept here. Service items live in
 * OrderRoutes.serviceCatalog (the order screens add them to orders from there); service categories are kept here.
 * Lists show what add_service_item / add_service_category put in, filtered by category. The stock list pages over the
 * products; a stock check replaces a product's count (open orders' lines of it count as held) and adds a flow record,
 * which query_entity_flow lists with the open orders holding the product.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.OrderRoutes.fail;
import static stubserver.OrderRoutes.number;
import static stubserver.OrderRoutes.reply;

public class StorageRoutes {

    /** Product categories ({guid, father_guid, name}) by guid; products live in OrderRoutes.entityCatalog. */
    public final Map<Long, JsonObject> entityCategories = new ConcurrentHashMap<>();
    /** Service categories ({guid, father, name, remark}) by guid. */
    public final Map<Long, JsonObject> serviceCategories = new ConcurrentHashMap<>();
    /** Stock flow records ({guid, entity_guid, flow_type, before_count, after_count, count, ...}), oldest first. */
    public final List<JsonObject> flows = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The stock list's "filter inactive products" choice, kept as the shop's setting. */
    private volatile int filterInactive;
    private final AtomicLong ids = new AtomicLong(60000);
    private final StubServer server;

    public StorageRoutes(StubServer server) {
        this.server = server;
        server.route("query_service_category", r -> reply("service_category_list", array(serviceCategories)));
        server.route("add_service_category", this::addServiceCategory);
        server.route("query_service_item", this::queryServiceItems);
        server.route("add_service_item", this::addServiceItem);
        server.route("query_entity_category", r -> reply("entity_category_list", array(entityCategories)));
        server.route("add_entity_category", r -> reply("guid", entityCategory(r.get("name", "").trim(),
                (long) number(r.get("father_guid", "0"))).get("guid").getAsLong()));
        server.route("entity_search", this::searchEntities);
        server.route("add_entity", this::addEntity);
        server.route("modify_entity", this::modifyEntity);
        server.route("query_entity_by_barcode", this::entityByBarcode);
        server.route("modify_entity_barcode", this::bindBarcode);
        server.route("query_entity_detail", r -> {
            JsonObject item = server.orderRoutes.entityCatalog.get((long) number(r.get("entity_guid", "0")));
            if (item == null) return fail(202, "产品不存在");
            Map<String, Object> out = reply();
            for (String key : item.keySet()) out.put(key, item.get(key));
            return out;
        });
        server.route("entity_inventory_search", this::searchInventory);
        server.route("query_inventory_entity_detail", this::inventoryDetail);
        server.route("entity_inventory", this::checkInventory);
        server.route("query_entity_flow", this::entityFlows);
        server.route("query_entity_purchase_price", r -> {
            JsonObject item = server.orderRoutes.entityCatalog.get((long) number(r.get("entity_guid", "0")));
            if (item == null) return fail(202, "产品不存在");
            JsonObject entity = new JsonObject();
            entity.addProperty("last_purchase_price", item.has("purchase_price") ? item.get("purchase_price").getAsDouble() : 0);
            return reply("entity", entity);
        });
    }

    Map<String, Object> addServiceCategory(StubServer.Request r) {
        String name = r.get("name", "").trim();
        if (name.isEmpty()) return fail(201, "分类名称不能为空");
        for (JsonObject c : serviceCategories.values()) {
            if (c.get("name").getAsString().equals(name)) return fail(213, "分类已存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("guid", ids.incrementAndGet());
        c.addProperty("father", 0L);
        c.addProperty("name", name);
        c.addProperty("remark", r.get("remark", ""));
        serviceCategories.put(c.get("guid").getAsLong(), c);
        return reply("guid", c.get("guid").getAsLong());
    }

    Map<String, Object> queryServiceItems(StubServer.Request r) {
        long category = (long) number(r.get("category_guid", "0"));
        JsonArray list = new JsonArray();
        for (JsonObject item : server.orderRoutes.serviceCatalog.values()) {
            if (category <= 0 || item.get("category_guid").getAsLong() == category) list.add(item);
        }
        return reply("service_item_list", list);
    }

    Map<String, Object> addServiceItem(StubServer.Request r) {
        String name = r.get("name", "").trim();
        double price = number(r.get("price"));
        long category = (long) number(r.get("category_guid", "0"));
        if (name.isEmpty() || Double.isNaN(price) || price < 0) return fail(201, "参数错误");
        if (!serviceCategories.containsKey(category)) return fail(202, "服务分类不存在");
        for (JsonObject item : server.orderRoutes.serviceCatalog.values()) {
            if (item.get("name").getAsString().equals(name)) return fail(216, "服务名称已存在");
        }
        JsonObject item = new JsonObject();
        item.addProperty("guid", ids.incrementAndGet());
        item.addProperty("name", name);
        item.addProperty("price", price);
        item.addProperty("duration", (int) number(r.get("duration", "0")));
        item.addProperty("weight", 0);
        item.addProperty("name_abbr", "");
        item.addProperty("category_guid", category);
        item.addProperty("description", r.get("description", ""));
        item.addProperty("deduct", r.get("deduct", "0"));
        item.addProperty("cycle", (long) number(r.get("cycle", "0")));
        server.orderRoutes.serviceCatalog.put(item.get("guid").getAsLong(), item);
        Map<String, Object> out = reply();
        for (String key : item.keySet()) out.put(key, item.get(key));
        return out;
    }

    /** The product category of this name, made when there is none yet. */
    JsonObject entityCategory(String name, long father) {
        for (JsonObject c : entityCategories.values()) {
            if (c.get("name").getAsString().equals(name)) return c;
        }
        JsonObject c = new JsonObject();
        c.addProperty("guid", ids.incrementAndGet());
        c.addProperty("father_guid", father);
        c.addProperty("name", name);
        entityCategories.put(c.get("guid").getAsLong(), c);
        return c;
    }

    Map<String, Object> searchEntities(StubServer.Request r) {
        String q = r.get("q", "").trim();
        long category = (long) number(r.get("category_guid", "0"));
        boolean inStock = "1".equals(r.get("filter_count"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : server.orderRoutes.entityCatalog.values()) {
            String text = item.get("name").getAsString() + " " + text(item, "model") + " " + text(item, "bar_code");
            if (!q.isEmpty() && !text.contains(q)) continue;
            if (category > 0 && (!item.has("entity_category_id") || item.get("entity_category_id").getAsLong() != category)) continue;
            if (inStock && (!item.has("count") || item.get("count").getAsDouble() <= 0)) continue;
            found.add(item);
        }
        found.sort(Comparator.comparingLong(i -> i.get("guid").getAsLong()));
        int size = Math.max(1, (int) number(r.get("page_size", "20")));
        int page = Math.max(1, (int) number(r.get("page_index", "1")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) list.add(found.get(i));
        return reply("entity_list", list, "num_pages", (found.size() + size - 1) / size);
    }

    Map<String, Object> addEntity(StubServer.Request r) {
        String name = r.get("name", "").trim();
        String model = r.get("model", "").trim();
        String categoryName = r.get("category_name", "").trim();
        if (name.isEmpty() || categoryName.isEmpty()) return fail(201, "参数错误");
        for (JsonObject item : server.orderRoutes.entityCatalog.values()) {
            if (item.get("name").getAsString().equals(name) && text(item, "model").equals(model)) {
                return fail(213, "该产品已存在");
            }
        }
        JsonObject category = entityCategory(categoryName, 0);
        double price = number(r.get("sale_price", "0"));
        JsonObject item = new JsonObject();
        item.addProperty("guid", ids.incrementAndGet());
        item.addProperty("name", name);
        item.addProperty("model", model);
        item.addProperty("price", Double.isNaN(price) ? 0 : price);
        item.addProperty("sale_price", Double.isNaN(price) ? 0 : price);
        item.addProperty("entity_category_id", category.get("guid").getAsLong());
        item.addProperty("category_name", category.get("name").getAsString());
        item.addProperty("bar_code", r.get("bar_code", ""));
        item.addProperty("car_model", r.get("car_model", ""));
        item.addProperty("remark", r.get("remark", ""));
        item.addProperty("count", 0.0);
        server.orderRoutes.entityCatalog.put(item.get("guid").getAsLong(), item);
        return reply("entity", item);
    }

    Map<String, Object> modifyEntity(StubServer.Request r) {
        JsonObject item = server.orderRoutes.entityCatalog.get((long) number(r.get("entity_guid", "0")));
        if (item == null) return fail(202, "产品不存在");
        String name = r.get("name", "").trim();
        String model = r.get("model", "").trim();
        if (name.isEmpty()) return fail(201, "参数错误");
        for (JsonObject other : server.orderRoutes.entityCatalog.values()) {
            if (other != item && other.get("name").getAsString().equals(name) && text(other, "model").equals(model)) {
                return fail(213, "该产品已存在");
            }
        }
        String categoryName = r.get("category_name", "").trim();
        if (!categoryName.isEmpty()) {
            JsonObject category = entityCategory(categoryName, 0);
            item.addProperty("entity_category_id", category.get("guid").getAsLong());
            item.addProperty("category_name", categoryName);
        }
        double price = number(r.get("sale_price", "0"));
        item.addProperty("name", name);
        item.addProperty("model", model);
        if (!Double.isNaN(price)) {
            item.addProperty("sale_price", price);
            item.addProperty("price", price);
        }
        for (String key : new String[]{"bar_code", "car_model", "remark"}) item.addProperty(key, r.get(key, ""));
        item.addProperty("alert_count", (int) number(r.get("alert_count", "0")));
        return reply("entity", item);
    }

    Map<String, Object> entityByBarcode(StubServer.Request r) {
        String code = r.get("bar_code", "").trim();
        for (JsonObject item : server.orderRoutes.entityCatalog.values()) {
            if (code.isEmpty() || !code.equals(text(item, "bar_code"))) continue;
            double purchase = item.has("purchase_price") ? item.get("purchase_price").getAsDouble() : 0;
            return reply("guid", item.get("guid").getAsLong(), "name", item.get("name").getAsString(),
                    "model", text(item, "model"), "category_name", text(item, "category_name"),
                    "purchase_price", purchase, "last_purchase_price", purchase,
                    "sale_price", item.has("sale_price") ? item.get("sale_price").getAsDouble() : 0,
                    "count", item.has("count") ? item.get("count").getAsDouble() : 0);
        }
        return fail(202, "该条码未绑定产品");
    }

    Map<String, Object> bindBarcode(StubServer.Request r) {
        JsonObject item = server.orderRoutes.entityCatalog.get((long) number(r.get("entity_guid", "0")));
        String code = r.get("bar_code", "").trim();
        if (item == null) return fail(202, "产品不存在");
        if (code.isEmpty()) return fail(201, "条码不能为空");
        for (JsonObject other : server.orderRoutes.entityCatalog.values()) {
            if (other == item || !code.equals(text(other, "bar_code"))) continue;
            if (!"1".equals(r.get("force"))) return fail(213, "该条码已绑定其他产品");
            other.addProperty("bar_code", "");
        }
        item.addProperty("bar_code", code);
        return reply();
    }

    /** The stock list: products by keyword and category, without inactive ones when the filter is on. */
    Map<String, Object> searchInventory(StubServer.Request r) {
        if (!r.get("filter_inactive", "").isEmpty()) filterInactive = (int) number(r.get("filter_inactive"));
        Map<String, Object> out = searchEntities(r);
        JsonArray list = new JsonArray();
        for (com.google.gson.JsonElement e : (JsonArray) out.get("entity_list")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (filterInactive == 1 && item.has("inactive") && item.get("inactive").getAsInt() == 1) continue;
            item.addProperty("category_guid", item.has("entity_category_id") ? item.get("entity_category_id").getAsLong() : 0);
            if (!item.has("count")) item.addProperty("count", 0.0);
            if (!item.has("last_inventory_timestamp")) item.addProperty("last_inventory_timestamp", 0L);
            list.add(item);
        }
        return reply("entity_list", list, "num_pages", out.get("num_pages"), "page_index", (int) number(r.get("page_index", "1")),
                "q", r.get("q", ""), "filter_inactive_setting", filterInactive);
    }

    /** Open orders' lines of this product: the stock they hold until recorded. */
    List<Object[]> occupying(long entity) {
        List<Object[]> held = new ArrayList<>();
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            if (o.status != OrderRoutes.OPEN) continue;
            for (Map<String, Object> line : o.entities) {
                if ((Long) line.get("entity_guid") == entity) held.add(new Object[]{o, line.get("count")});
            }
        }
        return held;
    }

    Map<String, Object> inventoryDetail(StubServer.Request r) {
        JsonObject item = server.orderRoutes.entityCatalog.get((long) number(r.get("entity_guid", "0")));
        if (item == null) return fail(202, "产品不存在");
        double total = 0;
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Object[] held : occupying(item.get("guid").getAsLong())) {
            OrderRoutes.Order o = (OrderRoutes.Order) held[0];
            total += (Double) held[1];
            orders.add(reply("order_guid", o.guid, "plate_num", o.plate, "count", held[1]));
        }
        return reply("real_count", item.has("count") ? item.get("count").getAsDouble() : 0,
                "temp_occupy_info", reply("total_count", total, "order_list", orders));
    }

    /**
     * Sets the product's stock to after and notes the change as a flow record of this type (1 purchase, 2 return,
     * 10 check, 20 sale) by this employee; the caller adds its price and what it belongs to (provider, document,
     * car, remark).
     */
    JsonObject flow(JsonObject item, int type, double after, String employee) {
        double before = item.has("count") ? item.get("count").getAsDouble() : 0;
        item.addProperty("count", after);
        JsonObject flow = new JsonObject();
        flow.addProperty("guid", ids.incrementAndGet());
        flow.addProperty("entity_guid", item.get("guid").getAsLong());
        flow.addProperty("flow_type", type);
        flow.addProperty("employee_name", employee);
        flow.addProperty("provider_name", "");
        flow.addProperty("timestamp", OrderRoutes.now());
        flow.addProperty("before_count", before);
        flow.addProperty("after_count", after);
        flow.addProperty("count", Math.abs(after - before));
        flow.addProperty("rel_guid", 0L);
        flow.addProperty("car_plate", "");
        flow.addProperty("car_owner", "");
        flow.addProperty("remark", "");
        flows.add(flow);
        return flow;
    }

    /** The name of the employee the request's session belongs to. */
    String employeeName(StubServer.Request r) {
        return server.sessionRoutes.employee((String) r.session.values.get("phone")).get("name").getAsString();
    }

    /** A stock check: the counted stock (occupied included) replaces the count and a flow record notes the change. */
    Map<String, Object> checkInventory(StubServer.Request r) {
        JsonObject item = server.orderRoutes.entityCatalog.get((long) number(r.get("entity_guid", "0")));
        double count = number(r.get("count"));
        if (item == null) return fail(202, "产品不存在");
        if (Double.isNaN(count) || count < 0) return fail(201, "数量不正确");
        double held = 0;
        for (Object[] h : occupying(item.get("guid").getAsLong())) held += (Double) h[1];
        if (count < held) return fail(209, "该产品被未结算订单占用" + held + "个，盘点数量不能少于占用数量");
        JsonObject flow = flow(item, 10, count, employeeName(r));
        flow.addProperty("price", item.has("purchase_price") ? item.get("purchase_price").getAsDouble() : 0);
        flow.addProperty("remark", r.get("remark", ""));
        item.addProperty("last_inventory_timestamp", OrderRoutes.now());
        return reply();
    }

    /** A product's flow records in the time span (all when the end is 0) and the open orders holding it. */
    Map<String, Object> entityFlows(StubServer.Request r) {
        long guid = (long) number(r.get("guid", "0"));
        long start = (long) number(r.get("start_timestamp", "0")), end = (long) number(r.get("end_timestamp", "0"));
        if (!server.orderRoutes.entityCatalog.containsKey(guid)) return fail(202, "产品不存在");
        JsonArray list = new JsonArray();
        for (JsonObject flow : flows) {
            long ts = flow.get("timestamp").getAsLong();
            if (flow.get("entity_guid").getAsLong() == guid && (end <= 0 || ts >= start && ts <= end)) list.add(flow);
        }
        List<Map<String, Object>> inOrders = new ArrayList<>();
        for (Object[] held : occupying(guid)) {
            OrderRoutes.Order o = (OrderRoutes.Order) held[0];
            inOrders.add(reply("car_plate", o.plate, "car_owner", "", "sale_timestamp", o.start, "count", held[1],
                    "collect_order_guid", o.guid));
        }
 return reply("flow_type_list", List.of(reply("type_id", 10, "type_name", "盘点")), "entity_flow_list", list, "entity_in_order", inOrders);
    }

    static String text(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsString() : "";
    }

    static JsonArray array(Map<Long, JsonObject> store) {
        JsonArray list = new JsonArray();
        store.values().forEach(list::add);
        return list;
    }
}
