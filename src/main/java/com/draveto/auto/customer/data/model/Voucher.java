/*
 * Holds one voucher, read from JSON or a Parcel and written back to a Parcel; isSelected is not
 * written, so a copy read from a Parcel starts unselected.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class Voucher {
    public long id;
    public long itemId;
    public String name = "";
    public String desc = "";
    public double price;
    public int validDays;

    public boolean isSelected = false;

    public void readFromJson(JSONObject json) throws JSONException {
        id = json.getLong("id");
        name = json.getString("name");
        desc = json.getString("desc");
        price = json.getDouble("price");
        validDays = json.getInt("valid_days");
        // item_id is optional; without it itemId keeps its previous value, 0 on a fresh instance.
        if (json.has("item_id")) {
            itemId = json.getLong("item_id");
        }
    }

    /**
     * Order must match writeToParcel, where itemId comes last, unlike in the JSON read.
     */
    public void readFromParcel(Parcel p) {
        id = p.readLong();
        name = p.readString();
        desc = p.readString();
        price = p.readDouble();
        validDays = p.readInt();
        itemId = p.readLong();
    }

    public void writeToParcel(Parcel p) {
        p.writeLong(id);
        p.writeString(name);
        p.writeString(desc);
        p.writeDouble(price);
        p.writeInt(validDays);
        p.writeLong(itemId);
    }
}
