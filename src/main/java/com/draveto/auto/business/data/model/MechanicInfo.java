/*
 * Holds a record of current and next timestamps and km readings plus a remark, read from JSON.
 * Only remark passes through a Parcel, so readFromParcel and writeToParcel each handle that one
 * string.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class MechanicInfo {

	public long timestamp;
	public long next_timestamp;
	public int curr_km;
	public int next_km;
	public String remark;
    public String chain_name;
    public long collect_order_guid;

	public void readFromJson(JSONObject object) throws JSONException {
		timestamp = object.getLong("timestamp");
		next_timestamp = object.getLong("next_timestamp");
		curr_km = object.getInt("curr_km");
		next_km = object.getInt("next_km");
		remark = object.getString("remark");
        chain_name = object.optString("chain_name");
        // When the key is absent, collect_order_guid keeps its prior value, 0 for a new instance.
        if (object.has("collect_order_guid")) {
            collect_order_guid = object.getLong("collect_order_guid");
        }
	}

	public void readFromParcel(Parcel source) {
		remark = source.readString();
	}

	public void writeToParcel(Parcel dest) {
		dest.writeString(remark);
	}
}
