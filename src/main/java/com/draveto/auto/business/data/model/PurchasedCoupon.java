/*
 * Holds a purchased coupon, filled from JSON or copied through an Android Parcel in one matching
 * field order.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedCoupon {
    public long id;
    public String name;
    public double price;
    public long expire_timestmap;

    public void readFromJson(JSONObject json) throws JSONException {
        id = json.getLong("id");
        name = json.getString("name");
        price = json.getDouble("price");
        // Rounds half-up to two decimals, so 9.999 becomes 10.0 and 3.14159 becomes 3.14.
        price = new BigDecimal(price)
                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // The JSON key expire_timestamp fills the field expire_timestmap.
        expire_timestmap = json.getLong("expire_timestamp");
    }

    public void readFromParcel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        price = in.readDouble();
        expire_timestmap = in.readLong();
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(id);
        out.writeString(name);
        out.writeDouble(price);
        out.writeLong(expire_timestmap);
    }
}
