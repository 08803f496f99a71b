/*
 * A service offering with price, duration and weight, filled from JSON and written to an
 * object-stream cache or a Parcel; it can test itself against search keywords and turn itself into
 * a new ServiceOrder.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceItem {
    public long guid;
    public String name;
    public String name_abbr = "";
    public double price;
    public String description = "";
    public int time;
    public int weight;

    public long cycle;
    public double deduct;

    /**
     * Returns true only when every key is a substring of name followed by name_abbr, lowercased;
     * an empty key list matches everything. Keys are not lowercased here, so they are expected in
     * lowercase: name "Wash" with abbr "XC" gives "washxc", which keys ["wash","xc"] match but
     * ["Wash"] does not.
     */
    public boolean match( ArrayList<String> keys){
        int keysSize = keys.size();
        if(keysSize == 0) {
            return true;
        }

        boolean partMatch = true;
        StringBuilder sbName = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            sbName.append(name);
        }
        if (!TextUtils.isEmpty(name_abbr)) {
            sbName.append(name_abbr);
        }
        String name = sbName.toString().toLowerCase();
        for (String key : keys) {
            if (!name.contains(key)) {
                partMatch = false;
            }
        }

        return partMatch;
    }

    /**
     * name and guid are required and throw JSONException if absent; the other keys are read only
     * when present, so missing ones keep their current values. The JSON key "duration" fills time.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        name = json.getString("name");
        guid = json.getLong("guid");
        if (json.has("price")){
            price = json.getDouble("price");
        }
        if (json.has("duration")){
            time = json.getInt("duration");
        }
        if (json.has("weight")){
            weight = json.getInt("weight");
        }
        if (json.has("name_abbr")){
            name_abbr = json.getString("name_abbr");
        }
    }

    /**
     * Writes guid, name, price, time and weight in the order readFromCache reads them; writeUTF
     * throws NullPointerException for a null name.
     */
    public void writeToCache(ObjectOutputStream oos) throws IOException {
        oos.writeLong(guid);
        oos.writeUTF(name);
        oos.writeDouble(price);
        oos.writeInt(time);
        oos.writeInt(weight);
    }

    public void readFromCache(ObjectInputStream ois) throws IOException {
        guid = ois.readLong();
        name = ois.readUTF();
        price = ois.readDouble();
        time = ois.readInt();
        weight = ois.readInt();
    }

    /**
     * The new order gets this item's guid, its name, and its price as payable; every other order
     * field keeps the ServiceOrder defaults.
     */
    public ServiceOrder toOrder() {
        ServiceOrder o = new ServiceOrder();
        o.service_item_guid = guid;
        o.service_item_name = name;
        o.payable = price;
        return o;
    }

    @Override
    public String toString() {
        return "(guid:" + guid + " name:" + name + " count:" + price + ")";
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeString(name);
        out.writeDouble(price);
        out.writeInt(time);
        out.writeInt(weight);
    }

    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        name = in.readString();
        price = in.readDouble();
        time = in.readInt();
        weight = in.readInt();
    }
}
