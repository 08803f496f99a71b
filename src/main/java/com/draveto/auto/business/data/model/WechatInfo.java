/*
 * Holds two long counters and moves them between JSON, an Android Parcel, and plain getters and
 * setters. The Parcel writer, the Parcel reader and the protected constructor all use the same
 * order: wechat_bind_count, then vip_all_count. So data written by writeToParcel reads back
 * correctly through either reader.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatInfo {

    private long wechat_bind_count;
    private long vip_all_count;

    public WechatInfo(){};

    public long getVip_all_count() {
        return vip_all_count;
    }

    public long getWechat_bind_count() {
        return wechat_bind_count;
    }

    public void readFromJson(JSONObject jo) throws JSONException{
        // optLong yields 0 for an absent or non-numeric key instead of throwing, so these two
        // lines never raise the declared JSONException.
        wechat_bind_count = jo.optLong("wechat_bind_count");
        vip_all_count = jo.optLong("vip_all_count");
    }

    public void readFromParcel(Parcel source) {
        wechat_bind_count = source.readLong();
        vip_all_count = source.readLong();
    }

    public void setVip_all_count(long vip_all_count) {
        this.vip_all_count = vip_all_count;
    }

    public void setWechat_bind_count(long wechat_bind_count) {
        this.wechat_bind_count = wechat_bind_count;
    }

    public void writeToParcel(Parcel dest) {
        dest.writeLong(wechat_bind_count);
        dest.writeLong(vip_all_count);
    }

    protected WechatInfo(Parcel in) {
        wechat_bind_count = in.readLong();
        vip_all_count = in.readLong();
    }
}
