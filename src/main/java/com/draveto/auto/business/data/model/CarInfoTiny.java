/*
 * Holds only a plate and brand, read from JSON or a Parcel.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoTiny {

    public String plate_num = "";
    public String brand = "";

    /**
     * Each instance takes the next counter value when built; the static field is initialized first
     * despite being declared below, so the first guid is 1000000000.
     */
    public long guid = sCurId++;
    public static long sCurId = 1000000000;

    public void readFromJson(JSONObject obj) throws JSONException {
        plate_num = obj.getString("plate_num");
        brand = obj.getString("brand");
    }

    public void readFromParcel(Parcel parcel) {
        plate_num = parcel.readString();
        brand = parcel.readString();
    }

    public void writeToParcel(Parcel parcel) {
        parcel.writeString(plate_num);
        parcel.writeString(brand);
    }
}
