/*
 * Holds one car sale line read from JSON. All five keys are required, since the get methods throw
 * JSONException when a key is missing or has the wrong type.
 */
package app.ui2;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSaleRecord {

    public String carPlate;
    public String carOwner;
    public long saleTimestamp;
    public double count;
    public long collectOrderGuid;

    public void readFromJson(JSONObject json) throws JSONException {
        carPlate = json.getString("car_plate");
        carOwner = json.getString("car_owner");
        saleTimestamp = json.getLong("sale_timestamp");
        count = json.getDouble("count");
        collectOrderGuid = json.getLong("collect_order_guid");

    }
}
