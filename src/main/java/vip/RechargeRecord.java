package vip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recharge of a member card on the member statistics day.
 */
public class RechargeRecord {
    public long vipGuid;
    public String vipName = "";
    public String cardNum = "";
    public double price;
    public String remark = "";
    /** Recharge time in seconds. */
    public long timestamp;

    public void readFromJson(JSONObject json) throws JSONException {
        // vip_guid is read first, so when it is missing the JSONException stops the read before
        // any other field is set.
        vipGuid = json.getLong("vip_guid");
        vipName = json.optString("vip_name");
        cardNum = json.optString("card_num");
        price = json.optDouble("price", 0);
        remark = json.optString("remark");
        // Seconds. A missing value reads as 0.
        timestamp = json.optLong("timestamp");
    }
}
