/*
 * Stand-in for the app's backend (the boss /oss/api server and the shop server), for runs and tests on this
 * machine only: one small HTTP server on the loopback interface, state in memory, started in-process.
 * It routes on the last part of the path (after the known prefixes), answers the flat envelope
 * {"status_code":200,"desc":"",...} and keeps the session in the "token" cookie (232 without a valid one); once the
 * shop's expiry date (SettingsRoutes.expireDate) is past, the routes a session needs answer 902, all but the open ones.
 * Its only fixed data is seed.json beside it; everything else is what the app's own calls put in.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** One route: gets the request, answers the payload keys (status_code 200 is added when absent). */
    public interface Route {
        Map<String, Object> handle(Request request) throws Exception;
    }

    /** A form request with its session. */
    public static class Request {
        public final String path;
        public final Map<String, List<String>> form;
        public final Session session;

        Request(String path, Map<String, List<String>> form, Session session) {
            this.path = path;
            this.form = form;
            this.session = session;
        }

        public String get(String name) {
            List<String> values = form.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String get(String name, String fallback) {
            String value = get(name);
            return value == null ? fallback : value;
        }

        public List<String> list(String name) {
            List<String> values = form.get(name + "[]");
            return values != null ? values : form.getOrDefault(name, new ArrayList<>());
        }
    }

    /** A logged-in employee or shareholder, keyed by its token. */
    public static class Session {
        public final String token;
        public final Map<String, Object> values = new ConcurrentHashMap<>();

        Session(String token) {
            this.token = token;
        }
    }

    static final String[] PREFIXES = {"/carwashing/api", "/storage/api", "/datastat/api", "/task/api",
            "/qsearch/api/v1", "/qsearch/api/v2", "/wechat/api", "/oss/api", "/backdoor/sys", "/system"};

    public final JsonObject seed;
    public final Gson gson = new Gson();
    final Map<String, Route> routes = new ConcurrentHashMap<>();
    final Set<String> publicRoutes = new HashSet<>();
    /** Routes that still answer once the shop's subscription has ended (all others answer 902 then). */
    final Set<String> openRoutes = new HashSet<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private HttpServer server;
    public SessionRoutes sessionRoutes;
    public OrderRoutes orderRoutes;
    public OrderListRoutes orderListRoutes;
    public SettingsRoutes settingsRoutes;
    public AttendanceRoutes attendanceRoutes;
    public MainRoutes mainRoutes;
    public ChatRoutes chatRoutes;
    public StorageRoutes storageRoutes;
    public MemberRoutes memberRoutes;
    public TaskRoutes taskRoutes;
    public ReportRoutes reportRoutes;
    public PurchaseRoutes purchaseRoutes;
    public CouponRoutes couponRoutes;
    /** Files served as they are, by path (the APK of a published app release). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public StubServer() {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
        sessionRoutes = new SessionRoutes(this);
        orderRoutes = new OrderRoutes(this);
        orderListRoutes = new OrderListRoutes(this);
        new DispatchRoutes(this);
        new ShareholderRoutes(this);
        settingsRoutes = new SettingsRoutes(this);
        attendanceRoutes = new AttendanceRoutes(this);
        mainRoutes = new MainRoutes(this);
        chatRoutes = new ChatRoutes(this);
        new CarRoutes(this);
        taskRoutes = new TaskRoutes(this);
        memberRoutes = new MemberRoutes(this);
        storageRoutes = new StorageRoutes(this);
        purchaseRoutes = new PurchaseRoutes(this);
        reportRoutes = new ReportRoutes(this);
        couponRoutes = new CouponRoutes(this);
        new PrintRoutes(this);
    }

    /** Adds a route that needs the token cookie. */
    public void route(String name, Route route) {
        routes.put(name, route);
    }

    /** Adds a route that answers without a session (boss server lookups, login, password reset). */
    public void publicRoute(String name, Route route) {
        routes.put(name, route);
        publicRoutes.add(name);
    }

    /** Adds a route that needs the token cookie and still answers once the shop's subscription has ended (logout, shop, fee). */
    public void openRoute(String name, Route route) {
        routes.put(name, route);
        openRoutes.add(name);
    }

    /** Starts on 127.0.0.1 at a free port. */
    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        chatRoutes.chat.stop();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** A new session for a successful login; the caller answers with its token as a cookie. */
    public Session newSession() {
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""));
        sessions.put(session.token, session);
        return session;
    }

    public void endSession(Session session) {
        if (session != null) sessions.remove(session.token);
    }

    static String routeName(String path) {
        for (String prefix : PREFIXES) {
            if (path.startsWith(prefix + "/")) {
                path = path.substring(prefix.length());
                break;
            }
        }
        String[] parts = path.replaceAll("/+$", "").split("/");
        // trailing numbers are arguments of the route before them (query_service_order_list/1001/, app-car-check/1001/0/)
        int last = parts.length - 1;
        while (last > 0 && parts[last].matches("\\d+")) last--;
        return last < 0 ? "" : parts[last];
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] file = files.get(path);
        if (file != null) {
            exchange.getResponseHeaders().set("Last-Modified", "Mon, 14 Dec 2026 00:00:00 GMT");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        Map<String, List<String>> form = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        } else if (type.startsWith("multipart/form-data")) {
            CarRoutes.parseMultipart(type, body, form);
        }
        String cookieToken = cookie(exchange, "token");
        Session session = cookieToken == null ? null : sessions.get(cookieToken);
        String name = routeName(path);
        Route route = routes.get(name);
        Map<String, Object> reply;
        if (route == null) {
            reply = new HashMap<>();
            reply.put("status_code", 404);
            reply.put("desc", "no such route: " + path);
        } else if (session == null && !publicRoutes.contains(name)) {
            reply = new HashMap<>();
            reply.put("status_code", 232);
            reply.put("desc", "");
        } else if (!publicRoutes.contains(name) && !openRoutes.contains(name) && settingsRoutes.expired()) {
            reply = new HashMap<>();
            reply.put("status_code", 902);
            reply.put("desc", "门店服务已于" + settingsRoutes.expireDate + "到期，请充值后继续使用");
        } else {
            Request request = new Request(path, form, session);
            try {
                reply = new LinkedHashMap<>(route.handle(request));
            } catch (Exception e) {
                reply = new HashMap<>();
                reply.put("status_code", 500);
                reply.put("desc", String.valueOf(e));
            }
            reply.putIfAbsent("status_code", 200);
            reply.putIfAbsent("desc", "");
            Object token = reply.remove("__set_token");
            if (token != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "token=" + token + "; Path=/");
            }
        }
        Object html = reply.remove("__html"); // a web page the app shows in a WebView
        byte[] out = (html != null ? html.toString() : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (html != null ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    static void parseForm(String text, Map<String, List<String>> form) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }
}
