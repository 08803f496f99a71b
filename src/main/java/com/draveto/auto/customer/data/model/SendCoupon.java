/*
 * Collects the settings for issuing a coupon: name, expiry, price, count, target, remark, picture
 * list JSON and display names. It carries them between Android components as a Parcelable. There
 * are two writers with the same field order: the Parcelable writeToParcel(Parcel, int) used by the
 * framework, and writeToParcel(Parcel) for direct use. The Parcel constructor used by CREATOR and
 * readFromParcel both read that same order back.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SendCoupon implements Parcelable {
    public String name = ""; // 名称
    public String expire_dt = ""; // 过期时间
    /**
     * Holds one of the four TARGET_TYPE_ values declared below, from 0 to 3.
     */
    public int target_type = 0; // 针对的客户, 0-所有客户, 1-客户类型, 2-客户姓名, 3-指定车号
    public String card_num = ""; // 卡号
    public double price; // 价格
    public long count; // 数量
    public long category_guid; // 目标客户类型
    public List<String> plate_num_list; // 车号
    public String remark = ""; // 优惠券说明
    public String categoryName = "";
    public long allMemberCount;
    public String piclistJson;//图片列表
    public String memberName = "";
    private long plate_num_size;

    /**
     * These constants name the target_type values for all members, a member type, a member name,
     * and specific cars.
     */
    public static final int TARGET_TYPE_ALL_MEMBER = 0;
    public static final int TARGET_TYPE_MEMBER_TYPE = 1;
    public static final int TARGET_TYPE_MEMBER_NAME = 2;
    public static final int TARGET_TYPE_CAR = 3;

    /**
     * Starts with an empty, non-null plate list; readFromParcel and the Parcel constructor replace
     * it with the list read from the parcel.
     */
    public SendCoupon() {
        plate_num_list = new ArrayList<>();
    }

    public String getPiclistJson() {
        return piclistJson;
    }

    public void setPiclistJson(String piclistJson) {
        this.piclistJson = piclistJson;
    }

    /**
     * Returns 0, meaning the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
        this.name = parcel.readString();
        this.price = parcel.readDouble();
        this.count = parcel.readLong();
        this.expire_dt = parcel.readString();
        this.target_type = parcel.readInt();
        this.category_guid = parcel.readLong();
        this.card_num = parcel.readString();
        // plate_num_size sits between card_num and the plate list in the stream. It must be read
        // here even though the list carries its own length, or every later field is misaligned.
        this.plate_num_size = parcel.readLong();
        this.plate_num_list = parcel.createStringArrayList();
        this.remark = parcel.readString();
        this.allMemberCount = parcel.readLong();
        this.categoryName = parcel.readString();
        this.memberName = parcel.readString();
        this.piclistJson = parcel.readString();
    }

    /**
     * Uses the same sequence as the Parcelable overload below. When adding a field, keep both
     * writers and both readers in step.
     */
    public void writeToParcel(Parcel parcel) {
        parcel.writeString(this.name);
        parcel.writeDouble(this.price);
        parcel.writeLong(this.count);
        parcel.writeString(this.expire_dt);
        parcel.writeInt(this.target_type);
        parcel.writeLong(this.category_guid);
        parcel.writeString(this.card_num);
        parcel.writeLong(this.plate_num_size);
        parcel.writeStringList(this.plate_num_list);
        parcel.writeString(this.remark);
        parcel.writeLong(this.allMemberCount);
        parcel.writeString(this.categoryName);
        parcel.writeString(this.memberName);
        parcel.writeString(this.piclistJson);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeDouble(this.price);
        dest.writeLong(this.count);
        dest.writeString(this.expire_dt);
        dest.writeInt(this.target_type);
        dest.writeLong(this.category_guid);
        dest.writeString(this.card_num);
        dest.writeLong(this.plate_num_size);
        dest.writeStringList(this.plate_num_list);
        dest.writeString(this.remark);
        dest.writeLong(this.allMemberCount);
        dest.writeString(this.categoryName);
        dest.writeString(this.memberName);
        dest.writeString(this.piclistJson);

    }

    /**
     * Used by CREATOR; it reads the fields exactly as readFromParcel does.
     */
    public SendCoupon(Parcel in) {
        this.name = in.readString();
        this.price = in.readDouble();
        this.count = in.readLong();
        this.expire_dt = in.readString();
        this.target_type = in.readInt();
        this.category_guid = in.readLong();
        this.card_num = in.readString();
        this.plate_num_size = in.readLong();
        this.plate_num_list = in.createStringArrayList();
        this.remark = in.readString();
        this.allMemberCount = in.readLong();
        this.categoryName = in.readString();
        this.memberName = in.readString();
        this.piclistJson = in.readString();
    }

    public static final Parcelable.Creator<SendCoupon> CREATOR = new Parcelable.Creator<SendCoupon>() {
        @Override
        public SendCoupon createFromParcel(Parcel source) {
            return new SendCoupon(source);
        }

        @Override
        public SendCoupon[] newArray(int size) {
            return new SendCoupon[size];
        }
    };
}
