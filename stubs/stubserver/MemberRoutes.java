/*
 * Part of the stand-in backend (see StubServer): the member (vip card) routes. The members live in an in-memory
 * store filled only by the app's own calls (vip_add_card); categories come from seed.json "vip_categories", the
 * pay types a card can be paid with from seed.json "pay_types". A plate is bound to one member at a time: opening a
 * card with a plate bound elsewhere answers 215 with the conflicts, unless forced (then the plate moves over).
 */
package stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.SessionRoutes.error;
import static stubserver.SessionRoutes.map;

public class MemberRoutes {

    /** One member card: the keys are the ones query_vip_detail answers with. */
    public static class Member {
        public final Map<String, Object> info;
        public final List<Map<String, Object>> cars = new CopyOnWriteArrayList<>();
        /** What the member bought (filled by the sales routes): packages' services, items, vouchers, rights. */
        public final List<Map<String, Object>> services = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> entities = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> vouchers = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> rights = new CopyOnWriteArrayList<>();

        Member(Map<String, Object> info) {
            this.info = info;
        }
    }

    public final List<Member> members = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(5000);
    private final StubServer server;

    public MemberRoutes(StubServer server) {
        this.server = server;
        server.route("get_auto_card_num", r -> map("card_num", String.format("V%06d", ids.get() + 1)));
        server.route("query_vip_category", r -> map("category_list", server.seed.getAsJsonArray("vip_categories")));
        server.route("query_storefront_pay_type", r -> map("pay_type_list", server.seed.getAsJsonArray("pay_types")));
        server.route("vip_add_card", this::addCard);
        server.route("query_vip_detail", r -> {
            Member m = byGuid(r.get("guid", ""));
            return m == null ? error(201, "会员不存在") : detail(m);
        });
        server.route("query_vip_purchased_items", r -> {
            Member m = byCardNum(r.get("card_num", ""));
            return m == null ? error(201, "会员不存在") : map("purchased_service_list", m.services,
                    "purchased_entity_list", m.entities, "purchased_voucher_list", m.vouchers);
        });
        server.route("query_vip_rights_list", r -> {
            Member m = byCardNum(r.get("card_num", ""));
            return m == null ? error(201, "会员不存在") : map("rights_list", m.rights);
        });
    }

    public Member byGuid(String guid) {
        for (Member m : members) if (String.valueOf(m.info.get("guid")).equals(guid)) return m;
        return null;
    }

    private Member byCardNum(String cardNum) {
        for (Member m : members) if (m.info.get("card_num").equals(cardNum)) return m;
        return null;
    }

    private Member byPlate(String plate) {
        for (Member m : members) for (Map<String, Object> c : m.cars) if (c.get("plate_num").equals(plate)) return m;
        return null;
    }

    private Map<String, Object> detail(Member m) {
        Map<String, Object> reply = new java.util.LinkedHashMap<>(m.info);
        reply.put("car_list", m.cars);
        return reply;
    }

    private Map<String, Object> addCard(StubServer.Request r) {
        String cardNum = r.get("card_num", "").trim();
        if (byCardNum(cardNum) != null) return error(203, "");
        String categoryName = null;
        for (JsonElement e : server.seed.getAsJsonArray("vip_categories")) {
            if (e.getAsJsonObject().get("guid").getAsString().equals(r.get("category"))) {
                categoryName = e.getAsJsonObject().get("name").getAsString();
            }
        }
        if (cardNum.isEmpty() || categoryName == null || r.get("name", "").trim().isEmpty()) return error(201, "参数错误");
        List<String> plates = r.list("platenum_list");
        List<String> brands = r.list("brand_list");
        List<Map<String, Object>> conflicts = new ArrayList<>();
        for (String plate : plates) {
            Member owner = byPlate(plate);
            if (owner != null) conflicts.add(map("plate_num", plate, "card_num", owner.info.get("card_num")));
        }
        if (!conflicts.isEmpty() && !"1".equals(r.get("force"))) {
            Map<String, Object> reply = error(215, "");
            reply.put("repeated_bound_car_list", conflicts);
            return reply;
        }
        for (String plate : plates) {
            Member owner = byPlate(plate);
            if (owner != null) owner.cars.removeIf(c -> c.get("plate_num").equals(plate));
        }
        long guid = ids.incrementAndGet();
        Member m = new Member(map("guid", guid, "category_name", categoryName,
                "category_guid", Long.parseLong(r.get("category")), "card_num", cardNum,
                "phone_num", r.get("phone_num", ""), "name", r.get("name").trim(), "belong", "", "remaining", 0.0,
                "gender", Integer.parseInt(r.get("gender", "0")), "career", r.get("career", ""),
                "birthday", r.get("birthday", ""), "addr", r.get("addr", ""),
                "score", Double.parseDouble(r.get("score", "0")), "remark", r.get("remark", "")));
        for (int i = 0; i < plates.size(); i++) {
            m.cars.add(map("plate_num", plates.get(i), "brand", i < brands.size() ? brands.get(i) : ""));
        }
        members.add(m);
        return map("guid", guid);
    }
}
