/*
 * One execution-deduction record, read from JSON and carried through a Parcel; writeToParcel and
 * readFromParcel must keep the same field order, because a Parcel is read back by position.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceExeDeduct {
    public long collect_order_guid;
    public long timestamp;
    public int order_type;
    public String plate_num;
    public String service_item_name;
    public double grade; //评分
    public double deduct;

    /**
     * Every key is required: getLong, getInt, getString and getDouble throw JSONException when a
     * key is missing, so one absent field fails the whole record.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        collect_order_guid = json.getLong("collect_order_guid");
        timestamp = json.getLong("timestamp");
        order_type = json.getInt("order_type");
        plate_num = json.getString("plate_num");
        service_item_name = json.getString("service_item_name");
        grade = json.getDouble("grade");
        deduct = json.getDouble("deduct");
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(collect_order_guid);
        out.writeLong(timestamp);
        out.writeInt(order_type);
        out.writeString(plate_num);
        out.writeString(service_item_name);
        out.writeDouble(grade);
        out.writeDouble(deduct);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: long, long, int, two strings, two doubles.
     */
    public void readFromParcel(Parcel in) {
        collect_order_guid = in.readLong();
        timestamp = in.readLong();
        order_type = in.readInt();
        plate_num = in.readString();
        service_item_name = in.readString();
        grade = in.readDouble();
        deduct = in.readDouble();
    }
}
