package vip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Member statistics of one day: card consumption, new cards and recharges.
 */
public class VipHistory {
    public ArrayList<CollectOrder2> consumes = new ArrayList<>();
    public ArrayList<NewVip> newVips = new ArrayList<>();
    public ArrayList<RechargeRecord> recharges = new ArrayList<>();

    /** Reads the three lists from the top-level reply; a missing list stays empty. */
    public void readFromJson(JSONObject json) throws JSONException {
        // optJSONArray yields null for an absent or non-array key, so the loop guard leaves that
        // list empty. A non-object element throws JSONException, keeping items read before it.
        // Lists are appended to, never cleared.
        JSONArray array = json.optJSONArray("consume_list");
        for (int i = 0; array != null && i < array.length(); i++) {
            CollectOrder2 item = new CollectOrder2();
            item.readFromJson(array.getJSONObject(i));
            consumes.add(item);
        }
        array = json.optJSONArray("new_vip_list");
        for (int i = 0; array != null && i < array.length(); i++) {
            NewVip item = new NewVip();
            item.readFromJson(array.getJSONObject(i));
            newVips.add(item);
        }
        array = json.optJSONArray("recharge_list");
        for (int i = 0; array != null && i < array.length(); i++) {
            RechargeRecord item = new RechargeRecord();
            item.readFromJson(array.getJSONObject(i));
            recharges.add(item);
        }
    }
}
