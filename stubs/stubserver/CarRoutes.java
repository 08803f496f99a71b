/*
 * Stand-in (stub server, test/run only): the shop server's car routes over the car records OrderRoutes keeps
 * (made when an order is created for a new plate): the quick search by plate, owner or phone (paged), a car's
 * record with its member summary, and the tags set on a car; the member quick search over MemberRoutes' members.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarRoutes {
    private final OrderRoutes store;
    private final StubServer server;

    public CarRoutes(StubServer server) {
        this.server = server;
        store = server.orderRoutes;
        server.route("vip_search", this::vipSearch);
        server.route("car_search", this::search);
        server.route("query_car", this::car);
        server.route("query_tag_over_car", r -> {
            Map<String, Object> car = store.cars.get(r.get("plate_num", "").trim().toUpperCase());
            if (car == null) return OrderRoutes.fail(202, "车辆不存在");
            return OrderRoutes.reply("tag_list", car.getOrDefault("tag_list", new ArrayList<>()));
        });
    }

    /** Cars whose plate, owner or phone holds the text, in plate order, one page of them. */
    Map<String, Object> search(StubServer.Request r) {
        String q = r.get("q", "").trim().toUpperCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> car : store.cars.values()) {
            if (q.isEmpty() || ((String) car.get("plate_num")).contains(q) || ((String) car.get("owner_name")).contains(q)
                    || ((String) car.get("phone_num")).contains(q)) {
                found.add(OrderRoutes.reply("plate_num", car.get("plate_num"), "name", car.get("owner_name"),
                        "phone_num", car.get("phone_num"), "brand", car.get("brand"),
                        "model_desc", car.getOrDefault("model_desc", ""), "remark", car.get("remark")));
            }
        }
        found.sort((a, b) -> ((String) a.get("plate_num")).compareTo((String) b.get("plate_num")));
        return page(r, found, "car_list");
    }

    /** The reply with num_pages and the request's page (page_index from 1, page_size) of the rows under key. */
    static Map<String, Object> page(StubServer.Request r, List<Map<String, Object>> found, String key) {
        int index = Math.max(1, Integer.parseInt(r.get("page_index", "1")));
        int size = Math.max(1, Integer.parseInt(r.get("page_size", "20")));
        int pages = Math.max(1, (found.size() + size - 1) / size);
        int from = Math.min(found.size(), (index - 1) * size);
        return OrderRoutes.reply("num_pages", pages,
                key, new ArrayList<>(found.subList(from, Math.min(found.size(), from + size))));
    }

    /** Members whose card number, name, phone or a bound plate holds the text, one page of them. */
    Map<String, Object> vipSearch(StubServer.Request r) {
        String q = r.get("q", "").trim().toUpperCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (MemberRoutes.Member m : server.memberRoutes.members) {
            StringBuilder plates = new StringBuilder();
            for (Map<String, Object> car : m.cars) plates.append(plates.length() > 0 ? "," : "").append(car.get("plate_num"));
            String text = m.info.get("card_num") + " " + m.info.get("name") + " " + m.info.get("phone_num") + " " + plates;
            if (!text.toUpperCase().contains(q)) continue;
            Map<String, Object> row = OrderRoutes.reply("guid", m.info.get("guid"), "category_name",
                    m.info.get("category_name"), "card_num", m.info.get("card_num"), "phone_num", m.info.get("phone_num"),
                    "name", m.info.get("name"), "plate_num_list", plates.toString(),
                    "remark", m.info.getOrDefault("remark", ""));
            found.add(row);
        }
        return page(r, found, "vip_list");
    }

    /** The car record (flat, as CarInfo reads it) and its member summary; 202 for a plate never seen. */
    Map<String, Object> car(StubServer.Request r) {
        Map<String, Object> car = store.cars.get(r.get("plate_num", "").trim().toUpperCase());
        if (car == null) return OrderRoutes.fail(202, "车辆不存在");
        Map<String, Object> reply = new java.util.LinkedHashMap<>(car);
        reply.put("vip_info", OrderRoutes.reply("vip_category", "", "vip_name", "", "vip_card_num", "",
                "vip_remaining", 0.0, "vip_score", 0.0, "bind_wechat", 0, "vip_guid", 0L));
        return reply;
    }
}
