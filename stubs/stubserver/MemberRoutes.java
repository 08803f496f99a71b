/*
 * Part of the stand-in backend (see StubServer): the member (vip card) routes. The members live in an in-memory
 * store filled only by the app's own calls (vip_add_card); categories come from seed.json "vip_categories", the
 * pay types a card can be paid with from seed.json "pay_types". A plate is bound to one member at a time: opening a
 * card or editing its cars with a plate bound elsewhere answers 215 with the conflicts, unless forced (then the plate
 * moves over). Edits, points, stored-value recharges and sales (service packages, single catalogue items, rights)
 * change the member; a sale paid by the customer's pay code fails (no payment channel here) and sells nothing. A
 * recharge keeps the employee's commission and gives the member the voucher or voucher package picked with it.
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
    /**
     * The shop's service packages, as query_service_package answers them: {guid, name, price, total_price,
     * sell_deduct_price, valid_days, service_item_list [{service_item_guid, service_item_name, count}],
     * entity_list [{entity_guid, entity_name, count}]}. Made on the shop's web backend, not in the app: a test fills it.
     */
    public final List<Map<String, Object>> servicePackages = new CopyOnWriteArrayList<>();
    /**
     * The rights the shop sells, as query_allow_purchase_rights_list answers them: {id, name, desc, sell_price,
     * sell_deduct, valid_days, is_self, chain_id, chain_name, service_list [{service_id, name, original_price,
     * discount_price}], entity_list [{entity_id, ...}]}. Made on the shop's web backend: a test fills it.
     */
    public final List<Map<String, Object>> rightsOnSale = new CopyOnWriteArrayList<>();
    /**
     * The vouchers and voucher packages the shop hands out with a recharge, as query_voucher_list and
     * query_voucher_package_list answer them: {id, name, desc, price, valid_days} and {id, name, remark, total_price,
     * voucher_list [vouchers]}. Made on the shop's web backend: a test fills them.
     */
    public final List<Map<String, Object>> vouchersOnSale = new CopyOnWriteArrayList<>(), voucherPackagesOnSale = new CopyOnWriteArrayList<>();
    /** The stored-value recharges: {card_num, recharge, employee_guid, deduct (the employee's commission), voucher_id, voucher_package_id, timestamp}. */
    public final List<Map<String, Object>> recharges = new CopyOnWriteArrayList<>();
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
            if (m == null) return error(201, "会员不存在");
            List<Map<String, Object>> services = new ArrayList<>(), entities = new ArrayList<>();
            for (Map<String, Object> item : m.services) if (!expired(item)) services.add(item);
            for (Map<String, Object> item : m.entities) if (!expired(item)) entities.add(item);
            return map("purchased_service_list", services, "purchased_entity_list", entities,
                    "purchased_voucher_list", m.vouchers);
        });
        server.route("edit_vip_user_info", r -> {
            Member m = byCardNum(r.get("card_num", ""));
            String categoryName = categoryName(r.get("category_guid", ""));
            if (m == null || categoryName == null || r.get("name", "").trim().isEmpty()) return error(201, "参数错误");
            m.info.putAll(map("category_guid", Long.parseLong(r.get("category_guid")), "category_name", categoryName,
                    "name", r.get("name").trim(), "phone_num", r.get("phone_num", ""),
                    "score", Double.parseDouble(r.get("score", "0")), "gender", Integer.parseInt(r.get("gender", "0")),
                    "birthday", r.get("birthday", ""), "remark", r.get("remark", "")));
            return map();
        });
        server.route("edit_vip_user_bindcar", r -> {
            Member m = byCardNum(r.get("card_num", ""));
            if (m == null) return error(201, "会员不存在");
            Map<String, Object> refused = bindCars(m, r);
            if (refused != null) return refused;
            return map();
        });
        server.route("query_vip_bind_car_list", r -> {
            Member m = byCardNum(r.get("card_num", ""));
            return m == null ? error(201, "会员不存在") : map("plate_num_list", m.cars);
        });
        server.route("query_service_package_list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : servicePackages) list.add(map("guid", p.get("guid"), "name", p.get("name"), "price", p.get("price")));
            return map("service_package_list", list);
        });
        server.route("query_service_package", r -> {
            Map<String, Object> p = servicePackage(r.get("guid", ""));
            return p == null ? error(201, "套餐不存在") : map("service_package", p,
                    "service_item_list", p.get("service_item_list"), "entity_list", p.get("entity_list"));
        });
        server.route("recharge_service_package", this::sellPackage);
        server.route("vip_recharge_item", this::sellItem);
        server.route("query_vip_expired_package", r -> {
            Member m = byGuid(r.get("guid", ""));
            if (m == null) return error(201, "会员不存在");
            Map<Object, Map<String, Object>> sold = new java.util.LinkedHashMap<>();
            for (List<Map<String, Object>> items : List.of(m.services, m.entities)) {
                for (Map<String, Object> item : items) {
                    if (!expired(item)) continue;
                    Map<String, Object> p = sold.computeIfAbsent(item.get("purchase_package_id"), k -> map("package_name",
                            item.get(items == m.services ? "service_package_name" : "package_name"), "purchase_ts",
                            item.get("purchase_timestamp"), "expire_ts", item.get("expire_timestamp"),
                            "service", new ArrayList<>(), "entity", new ArrayList<>()));
                    ((List<Object>) p.get(items == m.services ? "service" : "entity")).add(map("name", item.get("name"), "remain_count", item.get("count")));
                }
            }
            return map("expire_package", new ArrayList<>(sold.values()));
        });
        server.route("query_allow_purchase_rights_list", r -> map("rights_list", rightsOnSale));
        server.route("query_recharge_rights_time", r -> {
            Member m = byCardNum(r.get("card_num", ""));
            Map<String, Object> rights = rightsOnSale(r.get("rights_id", ""));
            if (m == null || rights == null) return error(201, m == null ? "会员不存在" : "权益不存在");
            long start = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
            for (Map<String, Object> held : m.rights) {
                if (held.get("rights_id").equals(rights.get("id"))) start = Math.max(start, (Long) held.get("end_dt") + 1);
            }
            return map("start_dt", start, "end_dt", start + ((Number) rights.get("valid_days")).longValue() * 86400 - 1);
        });
        server.route("recharge_vip_rights", r -> {
            Member m = byCardNum(r.get("card_num", ""));
            Map<String, Object> rights = rightsOnSale(r.get("rights_id", ""));
            if (m == null || rights == null) return error(201, m == null ? "会员不存在" : "权益不存在");
            Map<String, Object> refused = paidWith(r);
            if (refused != null) return refused;
            long start, end;
            try {
                java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy/MM/dd");
                start = day.parse(r.get("start_dt")).getTime() / 1000;
                end = day.parse(r.get("end_dt")).getTime() / 1000 + 86399;
            } catch (Exception e) {
                return error(201, "时间不正确");
            }
            if (end < start) return error(201, "结束时间不能早于起始时间");
            m.rights.add(map("id", ids.incrementAndGet(), "rights_id", rights.get("id"), "name", rights.get("name"),
                    "buy_price", Double.parseDouble(r.get("price", "0")), "start_dt", start, "end_dt", end,
                    "bind_car", r.get("bind_plate_num", ""), "valid_days", rights.get("valid_days"),
                    "service_list", rights.get("service_list"), "entity_list", rights.get("entity_list")));
            return map();
        });
        server.route("vip_recharge", r -> {
            Member m = byCardNum(r.get("card_num", ""));
            if (m == null) return error(201, "会员不存在");
            Map<String, Object> refused = paidWith(r);
            if (refused != null) return refused;
            double amount = Double.parseDouble(r.get("recharge", "0"));
            Map<String, Object> voucher = onSale(vouchersOnSale, r.get("voucher_id", "0")), pack = onSale(voucherPackagesOnSale, r.get("voucher_package_id", "0"));
            if (voucher == null && !"0".equals(r.get("voucher_id", "0")) || pack == null && !"0".equals(r.get("voucher_package_id", "0"))) {
                return error(201, "代金券不存在");
            }
            // a recharge of nothing is refused unless a voucher or a voucher package comes with it
            if (amount < 0 || amount == 0 && voucher == null && pack == null) return error(201, "充值金额不能为0");
            m.info.put("remaining", Math.round(((Double) m.info.get("remaining") + amount) * 100) / 100.0);
            long purchase = ids.incrementAndGet(), now = System.currentTimeMillis() / 1000;
            for (Map<String, Object> v : voucher != null ? List.of(voucher) : pack != null ? (List<Map<String, Object>>) pack.get("voucher_list") : List.<Map<String, Object>>of()) {
                m.vouchers.add(map("purchase_id", purchase, "voucher_id", v.get("id"), "voucher_package_id", pack == null ? 0L : pack.get("id"),
                        "voucher_name", v.get("name"), "voucher_desc", v.get("desc"), "voucher_price", v.get("price"), "price", v.get("price"),
                        "create_ts", now, "expire_ts", now + ((Number) v.get("valid_days")).longValue() * 86400));
            }
            recharges.add(map("card_num", m.info.get("card_num"), "recharge", amount, "employee_guid", Long.parseLong(r.get("employee_guid", "0")),
                    "deduct", Double.parseDouble(r.get("deduct", "0")), "voucher_id", voucher == null ? 0L : voucher.get("id"),
                    "voucher_package_id", pack == null ? 0L : pack.get("id"), "timestamp", now));
            return map();
        });
        server.route("query_voucher_list", r -> map("voucher_list", vouchersOnSale));
        server.route("query_voucher_package_list", r -> map("package_voucher_list", voucherPackagesOnSale));
        server.route("add_or_sub_vip_user_score", r -> {
            Member m = byCardNum(r.get("card_num", ""));
            if (m == null) return error(201, "会员不存在");
            double score = (Double) m.info.get("score") + Double.parseDouble(r.get("score"));
            if (score < 0) return error(201, "积分不足");
            m.info.put("score", score);
            return map();
        });
        server.route("query_vip_qrcode", r -> {
            Member m = byGuid(r.get("vip_guid", ""));
            return m == null ? error(201, "会员不存在") : map("url", server.url() + "/wechat/vip/" + m.info.get("guid")
                    + "?ticket=" + ids.incrementAndGet(), "expire_seconds", 300);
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

    Member byPlate(String plate) {
        for (Member m : members) for (Map<String, Object> c : m.cars) if (c.get("plate_num").equals(plate)) return m;
        return null;
    }

    private Map<String, Object> detail(Member m) {
        Map<String, Object> reply = new java.util.LinkedHashMap<>(m.info);
        reply.put("car_list", m.cars);
        reply.put("enable_buy_rights", rightsOnSale.isEmpty() ? map("enable", 0, "desc", "本店暂无可售权益") : map("enable", 1, "desc", ""));
        return reply;
    }

    private Map<String, Object> addCard(StubServer.Request r) {
        String cardNum = r.get("card_num", "").trim();
        if (byCardNum(cardNum) != null) return error(203, "");
        String categoryName = categoryName(r.get("category"));
        if (cardNum.isEmpty() || categoryName == null || r.get("name", "").trim().isEmpty()) return error(201, "参数错误");
        long guid = ids.incrementAndGet();
        Member m = new Member(map("guid", guid, "category_name", categoryName,
                "category_guid", Long.parseLong(r.get("category")), "card_num", cardNum,
                "phone_num", r.get("phone_num", ""), "name", r.get("name").trim(), "belong", "", "remaining", 0.0,
                "gender", Integer.parseInt(r.get("gender", "0")), "career", r.get("career", ""),
                "birthday", r.get("birthday", ""), "addr", r.get("addr", ""),
                "score", Double.parseDouble(r.get("score", "0")), "remark", r.get("remark", ""),
                "add_ts", System.currentTimeMillis() / 1000));
        Map<String, Object> refused = bindCars(m, r);
        if (refused != null) return refused;
        members.add(m);
        return map("guid", guid);
    }

    /**
     * Checks the request's pay_type_guid: the card's own balance or assets cannot pay for it; a customer's pay code
     * (inter_id 100222) needs a payment channel this stand-in does not have, so it fails (251) and nothing is sold.
     */
    private Map<String, Object> paidWith(StubServer.Request r) {
        for (JsonElement e : server.seed.getAsJsonArray("pay_types")) {
            if (!e.getAsJsonObject().get("guid").getAsString().equals(r.get("pay_type_guid"))) continue;
            int interId = e.getAsJsonObject().get("inter_id").getAsInt();
            if (interId == 100222) return error(251, "未接入第三方支付通道");
            return interId == 100202 ? error(201, "不能用会员卡支付") : null;
        }
        return error(202, "支付方式不存在");
    }

    private Map<String, Object> servicePackage(String guid) {
        for (Map<String, Object> p : servicePackages) if (String.valueOf(p.get("guid")).equals(guid)) return p;
        return null;
    }

    /** The end of the day "yyyy/MM/dd" in seconds, -1 when it does not parse. */
    private static long expireAt(String day) {
        try {
            return new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(day + " 23:59:59").getTime() / 1000;
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean expired(Map<String, Object> item) {
        long expire = item.get("expire_timestamp") instanceof Number ? ((Number) item.get("expire_timestamp")).longValue() : 0;
        return expire > 0 && expire < System.currentTimeMillis() / 1000;
    }

    /** Sells a service package: its services and products join the member's purchased items, valid to the end of expire_dt. */
    private Map<String, Object> sellPackage(StubServer.Request r) {
        Member m = byCardNum(r.get("card_num", ""));
        Map<String, Object> p = servicePackage(r.get("service_package_guid", ""));
        if (m == null || p == null) return error(201, m == null ? "会员不存在" : "套餐不存在");
        Map<String, Object> refused = paidWith(r);
        if (refused != null) return refused;
        long expire = expireAt(r.get("expire_dt", ""));
        if (expire < 0) return error(201, "过期时间不正确");
        long purchase = ids.incrementAndGet(), now = System.currentTimeMillis() / 1000;
        String plate = r.get("bind_plate_num", "");
        for (Map<String, Object> s : (List<Map<String, Object>>) p.get("service_item_list")) {
            m.services.add(map("guid", ids.incrementAndGet(), "name", s.get("service_item_name"), "purchase_package_id", purchase,
                    "purchase_service_guid", ids.get(), "service_item_guid", s.get("service_item_guid"),
                    "service_item_name", s.get("service_item_name"), "price", 0.0, "expire_timestamp", expire,
                    "purchase_timestamp", now, "service_package_guid", p.get("guid"), "service_package_name", p.get("name"),
                    "bind_plate_num", plate, "count", s.get("count")));
        }
        for (Map<String, Object> e : (List<Map<String, Object>>) p.get("entity_list")) {
            m.entities.add(map("guid", ids.incrementAndGet(), "name", e.get("entity_name"), "model", "", "purchase_package_id", purchase,
                    "purchase_entity_id", ids.get(), "entity_guid", e.get("entity_guid"), "entity_name", e.get("entity_name"),
                    "price", 0.0, "expire_timestamp", expire, "purchase_timestamp", now, "package_guid", p.get("guid"),
                    "package_name", p.get("name"), "bind_plate_num", plate, "count", e.get("count")));
        }
        return map();
    }

    /** Sells count of one catalogue service (item_type 0) or product (1) on its own: a loose purchase (package guid 0). */
    private Map<String, Object> sellItem(StubServer.Request r) {
        Member m = byGuid(r.get("vip_guid", ""));
        if (m == null) return error(201, "会员不存在");
        boolean service = "0".equals(r.get("item_type"));
        com.google.gson.JsonObject item = (service ? server.orderRoutes.serviceCatalog : server.orderRoutes.entityCatalog)
                .get(Long.parseLong(r.get("item_guid", "0")));
        int count = Integer.parseInt(r.get("count", "0"));
        if (item == null || count < 1) return error(201, "参数错误");
        Map<String, Object> refused = paidWith(r);
        if (refused != null) return refused;
        long expire = expireAt(r.get("expire_dt", ""));
        if (expire < 0) return error(201, "过期时间不正确");
        long purchase = ids.incrementAndGet(), guid = ids.incrementAndGet(), now = System.currentTimeMillis() / 1000;
        String name = item.get("name").getAsString(), plate = r.get("bind_plate_num", "");
        double price = Math.round(Double.parseDouble(r.get("price", "0")) / count * 100) / 100.0;
        if (service) {
            m.services.add(map("guid", guid, "name", name, "purchase_package_id", purchase, "purchase_service_guid", guid,
                    "service_item_guid", item.get("guid").getAsLong(), "service_item_name", name, "price", price,
                    "expire_timestamp", expire, "purchase_timestamp", now, "service_package_guid", 0L,
                    "service_package_name", "", "bind_plate_num", plate, "count", count));
        } else {
            m.entities.add(map("guid", guid, "name", name, "model", item.has("model") ? item.get("model").getAsString() : "",
                    "purchase_package_id", purchase, "purchase_entity_id", guid, "entity_guid", item.get("guid").getAsLong(),
                    "entity_name", name, "price", price, "expire_timestamp", expire, "purchase_timestamp", now,
                    "package_guid", 0L, "package_name", "", "bind_plate_num", plate, "count", count));
        }
        return map();
    }

    /** The row of a list with this id, or null. */
    private static Map<String, Object> onSale(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> row : list) if (String.valueOf(row.get("id")).equals(id)) return row;
        return null;
    }

    private Map<String, Object> rightsOnSale(String id) {
        for (Map<String, Object> rights : rightsOnSale) if (String.valueOf(rights.get("id")).equals(id)) return rights;
        return null;
    }

    private String categoryName(String guid) {
        for (JsonElement e : server.seed.getAsJsonArray("vip_categories")) {
            if (e.getAsJsonObject().get("guid").getAsString().equals(guid)) return e.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    /** Sets the member's cars to the request's platenum_list/brand_list; plates bound elsewhere answer 215 unless forced, then move over. */
    private Map<String, Object> bindCars(Member m, StubServer.Request r) {
        List<String> plates = r.list("platenum_list");
        List<String> brands = r.list("brand_list");
        List<Map<String, Object>> conflicts = new ArrayList<>();
        for (String plate : plates) {
            Member owner = byPlate(plate);
            if (owner != null && owner != m) conflicts.add(map("plate_num", plate, "card_num", owner.info.get("card_num")));
        }
        if (!conflicts.isEmpty() && !"1".equals(r.get("force")) && !"true".equals(r.get("force"))) {
            Map<String, Object> reply = error(215, "");
            reply.put("repeated_bound_car_list", conflicts);
            return reply;
        }
        for (String plate : plates) {
            Member owner = byPlate(plate);
            if (owner != null) owner.cars.removeIf(c -> c.get("plate_num").equals(plate));
        }
        m.cars.clear();
        for (int i = 0; i < plates.size(); i++) {
            m.cars.add(map("plate_num", plates.get(i), "brand", i < brands.size() ? brands.get(i) : ""));
        }
        return null;
    }
}
