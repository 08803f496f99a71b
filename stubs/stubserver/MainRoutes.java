/*
 * Part of the stand-in backend (see StubServer): the routes of the main screen and its start-up chores. The plate
 * prefix of the tenant (seed), the employee's push registration id, the home numbers (counted from the order store
 * of OrderRoutes and the shop names of SettingsRoutes), the day's order counts, the task counts of the badges
 * (counted from the task lists in tasks, which the task routes fill), the car owners' phone book, and the app
 * releases: a release published here is offered by check_android_version, its APK is served as a file, its
 * time is the release-notes time of query_version_log_info and its notes are listed on the /update-info/ page.
 */
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubserver.SessionRoutes.map;

public class MainRoutes {

    /** The task kinds of query_task_count, in the order of its keys (each counts the undone entries of its list). */
    public static final String[] TASK_KINDS = {"todo_task_count", "insurance_task_count", "mechanic_task_count",
            "book_task_count", "sys_tips_count", "inspection_task_count", "invitation_task_count"};

    private final StubServer server;
    /** employee guid -> the push registration id the app sent last. */
    public final Map<Long, String> jpushRids = new ConcurrentHashMap<>();
    /** task kind (a TASK_KINDS key) -> its tasks; an entry with "done_flag" 1 is done. */
    public final Map<String, List<Map<String, Object>>> tasks = new ConcurrentHashMap<>();
    /** Published app releases: {version_code, size, update_timestamp, channel, cdn_url, description, force}. */
    public final List<Map<String, Object>> releases = new CopyOnWriteArrayList<>();
    private volatile List<Map<String, Object>> ownerBook = new ArrayList<>();
    private volatile long ownerBookTs;

    public MainRoutes(StubServer server) {
        this.server = server;
        for (String kind : TASK_KINDS) tasks.put(kind, new CopyOnWriteArrayList<>());
        server.route("get_platenum_prefix", r -> map("platenum_prefix",
                server.seed.getAsJsonObject("tenant").get("platenum_prefix").getAsString()));
        server.route("update_jpush_rid", r -> {
            jpushRids.put((Long) r.session.values.get("employee_guid"), r.get("jpush_rid", ""));
            return map();
        });
        server.route("query_main_stat", this::mainStat);
        server.route("query_order_count", this::orderCount);
        server.route("query_task_count", r -> {
            Map<String, Object> counts = map();
            for (String kind : TASK_KINDS) {
                counts.put(kind, tasks.get(kind).stream().filter(t -> !Integer.valueOf(1).equals(t.get("done_flag"))).count()
                        + server.taskRoutes.dueTasks(kind).size()); // insurance and inspection reminders are computed from the cars
            }
            return map("task_count", counts);
        });
        server.route("query_car_update_ts", r -> map("update_ts", ownerBook()));
        server.route("query_car_owner_info", r -> {
            ownerBook();
            return map("car_owner_info_list", ownerBook);
        });
        server.publicRoute("check_android_version", this::checkVersion);
        server.publicRoute("query_version_log_info", r -> {
            Map<String, Object> latest = latest(null);
            return map("update_ts", latest == null ? 0L : latest.get("update_timestamp"));
        });
        server.publicRoute("update-info", r -> map("__html", notesPage()));
    }

    /** Publishes a release: its APK is served at /download/app-{versionCode}.apk. */
    public Map<String, Object> publish(int versionCode, String channel, String description, int force, byte[] apk) {
        String path = "/download/app-" + versionCode + ".apk";
        server.files.put(path, apk);
        Map<String, Object> release = map("version_code", versionCode, "size", (long) apk.length,
                "update_timestamp", System.currentTimeMillis() / 1000, "channel", channel, "cdn_url", server.url() + path,
                "description", description, "force", force);
        releases.add(release);
        return release;
    }

    /** The newest release (of the channel, when one is given), or null. */
    private Map<String, Object> latest(String channel) {
        Map<String, Object> latest = null;
        for (Map<String, Object> release : releases) {
            if (channel != null && !channel.equals(release.get("channel"))) continue;
            if (latest == null || (Integer) release.get("version_code") > (Integer) latest.get("version_code")) latest = release;
        }
        return latest;
    }

    /** The release notes page: each published release, newest first, with its version name, day and description. */
    private String notesPage() {
        List<Map<String, Object>> sorted = new ArrayList<>(releases);
        sorted.sort((a, b) -> (Integer) b.get("version_code") - (Integer) a.get("version_code"));
        StringBuilder page = new StringBuilder("<html><head><meta charset='utf-8'><title>更新日志</title></head><body>");
        for (Map<String, Object> release : sorted) {
            int code = (Integer) release.get("version_code");
            page.append("<h3>").append(code / 1000000).append('.').append(code % 1000000 / 1000).append('.').append(code % 1000)
                    .append("</h3><p>").append(day((Long) release.get("update_timestamp"))).append("</p><p>")
                    .append(release.get("description").toString().replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        }
        return page.append(sorted.isEmpty() ? "<p>暂无更新日志</p>" : "").append("</body></html>").toString();
    }

    private Map<String, Object> checkVersion(StubServer.Request r) {
        Map<String, Object> latest = latest(r.get("channel", ""));
        int current = Integer.parseInt(r.get("version_code", "0"));
        if (latest == null || (Integer) latest.get("version_code") <= current) return map("mode", 0);
        return map("mode", 1, "app_info", latest);
    }

    private Map<String, Object> mainStat(StubServer.Request r) {
        int ordered = 0, dispatched = 0, open = 0, debt = 0;
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            if (o.status == OrderRoutes.DEBT) debt++;
            if (o.status != OrderRoutes.OPEN) continue;
            open++;
            for (Map<String, Object> line : o.services) {
                if (Integer.valueOf(1001).equals(line.get("order_state"))) ordered++;
                if (Integer.valueOf(1002).equals(line.get("order_state"))) dispatched++;
            }
        }
        String phone = (String) r.session.values.get("phone");
        com.google.gson.JsonObject employee = server.sessionRoutes.employee(phone);
        boolean admin = employee.has("is_admin") && employee.get("is_admin").getAsBoolean();
        Map<String, Object> shop = server.settingsRoutes.shops.get((Long) r.session.values.get("chain_id"));
        long tasksLeft = 0;
        for (List<Map<String, Object>> list : tasks.values()) {
            tasksLeft += list.stream().filter(t -> !Integer.valueOf(1).equals(t.get("done_flag"))).count();
        }
        for (String kind : TASK_KINDS) tasksLeft += server.taskRoutes.dueTasks(kind).size();
        return map("ordered_count", ordered, "dispatched_count", dispatched, "collect_order_count", open,
                "debt_order_count", debt, "employee_name", employee.get("name").getAsString(), "shop_name", shop.get("chain_name"),
                "total_task_count", tasksLeft, "is_admin", admin ? 1 : 0, "queue_enable", queueEnable((Long) r.session.values.get("chain_id")),
                "queue_count", server.orderListRoutes.queue.size(),
                "enabled_chain_count", server.settingsRoutes.shops.size());
    }

    /** The queue switch of the chain shop in the seed's chain_shops (0 when it has none). */
    private int queueEnable(Long chainId) {
        for (com.google.gson.JsonElement e : server.seed.getAsJsonArray("chain_shops")) {
            com.google.gson.JsonObject shop = e.getAsJsonObject();
            if (shop.get("chain_id").getAsLong() == chainId && shop.has("queue_enable")) return shop.get("queue_enable").getAsInt();
        }
        return 0;
    }

    private static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Orders started, put on credit and recorded per day from start_dt to end_dt (yyyy/MM/dd). */
    private Map<String, Object> orderCount(StubServer.Request r) {
        DateTimeFormatter slash = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        LocalDate start = LocalDate.parse(r.get("start_dt"), slash), end = LocalDate.parse(r.get("end_dt"), slash);
        List<Map<String, Object>> days = new ArrayList<>();
        int total = 0, debts = 0, records = 0;
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            int count = 0, debt = 0, record = 0;
            for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
                if (day(o.start).equals(d)) count++;
                if (o.status == OrderRoutes.DEBT && day(o.debtTs).equals(d)) debt++;
                if (o.status == OrderRoutes.RECORDED && day(o.recorded).equals(d)) record++;
            }
            days.add(map("dt", d.format(slash), "day_count", count, "debt_count", debt, "record_count", record));
            total += count;
            debts += debt;
            records += record;
        }
        return map("total_count", total, "total_debt_count", debts, "total_record_count", records,
                "total_car_check_record_count", 0, "ring_ratio", 0.0, "order_count_list", days);
    }

    /** The owners' phone book from the car records; its time moves on whenever the book changes. */
    private synchronized long ownerBook() {
        List<Map<String, Object>> book = new ArrayList<>();
        for (Map<String, Object> car : server.orderRoutes.cars.values()) {
            String phone = String.valueOf(car.getOrDefault("phone_num", ""));
            if (phone.isEmpty()) continue;
            book.add(map("phone", phone, "info", car.get("owner_name") + " " + car.get("plate_num")));
        }
        if (!book.equals(ownerBook) || ownerBookTs == 0) {
            ownerBook = book;
            ownerBookTs = Math.max(System.currentTimeMillis() / 1000, ownerBookTs + 1);
        }
        return ownerBookTs;
    }
}
