package shareholder;

import org.json.JSONObject;

/**
 * Totals of query_car_bonus_list, read from the top level of the reply. The summary screen shows sales
 * as the order count, cost as the revenue, share as the profit and profit as the bonus (its view ids).
 */
public class CarBonusSummary {
    public double sales;
    public double cost;
    public double share;
    public double profit;

    /**
     * Missing totals read as 0.
     */
    public void readFromJson(JSONObject jsonObject) {
        // sales holds an order count read as a double, e.g. 12 orders become 12.0.
        sales = jsonObject.optDouble("total_order_count", 0);
        cost = jsonObject.optDouble("total_revenue", 0);
        share = jsonObject.optDouble("total_profit", 0);
        profit = jsonObject.optDouble("total_bonus", 0);
    }
}
