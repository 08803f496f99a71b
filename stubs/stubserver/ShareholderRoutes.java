/*
 * Part of the stand-in backend (see StubServer): the shareholder's routes. The boss server's shop lookup by phone,
 * the shareholder's login/logout on the shop server, the profile, the promotion QR and the car bonuses.
 * Shareholders, their share (money, ratio, since when) and the plates of their cars come from seed.json (nothing in
 * the app links a car to a shareholder). The bonuses are computed from the recorded (settled) orders of those plates
 * in OrderRoutes' store, that is, orders made through the app: revenue = what the order's lines charge, cost = the
 * purchase price of its products (catalogue "purchase_price"), profit = revenue - cost, bonus = profit * ratio / 100.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.SessionRoutes.error;
import static stubserver.SessionRoutes.map;

public class ShareholderRoutes {

    private final StubServer server;

    public ShareholderRoutes(StubServer server) {
        this.server = server;
        server.publicRoute("query_shareholder_shop_list", this::shopList);
        server.publicRoute("shareholder_login", this::login);
        server.route("shareholder_logout", r -> {
            server.endSession(r.session);
            return map();
        });
        server.route("query_shareholder", r -> withShareholder(r, this::profile));
        server.route("query_shareholder_qrcode", r -> withShareholder(r, this::promotion));
        server.route("query_car_bonus_list", r -> withShareholder(r, this::bonusList));
        server.route("query_car_bonus_detail", r -> withShareholder(r, this::bonusDetail));
    }

    interface ShareholderRoute {
        Map<String, Object> handle(StubServer.Request r, JsonObject shareholder);
    }

    /** An employee's session is no shareholder session: 232 sends the app to the shareholder login. */
    private Map<String, Object> withShareholder(StubServer.Request r, ShareholderRoute route) {
        Object guid = r.session.values.get("shareholder_guid");
        JsonObject shareholder = null;
        for (JsonElement e : server.seed.getAsJsonArray("shareholders")) {
            if (guid != null && e.getAsJsonObject().get("guid").getAsLong() == (Long) guid) shareholder = e.getAsJsonObject();
        }
        return shareholder == null ? error(232, "") : route.handle(r, shareholder);
    }

    JsonObject byPhone(String phone) {
        for (JsonElement e : server.seed.getAsJsonArray("shareholders")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The shops the phone holds shares in: id, shop_id (the tenant id the login sends), name, address (server url). */
    private Map<String, Object> shopList(StubServer.Request r) {
        List<Map<String, Object>> servers = new ArrayList<>();
        JsonObject shareholder = byPhone(r.get("phonenum", ""));
        if (shareholder != null) {
            JsonObject tenant = server.seed.getAsJsonObject("tenant");
            servers.add(map("id", shareholder.get("guid").getAsLong(), "shop_id", tenant.get("tenant_id").getAsLong(),
                    "name", tenant.get("shop_name").getAsString(), "address", server.url()));
        }
        return map("server_list", servers);
    }

    private Map<String, Object> login(StubServer.Request r) {
        JsonObject shareholder = byPhone(r.get("phonenum", ""));
        long tenantId = server.seed.getAsJsonObject("tenant").get("tenant_id").getAsLong();
        if (shareholder == null || !SessionRoutes.md5(shareholder.get("password").getAsString())
                .equalsIgnoreCase(r.get("password", "")) || !String.valueOf(tenantId).equals(r.get("tenant_id"))) {
            return error(201, "手机号或密码错误");
        }
        StubServer.Session session = server.newSession();
        session.values.put("shareholder_guid", shareholder.get("guid").getAsLong());
        return map("__set_token", session.token);
    }

    private Map<String, Object> profile(StubServer.Request r, JsonObject shareholder) {
        return map("shareholder", map("name", shareholder.get("name").getAsString(),
                "money", shareholder.get("money").getAsDouble(), "ratio", shareholder.get("ratio").getAsDouble(),
                "share_timestamp", shareholder.get("share_timestamp").getAsLong(), "show_shareholders", 1));
    }

    private Map<String, Object> promotion(StubServer.Request r, JsonObject shareholder) {
        List<Map<String, Object>> shops = new ArrayList<>();
        for (JsonElement e : server.seed.getAsJsonArray("chain_shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (shop.get("chain_id").getAsLong() == shareholder.get("chain_id").getAsLong()) {
                shops.add(map("chain_name", shop.get("chain_shop_name").getAsString(),
                        "chain_addr", shop.has("address") ? shop.get("address").getAsString() : ""));
            }
        }
        return map("url", server.url() + "/promote/?shareholder=" + shareholder.get("guid").getAsLong(),
                "shop_info_list", shops);
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The settled orders of the plate within [start, end] (seconds). */
    List<OrderRoutes.Order> orders(String plate, StubServer.Request r) {
        long start = Long.parseLong(r.get("start_timestamp", "0"));
        long end = Long.parseLong(r.get("end_timestamp", String.valueOf(Long.MAX_VALUE)));
        List<OrderRoutes.Order> list = new ArrayList<>();
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            if (o.plate.equals(plate) && o.status == OrderRoutes.RECORDED && o.recorded >= start && o.recorded <= end) {
                list.add(o);
            }
        }
        list.sort((a, b) -> Long.compare(b.recorded, a.recorded));
        return list;
    }

    double cost(OrderRoutes.Order o) {
        double cost = 0;
        for (Map<String, Object> line : o.entities) {
            JsonObject item = server.orderRoutes.entityCatalog.get((Long) line.get("entity_guid"));
            if (item != null && item.has("purchase_price")) {
                cost += item.get("purchase_price").getAsDouble() * (Double) line.get("count");
            }
        }
        return cost;
    }

    /** {revenue, profit, bonus} of one order for this shareholder. */
    double[] figures(OrderRoutes.Order o, JsonObject shareholder) {
        double revenue = o.payable();
        double profit = revenue - cost(o);
        return new double[]{revenue, round(profit), round(profit * shareholder.get("ratio").getAsDouble() / 100)};
    }

    private Map<String, Object> bonusList(StubServer.Request r, JsonObject shareholder) {
        List<Map<String, Object>> cars = new ArrayList<>();
        double revenue = 0, profit = 0, bonus = 0;
        int count = 0;
        long guid = 0;
        for (JsonElement plate : shareholder.getAsJsonArray("plate_nums")) {
            double[] car = new double[3];
            List<OrderRoutes.Order> orders = orders(plate.getAsString(), r);
            for (OrderRoutes.Order o : orders) {
                double[] f = figures(o, shareholder);
                for (int i = 0; i < 3; i++) car[i] += f[i];
            }
            cars.add(map("guid", ++guid, "plate_num", plate.getAsString(), "revenue", round(car[0]),
                    "profit", round(car[1]), "bonus", round(car[2]), "order_count", orders.size()));
            revenue += car[0];
            profit += car[1];
            bonus += car[2];
            count += orders.size();
        }
        return map("total_order_count", count, "total_revenue", round(revenue), "total_profit", round(profit),
                "total_bonus", round(bonus), "car_bonus_list", cars);
    }

    private Map<String, Object> bonusDetail(StubServer.Request r, JsonObject shareholder) {
        String plate = r.get("plate_num", "");
        boolean owned = false;
        for (JsonElement p : shareholder.getAsJsonArray("plate_nums")) owned |= p.getAsString().equals(plate);
        List<Map<String, Object>> list = new ArrayList<>();
        for (OrderRoutes.Order o : owned ? orders(plate, r) : new ArrayList<OrderRoutes.Order>()) {
            double[] f = figures(o, shareholder);
            List<Map<String, Object>> services = new ArrayList<>();
            for (Map<String, Object> line : o.services) services.add(map("name", line.get("service_item")));
            List<Map<String, Object>> entities = new ArrayList<>();
            for (Map<String, Object> line : o.entities) entities.add(map("name", line.get("name"), "model", line.get("model")));
            list.add(map("guid", o.guid, "collect_order_guid", o.guid, "recorded_timetamp", o.recorded,
                    "revenue", f[0], "profit", f[1], "bonus", f[2], "service_item_list", services, "entity_list", entities));
        }
        return map("order_bonus_list", list);
    }
}
