/*
 * Stand-in (stub server, test/run only): the shop server's car routes over the car records OrderRoutes keeps
 * (made when an order is created for a new plate): the quick search by plate, owner or phone (paged), a car's
 * record with the summary of the member (MemberRoutes) whose cars hold its plate, and the tags set on a car; the
 * member quick search over MemberRoutes' members;
 * maintenance (mechanic) records, added for an order or for a plate alone, listed per plate; car edits (data, plate)
 * and the shop's tags (made, set on and taken off cars; a car's tag row carries its own binding id); a car's
 * contacts, insurance records and follow-up (tracker) notes, each added, edited, deleted and listed per plate;
 * photos of a car, of a vehicle check and of an order (multipart uploads kept as files the server serves, listed back);
 * the vehicle check page (/m/app-car-check/{order}/{check}/, a web form; saved checks show read-only) and the checks
 * of a car.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarRoutes {
    private final OrderRoutes store;
    private final StubServer server;
    /** Maintenance records: plate_num, collect_order_guid (0 without an order), timestamps, km, remark, chain_name. */
    final List<Map<String, Object>> mechanics = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The shop's tags {id, tag_name, chain_id}. */
    final List<Map<String, Object>> tags = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Contacts, insurance records and follow-up notes of cars, each row with id and plate_num. */
    final List<Map<String, Object>> contacts = new java.util.concurrent.CopyOnWriteArrayList<>(),
            insurances = new java.util.concurrent.CopyOnWriteArrayList<>(), trackers = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Vehicle checks: car_check_guid, collect_order_guid, plate_num, check_km, remark, check_ts, car_brand. */
    final List<Map<String, Object>> checks = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Photos one car, check or order may hold (the lists' "count"). */
    static final int IMAGE_LIMIT = 9;
    private final java.util.concurrent.atomic.AtomicLong ids = new java.util.concurrent.atomic.AtomicLong(900);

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
        server.route("modify_car", r -> {
            Map<String, Object> car = store.cars.get(r.get("plate_num", "").trim().toUpperCase());
            if (car == null) return OrderRoutes.fail(202, "车辆不存在");
            Map<String, Object> edit = new java.util.HashMap<>();
            // only the fields sent change (the inspection screen sends the plate and its date alone)
            try {
                for (String key : new String[] {"model", "color"}) if (r.get(key) != null) edit.put(key, Integer.parseInt(r.get(key)));
                for (String key : new String[] {"compulsory_ins_expire_ts", "commercial_ins_expire_ts", "inspection_expire_ts"}) {
                    if (r.get(key) != null) edit.put(key, Long.parseLong(r.get(key)));
                }
            } catch (NumberFormatException e) {
                return OrderRoutes.fail(201, "参数错误");
            }
            for (String key : new String[] {"owner_name", "brand", "vin", "engine_num", "remark"}) if (r.get(key) != null) edit.put(key, r.get(key));
            if (r.get("owner_phone") != null) edit.put("phone_num", r.get("owner_phone"));
            car.putAll(edit);
            return OrderRoutes.reply();
        });
        server.route("modify_car_plate_num", r -> {
            String plate = r.get("plate_num", "").trim().toUpperCase(), to = r.get("new_plate_num", "").trim().toUpperCase();
            if (!store.cars.containsKey(plate)) return OrderRoutes.fail(202, "车辆不存在");
            if (to.isEmpty() || store.cars.containsKey(to)) return OrderRoutes.fail(201, "车牌号已存在");
            Map<String, Object> car = store.cars.remove(plate);
            car.put("plate_num", to);
            store.cars.put(to, car);
            for (OrderRoutes.Order o : store.orders.values()) if (o.plate.equals(plate)) o.plate = to;
            for (Map<String, Object> m : mechanics) if (plate.equals(m.get("plate_num"))) m.put("plate_num", to);
            return OrderRoutes.reply();
        });
        server.route("query_car_tag_list", r -> OrderRoutes.reply("tag_list", new ArrayList<>(tags)));
        server.route("create_then_add_tag_to_car", r -> {
            String name = r.get("name", "").trim();
            if (name.isEmpty()) return OrderRoutes.fail(201, "标签名不能为空");
            Map<String, Object> tag = null;
            for (Map<String, Object> t : tags) if (name.equals(t.get("tag_name"))) tag = t;
            if (tag == null) {
                tag = OrderRoutes.reply("id", ids.incrementAndGet(), "tag_name", name, "chain_id", r.session.values.get("chain_id"));
                tags.add(tag);
            }
            return tagCar(r.get("plate_num", ""), java.util.Collections.singletonList(tag));
        });
        server.route("add_tag_to_car", r -> {
            List<Map<String, Object>> chosen = new ArrayList<>();
            try {
                for (com.google.gson.JsonElement id : com.google.gson.JsonParser.parseString(r.get("tag_id_list", "[]")).getAsJsonArray()) {
                    for (Map<String, Object> t : tags) if (t.get("id").equals(id.getAsLong())) chosen.add(t);
                }
            } catch (RuntimeException e) {
                return OrderRoutes.fail(201, "参数错误");
            }
            return tagCar(r.get("plate_num", ""), chosen);
        });
        server.route("del_tag_with_car", r -> {
            for (Map<String, Object> car : store.cars.values()) {
                List<?> list = (List<?>) car.get("tag_list");
                if (list != null && list.removeIf(t -> String.valueOf(((Map<?, ?>) t).get("id")).equals(r.get("id", "")))) {
                    return OrderRoutes.reply();
                }
            }
            return OrderRoutes.fail(202, "标签不存在");
        });
        server.route("query_car_contacts", r -> OrderRoutes.reply("car_contact_list", ofPlate(contacts, r)));
        server.route("add_car_contact", r -> add(contacts, r, this::contact));
        server.route("modify_car_contact", r -> edit(contacts, r.get("id", ""), r, this::contact));
        server.route("delete_car_contact", r -> delete(contacts, r.get("id", "")));
        server.route("query_car_insurance_list", r -> OrderRoutes.reply("car_insurance_list", ofPlate(insurances, r)));
        server.route("add_car_insurance", r -> add(insurances, r, this::insurance));
        server.route("edit_car_insurance", r -> edit(insurances, r.get("id", ""), r, this::insurance));
        server.route("delete_car_insurance", r -> delete(insurances, r.get("id", "")));
        server.route("query_car_tracker_list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> t : ofPlate(trackers, r)) {
                Map<String, Object> row = new java.util.LinkedHashMap<>(t);
                row.put("is_self", String.valueOf(t.get("employee_guid")).equals(String.valueOf(r.session.values.get("employee_guid"))) ? 1 : 0);
                list.add(row);
            }
            return OrderRoutes.reply("tracker_list", list);
        });
        server.route("add_car_tracker", r -> add(trackers, r, this::tracker));
        server.route("update_car_tracker", r -> edit(trackers, r.get("tracker_id", ""), r, this::tracker));
        server.route("del_car_tracker", r -> delete(trackers, r.get("tracker_id", "")));
        // the images of all kinds, each with its kind and owner; each kind: its name, the upload's owner key, the list
        // query's owner key, the list's key in the answer
        List<Map<String, Object>> images = new java.util.concurrent.CopyOnWriteArrayList<>();
        for (String[] kind : new String[][] {{"car_img", "plate_num", "plate_num", "car_img_list"},
                {"car_check_img", "collect_order_guid", "collect_order_guid", "car_check_img_list"},
                {"collect_order_img", "collect_order_guid", "guid", "order_img_list"}}) {
            java.util.function.Predicate<Map<String, Object>> ofKind = i -> kind[0].equals(i.get("kind"));
            server.route("upload_" + kind[0], r -> {
                String owner = r.get(kind[1], "").trim().toUpperCase();
                if (owner.isEmpty()) return OrderRoutes.fail(201, "参数错误");
                List<String> files = new ArrayList<>(r.list("img"));
                files.addAll(r.list("img_list"));
                if (files.isEmpty()) return OrderRoutes.fail(201, "没有图片");
                if (images.stream().filter(i -> ofKind.test(i) && owner.equals(i.get("owner"))).count() + files.size() > IMAGE_LIMIT) {
                    return OrderRoutes.fail(201, "图片限制最大数量为" + IMAGE_LIMIT);
                }
                for (String bytes : files) {
                    long id = ids.incrementAndGet();
                    String path = "/media/" + kind[0] + "/" + id + ".jpg";
                    server.files.put(path, bytes.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                    images.add(OrderRoutes.reply("guid", id, "kind", kind[0], "owner", owner, "url", server.url() + path,
                            "thumbnail_url", server.url() + path, "remark", r.get("remark", "")));
                }
                return OrderRoutes.reply();
            });
            server.route("query_" + kind[0] + "_list", r -> {
                String owner = r.get(kind[2], "").trim().toUpperCase();
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> image : images) if (ofKind.test(image) && owner.equals(image.get("owner"))) list.add(image);
                return OrderRoutes.reply("count", IMAGE_LIMIT, "help_url", "", kind[3], list);
            });
            server.route("delete_" + kind[0], r -> {
                for (Map<String, Object> image : images) {
                    if (ofKind.test(image) && String.valueOf(image.get("guid")).equals(r.get("guid", ""))) {
                        images.remove(image);
                        server.files.remove(((String) image.get("url")).substring(server.url().length()));
                        return OrderRoutes.reply();
                    }
                }
                return OrderRoutes.fail(202, "图片不存在");
            });
        }
        server.route("edit_collect_order_img_info", r -> {
            for (Map<String, Object> image : images) {
                if (String.valueOf(image.get("guid")).equals(r.get("guid", ""))) {
                    image.put("remark", r.get("remark", ""));
                    return OrderRoutes.reply();
                }
            }
            return OrderRoutes.fail(202, "图片不存在");
        });
        server.route("app-car-check", this::checkPage);
        server.route("save_car_check", r -> {
            OrderRoutes.Order o = store.order(r, "collect_order_guid");
            if (o == null) return OrderRoutes.fail(202, "订单不存在");
            double km = OrderRoutes.number(r.get("check_km", ""));
            if (Double.isNaN(km) || km < 0) return OrderRoutes.fail(201, "请填写公里数");
            Map<String, Object> check = checkOf(r.get("car_check_id", "0"));
            if (check == null) {
                check = OrderRoutes.reply("car_check_guid", ids.incrementAndGet(), "collect_order_guid", o.guid, "plate_num", o.plate);
                checks.add(check);
            }
            check.put("check_km", km);
            check.put("remark", r.get("remark", ""));
            check.put("check_ts", OrderRoutes.now());
            check.put("car_brand", store.cars.getOrDefault(o.plate, OrderRoutes.car(o.plate)).get("brand"));
            return OrderRoutes.reply("car_check_guid", check.get("car_check_guid"));
        });
        server.route("query_car_check_history", r -> {
            List<Map<String, Object>> list = ofPlate(checks, r);
            list.sort((a, b) -> Long.compare((Long) b.get("check_ts"), (Long) a.get("check_ts")));
            return OrderRoutes.reply("check_list", list);
        });
        server.route("query_mechanic_history", r -> {
            String plate = r.get("plate_num", "").trim().toUpperCase();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : mechanics) if (plate.equals(m.get("plate_num"))) list.add(m);
            list.sort((a, b) -> Long.compare((Long) b.get("timestamp"), (Long) a.get("timestamp")));
            return OrderRoutes.reply("mechanic_record_list", list);
        });
        server.route("query_mechanic_record", r -> {
            Map<String, Object> m = mechanicOf(r.get("guid", ""));
            return m == null ? OrderRoutes.fail(202, "无保养记录") : new java.util.LinkedHashMap<>(m);
        });
        server.route("add_mechanic_record", r -> {
            OrderRoutes.Order o = store.order(r, "collect_order_guid");
            if (o == null) return OrderRoutes.fail(202, "订单不存在");
            if (mechanicOf(String.valueOf(o.guid)) != null) return OrderRoutes.fail(201, "已有保养记录");
            return mechanic(r, new java.util.LinkedHashMap<>(OrderRoutes.reply("plate_num", o.plate, "collect_order_guid", o.guid)));
        });
        server.route("add_mechanic_record_without_order", r -> {
            String plate = r.get("plate_num", "").trim().toUpperCase();
            if (plate.isEmpty()) return OrderRoutes.fail(201, "车牌号不能为空");
            return mechanic(r, new java.util.LinkedHashMap<>(OrderRoutes.reply("plate_num", plate, "collect_order_guid", 0L)));
        });
        server.route("modify_mechanic_record", r -> {
            Map<String, Object> m = mechanicOf(r.get("collect_order_guid", ""));
            return m == null ? OrderRoutes.fail(202, "无保养记录") : mechanic(r, m);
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

    /** The car record (flat, as CarInfo reads it) and the summary of the member holding its plate (guid 0: none); 202 for a plate never seen. */
    Map<String, Object> car(StubServer.Request r) {
        Map<String, Object> car = store.cars.get(r.get("plate_num", "").trim().toUpperCase());
        if (car == null) return OrderRoutes.fail(202, "车辆不存在");
        Map<String, Object> reply = new java.util.LinkedHashMap<>(car);
        MemberRoutes.Member m = server.memberRoutes.byPlate((String) car.get("plate_num"));
        Map<String, Object> vip = m == null ? Map.of() : m.info;
        reply.put("vip_info", OrderRoutes.reply("vip_category", vip.getOrDefault("category_name", ""),
                "vip_name", vip.getOrDefault("name", ""), "vip_card_num", vip.getOrDefault("card_num", ""),
                "vip_remaining", vip.getOrDefault("remaining", 0.0), "vip_score", vip.getOrDefault("score", 0.0),
                "bind_wechat", 0, "vip_guid", vip.getOrDefault("guid", 0L), "vip_belong", vip.getOrDefault("belong", ""),
                "vip_remark", vip.getOrDefault("remark", "")));
        return reply;
    }

    /** The record of an order, or null. */
    Map<String, Object> mechanicOf(String orderGuid) {
        for (Map<String, Object> m : mechanics) if (String.valueOf(m.get("collect_order_guid")).equals(orderGuid)) return m;
        return null;
    }

    /** Sets the record's fields from the form and keeps it (a new record is added to the list). */
    Map<String, Object> mechanic(StubServer.Request r, Map<String, Object> m) {
        try {
            m.put("timestamp", Long.parseLong(r.get("timestamp", "")));
            m.put("next_timestamp", Long.parseLong(r.get("next_timestamp", "")));
            m.put("curr_km", Integer.parseInt(r.get("curr_km", "")));
            m.put("next_km", Integer.parseInt(r.get("next_km", "")));
        } catch (NumberFormatException e) {
            return OrderRoutes.fail(201, "参数错误");
        }
        m.put("remark", r.get("remark", ""));
        Object chain = r.session.values.get("chain_id");
        for (com.google.gson.JsonElement e : server.seed.getAsJsonArray("chain_shops")) {
            if (String.valueOf(chain).equals(e.getAsJsonObject().get("chain_id").getAsString())) {
                m.put("chain_name", e.getAsJsonObject().get("chain_shop_name").getAsString());
            }
        }
        if (mechanics.stream().noneMatch(x -> x == m)) mechanics.add(m);
        return OrderRoutes.reply();
    }

    /** Sets the tags on the car (each once), each row with its own binding id. */
    @SuppressWarnings("unchecked")
    Map<String, Object> tagCar(String plate, List<Map<String, Object>> chosen) {
        Map<String, Object> car = store.cars.get(plate.trim().toUpperCase());
        if (car == null) return OrderRoutes.fail(202, "车辆不存在");
        List<Map<String, Object>> list = (List<Map<String, Object>>) car.computeIfAbsent("tag_list",
                k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        for (Map<String, Object> tag : chosen) {
            if (list.stream().noneMatch(t -> t.get("tag_name").equals(tag.get("tag_name")))) {
                list.add(OrderRoutes.reply("id", ids.incrementAndGet(), "tag_name", tag.get("tag_name"), "chain_id", tag.get("chain_id")));
            }
        }
        return OrderRoutes.reply();
    }

    /** The rows of the request's plate, oldest first. */
    static List<Map<String, Object>> ofPlate(List<Map<String, Object>> rows, StubServer.Request r) {
        String plate = r.get("plate_num", "").trim().toUpperCase();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : rows) if (plate.equals(row.get("plate_num"))) list.add(row);
        return list;
    }

    /** Fills a row from the form; answers an error reply, or null when the form is good. */
    interface Filler {
        Map<String, Object> fill(StubServer.Request r, Map<String, Object> row);
    }

    Map<String, Object> add(List<Map<String, Object>> rows, StubServer.Request r, Filler filler) {
        String plate = r.get("plate_num", "").trim().toUpperCase();
        if (!store.cars.containsKey(plate)) return OrderRoutes.fail(202, "车辆不存在");
        Map<String, Object> row = OrderRoutes.reply("id", ids.incrementAndGet(), "plate_num", plate);
        Map<String, Object> error = filler.fill(r, row);
        if (error != null) return error;
        rows.add(row);
        return OrderRoutes.reply("id", row.get("id"));
    }

    static Map<String, Object> edit(List<Map<String, Object>> rows, String id, StubServer.Request r, Filler filler) {
        for (Map<String, Object> row : rows) {
            if (String.valueOf(row.get("id")).equals(id)) {
                Map<String, Object> copy = new java.util.HashMap<>(row);
                Map<String, Object> error = filler.fill(r, copy);
                if (error != null) return error;
                row.putAll(copy);
                return OrderRoutes.reply();
            }
        }
        return OrderRoutes.fail(202, "记录不存在");
    }

    static Map<String, Object> delete(List<Map<String, Object>> rows, String id) {
        return rows.removeIf(row -> String.valueOf(row.get("id")).equals(id)) ? OrderRoutes.reply() : OrderRoutes.fail(202, "记录不存在");
    }

    Map<String, Object> contact(StubServer.Request r, Map<String, Object> row) {
        String name = r.get("contact_name", "").trim(), phone = r.get("contact_phone", "").trim();
        if (name.isEmpty() || phone.isEmpty()) return OrderRoutes.fail(201, "联系人和电话不能为空");
        row.put("contact_name", name);
        row.put("contact_phone", phone);
        return null;
    }

    /** Dates arrive as yyyy/MM/dd (empty for a part not bought) and are kept as seconds. */
    Map<String, Object> insurance(StubServer.Request r, Map<String, Object> row) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy/MM/dd");
        try {
            row.put("purchase_ts", format.parse(r.get("purchase_dt", "")).getTime() / 1000);
            for (String part : new String[] {"compulsory", "commercial"}) {
                for (String end : new String[] {"start", "end"}) {
                    String dt = r.get(part + "_" + end + "_dt", "");
                    row.put(part + "_" + end + "_ts", dt.isEmpty() ? 0L : format.parse(dt).getTime() / 1000);
                }
                row.put(part + "_content", r.get(part + "_content", ""));
            }
        } catch (java.text.ParseException e) {
            return OrderRoutes.fail(201, "日期格式错误");
        }
        return null;
    }

    Map<String, Object> tracker(StubServer.Request r, Map<String, Object> row) {
        String content = r.get("content", "").trim();
        if (content.isEmpty()) return OrderRoutes.fail(201, "内容不能为空");
        row.put("content", content);
        row.put("update_dt", OrderRoutes.now());
        Object employee = r.session.values.get("employee_guid"), chain = r.session.values.get("chain_id");
        row.put("employee_guid", employee);
        for (com.google.gson.JsonElement e : server.seed.getAsJsonArray("employees")) {
            if (String.valueOf(employee).equals(e.getAsJsonObject().get("guid").getAsString())) {
                row.put("employee_name", e.getAsJsonObject().get("name").getAsString());
            }
        }
        for (com.google.gson.JsonElement e : server.seed.getAsJsonArray("chain_shops")) {
            if (String.valueOf(chain).equals(e.getAsJsonObject().get("chain_id").getAsString())) {
                row.put("chain_id", chain);
                row.put("chain_name", e.getAsJsonObject().get("chain_shop_name").getAsString());
            }
        }
        return null;
    }

    /** The parts of a multipart/form-data body into the form: text as UTF-8, files as their bytes in ISO-8859-1. */
    static void parseMultipart(String type, byte[] body, Map<String, List<String>> form) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.endsWith("\r\n")) continue;
            String headers = part.substring(0, head), value = part.substring(head + 4, part.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (!headers.contains("filename=")) {
                value = new String(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8);
            }
            form.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(value);
        }
    }

    Map<String, Object> checkOf(String id) {
        for (Map<String, Object> c : checks) if (String.valueOf(c.get("car_check_guid")).equals(id)) return c;
        return null;
    }

    /** The check page of an order: a form for a new check (km from ?current_km=), a saved check read-only. */
    Map<String, Object> checkPage(StubServer.Request r) {
        String[] parts = r.path.replaceAll("/+$", "").split("/");
        String order = parts[parts.length - 2];
        Map<String, Object> check = checkOf(parts[parts.length - 1]);
        String km = check != null ? String.valueOf(check.get("check_km")) : r.get("current_km", "");
        String remark = check != null ? String.valueOf(check.get("remark")) : "";
        String off = check != null ? " disabled" : "";
        return OrderRoutes.reply("__html", "<html><body><h3>查车单</h3>"
                + "<form method='post' action='/carwashing/api/save_car_check/' onsubmit='setTimeout(function(){androidCarCheckModel.finishActivity()},500)'>"
                + "<input type='hidden' name='collect_order_guid' value='" + order + "'>"
                + "<input type='hidden' name='car_check_id' value='" + (check != null ? check.get("car_check_guid") : 0) + "'>"
                + "公里数 <input name='check_km' value='" + km.replace("'", "") + "'" + off + "><br>"
                + "结论 <textarea name='remark'" + off + ">" + remark.replace("<", "&lt;") + "</textarea><br>"
                + (check != null ? "" : "<button type='submit'>保存</button>")
                + "<button type='button' onclick='androidCarCheckModel.relatedPictures()'>相关图片</button></form></body></html>");
    }
}
