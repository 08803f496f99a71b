/*
 * Holds one coupon's count, prices, profit, revenue, view and usage counts, timestamps and share
 * link. It is filled either from a JSON object or from a Parcel, and can be written back to a
 * Parcel. The parcel reader and writer use one fixed field order, from id through target_vip. A
 * Parcel written by writeToParcel can therefore be read by readFromParcel only from the same
 * position, with nothing else written in between.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon {
    public long count; // 数量
    public long expire_timestamp; // 过期时间
    public long id;
    public String name; // 名称

    public double price; // 售价

    public double profit; // 利润

    public long pv; // 浏览量

    public long recv_count; //被领取的数量
    public String remark; // 简介
    public double revenue;
    public long send_timestamp; // 发放时间
    public String share_url; // 分享的H5地址
    public long target_vip; // 面向的客户

    public long used_count; // 已经使用的数量

    /**
     * Most fields use the opt getters, so a missing key gives 0 for longs, NaN for doubles and an
     * empty string for strings. share_url and target_vip use getString and getLong instead, which
     * throw JSONException when the key is absent; the read then stops with the earlier fields
     * already assigned.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        this.id = json.optLong("id");
        this.name = json.optString("name");
        this.price = json.optDouble("price");
        this.count = json.optLong("count");
        this.send_timestamp = json.optLong("send_timestamp");
        this.expire_timestamp = json.optLong("expire_timestamp");
        this.remark = json.optString("remark");
        this.pv = json.optLong("pv");
        this.used_count = json.optLong("used_count");
        this.recv_count = json.optLong("recv_count");
        this.profit = json.optDouble("profit");
        this.revenue = json.optDouble("revenue");
        this.share_url = json.getString("share_url");
        this.target_vip = json.getLong("target_vip");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    public void readFromParcel(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.price = parcel.readDouble();
        this.count = parcel.readLong();
        this.send_timestamp = parcel.readLong();
        this.expire_timestamp = parcel.readLong();
        this.remark = parcel.readString();
        this.pv = parcel.readLong();
        this.used_count = parcel.readLong();
        this.recv_count = parcel.readLong();
        this.profit = parcel.readDouble();
        this.revenue = parcel.readDouble();
        this.share_url = parcel.readString();
        this.target_vip = parcel.readLong();
    }

    /**
     * The field order here is the contract for readFromParcel, so a new field must be added at the
     * same position in both methods.
     */
    public void writeToParcel(Parcel parcel) {
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeDouble(this.price);
        parcel.writeLong(this.count);
        parcel.writeLong(this.send_timestamp);
        parcel.writeLong(this.expire_timestamp);
        parcel.writeString(this.remark);
        parcel.writeLong(this.pv);
        parcel.writeLong(this.used_count);
        parcel.writeLong(this.recv_count);
        parcel.writeDouble(this.profit);
        parcel.writeDouble(this.revenue);
        parcel.writeString(this.share_url);
        parcel.writeLong(this.target_vip);
    }
}
