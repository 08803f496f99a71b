/*
 * Holds a vehicle inspection checklist: plate, order guid, odometer reading, a remark and integer
 * readings for each tyre, each brake and several fluids and parts, parsed leniently from JSON.
 */
package com.draveto.auto.business.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CarChecklist {
    public String plate_num = "";
    public long collect_order_guid = 0;
    public double current_km = 0;
    public String remark = "";
    /**
     * Readings come in groups of loss, pressure and damage for the lf, rf, lr and rr positions;
     * every int field starts at 0, the same value readFromJson falls back to.
     */
    public int tyre_lf_loss = 0;
    public int tyre_lf_pressure = 0;
    public int tyre_lf_damage = 0;
    public int tyre_rf_loss = 0;
    public int tyre_rf_pressure = 0;
    public int tyre_rf_damage = 0;
    public int tyre_lr_loss = 0;
    public int tyre_lr_pressure = 0;
    public int tyre_lr_damage = 0;
    public int tyre_rr_loss = 0;
    public int tyre_rr_pressure = 0;
    public int tyre_rr_damage = 0;
    public int brake_lf = 0;
    public int brake_rf = 0;
    public int brake_lr = 0;
    public int brake_rr = 0;
    public int brake_fluid = 0;
    public int air_filter = 0;
    public int engine_oil = 0;
    public int rain_wiper = 0;
    public int glass_water = 0;
    public int battery = 0;

    /**
     * readFromJson never touches this flag, so it keeps whatever the caller set.
     */
    public boolean isAppend = false;

    public void readFromJson(JSONObject obj) throws JSONException {
        // Every key uses an opt getter, which does not throw for a missing key: absent strings
        // become empty and absent numbers 0. A partial object therefore replaces earlier values of
        // all other fields with these defaults instead of leaving them.
        plate_num = obj.optString("plate_num");
        remark = obj.optString("remark");
        collect_order_guid = obj.optLong("collect_order_guid");
        current_km = obj.optDouble("current_km", 0);

        tyre_lf_loss = obj.optInt("tyre_lf_loss", 0);
        tyre_lf_pressure = obj.optInt("tyre_lf_pressure", 0);
        tyre_lf_damage = obj.optInt("tyre_lf_damage", 0);

        tyre_lr_loss = obj.optInt("tyre_lr_loss", 0);
        tyre_lr_pressure = obj.optInt("tyre_lr_pressure", 0);
        tyre_lr_damage = obj.optInt("tyre_lr_damage", 0);

        tyre_rf_loss = obj.optInt("tyre_rf_loss", 0);
        tyre_rf_pressure = obj.optInt("tyre_rf_pressure", 0);
        tyre_rf_damage = obj.optInt("tyre_rf_damage", 0);

        tyre_rr_loss = obj.optInt("tyre_rr_loss", 0);
        tyre_rr_pressure = obj.optInt("tyre_rr_pressure", 0);
        tyre_rr_damage = obj.optInt("tyre_rr_damage", 0);

        brake_lf = obj.optInt("brake_lf", 0);
        brake_lr = obj.optInt("brake_lr", 0);
        brake_rr = obj.optInt("brake_rr", 0);
        brake_rf = obj.optInt("brake_rf", 0);

        brake_fluid = obj.optInt("brake_fluid", 0);
        air_filter = obj.optInt("air_filter", 0);
        engine_oil = obj.optInt("engine_oil", 0);
        rain_wiper = obj.optInt("rain_wiper", 0);
        glass_water = obj.optInt("glass_water", 0);
        battery = obj.optInt("battery", 0);
    }
}
