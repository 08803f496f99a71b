/*
 * Part of the stand-in backend (see StubServer): the employee's session routes of the boss and shop servers:
 * shop lookup by phone, login/logout, password reset by SMS code, chain shop switch.
 * Employees and their passwords come from seed.json; a reset changes the password in memory. The SMS codes the
 * server "sends" are kept in sentCodes (phone -> last code), the stub's outbox.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionRoutes {

    private final StubServer server;
    /** phone -> md5 hex of the current password. */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** phone -> the last reset code sent to it. */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public SessionRoutes(StubServer server) {
        this.server = server;
        for (JsonElement e : server.seed.getAsJsonArray("employees")) {
            JsonObject employee = e.getAsJsonObject();
            passwords.put(employee.get("phone").getAsString(), md5(employee.get("password").getAsString()));
        }

        server.publicRoute("query_employee_shop_list", this::shopList);
        server.publicRoute("mob_login", this::login);
        server.publicRoute("is_login", r -> map("is_login", r.session == null ? 0 : 1));
        server.openRoute("mob_logout", r -> {
            server.endSession(r.session);
            return map();
        });
        server.publicRoute("send_reset_pwd_code", this::sendCode);
        server.publicRoute("reset_pwd", this::resetPassword);
        server.route("query_chain_shop_info_list", r -> map("chain_shop_info_list", chainShops(null)));
        server.route("query_employed_chain_shop", r ->
                map("employeed_chain_info", chainShops(employee((String) r.session.values.get("phone")))));
        server.route("login_target_chain_shop", this::switchShop);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    static Map<String, Object> error(int code, String desc) {
        return map("status_code", code, "desc", desc);
    }

    JsonObject employee(String phone) {
        for (JsonElement e : server.seed.getAsJsonArray("employees")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    long tenantId() {
        return server.seed.getAsJsonObject("tenant").get("tenant_id").getAsLong();
    }

    boolean worksIn(JsonObject employee, long chainId) {
        for (JsonElement id : employee.getAsJsonArray("chain_ids")) if (id.getAsLong() == chainId) return true;
        return false;
    }

    /** The tenant's chain shops as {chain_id, chain_name}, only those the employee works in when one is given. */
    List<Map<String, Object>> chainShops(JsonObject employee) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : server.seed.getAsJsonArray("chain_shops")) {
            JsonObject shop = e.getAsJsonObject();
            long id = shop.get("chain_id").getAsLong();
            if (employee == null || worksIn(employee, id)) {
                list.add(map("chain_id", id, "chain_name", shop.get("chain_shop_name").getAsString()));
            }
        }
        return list;
    }

    private Map<String, Object> shopList(StubServer.Request r) {
        JsonObject employee = employee(r.get("phonenum"));
        List<Map<String, Object>> servers = new ArrayList<>();
        if (employee != null) {
            List<Map<String, Object>> chains = new ArrayList<>();
            for (Map<String, Object> shop : chainShops(employee)) {
                chains.add(map("chain_id", shop.get("chain_id"), "chain_shop_name", shop.get("chain_name")));
            }
            JsonObject tenant = server.seed.getAsJsonObject("tenant");
            servers.add(map("domain_name", server.url(), "shop_name", tenant.get("shop_name").getAsString(),
                    "boss", 0, "chain_list", chains, "ip", "127.0.0.1", "port", server.port(),
                    "tenant_id", tenantId()));
        }
        return map("android_api_req", 2, "server_list", servers);
    }

    private Map<String, Object> login(StubServer.Request r) {
        String phone = r.get("username", "");
        JsonObject employee = employee(phone);
        if (employee == null || !passwords.get(phone).equalsIgnoreCase(r.get("password", ""))) {
            return error(201, "手机号或密码错误");
        }
        long chainId = Long.parseLong(r.get("chain_id", "0"));
        if (!worksIn(employee, chainId)) {
            return error(201, "该员工未在此门店入职");
        }
        StubServer.Session session = server.newSession();
        session.values.put("phone", phone);
        session.values.put("employee_guid", employee.get("guid").getAsLong());
        session.values.put("chain_id", chainId);
        return map("employee_info", employeeInfo(employee), "tenant_id", tenantId(), "__set_token", session.token);
    }

    static Map<String, Object> employeeInfo(JsonObject employee) {
        return map("name", employee.get("name").getAsString(), "guid", employee.get("guid").getAsLong());
    }

    private Map<String, Object> sendCode(StubServer.Request r) {
        String phone = r.get("phone_num", "");
        if (employee(phone) == null) {
            return error(202, "在职员工中不存在该手机号");
        }
        sentCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return map();
    }

    private Map<String, Object> resetPassword(StubServer.Request r) {
        String phone = r.get("phone_num", "");
        String code = sentCodes.get(phone);
        if (code == null || !code.equals(r.get("verify_code"))) {
            return error(201, "验证码错误");
        }
        sentCodes.remove(phone);
        passwords.put(phone, r.get("password", "").toLowerCase());
        return map();
    }

    private Map<String, Object> switchShop(StubServer.Request r) {
        JsonObject employee = employee((String) r.session.values.get("phone"));
        long chainId = Long.parseLong(r.get("chain_id", "0"));
        if (!worksIn(employee, chainId)) {
            return error(201, "该员工未在此门店入职");
        }
        r.session.values.put("chain_id", chainId);
        return map("employee", employeeInfo(employee));
    }
}
