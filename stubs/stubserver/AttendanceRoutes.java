/*
 * Stand-in backend, attendance area: the shop's clock settings and rules, the employees' punches (time, place,
 * Wi-Fi and device), late / early-leave / abnormal marks computed from the settings, the attendance summary and
 * the finished-service scores. State in memory; the only fixed data is seed.json (employee names).
 */
package stubserver;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AttendanceRoutes {

    /** One employee's punches of one day. */
    static class Punch {
        long guid, employeeGuid;
        String date, inTime, outTime = "", inDevice, outDevice = "", presetIn, presetOut;
        long inTs, outTs;
        double inLng, inLat, outLng, outLat;
        int cheat, late, earlyLeave;
    }

    /** A service order this employee executed and that was finished with a quality grade. */
    static class FinishedService {
        long guid, finishTs;
        String serviceItemName, plateNum;
        double grade;
    }

    private final StubServer server;
    final Map<String, Object> settings = new LinkedHashMap<>();
    final List<Punch> punches = new CopyOnWriteArrayList<>();
    private long nextGuid = 1;
    /** The server's time of day, which punches are judged by (a test may fix it). */
    public Clock clock = Clock.systemDefaultZone();

    public AttendanceRoutes(StubServer server) {
        this.server = server;
        settings.put("wifi_name", "");
        settings.put("longitude", 0.0);
        settings.put("latitude", 0.0);
        settings.put("clock_range", 0);
        settings.put("clock_in_time", "");
        settings.put("clock_out_time", "");
        server.route("get_clock_settings", r -> new LinkedHashMap<>(settings));
        server.route("set_all_clock_settings", this::setSettings);
        server.route("query_clock_rules", this::rules);
        server.route("employee_clock_in", r -> punch(r, true));
        server.route("employee_clock_out", r -> punch(r, false));
        server.route("get_employee_clock_status", this::status);
        server.route("get_clock_time_editor_list", this::editors);
        server.route("query_employee_attend_detail", this::detail);
        server.route("query_employee_attend_stat", this::stat);
        server.route("query_employee_finished_service_list", this::finishedList);
    }

    static Map<String, Object> fail(int code, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status_code", code);
        m.put("desc", desc);
        return m;
    }

    static long employeeGuid(StubServer.Request r) {
        Object guid = r.session.values.get("employee_guid");
        return guid == null ? -1 : ((Number) guid).longValue();
    }

    String employeeName(long guid) {
        for (JsonElement e : server.seed.getAsJsonArray("employees")) {
            if (e.getAsJsonObject().get("guid").getAsLong() == guid) return e.getAsJsonObject().get("name").getAsString();
        }
        return "";
    }

    static String fmt(String pattern, long ts) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ts));
    }

    /** "HH:mm" to minutes of the day, -1 when not a time. */
    static int minutes(String hhmm) {
        if (hhmm == null || !hhmm.matches("\\d{1,2}:\\d{2}")) return -1;
        String[] p = hhmm.split(":");
        int h = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]);
        return h < 24 && m < 60 ? h * 60 + m : -1;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private synchronized Map<String, Object> setSettings(StubServer.Request r) {
        String in = r.get("clock_in_time", ""), out = r.get("clock_out_time", "");
        if (minutes(in) < 0 || minutes(out) < 0) return fail(207, "上下班时间格式不正确");
        if (minutes(out) <= minutes(in)) return fail(207, "下班时间必须晚于上班时间");
        settings.put("clock_in_time", in);
        settings.put("clock_out_time", out);
        String wifi = r.get("wifi_name", "");
        settings.put("wifi_name", "null".equals(wifi) ? "" : wifi);
        if (r.get("clock_range") != null) settings.put("clock_range", Integer.parseInt(r.get("clock_range")));
        if (r.get("longitude") != null) settings.put("longitude", Double.parseDouble(r.get("longitude")));
        if (r.get("latitude") != null) settings.put("latitude", Double.parseDouble(r.get("latitude")));
        return new LinkedHashMap<>();
    }

    private synchronized Map<String, Object> rules(StubServer.Request r) {
        Map<String, Object> m = new LinkedHashMap<>(settings);
        List<String> rules = new ArrayList<>();
        if (minutes((String) settings.get("clock_in_time")) >= 0) {
            rules.add("上班时间 " + settings.get("clock_in_time") + "，晚于此时间打卡上班记为迟到");
            rules.add("下班时间 " + settings.get("clock_out_time") + "，早于此时间打卡下班记为早退");
        }
        if (locationSet()) rules.add("打卡地点 " + settings.get("clock_range") + " 米范围内可打卡");
        if (!((String) settings.get("wifi_name")).isEmpty()) rules.add("连接打卡 WIFI 可打卡");
        rules.add("没有下班打卡记录或疑似代打卡记为异常");
        m.put("rule_list", rules);
        return m;
    }

    private boolean locationSet() {
        return ((Number) settings.get("clock_range")).intValue() > 0
                && (((Number) settings.get("longitude")).doubleValue() != 0 || ((Number) settings.get("latitude")).doubleValue() != 0);
    }

    /** Where a punch is allowed: no place set, or on the set Wi-Fi, or within the range of the set location. */
    private String placeRefusal(double lng, double lat, String wifi) {
        String setWifi = (String) settings.get("wifi_name");
        boolean wifiSet = !setWifi.isEmpty(), placeSet = locationSet();
        if (!wifiSet && !placeSet) return null;
        if (wifiSet && setWifi.equalsIgnoreCase(wifi)) return null;
        if (placeSet) {
            double d = metres(lat, lng, ((Number) settings.get("latitude")).doubleValue(),
                    ((Number) settings.get("longitude")).doubleValue());
            int range = ((Number) settings.get("clock_range")).intValue();
            if (d <= range) return null;
            return String.format(Locale.CHINA, "不在打卡范围内：距打卡地点 %d 米，允许 %d 米", Math.round(d), range);
        }
        return "未连接打卡 WIFI";
    }

    private Punch today(long employeeGuid, String date) {
        for (Punch p : punches) if (p.employeeGuid == employeeGuid && p.date.equals(date)) return p;
        return null;
    }

    private synchronized Map<String, Object> punch(StubServer.Request r, boolean in) {
        long employee = employeeGuid(r);
        double lng = Double.parseDouble(r.get("longitude", "0")), lat = Double.parseDouble(r.get("latitude", "0"));
        String wifi = r.get("wifi_name", ""), device = r.get("device_id", "");
        String refusal = placeRefusal(lng, lat, wifi);
        if (refusal != null) return fail(402, refusal);
        long now = clock.millis();
        String date = fmt("yyyy/MM/dd", now);
        int nowMinutes = minutes(fmt("HH:mm", now));
        Punch p = today(employee, date);
        if (in) {
            if (p != null) return fail(402, "今天已打卡上班");
            p = new Punch();
            p.guid = nextGuid++;
            p.employeeGuid = employee;
            p.date = date;
            p.inTs = now;
            p.inTime = fmt("HH:mm", now);
            p.inLng = lng;
            p.inLat = lat;
            p.inDevice = device;
            p.presetIn = (String) settings.get("clock_in_time");
            p.presetOut = (String) settings.get("clock_out_time");
            int preset = minutes(p.presetIn);
            p.late = preset >= 0 && nowMinutes > preset ? 1 : 0;
            punches.add(p);
        } else {
            if (p == null) return fail(402, "请先打卡上班");
            // the last punch out of the day counts
            p.outTs = now;
            p.outTime = fmt("HH:mm", now);
            p.outLng = lng;
            p.outLat = lat;
            p.outDevice = device;
            int preset = minutes(p.presetOut);
            p.earlyLeave = preset >= 0 && nowMinutes < preset ? 1 : 0;
        }
        // one device punching for two employees on one day: both suspected of punching for each other
        for (Punch other : punches) {
            if (other.employeeGuid != employee && other.date.equals(date) && !device.isEmpty()
                    && (device.equals(other.inDevice) || device.equals(other.outDevice))) {
                other.cheat = 1;
                p.cheat = 1;
            }
        }
        return new LinkedHashMap<>();
    }

    private synchronized Map<String, Object> status(StubServer.Request r) {
        Punch p = today(employeeGuid(r), fmt("yyyy/MM/dd", clock.millis()));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", p == null ? 0 : p.outTime.isEmpty() ? 1 : 2);
        m.put("clock_in_time", p == null ? "" : p.inTime);
        m.put("clock_out_time", p == null ? "" : p.outTime);
        return m;
    }

    /** The people who may correct punch times: the shop's admins in the seed. */
    private Map<String, Object> editors(StubServer.Request r) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : server.seed.getAsJsonArray("employees")) {
            if (e.getAsJsonObject().has("is_admin") && e.getAsJsonObject().get("is_admin").getAsBoolean()) {
                names.add(e.getAsJsonObject().get("name").getAsString());
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("employee_list", names);
        return m;
    }

    static boolean abnormal(Punch p) {
        return p.cheat == 1 || p.outTime.isEmpty();
    }

    /** Punches of the requested employee (the session's when none is given) between the two dates. */
    private List<Punch> inRange(StubServer.Request r) {
        long employee = Long.parseLong(r.get("employee_guid", "-1"));
        if (employee < 0) employee = employeeGuid(r);
        String start = r.get("start_date", ""), end = r.get("end_date", "");
        List<Punch> list = new ArrayList<>();
        for (Punch p : punches) {
            if (p.employeeGuid == employee && p.date.compareTo(start) >= 0 && p.date.compareTo(end) <= 0) list.add(p);
        }
        return list;
    }

    /**
     * The finished service lines of the order store (OrderRoutes) that this employee executed: a line with a
     * finish_timestamp (seconds) and a qa_grade, whose exe_list holds the employee's employee_guid.
     */
    private List<FinishedService> servicesInRange(StubServer.Request r) {
        long employee = Long.parseLong(r.get("employee_guid", "-1"));
        if (employee < 0) employee = employeeGuid(r);
        String start = r.get("start_date", ""), end = r.get("end_date", "");
        List<FinishedService> list = new ArrayList<>();
        if (server.orderRoutes == null) return list;
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            for (Map<String, Object> line : o.services) {
                Object finish = line.get("finish_timestamp"), grade = line.get("qa_grade"), exe = line.get("exe_list");
                if (!(finish instanceof Number) || ((Number) finish).longValue() <= 0 || !(grade instanceof Number)
                        || !(exe instanceof List)) continue;
                boolean executed = false;
                for (Object e : (List<?>) exe) {
                    Object guid = e instanceof Map ? ((Map<?, ?>) e).get("employee_guid") : null;
                    executed |= guid instanceof Number && ((Number) guid).longValue() == employee;
                }
                String date = fmt("yyyy/MM/dd", ((Number) finish).longValue() * 1000L);
                if (!executed || date.compareTo(start) < 0 || date.compareTo(end) > 0) continue;
                FinishedService s = new FinishedService();
                s.guid = ((Number) line.get("guid")).longValue();
                s.serviceItemName = String.valueOf(line.get("service_item"));
                s.plateNum = o.plate;
                s.grade = ((Number) grade).doubleValue();
                s.finishTs = ((Number) finish).longValue();
                list.add(s);
            }
        }
        return list;
    }

    private synchronized Map<String, Object> detail(StubServer.Request r) {
        boolean abnormalOnly = "abnormal".equals(r.get("type"));
        List<Map<String, Object>> records = new ArrayList<>();
        for (Punch p : inRange(r)) {
            if (abnormalOnly && !abnormal(p)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("guid", p.guid);
            m.put("employee_guid", p.employeeGuid);
            m.put("employee_name", employeeName(p.employeeGuid));
            m.put("date", p.date);
            m.put("in_clock_time", p.inTime);
            m.put("in_clock_longitude", p.inLng);
            m.put("in_clock_latitude", p.inLat);
            m.put("in_clock_device_id", p.inDevice);
            m.put("out_clock_time", p.outTime);
            m.put("out_clock_longitude", p.outLng);
            m.put("out_clock_latitude", p.outLat);
            m.put("out_clock_device_id", p.outDevice);
            m.put("preset_clock_in_time", p.presetIn);
            m.put("preset_clock_out_time", p.presetOut);
            m.put("working_hours", p.outTime.isEmpty() ? 0.0 : (p.outTs - p.inTs) / 3600000.0);
            m.put("cheat", p.cheat);
            m.put("late", p.late);
            m.put("early_leave", p.earlyLeave);
            records.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("record_list", records);
        return m;
    }

    private synchronized Map<String, Object> stat(StubServer.Request r) {
        int days = 0, late = 0, early = 0, abnormal = 0;
        double hours = 0, grades = 0;
        for (Punch p : inRange(r)) {
            days++;
            late += p.late;
            early += p.earlyLeave;
            if (abnormal(p)) abnormal++;
            if (!p.outTime.isEmpty()) hours += (p.outTs - p.inTs) / 3600000.0;
        }
        List<FinishedService> services = servicesInRange(r);
        for (FinishedService s : services) grades += s.grade;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("attend_days", days);
        m.put("late_times", late);
        m.put("early_leave_times", early);
        m.put("abnormal_times", abnormal);
        m.put("average_grade", services.isEmpty() ? 0.0 : grades / services.size());
        m.put("working_hours", hours);
        return m;
    }

    private synchronized Map<String, Object> finishedList(StubServer.Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (FinishedService s : servicesInRange(r)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("guid", s.guid);
            m.put("service_item_name", s.serviceItemName);
            m.put("plate_num", s.plateNum);
            m.put("grade", s.grade);
            m.put("finish_ts", s.finishTs);
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("service_list", list);
        return m;
    }
}
