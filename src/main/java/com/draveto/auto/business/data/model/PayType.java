/*
 * Holds a payment type read from JSON or from a cached object stream, and reports whether its
 * inter_id is one of a fixed set of built-in codes. The cache write and read use the same order: a
 * long, then a UTF string, then an int.
 */
package com.draveto.auto.business.data.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PayType {

    public long guid;
    public String name;
    public int inter_id;//内置支付类型ID

    /**
     * True only for inter_id 100200 through 100208 inclusive; any other value, including 0, gives
     * false.
     */
    public boolean isInterType() {
        switch (inter_id) {
            case 100200:
            case 100201:
            case 100202:
            case 100203:
            case 100204:
            case 100205:
            case 100206:
            case 100207:
            case 100208:
                return true;
        }
        return false;
    }


    public void readFromCache(ObjectInputStream ois) throws IOException {
        guid = ois.readLong();
        name = ois.readUTF();
        inter_id = ois.readInt();
    }

    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        name = json.getString("name");
        inter_id = json.getInt("inter_id");
    }

    public void writeToCache(ObjectOutputStream oos) throws IOException {
        oos.writeLong(guid);
        oos.writeUTF(name);
        oos.writeInt(inter_id);
    }
}
