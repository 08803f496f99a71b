package shareholder;

import org.json.JSONObject;

/**
 * The logged-in shareholder's profile, read from the "shareholder" object of query_shareholder.
 * The timestamp is in seconds.
 */
public class ShareholderInfo {
    public String name = "";
    public double revenue;
    public double rate;
    public long timestamp;
    public int showShareholders;

    public void readFromJson(JSONObject jsonObject) {
        name = jsonObject.optString("name", "");
        revenue = jsonObject.optDouble("revenue", 0);
        rate = jsonObject.optDouble("rate", 0);
        timestamp = jsonObject.optLong("timestamp");
        showShareholders = jsonObject.optInt("show_shareholders");
    }
}
