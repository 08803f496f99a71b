package vip;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An income/expense (ticket) category: guid and name. Passed between screens as parcel bytes.
 */
public class VipBrief {
    /**
     * Stays -1 until readFromJson or readFromParcel sets it.
     */
    public long guid = -1;
    public String name = "";

    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        name = json.getString("name");
    }

    /** All keywords must be contained in the lowercase name. */
    public boolean matchesKeywords(ArrayList<String> keywords) {
        // Keywords are not lowercased here, so callers must pass them in lowercase. An empty list
        // matches every name.
        String text = name == null ? "" : name.toLowerCase();
        for (String keyword : keywords) {
            if (!text.contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    /** Order must match writeToParcel. */
    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        // readString returns null when null was written. matchesKeywords treats a null name as
        // empty.
        name = in.readString();
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeString(name);
    }
}
