/*
 * Describes a material category with a parent guid and a child list. JSON and Parcel both carry
 * guid, father_guid and name, while childCategories is not filled by either and is left to
 * callers.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityCategory {
  public long guid;
  public long father_guid;
  public String name;
  public ArrayList<EntityCategory> childCategories = new ArrayList<>();

  public EntityCategory() {
  }

  public EntityCategory(long guid, long father_guid, String name) {
    this.guid = guid;
    this.father_guid = father_guid;
    this.name = name;
  }

  public void readFromJson(JSONObject jObj) throws JSONException {
    guid = jObj.getLong("guid");
    // father_guid is optional in JSON and stays 0 when absent; guid and name are required and
    // throw JSONException when missing.
    if (jObj.has("father_guid")) {
      father_guid = jObj.getLong("father_guid");
    }
    name = jObj.getString("name");
  }

  public void readFromParcel(Parcel in) {
    guid = in.readLong();
    father_guid = in.readLong();
    name = in.readString();
  }

  public void writeToParcel(Parcel dest) {
    dest.writeLong(guid);
    dest.writeLong(father_guid);
    dest.writeString(name);
  }
}
