/*
 * Holds one member's profile and cars, filled from a JSON object or a Parcel and written back to a
 * Parcel, with the phone number kept private behind the accessors that PhoneNumberIml declares.
 * readFromJson and readFromParcel both append to carList rather than replacing it, so each is
 * meant for a fresh instance. The Parcel form must be read in exactly the order writeToParcel
 * writes it. toVipInfo copies a subset of the fields into a VipInfo.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;

import com.draveto.auto.business.data.model.CarInfoTiny;
import com.draveto.auto.business.data.model.PhoneNumberIml;
import com.draveto.auto.business.data.model.VipInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipDetails extends PhoneNumberIml {
    public long guid;
    public String category_name;
    /**
     * Stays -1 until readFromJson or readFromParcel sets it.
     */
    public long category_guid = -1L;
    public String card_num;
    private String phone_num;
    public String name;
    public String belong;
    public double remaining;
    public int gender;
    public String career;
    public String birthday;
    public String addr;
    public double score;
    public String remark;
    /**
     * 1 means recharge is allowed; the value stays 0 when the JSON has no enable_buy_rights
     * object.
     */
    public int enable_buy_rights;
    public String enable_buy_rights_desc;

    public ArrayList<CarInfoTiny> carList = new ArrayList<>();

    {
        // Text fields start as empty strings, so an instance that has not been read yet yields ""
        // rather than null.
        category_name = "";
        card_num = "";
        phone_num = "";
        name = "";
        belong = "";
        career = "";
        birthday = "";
        addr = "";
        remark = "";
    }

    /**
     * True only for the value 1; 0 and any other number count as false.
     */
    public boolean enable_buy_rights() {
        return enable_buy_rights == 1;
    }

    @Override
    public String getPhone_num() {
        return phone_num;
    }

    @Override
    public String getShowPhoneNum() {
        return optShowPhoneNum();
    }

    /**
     * Each getString, getLong, getDouble, getInt and getJSONArray call throws JSONException when
     * its key is missing, so those keys are required; enable_buy_rights is read with optJSONObject
     * and may be absent.
     */
    public void readFromJson(JSONObject j) throws JSONException {
        guid = j.getLong("guid");
        category_name = j.getString("category_name");
        card_num = j.getString("card_num");
        phone_num = j.getString("phone_num");
        name = j.getString("name");
        belong = j.getString("belong");
        remaining = j.getDouble("remaining");
        gender = j.getInt("gender");
        career = j.getString("career");
        birthday = j.getString("birthday");
        addr = j.getString("addr");
        score = j.getDouble("score");
        remark = j.getString("remark");

        JSONArray carListArray = j.getJSONArray("car_list");
        // Each car object is parsed by CarInfoTiny and appended in array order.
        for (int i = 0; i < carListArray.length(); i++) {
            JSONObject carItem = carListArray.getJSONObject(i);
            CarInfoTiny carInfoTiny = new CarInfoTiny();
            carInfoTiny.readFromJson(carItem);
            carList.add(carInfoTiny);
        }

        category_guid = j.getLong("category_guid");

        // 是否可以充值
        JSONObject enable_buy_rights_json = j.optJSONObject("enable_buy_rights");
        // If the object is absent or not an object, both fields keep their previous values; optInt
        // gives 0 and optString gives "" for missing inner keys.
        if (enable_buy_rights_json != null) {
            enable_buy_rights = enable_buy_rights_json.optInt("enable");
            enable_buy_rights_desc = enable_buy_rights_json.optString("desc");
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a change to one must be mirrored
     * in the other, or every later value is misread.
     */
    public void readFromParcel(Parcel p) {
        guid = p.readLong();
        category_name = p.readString();
        category_guid = p.readLong();
        card_num = p.readString();
        phone_num = p.readString();
        name = p.readString();
        belong = p.readString();
        remaining = p.readDouble();
        gender = p.readInt();
        career = p.readString();
        birthday = p.readString();
        addr = p.readString();
        remark = p.readString();
        score = p.readDouble();

        // The count written before the cars tells how many CarInfoTiny records follow.
        int listSize = p.readInt();
        for (int i = 0; i < listSize; i++) {
            CarInfoTiny carInfoTiny = new CarInfoTiny();
            carInfoTiny.readFromParcel(p);
            carList.add(carInfoTiny);
        }
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public void writeToParcel(Parcel p) {
        p.writeLong(guid);
        p.writeString(category_name);
        p.writeLong(category_guid);
        p.writeString(card_num);
        p.writeString(phone_num);
        p.writeString(name);
        p.writeString(belong);
        p.writeDouble(remaining);
        p.writeInt(gender);
        p.writeString(career);
        p.writeString(birthday);
        p.writeString(addr);
        p.writeString(remark);
        p.writeDouble(score);
        // The list size goes first so readFromParcel knows how many cars to read back.
        p.writeInt(carList.size());
        for (CarInfoTiny carInfoTiny : carList) {
            carInfoTiny.writeToParcel(p);
        }
    }

    /**
     * Copies card number, guid, name, category name and remark; the other fields of the new
     * VipInfo keep their defaults.
     */
    public VipInfo toVipInfo() {
        VipInfo vipInfo = new VipInfo();
        vipInfo.card_num = card_num;
        vipInfo.guid = guid;
        vipInfo.name = name;
        vipInfo.category_name = category_name;
        vipInfo.remark = remark;
        return vipInfo;
    }
}
