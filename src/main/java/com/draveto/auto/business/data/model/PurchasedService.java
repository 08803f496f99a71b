/*
 * Holds one purchased service record, read from a full or a short JSON form and copied through an
 * Android Parcel; MyService.collect groups these records.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedService{

    /**
     * Part of the grouping key used by MyService.collect, together with item, expiry, package and
     * plate.
     */
    public long purchase_package_id;
    public long purchase_service_guid;
    public long service_item_guid;
    public String service_item_name;
    public double price;
    public long expire_timestmap;
    public long purchase_timestamp;
    public long service_package_guid;
    public String service_package_name;
    public String bind_plate_num;

    public void readFromJson(JSONObject json) throws JSONException {
        readFromJson(json, false);
    }

    /**
     * Reads in writeToParcel's order, with purchase_package_id last, so the two methods must
     * change together.
     */
    public void readFromParcel(Parcel in) {
        purchase_service_guid = in.readLong();
        service_item_guid = in.readLong();
        service_item_name = in.readString();
        price = in.readDouble();
        expire_timestmap = in.readLong();
        purchase_timestamp = in.readLong();
        service_package_guid = in.readLong();
        service_package_name = in.readString();
        bind_plate_num = in.readString();
        purchase_package_id = in.readLong();
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(purchase_service_guid);
        out.writeLong(service_item_guid);
        out.writeString(service_item_name);
        out.writeDouble(price);
        out.writeLong(expire_timestmap);
        out.writeLong(purchase_timestamp);
        out.writeLong(service_package_guid);
        out.writeString(service_package_name);
        out.writeString(bind_plate_num);
        out.writeLong(purchase_package_id);
    }

    /**
     * The short form reads only guid and name into the item fields and leaves the rest unchanged.
     * The full form needs every key except purchase_timestamp, which defaults to 0, and throws
     * JSONException when one is missing. price is rounded half-up to two decimals, so 12.999
     * becomes 13.0. The JSON key expire_timestamp fills the field expire_timestmap.
     */
    public void readFromJson(JSONObject json, boolean isSimpleFormat) throws JSONException {
        if (isSimpleFormat) {
            service_item_guid = json.getLong("guid");
            service_item_name = json.getString("name");
        } else {
            purchase_package_id = json.getLong("purchase_package_id");
            purchase_service_guid = json.getLong("purchase_service_guid");
            service_item_guid = json.getLong("service_item_guid");
            service_item_name = json.getString("service_item_name");
            price = json.getDouble("price");
            price = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            expire_timestmap = json.getLong("expire_timestamp");
            purchase_timestamp = json.optLong("purchase_timestamp", 0);
            service_package_guid = json.getLong("service_package_guid");
            service_package_name = json.getString("service_package_name");
            bind_plate_num = json.getString("bind_plate_num");
        }
    }
}
