/*
 * Stand-in (stub server, test/run only): the commission figures of a service line on its detail page, the one that
 * prints the construction order. query_service_order_profit computes them from OrderRoutes' orders: revenue is
 * what is payable, cost the commissions (exe_list and saler_list deducts) and, for products, their purchase price.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class PrintRoutes {
    public PrintRoutes(StubServer server) {
        server.route("query_service_order_profit", r -> {
            long lineGuid = Long.parseLong(r.get("service_order_guid", "0"));
            OrderRoutes.Order o = server.orderRoutes.orderOfLine(lineGuid, true);
            if (o == null) return OrderRoutes.fail(202, "服务单不存在");
            double cost = 0, lineCost = 0, lineRevenue = 0;
            for (Map<String, Object> line : o.services) {
                double c = deducts(line, "exe_list") + deducts(line, "saler_list");
                cost += c;
                if ((Long) line.get("guid") == lineGuid) {
                    lineCost = c;
                    lineRevenue = (Double) line.get("payable");
                }
            }
            for (Map<String, Object> line : o.entities) {
                JsonObject item = server.orderRoutes.entityCatalog.get((Long) line.get("entity_guid"));
                cost += deducts(line, "saler_list") + (item != null && item.has("purchase_price")
                        ? item.get("purchase_price").getAsDouble() * (Double) line.get("count") : 0);
            }
            double revenue = o.payable();
            return OrderRoutes.reply("total_revenue", revenue, "total_cost", Math.round(cost * 100) / 100.0,
                    "total_profit", Math.round((revenue - cost) * 100) / 100.0, "revenue", lineRevenue,
                    "cost", Math.round(lineCost * 100) / 100.0, "profit", Math.round((lineRevenue - lineCost) * 100) / 100.0);
        });
    }

    static double deducts(Map<String, Object> line, String list) {
        double sum = 0;
        for (Object d : (List<?>) line.getOrDefault(list, List.of())) sum += ((Number) ((Map<?, ?>) d).get("deduct")).doubleValue();
        return sum;
    }
}
