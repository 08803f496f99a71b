/*
 * Shop details (id, name, address, invoice, phone, fax, coordinates) filled from JSON and copied
 * through a Parcel in a fixed field order.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo {
    public long chain_id;
    public String chain_name = "";
    public String chain_addr = "";
    public String invoice = "";
    public String tel = "";
    public String fax = "";
    public double longitude;
    public double latitude;

    /**
     * Every key is optional: a missing string becomes "", a missing chain_id becomes 0, and a
     * missing coordinate becomes NaN, which is what optDouble returns by default.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        chain_id = json.optLong("chain_id");
        chain_name = json.optString("chain_name");
        chain_addr = json.optString("chain_addr");
        invoice = json.optString("invoice");
        tel = json.optString("tel");
        fax = json.optString("fax");
        longitude = json.optDouble("longitude");
        latitude = json.optDouble("latitude");
    }

    /**
     * readFromParcel depends on this order, so a new field must be added at the same position in
     * both methods.
     */
    public void writeToParcel(Parcel out) {
        out.writeLong(chain_id);
        out.writeString(chain_name);
        out.writeString(chain_addr);
        out.writeString(invoice);
        out.writeString(tel);
        out.writeString(fax);
        out.writeDouble(longitude);
        out.writeDouble(latitude);
    }

    /**
     * Mirrors writeToParcel: one long, five strings, two doubles.
     */
    public void readFromParcel(Parcel in) {
        chain_id = in.readLong();
        chain_name = in.readString();
        chain_addr = in.readString();
        invoice = in.readString();
        tel = in.readString();
        fax = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
    }
}
