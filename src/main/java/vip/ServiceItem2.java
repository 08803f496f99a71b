package vip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sales of one pay type in a date range: its name, order count and amount.
 */
public class ServiceItem2 {
    public String name = "";
    public int count;
    public double price;

    public void readFromJson(JSONObject json) throws JSONException {
        // name is required and a missing one throws JSONException. count and price default to 0.
        name = json.getString("name");
        count = json.optInt("count");
        price = json.optDouble("price", 0);
    }
}
