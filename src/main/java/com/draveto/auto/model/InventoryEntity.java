/*
 * Holds one inventory item that can be filled from a JSON object or from an Android Parcel, and
 * written back to a Parcel. readFromParcel reads guid, name, model, count and the timestamp in the
 * same order writeToParcel writes them, so the two must change together. Category, remark and
 * abbreviation are set only through setters and are not part of either format. Sorting with
 * compareTo uses guid alone.
 */
package com.draveto.auto.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryEntity implements Comparable<InventoryEntity> {
	/**
	 * Stays -1 until readFromJson, readFromParcel or setGuid assigns a real value.
	 */
	public long guid = -1;
	public long category_guid;
	public String category_name;
	public String name;
	public String model;
	public String remark;
	public double count;
	public long last_inventory_timestamp;

	public String entity_name_abbr;

	public long getCategory_guid() {
		return category_guid;
	}

	public String getCategory_name() {
		return category_name;
	}

	public double getCount() {
		return count;
	}

	public String getEntity_name_abbr() {
		return entity_name_abbr;
	}

	public long getGuid() {
		return guid;
	}

	public long getLast_inventory_timestamp() {
		return last_inventory_timestamp;
	}

	public String getModel() {
		return model;
	}

	public String getName() {
		return name;
	}

	/**
	 * Each getter throws JSONException when its key is missing, so all five keys are required.
	 * Category, remark and abbreviation keep whatever values they had before.
	 */
	public void readFromJson(JSONObject obj) throws JSONException {
		guid = obj.getLong("guid");
		name = obj.getString("name");
		model = obj.getString("model");
		count = obj.getDouble("count");
		last_inventory_timestamp = obj.getLong("last_inventory_timestamp");
	}

	/**
	 * The reads must follow writeToParcel's order exactly: long, string, string, double, long.
	 */
	public void readFromParcel(Parcel source) {
		guid = source.readLong();
		name = source.readString();
		model = source.readString();
		count = source.readDouble();
		last_inventory_timestamp = source.readLong();
	}

	public void setCategory_guid(long category_guid) {
		this.category_guid = category_guid;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public void setCount(double count) {
		this.count = count;
	}

	public void setEntity_name_abbr(String entity_name_abbr) {
		this.entity_name_abbr = entity_name_abbr;
	}

	public void setGuid(long guid) {
		this.guid = guid;
	}

	public void setLast_inventory_timestamp(long last_inventory_timestamp) {
		this.last_inventory_timestamp = last_inventory_timestamp;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void writeToParcel(Parcel source) {
		source.writeLong(guid);
		source.writeString(name);
		source.writeString(model);
		source.writeDouble(count);
		source.writeLong(last_inventory_timestamp);
	}

	/**
	 * Sorts ascending by guid: with guids 3 and 7, comparing 3 against 7 returns -1. Equal guids
	 * compare as 0 whatever the other fields hold. It only ever returns -1, 0 or 1, so guids that
	 * are far apart cannot overflow the way a subtraction cast to int could.
	 */
	@Override
	public int compareTo(InventoryEntity entity) {
		if (entity.guid == guid) {
			return 0;
		}
		return (entity.guid > guid) ? -1 : 1;
	}
}
