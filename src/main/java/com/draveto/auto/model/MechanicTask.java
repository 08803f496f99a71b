/*
 * Holds one maintenance reminder for a vehicle: current and next timestamps and mileages, owner
 * and car details, and a reply count. Part of it is exposed through the BaseRemindTaskBean getters
 * it overrides. readFromJson needs every field except reply_count, which falls back to 0. The
 * Parcel methods share one field order that differs from the JSON order, because
 * collect_order_guid comes after remark. isOpenOption is carried by neither format.
 */
package com.draveto.auto.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class MechanicTask implements BaseRemindTaskBean {
	public long guid;
	public String plate_num = "";
	public String notify_text;
	public long next_ts;
	public long curr_ts;
	public long next_km;
	public long curr_km;
	public long collect_order_guid;
	public String owner_phone = "";
	public String brand = "";
	public String model = "";
	public String owner_name = "";
	public String remark = "";

	public boolean isOpenOption = false;

	public int reply_count;

	@Override
	public String getBrand() {
		return brand;
	}

	public String getNotify_text() {
		return notify_text;
	}

	@Override
	public String getOwner_name() {
		return owner_name;
	}

	@Override
	public String getOwner_phone() {
		return owner_phone;
	}

	@Override
	public String getPlate_num() {
		return plate_num;
	}

	@Override
	public int getReply_count() {
		return reply_count;
	}

	/**
	 * getLong and getString throw JSONException on a missing key. Fields read before that key have
	 * already been overwritten by then.
	 */
	public void readFromJson(JSONObject obj) throws JSONException {
		guid = obj.getLong("guid");

		plate_num = obj.getString("plate_num");
		notify_text = obj.getString("notify_text");
		next_ts = obj.getLong("next_ts");
		curr_ts = obj.getLong("curr_ts");
		next_km = obj.getLong("next_km");
		curr_km = obj.getLong("curr_km");
		collect_order_guid = obj.getLong("collect_order_guid");
		owner_phone = obj.getString("owner_phone");
		brand = obj.getString("brand");
		model = obj.getString("model");
		owner_name = obj.getString("owner_name");
		remark = obj.getString("remark");

		// optInt returns 0 when reply_count is absent or cannot be read as a number.
		reply_count = obj.optInt("reply_count");
	}

	/**
	 * Must match writeToParcel's order: long, two strings, four longs, five strings, long, int.
	 */
	public void readFromParcel(Parcel source) {
		guid = source.readLong();
		plate_num = source.readString();
		notify_text = source.readString();
		next_ts = source.readLong();
		curr_ts = source.readLong();
		next_km = source.readLong();
		curr_km = source.readLong();
		owner_phone = source.readString();
		brand = source.readString();
		model = source.readString();
		owner_name = source.readString();
		remark = source.readString();
		collect_order_guid = source.readLong();
		reply_count = source.readInt();
	}

	public void setNotify_text(String notify_text) {
		this.notify_text = notify_text;
	}

	public void writeToParcel(Parcel source) {
		source.writeLong(guid);
		source.writeString(plate_num);
		source.writeString(notify_text);
		source.writeLong(next_ts);
		source.writeLong(curr_ts);
		source.writeLong(next_km);
		source.writeLong(curr_km);
		source.writeString(owner_phone);
		source.writeString(brand);
		source.writeString(model);
		source.writeString(owner_name);
		source.writeString(remark);
		source.writeLong(collect_order_guid);
		source.writeInt(reply_count);
	}
}
