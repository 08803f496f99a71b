/*
 * Holds a party's guid, name, remark and optional inter id, read from JSON or carried through a
 * parcel.
 */
package app.ui2;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyInfo {
    public long guid;
    public String name;
    public String remark;
    public long interId;

    public PartyInfo() {
        name = "";
        remark = "";
    }

    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        name = json.getString("name");
        // inter_id is optional and stays 0 when absent. remark is never read from JSON, so it
        // keeps its empty default.
        if (json.has("inter_id")) {
            interId = json.getLong("inter_id");
        }
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    public void readFromParcel(Parcel in){
        guid = in.readLong();
        name = in.readString();
        interId = in.readLong();
        remark = in.readString();
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeString(name);
        out.writeLong(interId);
        out.writeString(remark);
    }

}
