/*
 * One sale-deduction record, read from JSON and carried through a Parcel; it has the execution
 * record's fields without the grade.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSaleDeduct {
    public long collect_order_guid;
    public long timestamp;
    public int order_type;
    public String plate_num;
    public String service_item_name;
    public double deduct;

    /**
     * All six keys are required; any missing one makes its get call throw JSONException, which
     * stops the read.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        collect_order_guid = json.getLong("collect_order_guid");
        timestamp = json.getLong("timestamp");
        order_type = json.getInt("order_type");
        plate_num = json.getString("plate_num");
        service_item_name = json.getString("service_item_name");
        deduct = json.getDouble("deduct");
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(collect_order_guid);
        out.writeLong(timestamp);
        out.writeInt(order_type);
        out.writeString(plate_num);
        out.writeString(service_item_name);
        out.writeDouble(deduct);
    }

    /**
     * Reads back long, long, int, two strings and a double, the exact order writeToParcel uses.
     */
    public void readFromParcel(Parcel in) {
        collect_order_guid = in.readLong();
        timestamp = in.readLong();
        order_type = in.readInt();
        plate_num = in.readString();
        service_item_name = in.readString();
        deduct = in.readDouble();
    }
}
