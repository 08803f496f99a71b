/*
 * Holds one day's fee and its pay type code, read from three required JSON keys. A missing key
 * throws JSONException.
 */
package com.draveto.auto.main.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyFee {
    public int day;
    public double fee;
    public int payType;

    public void readFromJson(JSONObject jsonObject) throws JSONException {
        day = jsonObject.getInt("day");
        fee = jsonObject.getDouble("fee");
        payType = jsonObject.getInt("pay_type");
    }
}
