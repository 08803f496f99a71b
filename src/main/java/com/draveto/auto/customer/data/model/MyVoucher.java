/*
 * A purchased voucher read from JSON or a Parcel, plus two local fields, isSelected and usePrice,
 * that come from neither input.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVoucher {
    public long purchase_id;
    public long voucher_id;
    public long voucher_package_id;
    public String voucher_name;
    public String voucher_desc;
    public double voucher_price;
    public double price;
    public long create_ts;
    public long expire_ts;

    public boolean isSelected = false;
    public double usePrice;

    /**
     * Every key is required and a missing one throws JSONException. usePrice is then set equal to
     * price, so a price of 50.0 gives a usePrice of 50.0.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        this.purchase_id = json.getLong("purchase_id");
        this.voucher_id = json.getLong("voucher_id");
        this.voucher_package_id = json.getLong("voucher_package_id");
        this.voucher_name = json.getString("voucher_name");
        this.voucher_desc = json.getString("voucher_desc");
        this.voucher_price = json.getDouble("voucher_price");
        this.price = json.getDouble("price");
        this.create_ts = json.getLong("create_ts");
        this.expire_ts = json.getLong("expire_ts");
        this.usePrice = this.price;
    }

    /**
     * As with the JSON read, usePrice is rebuilt from price rather than read from the parcel.
     */
    public void readFromParcel(Parcel p) {
        this.purchase_id = p.readLong();
        this.voucher_id = p.readLong();
        this.voucher_package_id = p.readLong();
        this.voucher_name = p.readString();
        this.voucher_desc = p.readString();
        this.voucher_price = p.readDouble();
        this.price = p.readDouble();
        this.create_ts = p.readLong();
        this.expire_ts = p.readLong();
        this.usePrice = this.price;
    }

    /**
     * Writes only the nine stored fields; isSelected and usePrice are not written. Any change made
     * to usePrice is therefore lost across a parcel round trip, because readFromParcel sets it
     * back to price.
     */
    public void writeToParcel(Parcel p) {
        p.writeLong(purchase_id);
        p.writeLong(voucher_id);
        p.writeLong(voucher_package_id);
        p.writeString(voucher_name);
        p.writeString(voucher_desc);
        p.writeDouble(voucher_price);
        p.writeDouble(price);
        p.writeLong(create_ts);
        p.writeLong(expire_ts);
    }
}
