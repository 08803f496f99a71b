/*
 * Holds one finished service order: its id, service item name, plate number, grade and finish
 * timestamp.
 */
package com.draveto.auto.main.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOrderRecord {
    public long recordGuid;
    public String serviceItemName = "";
    public String plateNumber = "";
    public double grade;
    public long finishTimestamp;

    /**
     * All keys are required. The plate number comes from "plate_num" and the finish time from
     * "finish_ts".
     */
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        recordGuid = jsonObject.getLong("guid");
        serviceItemName = jsonObject.getString("service_item_name");
        plateNumber = jsonObject.getString("plate_num");
        grade = jsonObject.getDouble("grade");
        finishTimestamp = jsonObject.getLong("finish_ts");
    }
}
