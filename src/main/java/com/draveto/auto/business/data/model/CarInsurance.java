/*
 * Holds one insurance record: a purchase time and, for compulsory and commercial cover, a start
 * time, end time and content text, read from JSON or moved through a Parcel.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInsurance {
    public long id;
    public long purchase_ts;
    public long compulsory_start_ts;
    public long compulsory_end_ts;
    public String compulsory_content;
    public long commercial_start_ts;
    public long commercial_end_ts;
    public String commercial_content;

    /**
     * Each key uses a throwing getter, so a missing key raises JSONException after earlier fields
     * are already set.
     */
    public void readFromJson(JSONObject obj) throws JSONException {
        id = obj.getLong("id");
        purchase_ts = obj.getLong("purchase_ts");

        compulsory_start_ts = obj.getLong("compulsory_start_ts");
        compulsory_end_ts = obj.getLong("compulsory_end_ts");
        compulsory_content = obj.getString("compulsory_content");

        commercial_start_ts = obj.getLong("commercial_start_ts");
        commercial_end_ts = obj.getLong("commercial_end_ts");
        commercial_content = obj.getString("commercial_content");
    }

    /**
     * Mirrors writeToParcel field by field: id, purchase time, then the compulsory and commercial
     * groups of two longs and a string, so reader and writer must change together.
     */
    public void readFromParcel(Parcel parcel) {
        id = parcel.readLong();
        purchase_ts = parcel.readLong();

        compulsory_start_ts = parcel.readLong();
        compulsory_end_ts = parcel.readLong();
        compulsory_content = parcel.readString();

        commercial_start_ts = parcel.readLong();
        commercial_end_ts = parcel.readLong();
        commercial_content = parcel.readString();
    }

    public void writeToParcel(Parcel parcel) {
        parcel.writeLong(id);
        parcel.writeLong(purchase_ts);
        parcel.writeLong(compulsory_start_ts);
        parcel.writeLong(compulsory_end_ts);
        parcel.writeString(compulsory_content);
        parcel.writeLong(commercial_start_ts);
        parcel.writeLong(commercial_end_ts);
        parcel.writeString(commercial_content);
    }
}
