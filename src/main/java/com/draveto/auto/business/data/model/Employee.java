/*
 * Holds an employee's name and guid plus a selection flag; selected travels through a Parcel but
 * is never read from JSON.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class Employee implements Comparable<Employee> {
	public String name = "";
	public long guid;
	public boolean selected = false;
	
	public void readFromJson(JSONObject jObj) throws JSONException {
		name = jObj.getString("name");
		guid = jObj.getLong("guid");
	}
	
	public void readFromParcel(Parcel in) {
		guid = in.readLong();
		name = in.readString();
		selected = in.readInt() != 0;
	}
	
	public void writeToParcel(Parcel out) {
		out.writeLong(guid);
		out.writeString(name);
		out.writeInt(selected ? 1 : 0);
	}

	/**
	 * Returns 0 only when the guids match and the trimmed names match, otherwise -1 or 1 from the
	 * guid comparison; for example, guid 5 against 7 gives -1, and equal guids with different
	 * names give 1.
	 */
	@Override
	public int compareTo(Employee another) {
		final Employee e = another;
		long order = e.guid;
		String name = e.name;
		boolean equal = (guid == order) & (this.name.trim().equals(name.trim()));
		return equal ? 0 : (guid < order ? -1 : 1);
	}
}
