/*
 * Holds run-day and expiry data parsed from a JSON object; every key is optional, so a missing one
 * leaves 0, "" or false.
 */
package com.draveto.auto.business.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RunInfo {
    public int run_days = 0;
    public String expire_dt = "";
    public int expire_day = 0;
    public boolean expired = false;

    public void readFromJson(JSONObject json) throws JSONException {
        run_days = json.optInt("run_days");
        expire_dt = json.optString("expire_dt");
        expire_day = json.optInt("expire_day");
        expired = json.optBoolean("expired");
    }
}
