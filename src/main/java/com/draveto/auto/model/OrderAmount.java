/*
 * Holds one dated row of order counts (debt, record and day) read from JSON. The nested Temp, Debt
 * and Record types each read one JSON entry with a guid, plate number, owner name and start time.
 * Debt and Record each add their own timestamp.
 */
package com.draveto.auto.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAmount {

	public int debt_count;
	public int record_count;
	public int day_count;
	private int temp_count;
	public String dt;
	private int car_check_record_count;

	public int getCar_check_record_count() {
		return car_check_record_count;
	}

	public int getDay_count() {
		return day_count;
	}

	public int getDebt_count() {
		return debt_count;
	}

	public String getDt() {
		return dt;
	}

	public int getRecord_count() {
		return record_count;
	}

	public int getTemp_count() {
		return temp_count;
	}

	/**
	 * Only dt and three counts come from JSON. temp_count and car_check_record_count stay 0 unless
	 * their setters run. getInt throws JSONException when a key is missing or cannot be converted.
	 */
	public void readFromJson(JSONObject obj) throws JSONException {
		dt = obj.getString("dt");
		debt_count = obj.getInt("debt_count");
		record_count = obj.getInt("record_count");
		day_count = obj.getInt("day_count");
	}

	public void setCar_check_record_count(int car_check_record_count) {
		this.car_check_record_count = car_check_record_count;
	}

	public void setDay_count(int day_count) {
		this.day_count = day_count;
	}

	public void setDebt_count(int debt_count) {
		this.debt_count = debt_count;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public void setRecord_count(int record_count) {
		this.record_count = record_count;
	}

	public void setTemp_count(int temp_count) {
		this.temp_count = temp_count;
	}

	public static class Temp {
		public long guid;
		public String plate_num = "";
		public String owner_name = "";
		public long start_ts;

		/**
		 * The "" defaults on plate_num and owner_name apply only before this runs. Here every key
		 * is required, and a missing one throws JSONException.
		 */
		public void readFromJson(JSONObject obj) throws JSONException {
			guid = obj.getLong("guid");
			plate_num = obj.getString("plate_num");
			owner_name = obj.getString("owner_name");
			start_ts = obj.getLong("start_ts");
		}
	}

	public static class Debt {
		public long guid;
		public String plate_num = "";
		public String owner_name = "";
		public long start_ts;
		public long debt_ts;

		public void readFromJson(JSONObject obj) throws JSONException {
			guid = obj.getLong("guid");
			plate_num = obj.getString("plate_num");
			owner_name = obj.getString("owner_name");
			start_ts = obj.getLong("start_ts");
			debt_ts = obj.getLong("debt_ts");
		}
	}


	public static class Record {
		public long guid;
		public String plate_num = "";
		public String owner_name = "";
		public long start_ts;
		public long record_ts;

		public void readFromJson(JSONObject obj) throws JSONException {
			guid = obj.getLong("guid");
			plate_num = obj.getString("plate_num");
			owner_name = obj.getString("owner_name");
			start_ts = obj.getLong("start_ts");
			record_ts = obj.getLong("record_ts");
		}
	}
}
