/*
 * A category node with an id, a name and its parent's id, filled from JSON or a Parcel; both
 * readers take the fields in the order guid, father, name.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCategory {
    public long guid;
    public String name;
    public long father_guid;

    /**
     * No method here fills this list, so it is empty after a JSON or Parcel read.
     */
    public ArrayList<ServiceCategory> childCategories = new ArrayList<>();

    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        father_guid = json.getLong("father");
        name = json.getString("name");
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeLong(father_guid);
        out.writeString(name);
    }

    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        father_guid = in.readLong();
        name = in.readString();
    }
}
