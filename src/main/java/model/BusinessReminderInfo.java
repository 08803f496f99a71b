package model;

import android.os.Parcel;

import com.draveto.auto.model.BaseRemindTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One insurance-expiry reminder of /task/api/query_insurance_task/. remindTime is the compulsory
 * (交强险) expiry and businessTime the commercial (商业险) expiry, both in seconds, 0 = unset; the
 * edit screen changes them and the remind request sends them as compulsory_date/commercial_date.
 */
public class BusinessReminderInfo implements BaseRemindTaskBean {
    public long id;
    public String plateNum = "";
    public String ownerName = "";
    public String phone = "";
    public String brand = "";
    public String model = "";
    public long remindTime;
    public long businessTime;
    public String compulsoryContent = "";
    public String commercialContent = "";
    public int remindCount;
    public String remark = "";
    public String notifyText = "";

    /**
     * guid and plate_num are required: getLong and getString throw JSONException when they are
     * missing. Every other field defaults to "" or 0, and notifyText is not read here at all.
     */
    public void readFromJson(JSONObject obj) throws JSONException {
        id = obj.getLong("guid");
        plateNum = obj.getString("plate_num");
        ownerName = obj.optString("owner_name", "");
        phone = obj.optString("owner_phone", "");
        brand = obj.optString("brand", "");
        model = obj.optString("model", "");
        // Seconds; a missing key gives 0, the unset value.
        remindTime = obj.optLong("compulsory_expire_ts");
        businessTime = obj.optLong("commercial_expire_ts");
        compulsoryContent = obj.optString("compulsory_content", "");
        commercialContent = obj.optString("commercial_content", "");
        // reply_count is kept as remindCount and returned by getReply_count.
        remindCount = obj.optInt("reply_count");
        remark = obj.optString("remark", "");
    }

    /** Same field order as readFromParcel. */
    public void writeTo(Parcel p) {
        p.writeLong(id);
        p.writeString(plateNum);
        p.writeString(ownerName);
        p.writeString(phone);
        p.writeString(brand);
        p.writeString(model);
        p.writeLong(remindTime);
        p.writeLong(businessTime);
        p.writeString(compulsoryContent);
        p.writeString(commercialContent);
        p.writeInt(remindCount);
        p.writeString(remark);
        // notifyText travels only through the parcel, never through JSON.
        p.writeString(notifyText);
    }

    public void readFromParcel(Parcel p) {
        // Reads every field in writeTo's order. A new field needs the same position in both
        // methods, or every later field is read wrongly.
        id = p.readLong();
        plateNum = p.readString();
        ownerName = p.readString();
        phone = p.readString();
        brand = p.readString();
        model = p.readString();
        remindTime = p.readLong();
        businessTime = p.readLong();
        compulsoryContent = p.readString();
        commercialContent = p.readString();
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
        return phone;
    }
}
