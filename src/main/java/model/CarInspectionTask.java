package model;

import android.os.Parcel;

import com.draveto.auto.model.BaseRemindTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One annual-inspection reminder of /task/api/query_inspection_task/. remindTime is the
 * inspection expiry in seconds (0 = unset); the edit screen changes it and the remind request
 * sends it as remind_time.
 */
public class CarInspectionTask implements BaseRemindTaskBean {
    public long id;
    public String plateNum = "";
    public String ownerName = "";
    public String ownerPhone = "";
    public String brand = "";
    public String model = "";
    public long remindTime;
    public int remindCount;
    public String remark = "";
    public String notifyText = "";

    /**
     * guid and plate_num are required: getLong and getString throw JSONException when they are
     * missing. Every other field defaults to "" or 0, and notifyText keeps its value.
     */
    public void readFromJson(JSONObject obj) throws JSONException {
        id = obj.getLong("guid");
        plateNum = obj.getString("plate_num");
        ownerName = obj.optString("owner_name", "");
        ownerPhone = obj.optString("owner_phone", "");
        brand = obj.optString("brand", "");
        model = obj.optString("model", "");
        // Seconds; a missing key gives 0, the unset value.
        remindTime = obj.optLong("inspection_expire_ts");
        remindCount = obj.optInt("reply_count");
        remark = obj.optString("remark", "");
    }

    /** Same field order as readFromParcel. */
    public void writeToParcel(Parcel p) {
        p.writeLong(id);
        p.writeString(plateNum);
        p.writeString(ownerName);
        p.writeString(ownerPhone);
        p.writeString(brand);
        p.writeString(model);
        p.writeLong(remindTime);
        p.writeInt(remindCount);
        p.writeString(remark);
        // notifyText travels only through the parcel, never through JSON.
        p.writeString(notifyText);
    }

    public void readFromParcel(Parcel p) {
        // Reads every field in writeToParcel's order. A new field needs the same position in both
        // methods, or every later field is read wrongly.
        id = p.readLong();
        plateNum = p.readString();
        ownerName = p.readString();
        ownerPhone = p.readString();
        brand = p.readString();
        model = p.readString();
        remindTime = p.readLong();
        remindCount = p.readInt();
        remark = p.readString();
        notifyText = p.readString();
    }

    @Override
    public int getReply_count() {
        return remindCount;
    }

    @Override
    public String getOwner_name() {
        return ownerName;
    }

    @Override
    public String getPlate_num() {
        return plateNum;
    }

    @Override
    public String getBrand() {
        return brand;
    }

    @Override
    public String getOwner_phone() {
        return ownerPhone;
    }
}
