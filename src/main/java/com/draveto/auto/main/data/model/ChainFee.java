/*
 * Holds a chain's name and fee. Both JSON keys are required, and the name starts as an empty
 * string.
 */
package com.draveto.auto.main.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ChainFee {
    public String chainName = "";
    public double fee;

    public void readFromJson(JSONObject jsonObject) throws JSONException {
        chainName = jsonObject.getString("chain_name");
        fee = jsonObject.getDouble("fee");
    }
}
