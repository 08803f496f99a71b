/*
 * Parcelable pair of a picture id and a description for a coupon picture upload. It is rebuilt on
 * the receiving side through CREATOR and the protected Parcel constructor.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadCouponPic implements Parcelable {
    public UploadCouponPic(int pick_id, String desc) {
        this.pic_id = pick_id;
        this.desc = desc;
    }

    /**
     * getPick_id and setPick_id read and write the pic_id field.
     */
    public int getPick_id() {
        return pic_id;
    }

    public void setPick_id(int pick_id) {
        this.pic_id = pick_id;
    }


    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    int pic_id;
    String desc;
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id, then the description; the protected Parcel constructor reads them in that
     * order, and CREATOR depends on the two matching.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pic_id);
        dest.writeString(this.desc);

    }

    protected UploadCouponPic(Parcel in) {
        this.pic_id = in.readInt();
        this.desc = in.readString();

    }

    public static final Creator<UploadCouponPic> CREATOR = new Creator<UploadCouponPic>() {
        @Override
        public UploadCouponPic createFromParcel(Parcel source) {
            return new UploadCouponPic(source);
        }

        @Override
        public UploadCouponPic[] newArray(int size) {
            return new UploadCouponPic[size];
        }
    };
}
