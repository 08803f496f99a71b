/*
 * Holds one vehicle check record filled from JSON; every key uses a throwing getter, so a missing
 * or mistyped key raises JSONException with the fields read before it already assigned.
 */
package com.draveto.auto.business.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCheckHistory {
    public long car_check_guid;
    public long collect_order_guid;
    public String remark;
    public double check_km;
    public long check_ts;
    public String car_brand;

    public void readFromJson(JSONObject obj) throws JSONException {
        collect_order_guid = obj.getLong("collect_order_guid");
        remark = obj.getString("remark");
        check_km = obj.getDouble("check_km");
        check_ts = obj.getLong("check_ts");
        car_brand = obj.getString("car_brand");
        car_check_guid = obj.getLong("car_check_guid");
    }
}
