/*
 * Booking record filled from a server JSON object or an Android Parcel, written back to a Parcel,
 * and compared by guid. The JSON and parcel methods carry the same ten fields, and remark is
 * optional only in JSON; the other fields are set elsewhere.
 */
package model;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookTask implements Serializable {
    public long guid;

    public String phoneNum = "";
    public String bookDate = "";
    public String bookService = "";
    public String plateNum = "";
    public long createTimestamp;
    /**
     * lastTimestamp and placeholder are never touched by the methods below and keep their defaults
     * unless assigned directly.
     */
    public long lastTimestamp = 0;
    public int doneFlag;
    public int exist;
    public String placeholder = "";

    // 备注
    public String remark = "";
    // 卡号
    public String cardNum = "";
    // 是否标注
    public boolean flagged = false;
    /** Reply screen (ReservationFragment): booked time in seconds, reply title, shop name and address. Not in JSON or parcel. */
    public long bookTime;
    public String title = "";
    public String chainName = "";
    public String address = "";

    public void readFromJson(JSONObject jsObj) throws JSONException {
        // Every key except remark is required: the getters throw JSONException when one is
        // missing, and the fields assigned before the failure stay changed.
        guid = jsObj.getLong("guid");

        phoneNum = jsObj.getString("phone_num");
        cardNum = jsObj.getString("card_num");
        bookDate = jsObj.getString("book_dt");
        bookService = jsObj.getString("book_service");
        createTimestamp = jsObj.getLong("create_timestamp");
        doneFlag = jsObj.getInt("done_flag");

        // Plate number and exist come from the nested car_info object, not from the top level.
        JSONObject carInfo = jsObj.getJSONObject("car_info");

        plateNum = carInfo.getString("plate_num");
        exist = carInfo.getInt("exist");

        remark = jsObj.optString("remark", "");
    }

    /**
     * Reads must follow writeToParcel's exact order, with cardNum after exist; reordering either
     * side shifts every later field.
     */
    public void readFromParcel(Parcel pcl) {
        guid = pcl.readLong();
        phoneNum = pcl.readString();
        bookDate = pcl.readString();
        bookService = pcl.readString();
        plateNum = pcl.readString();
        createTimestamp = pcl.readLong();
        doneFlag = pcl.readInt();
        exist = pcl.readInt();
        cardNum = pcl.readString();
        remark = pcl.readString();
    }

    public void writeToParcel(Parcel pcl) {
        pcl.writeLong(guid);
        pcl.writeString(phoneNum);
        pcl.writeString(bookDate);
        pcl.writeString(bookService);
        pcl.writeString(plateNum);
        pcl.writeLong(createTimestamp);
        pcl.writeInt(doneFlag);
        pcl.writeInt(exist);
        pcl.writeString(cardNum);
        pcl.writeString(remark);
    }

    @Override
    public boolean equals(Object o) {
        // Two tasks are equal when their guids match, whatever their other fields; any other
        // object falls back to identity.
        if (o instanceof BookTask) {
            BookTask ds = (BookTask) o;

            return guid == ds.guid;
        }
        return super.equals(o);
    }
}
