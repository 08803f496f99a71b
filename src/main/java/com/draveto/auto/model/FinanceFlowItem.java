/*
 * Holds one finance flow entry with time, type, payment name, description, price and a related
 * guid, read from JSON or a Parcel and written back to a Parcel. Each new instance takes a local
 * guid from a shared static counter, and readFromParcel overwrites it with the parceled value.
 */
package com.draveto.auto.model;

import android.app.Activity;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceFlowItem {
  /**
   * Shared by all instances; the post-increment in the constructor hands out 1000000000,
   * 1000000001 and so on in creation order.
   */
  public static long sCurId = 1000000000L;
  public long guid;
  public long timestamp;
  public int flow_type;
  public String pay_name = "";
  public String desc = "";
  public double price;
  public long rel_guid;
  public FinanceFlowItem() {
    guid = sCurId++;
  }

  public String getDesc() {
    return desc;
  }

  public int getFlow_type() {
    return flow_type;
  }

  public String getPay_name() {
    return pay_name;
  }

  public double getPrice() {
    return price;
  }

  public long getRel_guid() {
    return rel_guid;
  }

  public double getTimestamp() {
    return timestamp;
  }

  public void onItemClick(Activity activity) {

  }

  /**
   * Uses the strict getters, so a missing key among the six throws JSONException; guid is not read
   * and keeps its counter value.
   */
  public void readFromJson(JSONObject json) throws JSONException {
    this.timestamp = json.getLong("timestamp");
    this.flow_type = json.getInt("flow_type");
    this.pay_name = json.getString("pay_name");
    this.desc = json.getString("desc");
    this.price = json.getDouble("price");
    this.rel_guid = json.getLong("rel_guid");
  }

  /**
   * Reads guid first and then the rest in the order writeToParcel writes them.
   */
  public void readFromParcel(Parcel source) {
    this.guid = source.readLong();
    this.timestamp = source.readLong();
    this.flow_type = source.readInt();
    this.pay_name = source.readString();
    this.desc = source.readString();
    this.price = source.readDouble();
    this.rel_guid = source.readLong();
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setFlow_type(int flow_type) {
    this.flow_type = flow_type;
  }

  public void setPay_name(String pay_name) {
    this.pay_name = pay_name;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public void setRel_guid(long rel_guid) {
    this.rel_guid = rel_guid;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void writeToParcel(Parcel dest) {
    dest.writeLong(guid);
    dest.writeLong(timestamp);
    dest.writeInt(flow_type);
    dest.writeString(pay_name);
    dest.writeString(desc);
    dest.writeDouble(price);
    dest.writeLong(rel_guid);
  }
}
