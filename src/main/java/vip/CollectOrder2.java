package vip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member's consumption (an order paid from the card) on the member statistics day.
 */
public class CollectOrder2 {
    public long orderGuid;
    public String plateNum = "";
    public String vipName = "";
    public String cardNum = "";
    public double price;

    public void readFromJson(JSONObject json) throws JSONException {
        // getLong throws JSONException when order_guid is missing, so the whole row fails. The
        // other fields default to empty or 0.
        orderGuid = json.getLong("order_guid");
        plateNum = json.optString("plate_num");
        vipName = json.optString("vip_name");
        cardNum = json.optString("card_num");
        price = json.optDouble("price", 0);
    }
}
