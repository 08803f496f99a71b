/*
 * Holds one stock item's detail record and moves it between JSON and an Android Parcel.
 * readFromJson needs every key present, since each get call throws JSONException on a missing key.
 * The parcel methods must keep the same field order (guid, name, model, category_name, the three
 * prices, then count), or read values land in the wrong fields.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityDetails {

	public double count;
	public double last_purchase_price;
	/**
	 * Stays at -1 until a read method fills it.
	 */
	public long guid = -1;
	public String name = ""; // 名称
	public String model = ""; // 型号
	public String category_name = ""; // 分类名称
	public double purchase_price;
	public double sale_price;

	public void readFromJson(JSONObject object) throws JSONException {
		guid = object.getLong("guid");
		name = object.getString("name");
		model = object.getString("model");
		category_name = object.getString("category_name");
		purchase_price = object.getDouble("purchase_price");
		last_purchase_price = object.getDouble("last_purchase_price");
		sale_price = object.getDouble("sale_price");
		count = object.getDouble("count");
	}

	public void readFromParcel(Parcel source) {
		guid = source.readLong();
		name = source.readString();
		model = source.readString();
		category_name = source.readString();
		purchase_price = source.readDouble();
		last_purchase_price = source.readDouble();
		sale_price = source.readDouble();
		count = source.readDouble();
	}

	public void writeToParcel(Parcel dest) {
		dest.writeLong(guid);
		dest.writeString(name);
		dest.writeString(model);
		dest.writeString(category_name);
		dest.writeDouble(purchase_price);
		dest.writeDouble(last_purchase_price);
		dest.writeDouble(sale_price);
		dest.writeDouble(count);
	}
}
