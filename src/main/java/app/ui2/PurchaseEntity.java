/*
 * Holds a purchased entity's counts read from JSON. Through ReturnItem, it also builds the JSON
 * text for one return entry.
 */
package app.ui2;

import com.draveto.auto.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseEntity {
    public String entityModel;
    public String entityName;
    public long entityPurchaseGuid;
    public double entityPurchasedCount;
    public double entityPurchasedRemainCount;
    /**
     * Not read from JSON, so it stays 0 unless other code sets it.
     */
    public double reservedCount;

    {
        entityModel = "";
        entityName = "";
    }

    public void readFromJson(JSONObject json) throws JSONException {
        entityModel = json.getString("entity_model");
        entityName = json.getString("entity_name");
        entityPurchaseGuid = json.getLong("entity_purchase_guid");
        entityPurchasedCount = json.getDouble("entity_purchased_count");
        entityPurchasedRemainCount = json.getDouble("entity_purchased_remain_count");
    }

    public static class ReturnItem {
        public long entityPurchaseGuid;
        public double returnCount;

        @Override
        public String toString() {
            // The guid is written quoted, as a string, while the count is unquoted. Guid 42 gives
            // {"entity_purchase_guid":"42","return_count": followed by the formatted count and a
            // closing brace.
            return String.format("{\"entity_purchase_guid\":\"%s\",\"return_count\":%s}",
                    entityPurchaseGuid,
                    Utils.formatNumber(returnCount));
        }
    }

}
