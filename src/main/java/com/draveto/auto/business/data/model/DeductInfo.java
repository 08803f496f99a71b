/*
 * Carries one employee's deduct amount, read from JSON or from a Parcel in the same field order
 * that writeToParcel uses.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeductInfo implements Serializable {
	public long employee_guid;
	public String employee_name;
	public double deduct;
	
	/**
	 * All three keys are required; getLong, getString and getDouble throw JSONException when one
	 * is missing or cannot be converted.
	 */
	public void readFromJson(JSONObject jObj) throws JSONException {
		employee_guid = jObj.getLong("employee_guid");
		employee_name = jObj.getString("employee_name");
		deduct = jObj.getDouble("deduct");
	}
	
	public void readFromParcel(Parcel in) {
		employee_guid = in.readLong();
		employee_name = in.readString();
		deduct = in.readDouble();
	}
	
	public void writeToParcel(Parcel dest) {
		dest.writeLong(employee_guid);
		dest.writeString(employee_name);
		dest.writeDouble(deduct);
	}
}
