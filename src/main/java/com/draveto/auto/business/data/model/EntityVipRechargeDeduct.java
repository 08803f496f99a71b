/*
 * Holds one recharge record with its deduction, read from JSON and passed through a Parcel. All
 * six JSON keys are required and throw JSONException when missing. The parcel order
 * (recharge_timestamp, recharge_type, recharge, card_num, deduct, remark) must match between
 * readFromParcel and writeToParcel.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityVipRechargeDeduct {

	public long recharge_timestamp;
	public String recharge_type;
	public double recharge;
	public String card_num;
	public double deduct;
	public String remark;

	public void readFromJson(JSONObject object) throws JSONException {
		recharge_timestamp = object.getLong("recharge_timestamp");
		recharge_type = object.getString("recharge_type");
		recharge = object.getDouble("recharge");
		card_num = object.getString("card_num");
		deduct = object.getDouble("deduct");
		remark = object.getString("remark");
	}

	public void readFromParcel(Parcel source) {
		recharge_timestamp = source.readLong();
		recharge_type = source.readString();
		recharge = source.readDouble();
		card_num = source.readString();
		deduct = source.readDouble();
		remark = source.readString();
	}

	public void writeToParcel(Parcel dest) {
		dest.writeLong(recharge_timestamp);
		dest.writeString(recharge_type);
		dest.writeDouble(recharge);
		dest.writeString(card_num);
		dest.writeDouble(deduct);
		dest.writeString(remark);
	}
}
