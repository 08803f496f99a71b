/*
 * Pairs a plate number with a card number, read from JSON or a Parcel and written to a Parcel in
 * plate, card order.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class RepeatedBoundCar {
    public String plate_num = "";
    public String card_num = "";

    /**
     * optString gives an empty string for a missing key, so an absent plate_num or card_num still
     * leaves a non-null value.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        this.plate_num = json.optString("plate_num");
        this.card_num = json.optString("card_num");
    }

    public void readFromParcel(Parcel p) {
        this.plate_num = p.readString();
        this.card_num = p.readString();
    }

    public void writeToParcel(Parcel p) {
        p.writeString(this.plate_num);
        p.writeString(this.card_num);
    }
}
