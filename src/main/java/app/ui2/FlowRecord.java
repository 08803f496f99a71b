/*
 * Holds one stock flow entry read from JSON, filters by keyword over its text fields, and can open
 * the collect order screen it refers to. flowTypeName is not read from JSON; StockFlowReport fills
 * it in from its flow type list.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;

import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowRecord {
    public long guid;
    public String employeeName;
    public int flowType;
    public String flowTypeName;
    public String providerName;
    public long timestamp;
    public double beforeCount;
    public double afterCount;
    public double count;
    public double price;
    public long relGuid;
    public String carPlate;
    public String carOwner;

    {
        employeeName = "";
        providerName = "";
        carPlate = "";
        carOwner = "";
    }

    public boolean matchesKeywords(ArrayList<String> keywords) {
        if (keywords.size() == 0) {
            return true;
        }
        // The five text fields are joined without separators and lowercased. Every keyword must
        // appear as a substring, and an empty list matches.
        String valuesInLowerCase = carPlate + carOwner + employeeName + providerName + flowTypeName;
        valuesInLowerCase = valuesInLowerCase.toLowerCase();
        boolean matched = true;
        for (String keyword : keywords) {
            matched &= valuesInLowerCase.contains(keyword);
        }
        return matched;
    }

    public FlowRecord() {
    }

    public void openCollectOrderDetails(Activity activity) {
        // Only flow type 20 opens a screen; any other type does nothing. relGuid is passed as the
        // order guid, with the recorded flag set.
        if (flowType == 20) {
            Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
            intent.putExtra("extra_order_guid", relGuid);
            intent.putExtra("extra_is_recorded", true);
            activity.startActivity(intent);
            // The custom transition is set right after startActivity so that it applies to this
            // navigation.
            activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
        }
    }

    /**
     * All twelve keys are required; a missing one throws JSONException.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        employeeName = json.getString("employee_name");
        flowType = json.getInt("flow_type");
        providerName = json.getString("provider_name");
        timestamp = json.getLong("timestamp");
        beforeCount = json.getDouble("before_count");
        afterCount = json.getDouble("after_count");
        count = json.getDouble("count");
        price = json.getDouble("price");
        relGuid = json.getLong("rel_guid");
        carPlate = json.getString("car_plate");
        carOwner = json.getString("car_owner");
    }
}
