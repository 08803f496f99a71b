/*
 * Holds a contact's fields, moves them between JSON, object streams and parcels, and filters
 * contacts by keyword. The stream and parcel readers expect the exact order their writers use:
 * guid, name, remark, contact, address, phone, telephone, nameAbbr. A change to one side must be
 * matched on the other.
 */
package app.ui2;

import android.os.Parcel;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo {
    public long guid;
    public String name;
    public String remark;
    public String contact;
    public String address;
    public String phone;
    public String nameAbbr;
    public String telephone;

    {
        name = "";
        remark = "";
        contact = "";
        address = "";
        phone = "";
        telephone = "";
        nameAbbr = "";
    }

    /**
     * An empty keyword list matches everything; otherwise every keyword must be a substring of the
     * joined, lowercased field text.
     */
    public boolean matchesKeywords(ArrayList<String> keywords) {
        if (keywords.size() == 0) {
            return true;
        }
        // Fields are joined without separators, so a keyword can match across two fields: name
        // "Li" and remark "Ming" give "liming", which contains "im".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            builder.append(name);
        }
        if (!TextUtils.isEmpty(remark)) {
            builder.append(remark);
        }
        if (!TextUtils.isEmpty(contact)) {
            builder.append(contact);
        }
        if (!TextUtils.isEmpty(address)) {
            builder.append(address);
        }
        if (!TextUtils.isEmpty(phone)) {
            builder.append(phone);
        }
        if (!TextUtils.isEmpty(telephone)) {
            builder.append(telephone);
        }
        if (!TextUtils.isEmpty(nameAbbr)) {
            builder.append(nameAbbr);
        }

        String valuesInLowerCase = builder.toString().toLowerCase();
        boolean matched = true;
        // Keywords are compared as given against the lowercased text, and the loop checks all of
        // them even after a miss.
        for (String keyword : keywords) {
            matched &= valuesInLowerCase.contains(keyword);
        }
        return matched;
    }

    public void readFromStream(ObjectInputStream in) throws IOException {
        guid = in.readLong();
        name = in.readUTF();
        remark = in.readUTF();
        contact = in.readUTF();
        address = in.readUTF();
        phone = in.readUTF();
        telephone = in.readUTF();
        nameAbbr = in.readUTF();
    }

    /**
     * Every key is required. A missing one throws JSONException, and the fields read before it
     * have already been changed.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        name = json.getString("name");
        remark = json.getString("remark");
        contact = json.getString("contact");
        address = json.getString("address");
        phone = json.getString("phone");
        telephone = json.getString("telephone");
        nameAbbr = json.getString("name_abbr");
    }

    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        name = in.readString();
        remark = in.readString();
        contact = in.readString();
        address = in.readString();
        phone = in.readString();
        telephone = in.readString();
        nameAbbr = in.readString();
    }

    public void writeToStream(ObjectOutputStream out) throws IOException{
        out.writeLong(guid);
        out.writeUTF(name);
        out.writeUTF(remark);
        out.writeUTF(contact);
        out.writeUTF(address);
        out.writeUTF(phone);
        out.writeUTF(telephone);
        out.writeUTF(nameAbbr);
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeString(name);
        out.writeString(remark);
        out.writeString(contact);
        out.writeString(address);
        out.writeString(phone);
        out.writeString(telephone);
        out.writeString(nameAbbr);
    }
}
