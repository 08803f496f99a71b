package shareholder;

import org.json.JSONObject;

/**
 * One car of the car_bonus_list: its revenue, the shareholder's bonus, the gross profit and the
 * number of orders in the queried range.
 */
public class CarBonusItem {
    public long guid;
    public String plateNum = "";
    public double revenue;
    public double bonus;
    public double profit;
    public int orderCount;

    /**
     * Missing fields read as 0 or an empty plate number, so a partial row is still read without
     * throwing.
     */
    public void readFromJson(JSONObject jsonObject) {
        guid = jsonObject.optLong("guid");
        plateNum = jsonObject.optString("plate_num", "");
        revenue = jsonObject.optDouble("revenue", 0);
        bonus = jsonObject.optDouble("bonus", 0);
        profit = jsonObject.optDouble("profit", 0);
        orderCount = jsonObject.optInt("order_count");
    }
}
