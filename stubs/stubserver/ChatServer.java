/*
 * Stand-in for the customer-service chat server (an LLM service the shop server hands out by get_chat_server),
 * for runs and tests on this machine only: a second small HTTP server on loopback, started by ChatRoutes.
 * Form POSTs carrying the chat token; get_startup_info answers the "chat" block of seed.json, sync_message keeps
 * the conversations the app sends, completion_stream answers as server-sent events built from the message list it
 * is sent (no model: it quotes the question and the conversation back as markdown, asks the app to run a shop
 * tool for a plate number or a human-support request, and sums up the tool results the app sends back).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.SessionRoutes.map;

public class ChatServer {

    static final Pattern PLATE = Pattern.compile("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}");

    private final StubServer shop;
    private HttpServer server;
    /** chat token -> the shop session it was handed to. */
    final Map<String, StubServer.Session> tokens = new ConcurrentHashMap<>();
    /** conversation id -> the messages synced into it, in order. */
    public final Map<Long, List<JsonObject>> conversations = new ConcurrentHashMap<>();
    /** The message lists completion_stream was sent, in order. */
    public final List<JsonArray> completions = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(1);

    ChatServer(StubServer shop) {
        this.shop = shop;
    }

    /** The server's base URL (the server_url get_chat_server hands out); starts it on first use. */
    public synchronized String url() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    String issueToken(StubServer.Session session) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, session);
        return token;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, List<String>> form = new LinkedHashMap<>();
        StubServer.parseForm(exchange.getRequestURI().getRawQuery(), form);
        StubServer.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        StubServer.Request r = new StubServer.Request(exchange.getRequestURI().getPath(), form, null);
        String name = StubServer.routeName(r.path);
        if (r.get("token") == null || !tokens.containsKey(r.get("token"))) {
            json(exchange, 401, map("status_code", 401, "desc", "token无效"));
        } else if (name.equals("get_startup_info")) {
            json(exchange, 200, map("status_code", 200, "desc", "", "data", shop.seed.getAsJsonObject("chat")));
        } else if (name.equals("sync_message")) {
            json(exchange, 200, sync(r));
        } else if (name.equals("completion_stream")) {
            stream(exchange, JsonParser.parseString(r.get("message_list", "[]")).getAsJsonArray());
        } else {
            json(exchange, 404, map("status_code", 404, "desc", "no such route: " + r.path));
        }
    }

    /** Adds the messages to the conversation (a new one for id -1) and answers its id and the newest create_ts. */
    private Map<String, Object> sync(StubServer.Request r) {
        long id = Long.parseLong(r.get("conversation_id", "-1"));
        if (!conversations.containsKey(id)) id = ids.getAndIncrement();
        List<JsonObject> list = conversations.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
        long last = Long.parseLong(r.get("last_sync_message_ts", "-1"));
        for (JsonElement e : JsonParser.parseString(r.get("message_list", "[]")).getAsJsonArray()) {
            list.add(e.getAsJsonObject());
            last = Math.max(last, e.getAsJsonObject().get("create_ts").getAsLong());
        }
        return map("status_code", 200, "desc", "", "data", map("conversation_id", id, "last_sync_message_ts", last));
    }

    private void stream(HttpExchange exchange, JsonArray messages) throws IOException {
        completions.add(messages);
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream os = exchange.getResponseBody()) {
            JsonObject last = messages.size() == 0 ? new JsonObject() : messages.get(messages.size() - 1).getAsJsonObject();
            String type = type(last);
            String content = text(last, "content");
            Matcher plate = PLATE.matcher(content);
            if (type.equals("user") && (plate.find() || content.contains("人工"))) {
                String call = plate.find(0)
                        ? tool("query_car_owner_info", "business", "/carwashing/api/query_car_owner_info/",
                        shop.gson.toJson(map("plate_num", plate.group())), "正在查询" + plate.group() + "的车主信息")
                        : tool("get_human_support", "app", "", "{}", "正在联系人工客服");
                event(os, "tool_call_start", "正在生成调用");
                event(os, "tool_call_done", "[" + call + "]");
                return;
            }
            String reply = type.equals("tool_response") ? toolSummary(messages) : quote(messages, content);
            for (int i = 0; i < reply.length(); i += 6) {
                event(os, null, reply.substring(i, Math.min(reply.length(), i + 6)));
            }
            event(os, "stop", shop.gson.toJson(map("finish_reason", "stop", "sync_message", true)));
        }
    }

    private String tool(String name, String server, String path, String arguments, String callingMessage) {
        return shop.gson.toJson(map("id", "call_" + ids.getAndIncrement(), "name", name, "arguments", arguments,
                "proxy_call", map("server", server, "path", path, "arguments", arguments,
                        "calling_message", callingMessage, "need_confirm", false)));
    }

    /** The question quoted back with the questions asked so far in this conversation. */
    private static String quote(JsonArray messages, String question) {
        List<String> asked = new ArrayList<>();
        for (JsonElement e : messages) {
            if (type(e.getAsJsonObject()).equals("user")) asked.add(text(e.getAsJsonObject(), "content"));
        }
        StringBuilder sb = new StringBuilder("> ").append(question).append("\n\n**收到您的问题**，本次会话共")
                .append(asked.size()).append("个问题：\n\n");
        for (int i = 0; i < asked.size(); i++) sb.append(i + 1).append(". ").append(asked.get(i)).append('\n');
        return sb.toString();
    }

    /** One line per tool result after the last tool request: what was called and what the shop answered. */
    private static String toolSummary(JsonArray messages) {
        StringBuilder sb = new StringBuilder("**查询结果**\n\n");
        int start = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (type(messages.get(i).getAsJsonObject()).equals("tool_requests")) start = i + 1;
        }
        for (int i = start; i < messages.size(); i++) {
            JsonObject m = messages.get(i).getAsJsonObject();
            if (!type(m).equals("tool_response")) continue;
            JsonObject result = JsonParser.parseString(text(m, "extra_info")).getAsJsonObject();
            String body = text(result, "content");
            sb.append("- ").append(text(m, "content")).append("：");
            try {
                JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
                if (answer.has("status_code") && answer.get("status_code").getAsInt() != 200) {
                    sb.append("失败，").append(text(answer, answer.has("desc") ? "desc" : "error_message"));
                }
                for (Map.Entry<String, JsonElement> e : answer.entrySet()) {
                    if (e.getValue().isJsonArray()) sb.append(e.getKey()).append(" 共").append(e.getValue().getAsJsonArray().size()).append("条 ");
                }
            } catch (RuntimeException notJson) {
                sb.append(body);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** A message's type; the app leaves out a field holding its default, and "user" is the type's. */
    private static String type(JsonObject message) {
        return message.has("type") ? text(message, "type") : "user";
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private void event(OutputStream os, String type, String content) throws IOException {
        String data = shop.gson.toJson(map("content", content));
        os.write(((type == null ? "" : "event: " + type + "\n") + "data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        os.flush();
    }

    private void json(HttpExchange exchange, int code, Map<String, Object> reply) throws IOException {
        byte[] out = shop.gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
