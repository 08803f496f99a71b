/*
 * Holds a chain shop's id and name. TenantConfig builds its chain list from these, and both JSON
 * keys are required.
 */
package com.draveto.auto.main.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ChainShop {
    public long chainId;
    public String chainShopName;

    public void readFromJson(JSONObject jsonObject) throws JSONException {
        chainId = jsonObject.getLong("chain_id");
        chainShopName = jsonObject.getString("chain_shop_name");
    }
}
