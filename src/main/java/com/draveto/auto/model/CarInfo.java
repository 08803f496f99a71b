/*
 * Holds a car record tied to vip_guid, filled either from a JSON object or from a Parcel and
 * written back to a Parcel in the same field order. The phone number is private and reached
 * through the overrides of the phone-number base class, whose optShowPhoneNum supplies the display
 * form.
 */
package com.draveto.auto.model;

import android.os.Parcel;

import com.draveto.auto.business.data.model.PhoneNumberIml;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfo extends PhoneNumberIml {
  public long vip_guid;
  public String card_num;
  public String plate_num;
  public String name;
  private String phone_num;
  public String brand;
  public String remark;
  public boolean checked = false;

  @Override
  public String getPhone_num() {
    return phone_num;
  }

  @Override
  public String getShowPhoneNum() {
    return optShowPhoneNum();
  }

  /**
   * Uses the opt getters, so a missing key leaves 0 or an empty string rather than throwing; the
   * phone is read from the key phone.
   */
  public void readFromJson(JSONObject json) throws JSONException {
    this.vip_guid = json.optLong("vip_guid");
    this.card_num = json.optString("card_num");
    this.plate_num = json.optString("plate_num");
    this.name = json.optString("name");
    this.phone_num = json.optString("phone");
    this.brand = json.optString("brand");
    this.remark = json.optString("remark");
  }

  /**
   * Must read a long and then six strings in exactly the order writeToParcel writes them, or every
   * later field shifts.
   */
  public void readFromParcel(Parcel parcel) {
    this.vip_guid = parcel.readLong();
    this.card_num = parcel.readString();
    this.plate_num = parcel.readString();
    this.name = parcel.readString();
    this.phone_num = parcel.readString();
    this.brand = parcel.readString();
    this.remark = parcel.readString();
  }

  public void setPhone_num(String phone_num) {
    this.phone_num = phone_num;
  }

  public void writeToParcel(Parcel dest) {
    dest.writeLong(vip_guid);
    dest.writeString(card_num);
    dest.writeString(plate_num);
    dest.writeString(name);
    dest.writeString(phone_num);
    dest.writeString(brand);
    dest.writeString(remark);
  }

}
