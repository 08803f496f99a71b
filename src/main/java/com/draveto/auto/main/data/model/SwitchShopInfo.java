/*
 * Holds a chain id and name that can be filled from JSON or passed between components as a
 * Parcelable. Two instances count as equal when their chain_id values match.
 */
package com.draveto.auto.main.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchShopInfo implements Parcelable {
    public long chain_id;
    public String chain_name;

    public SwitchShopInfo(long chain_id, String chain_name) {
        this.chain_id = chain_id;
        this.chain_name = chain_name;
    }

    public SwitchShopInfo() {
    }

    /**
     * Both keys are required. If chain_name is absent, getString throws JSONException after
     * chain_id has already been overwritten.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        this.chain_id = json.getLong("chain_id");
        this.chain_name = json.getString("chain_name");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, id then name, must match the read order in the private Parcel
        // constructor.
        dest.writeLong(this.chain_id);
        dest.writeString(this.chain_name);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SwitchShopInfo) {
            SwitchShopInfo info = (SwitchShopInfo) obj;
            // Names are ignored, so (5, "A") equals (5, "B"). Any other type falls back to Object
            // identity.
            return this.chain_id == info.chain_id;
        }
        return super.equals(obj);
    }

    private SwitchShopInfo(Parcel in) {
        this.chain_id = in.readLong();
        this.chain_name = in.readString();
    }

    public static final Creator<SwitchShopInfo> CREATOR = new Creator<SwitchShopInfo>() {
        @Override
        public SwitchShopInfo createFromParcel(Parcel source) {
            return new SwitchShopInfo(source);
        }

        @Override
        public SwitchShopInfo[] newArray(int size) {
            return new SwitchShopInfo[size];
        }
    };
}
