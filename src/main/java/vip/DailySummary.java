package vip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Member totals of one day: recharges, consumption and new cards.
 */
public class DailySummary {
    /**
     * Counts up over the process lifetime and is never reset, so a new list's serial numbers do
     * not start at 1.
     */
    private static long sNextSerial = 1;

    /** Row id, assigned locally in creation order. */
    public long serialNo = sNextSerial++;
    /** "yyyy/MM/dd". */
    public String date = "";
    public double recharge;
    public int rechargeCount;
    public double consume;
    public int consumeCount;
    public int addCount;

    public void readFromJson(JSONObject json) throws JSONException {
        // date is required and a missing one throws JSONException. The counts and amounts default
        // to 0.
        date = json.getString("date");
        recharge = json.optDouble("recharge", 0);
        rechargeCount = json.optInt("recharge_count");
        consume = json.optDouble("consume", 0);
        consumeCount = json.optInt("consume_count");
        addCount = json.optInt("add_count");
    }
}
