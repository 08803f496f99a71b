/*
 * Holds the metadata for one app release. It is filled from a JSON object or a Parcel. It can turn
 * itself into a DownloadEntry whose cached file name comes from an MD5 of the download URL and
 * size.
 */
package com.draveto.auto.main.data.model;

import android.os.Parcel;

import com.draveto.auto.InitApp;
import com.draveto.auto.service.DownloadEntry;

import app.util2.AssetUtil;
import app.util2.HashUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersion {
    public int versionCode;
    public long size;
    public long updateTimestamp;
    public String channel;
    public String cdnUrl;
    public String description;
    public int forceUpdate;

    public DownloadEntry toDownloadEntry() {
        // The MD5 hex of cdnUrl followed by the size names the cached file and also serves as the
        // entry id. The same URL with a different size therefore gets a separate file. For
        // example, a 5000-byte release hashes the URL with "5000" appended and is saved in the
        // cache directory as that hash plus ".apk".
        String hashVid = HashUtils.md5Hex(cdnUrl + size);
        String saveName = "/" + hashVid + ".apk";
        String filePath = AssetUtil.getCacheFile(InitApp.getContext(), saveName).getAbsolutePath();
        return new DownloadEntry(cdnUrl, filePath, size, getVersionName(), hashVid);
    }

    /**
     * Splits versionCode into three decimal parts with no zero padding. For 1002003:
     * 1002003/1000000 gives 1, (1002003%1000000)/1000 gives 2, and 1002003%1000 gives 3, so the
     * result is "1.2.3".
     */
    public String getVersionName() {
        return (versionCode / 1000000) + "."
                + ((versionCode % 1000000) / 1000) + "."
                + (versionCode % 1000);
    }

    /**
     * Every key is required. A missing key makes the getter throw JSONException, and any fields
     * read before it stay updated. The force flag comes from the "force" key.
     */
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        versionCode = jsonObject.getInt("version_code");
        size = jsonObject.getLong("size");
        updateTimestamp = jsonObject.getLong("update_timestamp");
        channel = jsonObject.getString("channel");
        cdnUrl = jsonObject.getString("cdn_url");
        description = jsonObject.getString("description");
        forceUpdate = jsonObject.getInt("force");
    }

    // Parcel --------------------------------------------------------------------------------------

    public void writeToParcel(Parcel parcel) {
        // The write order must match readFromParcel exactly, because a Parcel is read back by
        // position, not by name.
        parcel.writeInt(versionCode);
        parcel.writeLong(size);
        parcel.writeLong(updateTimestamp);
        parcel.writeString(channel);
        parcel.writeString(cdnUrl);
        parcel.writeString(description);
        parcel.writeInt(forceUpdate);
    }

    public void readFromParcel(Parcel parcel) {
        versionCode = parcel.readInt();
        size = parcel.readLong();
        updateTimestamp = parcel.readLong();
        channel = parcel.readString();
        cdnUrl = parcel.readString();
        description = parcel.readString();
        forceUpdate = parcel.readInt();
    }
}
