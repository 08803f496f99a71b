/*
 * Holds one contact's name and phone number with an id, read from JSON or moved through an Android
 * Parcel.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class CarContact {
    public long id;
    public String contact_phone;
    public String contact_name;

    public void readFromJson(JSONObject obj) throws JSONException {
        id = obj.getLong("id");
        contact_phone = obj.getString("contact_phone");
        contact_name = obj.getString("contact_name");
    }

    /**
     * Reads in the exact order writeToParcel writes, a long then two strings; changing one side
     * alone shifts every later value.
     */
    public void readFromParcel(Parcel parcel) {
        id = parcel.readLong();
        contact_phone = parcel.readString();
        contact_name = parcel.readString();
    }

    public void writeToParcel(Parcel parcel) {
        parcel.writeLong(id);
        parcel.writeString(contact_phone);
        parcel.writeString(contact_name);
    }
}
