/*
 * Holds one deduction record for an item sold on a collect order, read from JSON and passed
 * through a Parcel. Every JSON key is required, with count read as an int and deduct as a double.
 * readFromParcel must keep the same order as writeToParcel (collect_order_guid, timestamp,
 * order_type, plate_num, entity_name, entity_model, count, deduct), because a parcel holds no
 * field names.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class EntitySaleDeduct {

	public long collect_order_guid;
	public long timestamp;

	public int order_type;
	public String plate_num;

	public String entity_name;
	public String entity_model;
	public int count;
	public double deduct;


	public void readFromJson(JSONObject object) throws JSONException {
		collect_order_guid = object.getLong("collect_order_guid");
		timestamp = object.getLong("timestamp");

		order_type = object.getInt("order_type");
		plate_num = object.getString("plate_num");

		entity_name = object.getString("entity_name");
		entity_model = object.getString("entity_model");
		count = object.getInt("count");
		deduct = object.getDouble("deduct");
	}

	public void readFromParcel(Parcel source) {
		collect_order_guid = source.readLong();
		timestamp = source.readLong();

		order_type = source.readInt();
		plate_num = source.readString();

		entity_name = source.readString();
		entity_model = source.readString();
		count = source.readInt();
		deduct = source.readDouble();
	}

	public void writeToParcel(Parcel dest) {
		dest.writeLong(collect_order_guid);
		dest.writeLong(timestamp);

		dest.writeInt(order_type);
		dest.writeString(plate_num);

		dest.writeString(entity_name);
		dest.writeString(entity_model);
		dest.writeInt(count);
		dest.writeDouble(deduct);
	}
}
