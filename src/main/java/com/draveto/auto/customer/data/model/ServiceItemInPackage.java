/*
 * One service entry in a package, with guid, name and count, read from JSON and round-tripped
 * through a Parcel in guid, name, count order.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceItemInPackage {
    public int count; // 数量
    public long guid;
    public String name;

    /**
     * Uses the strict getters, so a missing service_item_name, service_item_guid or count throws
     * JSONException, leaving any earlier field already assigned.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        this.name = json.getString("service_item_name");
        this.guid = json.getLong("service_item_guid");
        this.count = json.getInt("count");
    }

    public void readFromParcel(Parcel parcel) {
        this.guid = parcel.readLong();
        this.name = parcel.readString();
        this.count = parcel.readInt();
    }

    public void writeToParcel(Parcel parcel) {
        parcel.writeLong(this.guid);
        parcel.writeString(this.name);
        parcel.writeInt(this.count);
    }
}
