/*
 * Part of the stand-in backend (see StubServer): the shop server's side of the customer-service chat.
 * get_chat_server hands the logged-in employee a chat token and the chat stand-in's address (ChatServer);
 * query_hot answers the shop's most used service items and products, counted over the order store's lines.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.SessionRoutes.map;

public class ChatRoutes {

    public final ChatServer chat;
    private final StubServer server;

    public ChatRoutes(StubServer server) {
        this.server = server;
        this.chat = new ChatServer(server);
        server.route("get_chat_server", r -> map("data", map("token", chat.issueToken(r.session), "server_url", chat.url())));
        server.route("query_hot", r -> {
            int max = Integer.parseInt(r.get("max_count", "8"));
            return map("hot_service_list", hot(true, "service_item_guid", "service_item", max),
                    "hot_entity_list", hot(false, "entity_guid", "name", max));
        });
    }

    /** {guid, name} of the lines most often ordered, most first (the later order first on a tie), max of them. */
    private List<Map<String, Object>> hot(boolean services, String guidKey, String nameKey, int max) {
        Map<Object, long[]> counts = new LinkedHashMap<>();
        Map<Object, String> names = new LinkedHashMap<>();
        for (OrderRoutes.Order o : server.orderRoutes.orders.values()) {
            for (Map<String, Object> line : services ? o.services : o.entities) {
                long[] c = counts.computeIfAbsent(line.get(guidKey), k -> new long[2]);
                c[0]++;
                c[1] = Math.max(c[1], ((Number) line.getOrDefault("guid", 0L)).longValue());
                names.put(line.get(guidKey), (String) line.get(nameKey));
            }
        }
        List<Object> guids = new ArrayList<>(counts.keySet());
        guids.sort((a, b) -> counts.get(a)[0] != counts.get(b)[0] ? Long.compare(counts.get(b)[0], counts.get(a)[0])
                : Long.compare(counts.get(b)[1], counts.get(a)[1]));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object guid : guids.subList(0, Math.min(max, guids.size()))) list.add(map("guid", guid, "name", names.get(guid)));
        return list;
    }
}
