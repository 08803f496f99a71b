/*
 * Holds a vehicle's full record, including owner, identifiers and three expiry timestamps, and
 * turns it into short display strings. Data arrives by readFromJson or readFromParcel and leaves
 * by writeToParcel, whose field order readFromParcel mirrors. The phone number is private, reached
 * through getPhone_num and setPhone_num, which override the PhoneNumberIml base.
 */
package com.draveto.auto.business.data.model;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.draveto.auto.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfo extends PhoneNumberIml implements Serializable {
    /**
     * Codes stored in model; modelToString maps each to a string resource and any other value,
     * including the 0 of a fresh object, to an empty string.
     */
    public static final int MODEL_ORDINARY = 2001;
    public static final int MODEL_SUV = 2002;
    public static final int MODEL_OTHER = 2003;

    public String plate_num = "";
    public String owner_name = "";
    private String phone_num = "";
    public String brand = "";
    public int color;
    public int model;
    public String engine_num = "";
    public String vin = "";
    public boolean temp_flag;
    public long compulsory_ins_expire_ts;// 交强险到期时间
    public long commercial_ins_expire_ts;// 商业险到期时间
    public long inspection_expire_ts;   // 年检到期时间
    public String remark = "";

    /**
     * The plate part comes from plateNumberToString; vin follows only for a temporary car with a
     * non-empty vin, otherwise a non-empty brand does. With temp_flag set and vin empty, brand is
     * used; with both empty only the plate shows.
     */
    public String getCarBrief(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(plateNumberToString(context));
        if (temp_flag && !TextUtils.isEmpty(vin)) {
            sb.append(" | ");
            sb.append(vin);
        } else if (!TextUtils.isEmpty(brand)) {
            sb.append(" | ");
            sb.append(brand);
        }
        return sb.toString();
    }

    @Override
    public String getPhone_num() {
        return phone_num;
    }

    @Override
    public String getShowPhoneNum() {
        return optShowPhoneNum();
    }

    public String modelToString(Context context) {
        switch (model) {
            case MODEL_ORDINARY:
                return context.getString(R.string.car_model_ordinary);
            case MODEL_SUV:
                return context.getString(R.string.car_model_suv);
            case MODEL_OTHER:
                return context.getString(R.string.car_model_other);
            default:
                return "";
        }
    }

    @Deprecated
    public String plateNumberToString(Context context) {
        return plateNumberToString();
    }

    public void readFromJson(JSONObject obj) throws JSONException {
        // plate_num is the only optional key, and when absent the previous value stays; every
        // other key uses a throwing getter.
        if (obj.has("plate_num")) {
            plate_num = obj.getString("plate_num");
        }
        owner_name = obj.getString("owner_name");
        phone_num = obj.getString("phone_num");
        brand = obj.getString("brand");
        color = obj.getInt("color");
        model = obj.getInt("model");
        engine_num = obj.getString("engine_num");
        vin = obj.getString("vin");

        // Accepts a boolean or a number: an int 1 is not a boolean, so optBoolean falls back to
        // optInt and gives true, while a missing key gives false.
        temp_flag = obj.optBoolean("temp_flag", obj.optInt("temp_flag", 0) == 1);

        compulsory_ins_expire_ts = obj.getLong("compulsory_ins_expire_ts");
        commercial_ins_expire_ts = obj.getLong("commercial_ins_expire_ts");
        inspection_expire_ts = obj.getLong("inspection_expire_ts");
        remark = obj.getString("remark");
    }

    public void readFromParcel(Parcel parcel) {
        plate_num = parcel.readString();
        owner_name = parcel.readString();
        phone_num = parcel.readString();
        brand = parcel.readString();
        color = parcel.readInt();
        model = parcel.readInt();
        engine_num = parcel.readString();
        vin = parcel.readString();
        // remark comes before temp_flag here, unlike in the JSON reader; this order must match
        // writeToParcel, where temp_flag travels as an int 1 or 0.
        remark = parcel.readString();
        temp_flag = parcel.readInt() == 1;
        compulsory_ins_expire_ts = parcel.readLong();
        commercial_ins_expire_ts = parcel.readLong();
        inspection_expire_ts = parcel.readLong();
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public void writeToParcel(Parcel parcel) {
        parcel.writeString(plate_num);
        parcel.writeString(owner_name);
        parcel.writeString(phone_num);
        parcel.writeString(brand);
        parcel.writeInt(color);
        parcel.writeInt(model);
        parcel.writeString(engine_num);
        parcel.writeString(vin);
        parcel.writeString(remark);
        parcel.writeInt(temp_flag ? 1 : 0);
        parcel.writeLong(compulsory_ins_expire_ts);
        parcel.writeLong(commercial_ins_expire_ts);
        parcel.writeLong(inspection_expire_ts);
    }

    public String plateNumberToString() {
        // An empty plate, or one starting with t_, is shown as a fixed label instead of the stored
        // value, so t_123 never appears as written.
        if (TextUtils.isEmpty(plate_num) || plate_num.startsWith("t_")) {
            return "临牌";
        }
        return plate_num;
    }
}
