package vip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An expense ticket split over a period: the entered expense and the part falling into the
 * queried range.
 */
public class ExpendRecord {
    public long guid;
    /** Entry time in seconds. */
    public long inputTimestamp;
    public String category = "";
    public String description = "";
    public String startDt = "";
    public String endDt = "";
    public double expend;
    public double scale;
    public double dividedExpend;

    /**
     * Every field is optional. Missing numbers read as 0 and strings as empty, so nothing here
     * throws despite the signature.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.optLong("guid");
        inputTimestamp = json.optLong("input_timestamp");
        category = json.optString("category");
        description = json.optString("description");
        // The start and end dates are kept as the server's strings and are not parsed.
        startDt = json.optString("start_dt");
        endDt = json.optString("end_dt");
        expend = json.optDouble("expend", 0);
        scale = json.optDouble("scale", 0);
        dividedExpend = json.optDouble("divided_expend", 0);
    }
}
