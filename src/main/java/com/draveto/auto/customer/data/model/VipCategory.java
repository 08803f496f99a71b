/*
 * A customer category with guid and name. It can be read from JSON, a Parcel or an object-stream
 * cache, and written to the latter two, in guid then name order each time.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VipCategory {
    /**
     * Stays -1 until one of the read methods runs.
     */
    public long guid = -1;
    public String name;

    public void readFromCache(ObjectInputStream in) throws IOException {
        this.guid = in.readLong();
        this.name = in.readUTF();
    }

    public void readFromJson(JSONObject json) throws JSONException {
        this.guid = json.getLong("guid");
        this.name = json.getString("name");
    }

    public void readFromParcel(Parcel parcel) {
        this.guid = parcel.readLong();
        this.name = parcel.readString();
    }

    /**
     * writeUTF throws NullPointerException when name is null, so name must be set before caching.
     */
    public void writeToCache(ObjectOutputStream out) throws IOException {
        out.writeLong(this.guid);
        out.writeUTF(this.name);
    }

    public void writeToParcel(Parcel parcel) {
        parcel.writeLong(this.guid);
        parcel.writeString(this.name);
    }
}
