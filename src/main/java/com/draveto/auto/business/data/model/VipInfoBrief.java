/*
 * A short summary of one member's card, balance and score, read from JSON and passed through a
 * Parcel. Five keys are required; the rest are optional and keep their defaults of 0 or null when
 * absent.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"NullableProblems", "WeakerAccess"})
public class VipInfoBrief {
    public String vip_name = "";
    public String vip_catetory = "";
    public String vip_card_num = "";
    public double vip_remaining;
    public double vip_score;
    public int bind_wechat;
    public long vip_guid;
    public String vip_remark;
    public String vip_belong;
    public String employee_holder_name;


    // The JSON key "vip_category" fills the field named vip_catetory. getDouble and getString
    // throw JSONException when a required key is missing, so the optional keys are guarded with
    // has.
    public void readFromJson(JSONObject json) throws JSONException {
        vip_catetory = json.getString("vip_category");
        vip_name = json.getString("vip_name");
        vip_card_num = json.getString("vip_card_num");
        vip_remaining = json.getDouble("vip_remaining");
        vip_score = json.getDouble("vip_score");
        if (json.has("bind_wechat")) {
            bind_wechat = json.getInt("bind_wechat");
        }
        if (json.has("vip_guid")) {
            vip_guid = json.getLong("vip_guid");
        }
        if (json.has("vip_remark")) {
            vip_remark = json.getString("vip_remark");
        }
        if (json.has("vip_belong")) {
            vip_belong = json.getString("vip_belong");
        }
        if (json.has("employee_holder_name")) {
            employee_holder_name = json.getString("employee_holder_name");
        }
    }

    // The optional strings may still be null here; Parcel.writeString accepts null, and readString
    // returns it as null.
    public void writeToParcel(Parcel out) {
        out.writeString(vip_catetory);
        out.writeString(vip_name);
        out.writeString(vip_card_num);
        out.writeDouble(vip_remaining);
        out.writeDouble(vip_score);
        out.writeInt(bind_wechat);
        out.writeLong(vip_guid);
        out.writeString(vip_remark);
        out.writeString(vip_belong);
        out.writeString(employee_holder_name);
    }

    // Reads the ten fields in the order writeToParcel wrote them: three strings, two doubles, an
    // int, a long, and three strings.
    public void readFromParcel(Parcel in) {
        vip_catetory = in.readString();
        vip_name = in.readString();
        vip_card_num = in.readString();
        vip_remaining = in.readDouble();
        vip_score = in.readDouble();
        bind_wechat = in.readInt();
        vip_guid = in.readLong();
        vip_remark = in.readString();
        vip_belong = in.readString();
        employee_holder_name = in.readString();
    }
}
