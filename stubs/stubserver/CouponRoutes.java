/*
 * Part of the stand-in backend (see StubServer): the coupon routes. Coupons are what the app sends (send_coupon):
 * to all members, a member category, one member (MemberRoutes' cards) or a list of plates (OrderRoutes' cars); each
 * keeps its target count, its pictures and its claims per car. A coupon sent to plates reaches those cars at once
 * (a claim per car, one coupon each); one sent to members is claimed through its share link (/wechat/coupon/{id}?plate_num=...).
 * A claimed coupon cannot be deleted (207). The picture pool holds the pictures uploaded from the app; a picture a
 * coupon uses is deleted only when forced (219).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.SessionRoutes.error;
import static stubserver.SessionRoutes.map;

public class CouponRoutes {

    /** One coupon: info has the keys query_coupon_list answers with; claims the car_coupon_list rows. */
    public static class Coupon {
        public final Map<String, Object> info;
        public final List<Map<String, Object>> claims = new CopyOnWriteArrayList<>();
        public final List<Long> pics = new ArrayList<>();

        Coupon(Map<String, Object> info) {
            this.info = info;
        }
    }

    public final List<Coupon> coupons = new CopyOnWriteArrayList<>();
    /** The picture pool: {pic_id, pic_thumbnail_url, des}. */
    public final List<Map<String, Object>> pics = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(7000);
    private final StubServer server;

    public CouponRoutes(StubServer server) {
        this.server = server;
        server.route("allow_send_coupon", r -> map());
        server.route("query_bind_user_list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (MemberRoutes.Member m : server.memberRoutes.members) {
                List<String> plates = new ArrayList<>();
                for (Map<String, Object> c : m.cars) plates.add((String) c.get("plate_num"));
                list.add(map("guid", m.info.get("guid"), "category_name", m.info.get("category_name"),
                        "card_num", m.info.get("card_num"), "phone_num", m.info.get("phone_num"),
                        "name", m.info.get("name"), "plate_num_list", String.join(",", plates), "remark", m.info.get("remark")));
            }
            return map("bind_user_list", list);
        });
        server.route("search_coupon_target", r -> {
            String q = r.get("q", "").trim().toUpperCase();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> car : server.orderRoutes.cars.values()) {
                for (String key : new String[] {"plate_num", "owner_name", "phone_num"}) {
                    if (!q.isEmpty() && String.valueOf(car.get(key)).toUpperCase().contains(q)) {
                        list.add(car);
                        break;
                    }
                }
            }
            return map("match_list", list);
        });
        server.route("search_coupon_target_with_tag", r -> {
            List<Object> names = new ArrayList<>();
            Object shopTags = server.routes.get("query_car_tag_list").handle(r).get("tag_list");
            for (JsonElement id : JsonParser.parseString(r.get("tag_id_list", "[]")).getAsJsonArray()) {
                for (Map<?, ?> t : (List<Map<?, ?>>) shopTags) if (String.valueOf(t.get("id")).equals(id.getAsString())) names.add(t.get("tag_name"));
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> car : server.orderRoutes.cars.values()) {
                List<Map<?, ?>> tags = (List<Map<?, ?>>) car.getOrDefault("tag_list", new ArrayList<>());
                if (tags.stream().anyMatch(t -> names.contains(t.get("tag_name")))) list.add(car);
            }
            return map("match_list", list);
        });
        server.route("send_coupon", this::send);
        server.route("query_coupon_list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Coupon c : coupons) list.add(c.info);
            return map("coupon_list", list);
        });
        server.route("query_coupon_detail", r -> {
            Coupon c = byId(r.get("id", ""));
            return c == null ? error(202, "优惠券不存在") : map("coupon", c.info, "car_coupon_list", c.claims);
        });
        server.route("delete_coupon", r -> {
            Coupon c = byId(r.get("coupon_id", ""));
            if (c == null) return error(202, "优惠券不存在");
            if (!c.claims.isEmpty()) return error(207, "");
            coupons.remove(c);
            return map();
        });
        server.publicRoute("coupon", r -> { // the share link: a customer claims the coupon for a car
            Coupon c = byId(r.path.replaceAll(".*/coupon/(\\d+).*", "$1"));
            String plate = r.get("plate_num", "").trim().toUpperCase();
            if (c == null || plate.isEmpty()) return error(202, "优惠券不存在");
            if (c.claims.size() >= ((Number) c.info.get("count")).intValue()) return error(208, "优惠券已领完");
            claim(c, plate);
            return map();
        });
        server.route("query_all_coupon_pool_pic", r -> map("pic_list", pics));
        server.route("add_pic_2_coupon_picpool", r -> {
            List<String> files = new ArrayList<>(r.list("img"));
            files.addAll(r.list("img_list"));
            if (files.isEmpty()) return error(201, "没有图片");
            for (String file : files) {
                long id = ids.incrementAndGet();
                String path = "/media/coupon/" + id + ".jpg";
                server.files.put(path, file.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                pics.add(map("pic_id", id, "pic_thumbnail_url", server.url() + path, "des", ""));
            }
            return map();
        });
        server.route("delete_pic_from_coupon_picpool", r -> {
            long id = Long.parseLong(r.get("pic_id", "0"));
            boolean used = coupons.stream().anyMatch(c -> c.pics.contains(id));
            if (used && !"1".equals(r.get("force"))) return error(219, "图片已被优惠券使用");
            return pics.removeIf(p -> p.get("pic_id").equals(id)) ? map() : error(202, "图片不存在");
        });
    }

    private Coupon byId(String id) {
        for (Coupon c : coupons) if (String.valueOf(c.info.get("id")).equals(id)) return c;
        return null;
    }

    private Map<String, Object> send(StubServer.Request r) throws Exception {
        String name = r.get("name", "").trim();
        double price = Double.parseDouble(r.get("price", "0"));
        int count = Integer.parseInt(r.get("count", "0"));
        long expire;
        try {
            expire = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(r.get("expire_dt") + " 23:59:59").getTime() / 1000;
        } catch (Exception e) {
            return error(201, "过期时间不正确");
        }
        long now = System.currentTimeMillis() / 1000;
        int type = Integer.parseInt(r.get("target_type", "-1"));
        List<String> plates = r.list("plate_num_list");
        if (type == 3) count = plates.size(); // one for each car (the car screen asks no count)
        if (name.isEmpty() || price <= 0 || count < 1 || expire < now) return error(201, "参数错误");
        List<MemberRoutes.Member> members = new ArrayList<>();
        for (MemberRoutes.Member m : server.memberRoutes.members) {
            if (type == 0 || type == 1 && String.valueOf(m.info.get("category_guid")).equals(r.get("category_guid"))
                    || type == 2 && m.info.get("card_num").equals(r.get("card_num"))) members.add(m);
        }
        if (type == 3 ? plates.isEmpty() : members.isEmpty()) return error(201, "没有发送对象");
        List<Long> picIds = new ArrayList<>();
        JsonArray picList = JsonParser.parseString(r.get("pic_list", "[]")).getAsJsonArray();
        for (JsonElement p : picList) picIds.add(p.getAsJsonObject().get("pic_id").getAsLong());
        long id = ids.incrementAndGet();
        Coupon c = new Coupon(map("id", id, "name", name, "price", price, "count", count, "send_timestamp", now,
                "expire_timestamp", expire, "remark", r.get("remark", ""), "pv", 0, "used_count", 0, "recv_count", 0,
                "profit", 0.0, "revenue", 0.0, "share_url", server.url() + "/wechat/coupon/" + id,
                "target_vip", type == 3 ? 0 : members.size(), "target_type", type, "pic_list", picList.toString()));
        c.pics.addAll(picIds);
        coupons.add(c);
        if (type == 3) for (String plate : plates) claim(c, plate);
        return map("share_url", c.info.get("share_url"));
    }

    /** A claim of the coupon for the car of this plate, with its owner as the car record (or the member) has it. */
    private void claim(Coupon c, String plate) {
        Map<String, Object> car = server.orderRoutes.cars.getOrDefault(plate, map());
        String owner = (String) car.getOrDefault("owner_name", ""), phone = (String) car.getOrDefault("phone_num", "");
        for (MemberRoutes.Member m : server.memberRoutes.members) {
            for (Map<String, Object> mc : m.cars) {
                if (plate.equals(mc.get("plate_num")) && (owner == null || owner.isEmpty())) {
                    owner = (String) m.info.get("name");
                    phone = (String) m.info.get("phone_num");
                }
            }
        }
        c.claims.add(map("car", map("plate_num", plate, "owner_name", owner, "owner_phone", phone),
                "recv_timestamp", System.currentTimeMillis() / 1000, "consume_timestamp", 0, "collect_order_guid", 0,
                "profit", 0.0, "revenue", 0.0));
        c.info.put("recv_count", c.claims.size());
    }
}
