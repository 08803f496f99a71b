package shareholder;

import org.json.JSONObject;

/**
 * One entry of the boss server's shareholder shop list. address is the shop server's URL, which
 * the login stores as server_url; shopId is sent as tenant_id.
 */
public class ShareholderShopInfo {
    public long id;
    public long shopId;
    public String name = "";
    public String address = "";

    /**
     * Missing fields read as 0 or an empty string. An empty address leaves no server URL to store.
     */
    public void readFromJson(JSONObject jsonObject) {
        id = jsonObject.optLong("id");
        shopId = jsonObject.optLong("shop_id");
        name = jsonObject.optString("name", "");
        address = jsonObject.optString("address", "");
    }
}
