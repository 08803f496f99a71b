/*
 * Holds a short vehicle and owner summary read from JSON or moved through a Parcel, with a guid
 * generated locally.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoBrief extends PhoneNumberIml {

    public String plate_num = "";
    public String owner_name = "";
    private String phone_num = "";
    public String brand = "";
    public String model_desc = "";
    public String remark = "";

    /**
     * Shared counter starting at 1000000000 that gives each new instance the next value; guid is
     * never read from JSON or a Parcel, so a copy rebuilt from a Parcel gets a new guid, not the
     * original's.
     */
    public static long sCurId = 1000000000;

    public long guid;

    public CarInfoBrief() {
        super();
        guid = sCurId++;
    }

    @Override
    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    @Override
    public String getShowPhoneNum() {
        return optShowPhoneNum();
    }

    public void readFromJson(JSONObject obj) throws JSONException {
        plate_num = obj.getString("plate_num");
        // The owner's name comes from the key name, not owner_name.
        owner_name = obj.getString("name");
        phone_num = obj.getString("phone_num");
        brand = obj.getString("brand");
        model_desc = obj.getString("model_desc");
        remark = obj.getString("remark");
    }

    /**
     * Field order must match writeToParcel exactly.
     */
    public void readFromParcel(Parcel parcel) {
        plate_num = parcel.readString();
        owner_name = parcel.readString();
        phone_num = parcel.readString();
        brand = parcel.readString();
        model_desc = parcel.readString();
        remark = parcel.readString();
    }

    public void writeToParcel(Parcel parcel) {
        parcel.writeString(plate_num);
        parcel.writeString(owner_name);
        parcel.writeString(phone_num);
        parcel.writeString(brand);
        parcel.writeString(model_desc);
        parcel.writeString(remark);
    }
}
