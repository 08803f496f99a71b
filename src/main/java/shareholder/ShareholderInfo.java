package shareholder;

import org.json.JSONObject;

/**
 * The logged-in shareholder's profile, read from the "shareholder" object of query_shareholder.
 * revenue is the money put in (view "money"), rate its share ratio in percent ("ratio"), timestamp
 * when the share began ("share_timestamp"), in seconds.
 */
public class ShareholderInfo {
    public String name = "";
    public double revenue;
    public double rate;
    public long timestamp;
    public int showShareholders;

    public void readFromJson(JSONObject jsonObject) {
        name = jsonObject.optString("name", "");
        revenue = jsonObject.optDouble("money", 0);
        rate = jsonObject.optDouble("ratio", 0);
        // Seconds, so multiply by 1000 for a java.util.Date. A missing value reads as 0.
        timestamp = jsonObject.optLong("share_timestamp");
        // Read as an int. A missing value reads as 0.
        showShareholders = jsonObject.optInt("show_shareholders");
    }
}
