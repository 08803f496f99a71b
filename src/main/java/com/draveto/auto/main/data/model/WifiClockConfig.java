/*
 * Holds the Wi-Fi name, location and clock range used for clocking in, plus the clock-in and
 * clock-out times, which default to 09:00 and 17:00.
 */
package com.draveto.auto.main.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiClockConfig {
    public String wifiName = "";
    public double longitude;
    public double latitude;
    public int clockRange;
    public String clockInTime = "09:00";
    public String clockOutTime = "17:00";

    /**
     * All six keys are required, so a successful parse always replaces the default times.
     */
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        wifiName = jsonObject.getString("wifi_name");
        longitude = jsonObject.getDouble("longitude");
        latitude = jsonObject.getDouble("latitude");
        clockRange = jsonObject.getInt("clock_range");
        clockInTime = jsonObject.getString("clock_in_time");
        clockOutTime = jsonObject.getString("clock_out_time");
    }
}
