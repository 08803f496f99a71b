/*
 * Part of the stand-in backend (see StubServer): the "more" tab's routes. Shop information per chain shop
 * (query/set), the QR of the WeChat official account a shop has bound (seed's chain_shops "wechat_mp_url", its
 * follow link, drawn as a PNG the server serves), the SaaS subscription fee (fee list, fee orders, the Alipay sync
 * notice, recharge records) and its end (expireDate, past which StubServer answers 902), the privacy policy page,
 * invoice titles read from a scanned WeChat invoice QR and added, feedback, the caller-ID help content and the
 * promotional activities (ads) with their click and keep-time statistics. Fixed data (service dates, fee
 * prices, activities, help and privacy text) comes from the "settings" block of seed.json; the rest is what the app
 * sent.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static stubserver.SessionRoutes.error;
import static stubserver.SessionRoutes.map;

public class SettingsRoutes {

    private final StubServer server;
    private final JsonObject settings;
    /** chain_id -> the shop information the app saved (chain_name, chain_addr, invoice, tel, fax, longitude, latitude). */
    public final Map<Long, Map<String, Object>> shops = new ConcurrentHashMap<>();
    /** chain_id -> the follow link of the WeChat official account bound to the shop; a shop without one has none. */
    public final Map<Long, String> wechatAccounts = new ConcurrentHashMap<>();
    /** The tenant's paid-up date (the seed's expire_dt); a paid fee order moves it on, and a test may set it. */
    public volatile LocalDate expireDate;
    /** out_trade_no -> fee order (type, day, money, paid). */
    public final Map<String, Map<String, Object>> feeOrders = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> rechargeRecords = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> invoices = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();
    /** activity id -> {"open": clicks, "close": closes, "keep": page visits, "keep_seconds": their total}. */
    public final Map<Long, Map<String, Long>> activityStats = new ConcurrentHashMap<>();

    public SettingsRoutes(StubServer server) {
        this.server = server;
        this.settings = server.seed.getAsJsonObject("settings");
        for (JsonElement e : server.seed.getAsJsonArray("chain_shops")) {
            JsonObject chain = e.getAsJsonObject();
            Map<String, Object> shop = new ConcurrentHashMap<>(map("chain_id", chain.get("chain_id").getAsLong(),
                    "chain_name", chain.get("chain_shop_name").getAsString(), "chain_addr", "", "invoice", "",
                    "tel", "", "fax", "", "longitude", 0.0, "latitude", 0.0));
            shops.put(chain.get("chain_id").getAsLong(), shop);
            if (chain.has("wechat_mp_url")) {
                wechatAccounts.put(chain.get("chain_id").getAsLong(), chain.get("wechat_mp_url").getAsString());
            }
        }
        expireDate = LocalDate.parse(settings.get("expire_dt").getAsString());

        server.openRoute("query_chain_shop_info", this::shopInfo);
        server.openRoute("set_shop_info", this::setShopInfo);
        server.route("query_wechat_qrcode", this::wechatQrCode);
        server.openRoute("query_shop_fee_info", this::feeInfo);
        server.openRoute("choose_recharge_type", this::createFeeOrder);
        server.openRoute("alipay_sync_notify", this::alipayNotify);
        server.openRoute("query_recharge_record", r -> map("recharge_list", new ArrayList<>(rechargeRecords)));
        server.route("query_wechat_invoice", this::scanInvoice);
        server.route("add_invoice", this::addInvoice);
        server.route("add_feedback", this::addFeedback);
        server.publicRoute("privacy-policy", r -> map("__html", "<html><head><meta charset='utf-8'><title>隐私政策</title></head><body>"
                + settings.get("privacy_policy").getAsString() + "</body></html>"));
        server.publicRoute("query_android_tel_monitor_content", r -> map("content", settings.get("tel_monitor_content").getAsString()));
        server.publicRoute("query_activity_info", this::activityInfo);
        server.publicRoute("statistics_activity_click_rate", this::activityClick);
        server.publicRoute("statistics_activity_keep_time", this::activityKeepTime);
    }

    private Map<String, Object> shop(StubServer.Request r) {
        Object chainId = r.session.values.get("chain_id");
        return chainId != null && shops.containsKey((Long) chainId) ? shops.get((Long) chainId) : shops.values().iterator().next();
    }

    /** Whether the shop's expiry date is past today. */
    public boolean expired() {
        return LocalDate.now().isAfter(expireDate);
    }

    private Map<String, Object> shopInfo(StubServer.Request r) {
        LocalDate open = LocalDate.parse(settings.get("open_dt").getAsString());
        LocalDate today = LocalDate.now();
        Map<String, Object> run = map("run_days", ChronoUnit.DAYS.between(open, today), "expire_dt", expireDate.toString(),
                "expire_day", ChronoUnit.DAYS.between(today, expireDate), "expired", today.isAfter(expireDate));
        return map("shop_info", new LinkedHashMap<>(shop(r)), "run_info", run, "domain_name", URI.create(server.url()).getHost(),
                "wechat_info", map("wechat_bind_count", 0, "vip_all_count", 0));
    }

    private Map<String, Object> setShopInfo(StubServer.Request r) {
        if (r.get("shop_name", "").isEmpty()) {
            return error(202, "门店名称不能为空");
        }
        Map<String, Object> shop = shop(r);
        shop.put("chain_name", r.get("shop_name"));
        shop.put("chain_addr", r.get("shop_addr", ""));
        shop.put("invoice", r.get("invoice", ""));
        shop.put("tel", r.get("shop_phone", ""));
        shop.put("fax", r.get("shop_fax", ""));
        shop.put("longitude", parse(r.get("longitude")));
        shop.put("latitude", parse(r.get("latitude")));
        return map();
    }

    /** The QR of the shop's official account: its follow link drawn as a PNG, served at the answered url. */
    private Map<String, Object> wechatQrCode(StubServer.Request r) {
        Object chainId = shop(r).get("chain_id");
        String link = wechatAccounts.get((Long) chainId);
        if (link == null) {
            return error(202, "门店尚未绑定微信公众号");
        }
        String path = "/media/wechat_qrcode/" + chainId + ".png";
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            server.files.put(path, png.toByteArray());
        } catch (WriterException | IOException e) {
            return error(500, String.valueOf(e));
        }
        return map("url", server.url() + path);
    }

    private static double parse(String number) {
        try {
            double value = Double.parseDouble(number);
            return Double.isNaN(value) ? 0.0 : value;
        } catch (Exception e) {
            return 0.0;
        }
    }

    private double dailyFee() {
        return settings.get("chain_daily_fee").getAsDouble() * shops.size();
    }

    private Map<String, Object> feeInfo(StubServer.Request r) {
        List<Object> packages = new ArrayList<>();
        for (JsonElement e : settings.getAsJsonArray("fee_packages")) {
            JsonObject p = e.getAsJsonObject();
            packages.add(map("day", p.get("day").getAsInt(), "pay_type", p.get("pay_type").getAsInt(),
                    "fee", p.get("day").getAsInt() * dailyFee()));
        }
        List<Object> chains = new ArrayList<>();
        for (Map<String, Object> shop : shops.values()) {
            chains.add(map("chain_name", shop.get("chain_name"), "fee", settings.get("chain_daily_fee").getAsDouble()));
        }
        return map("fee_list", packages, "shop_fee_list", chains);
    }

    /** Opens an unpaid fee order for the chosen package and answers the Alipay order string the app pays with. */
    private Map<String, Object> createFeeOrder(StubServer.Request r) {
        for (JsonElement e : settings.getAsJsonArray("fee_packages")) {
            JsonObject p = e.getAsJsonObject();
            if (String.valueOf(p.get("pay_type").getAsInt()).equals(r.get("type"))) {
                String tradeNo = UUID.randomUUID().toString().replace("-", "");
                int day = p.get("day").getAsInt();
                double money = day * dailyFee();
                feeOrders.put(tradeNo, new ConcurrentHashMap<>(map("type", p.get("pay_type").getAsInt(), "day", day,
                        "money", money, "paid", false)));
                // The order string carries a fixed app_id and only out_trade_no, total_amount and
                // subject in biz_content, with no sign, sign_type, timestamp or version field,
                // unlike an order string built for Alipay's app payment, which is signed;
                // total_amount is formatted to two decimals, so a 30-day package at 1.5 a day for
                // two shops gives "90.00".
                String payInfo = String.format("app_id=stub&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                        + "{\"out_trade_no\":\"%s\",\"total_amount\":\"%.2f\",\"subject\":\"%d天服务费\"}", tradeNo, money, day);
                return map("url", payInfo);
            }
        }
        return error(202, "充值类型不存在");
    }

    private static final Pattern STATUS = Pattern.compile("resultStatus=\\{(.*?)\\}");
    private static final Pattern TRADE = Pattern.compile("\"out_trade_no\":\"(\\w+)\"");

    /**
     * The app forwards PayTask's answer. Only a finished payment (resultStatus 9000) naming an open order pays it;
     * anything else leaves the order unpaid.
     */
    private Map<String, Object> alipayNotify(StubServer.Request r) {
        String result = r.get("alipay_result", "");
        Matcher status = STATUS.matcher(result);
        if (!status.find() || !"9000".equals(status.group(1))) {
            return error(202, "支付未完成");
        }
        Matcher trade = TRADE.matcher(result);
        Map<String, Object> order = trade.find() ? feeOrders.get(trade.group(1)) : null;
        if (order == null || (Boolean) order.get("paid")) {
            return error(202, "订单不存在");
        }
        order.put("paid", true);
        LocalDate from = expireDate.isBefore(LocalDate.now()) ? LocalDate.now() : expireDate;
        expireDate = from.plusDays((Integer) order.get("day"));
        rechargeRecords.add(0, map("create_dt", LocalDate.now(ZoneId.systemDefault()).toString(), "expire_dt",
                expireDate.toString(), "remark", "", "money", order.get("money"), "type", order.get("day") + "天"));
        return map();
    }

    /** A WeChat invoice-title QR carries the title's fields as query parameters. */
    private Map<String, Object> scanInvoice(StubServer.Request r) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        String text = r.get("scan_text", "");
        StubServer.parseForm(text.contains("?") ? text.substring(text.indexOf('?') + 1) : "", fields);
        if (!fields.containsKey("title")) {
            return error(202, "无法识别的发票二维码");
        }
        Map<String, Object> invoice = new LinkedHashMap<>();
        for (String key : new String[]{"title_type", "title", "tax_no", "address", "phone", "bank_type", "bank_no", "remark"}) {
            invoice.put(key, fields.containsKey(key) ? fields.get(key).get(0) : "");
        }
        if (invoice.get("title_type").equals("")) invoice.put("title_type", "0");
        return map("invoice", invoice);
    }

    private Map<String, Object> addInvoice(StubServer.Request r) {
        if (r.get("title", "").isEmpty()) {
            return error(202, "发票抬头不能为空");
        }
        Map<String, Object> invoice = new LinkedHashMap<>();
        for (String key : new String[]{"title", "title_type", "phone", "tax_no", "address", "bank_type", "bank_no", "remark"}) {
            invoice.put(key, r.get(key, ""));
        }
        invoice.put("chain_id", shop(r).get("chain_id"));
        invoices.add(invoice);
        return map();
    }

    private Map<String, Object> addFeedback(StubServer.Request r) {
        feedback.add(map("desc", r.get("desc", ""), "employee_guid", r.session.values.get("employee_guid"),
                "chain_id", shop(r).get("chain_id")));
        return map();
    }

    private JsonObject activity(String id) {
        for (JsonElement e : settings.getAsJsonArray("activities")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The activity running now, if any; an unknown domain gets none. */
    private Map<String, Object> activityInfo(StubServer.Request r) {
        if (!URI.create(server.url()).getHost().equals(r.get("domain_name"))) {
            return map();
        }
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : settings.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            long start = LocalDate.parse(a.get("start_dt").getAsString()).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            long end = LocalDate.parse(a.get("end_dt").getAsString()).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            if (now >= start && now <= end) {
                return map("activity_info", map("id", a.get("id").getAsLong(), "start_ts", start, "end_ts", end,
                        "picture_url", server.url() + a.get("picture_path").getAsString(),
                        "content_url", a.get("content_path").getAsString(), "user_action", 0));
            }
        }
        return map();
    }

    private Map<String, Long> stats(String id) {
        return activityStats.computeIfAbsent(Long.parseLong(id), k -> new ConcurrentHashMap<>(Map.of("open", 0L, "close", 0L, "keep", 0L, "keep_seconds", 0L)));
    }

    private Map<String, Object> activityClick(StubServer.Request r) {
        if (activity(r.get("activity_id", "")) == null) return error(202, "活动不存在");
        stats(r.get("activity_id")).merge("1".equals(r.get("event")) ? "open" : "close", 1L, Long::sum);
        return map();
    }

    private Map<String, Object> activityKeepTime(StubServer.Request r) {
        if (activity(r.get("activity_id", "")) == null) return error(202, "活动不存在");
        long seconds = Long.parseLong(r.get("end_ts", "0")) - Long.parseLong(r.get("start_ts", "0"));
        stats(r.get("activity_id")).merge("keep_seconds", Math.max(0, seconds), Long::sum);
        stats(r.get("activity_id")).merge("keep", 1L, Long::sum);
        return map();
    }
}
