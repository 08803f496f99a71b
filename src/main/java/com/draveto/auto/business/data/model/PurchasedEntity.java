/*
 * Holds one purchased entity record, read from either a full or a short JSON form and copied
 * through an Android Parcel. LAYOUT_MODE and count are carried by neither JSON nor the parcel;
 * only code outside this class changes them.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedEntity{
    public static final int LAYOUT_TITLE = 0;
    public static final int LAYOUT_ITEM_1 = 1;
    public static final int LAYOUT_ITEM_2 = 2;

    public long purchase_package_id;
    public long purchase_entity_id;
    public long entity_guid;
    public String entity_name;
    public double price;
    public long expire_timestmap;
    public long purchase_timestamp;
    public long package_guid;
    public String package_name;
    public String bind_plate_num;

    /**
     * Starts at 0; nothing in this class changes it.
     */
    public int count = 0; // 初始统计购买数量
    public int LAYOUT_MODE = LAYOUT_TITLE; // 默认值

    public void readFromJson(JSONObject json) throws JSONException {
        readFromJson(json, false);
    }

    /**
     * Uses the same field order as writeToParcel, with purchase_package_id last, so the two
     * methods must change together.
     */
    public void readFromParcel(Parcel in) {
        purchase_entity_id = in.readLong();
        entity_guid = in.readLong();
        entity_name = in.readString();
        price = in.readDouble();
        expire_timestmap = in.readLong();
        purchase_timestamp = in.readLong();
        package_guid = in.readLong();
        package_name = in.readString();
        bind_plate_num = in.readString();
        purchase_package_id = in.readLong();
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(purchase_entity_id);
        out.writeLong(entity_guid);
        out.writeString(entity_name);
        out.writeDouble(price);
        out.writeLong(expire_timestmap);
        out.writeLong(purchase_timestamp);
        out.writeLong(package_guid);
        out.writeString(package_name);
        out.writeString(bind_plate_num);
        out.writeLong(purchase_package_id);
    }

    /**
     * The short form needs only guid, name and model; name and model are joined with a space and
     * trimmed, so name "Filter" with an empty model gives "Filter". The full form needs every key
     * except purchase_timestamp, which defaults to 0, and rounds price half-up to two decimals.
     * Fields the chosen form does not read keep their previous values.
     */
    public void readFromJson(JSONObject json, boolean isSimpleFormat) throws JSONException {
        if (isSimpleFormat) {
            entity_guid = json.getLong("guid");
            entity_name = (json.getString("name") + " " + json.getString("model")).trim();
        } else {
            purchase_package_id = json.getLong("purchase_package_id");
            purchase_entity_id = json.getLong("purchase_entity_id");
            entity_guid = json.getLong("entity_guid");
            entity_name = json.getString("entity_name");
            price = json.getDouble("price");
            price = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            expire_timestmap = json.getLong("expire_timestamp");
            purchase_timestamp = json.optLong("purchase_timestamp", 0);
            package_guid = json.getLong("package_guid");
            package_name = json.getString("package_name");
            bind_plate_num = json.getString("bind_plate_num");
        }
    }


}
