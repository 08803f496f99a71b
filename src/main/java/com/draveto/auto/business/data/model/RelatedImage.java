/*
 * Holds an image's id, thumbnail and full URLs and remark, read from JSON or copied through an
 * Android Parcel in one field order.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedImage {
    public long guid;
    public String thumbnail_url;
    public String url;
    public String remark;

    // should not store it
    public String localPath;

    /**
     * Starts every string empty rather than null. localPath is neither read from JSON nor written
     * to the parcel, so it stays empty after either reader.
     */
    public RelatedImage() {
        guid = 0;
        thumbnail_url = "";
        url = "";
        remark = "";
        localPath = "";
    }

    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        thumbnail_url = json.getString("thumbnail_url");
        url = json.getString("url");
        remark = json.getString("remark");
    }

    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        thumbnail_url = in.readString();
        url = in.readString();
        remark = in.readString();
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeString(thumbnail_url);
        out.writeString(url);
        out.writeString(remark);
    }
}
