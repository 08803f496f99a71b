/*
 * Parcelable picture entry for a coupon, made of an id, a thumbnail URL and a description. It is
 * moved between Android components through CREATOR and the protected Parcel constructor.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponsPic implements Parcelable {

    int pic_id;
    String pic_thumbnail_url;
    String des;

    public CouponsPic(int pick_id, String pic_thumbnail_url, String des) {
        this.pic_id = pick_id;
        this.pic_thumbnail_url = pic_thumbnail_url;
        this.des = des;
    }


    public int getPic_id() {
        return pic_id;
    }

    public void setPic_id(int pic_id) {
        this.pic_id = pic_id;
    }

    public String getPic_thumbnail_url() {
        return pic_thumbnail_url;
    }

    public void setPic_thumbnail_url(String pic_thumbnail_url) {
        this.pic_thumbnail_url = pic_thumbnail_url;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * Leaves des null; the no-argument constructor below also leaves pic_id at 0 and both strings
     * null.
     */
    public CouponsPic(int pick_id, String pic_thumbnail_url) {
        this.pic_id = pick_id;
        this.pic_thumbnail_url = pic_thumbnail_url;
    }

    public CouponsPic() {
    }


    /**
     * Returns 0, meaning the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, URL, then description; the protected Parcel constructor reads them back in that
     * same order, which is what CREATOR relies on.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pic_id);
        dest.writeString(this.pic_thumbnail_url);
        dest.writeString(this.des);
    }


    protected CouponsPic(Parcel in) {
        this.pic_id = in.readInt();
        this.pic_thumbnail_url = in.readString();
        this.des = in.readString();
    }

    public static final Creator<CouponsPic> CREATOR = new Creator<CouponsPic>() {
        @Override
        public CouponsPic createFromParcel(Parcel source) {
            return new CouponsPic(source);
        }

        @Override
        public CouponsPic[] newArray(int size) {
            return new CouponsPic[size];
        }
    };
}
