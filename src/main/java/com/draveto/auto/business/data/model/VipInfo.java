/*
 * A member record with card number, category, phone, plates and remark, filled from JSON or a
 * Parcel and searchable by keywords. The phone number is private and is exposed through the getter
 * that the parent class declares, while getShowPhoneNum delegates to the inherited
 * optShowPhoneNum.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfo extends PhoneNumberIml {
    public long guid;
    public String category_name = "";
    public String card_num = "";
    private String phone_num = "";
    public String name = "";
    public String plate_num_list = "";
    public String remark = "";

    @Override
    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String mPhoneNum) {
        phone_num = mPhoneNum;
    }

    @Override
    public String getShowPhoneNum() {
        return optShowPhoneNum();
    }

    /**
     * Joins name, category, card number, phone, plates and remark with no separator, lowercases
     * the result, and returns true only if every key appears in it; an empty key list returns
     * true. Keys are used as given, so they should already be lowercase.
     */
    public boolean match(ArrayList<String> keys) {
        int keysSize = keys.size();
        if (keysSize == 0) {
            return true;
        }
        String searchField = "";
        searchField += this.name;
        searchField += this.category_name;
        searchField += this.card_num;
        searchField += phone_num;
        searchField += plate_num_list;
        searchField += remark;

        boolean matchAll = true;
        searchField = searchField.toLowerCase();
        for (String key : keys) {
            if (!searchField.contains(key)) {
                matchAll = false;
            }
        }
        return matchAll;
    }

    /**
     * guid, card_num, phone_num and name are required; the category comes from "category_name" if
     * present, otherwise from "category", and otherwise stays "".
     */
    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        if (json.has("category_name")) {
            category_name = json.getString("category_name");
        } else if (json.has("category")) {
            category_name = json.getString("category");
        }
        card_num = json.getString("card_num");
        phone_num = json.getString("phone_num");
        name = json.getString("name");
        if (json.has("plate_num_list")) {
            plate_num_list = json.getString("plate_num_list");
        }
        if (json.has("remark")) {
            remark = json.getString("remark");
        }
    }

    /**
     * remark is written before plate_num_list, unlike the field order; readFromParcel follows the
     * same order, so the two methods must change together.
     */
    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeString(category_name);
        out.writeString(card_num);
        out.writeString(phone_num);
        out.writeString(name);
        out.writeString(remark);
        out.writeString(plate_num_list);
    }

    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        category_name = in.readString();
        card_num = in.readString();
        phone_num = in.readString();
        name = in.readString();
        remark = in.readString();
        plate_num_list = in.readString();
    }
}
