package shareholder;

import org.json.JSONObject;

/**
 * Totals of query_car_bonus_list, read from the top level of the reply.
 */
public class CarBonusSummary {
    public double sales;
    public double cost;
    public double share;
    public double profit;

    public void readFromJson(JSONObject jsonObject) {
        sales = jsonObject.optDouble("sales", 0);
        cost = jsonObject.optDouble("cost", 0);
        share = jsonObject.optDouble("share", 0);
        profit = jsonObject.optDouble("profit", 0);
    }
}
