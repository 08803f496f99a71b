/*
 * Models a stock item that can be searched, cached, parcelled and turned into an order line. match
 * tests search words against the item's text fields, and toOrder builds an EntityOrder from the
 * chosen quantity. Three serial forms exist: a cache stream, JSON and a Parcel. Each reader must
 * consume fields in the same order as its writer, and the parcel form writes two more values than
 * the cache form, selected_count and entity_category_id, at the end.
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

public class EntityItem {

    public long guid;
    public String name = ""; // 名称
    public String model = ""; // 型号
    public String category_name = ""; // 分类名称
    public String bar_code = "";//条码
    public String car_model = "";
    public String remark = "";
    //用于搜索匹配的商品缩写
    public String name_abbr = "";

    public double count; // 库存剩余
    public double last_purchase_price; // 上次采购价
    public double deduct; // 提成
    public double sale_price; // 售价
    public int weight; // 权重
    public int alert_count; // 预警值

    public long entity_category_id;
    public double selected_count; // 入库数量
    public long entry_order_id;

    public boolean selected;

    /**
     * Returns true only if every word is a substring of the item's joined, lowercased text, and an
     * empty list matches every item. Words are compared as given, so they must already be
     * lowercase to match. Fields are joined without separators, so a word can span two fields:
     * name "ab" and remark "cd" give "abcd", which contains "bc".
     */
    public boolean match(ArrayList<String> words) {
        int wordsTotal = words.size();
        if (wordsTotal == 0) {
            return true;
        }

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            sb.append(name);
        }
        if (!TextUtils.isEmpty(remark)) {
            sb.append(remark);
        }
        if (!TextUtils.isEmpty(model)) {
            sb.append(model);
        }
        if (!TextUtils.isEmpty(car_model)) {
            sb.append(car_model);
        }
        if (!TextUtils.isEmpty(category_name)) {
            sb.append(category_name);
        }
        if (!TextUtils.isEmpty(name_abbr)) {
            sb.append(name_abbr);
        }
        String joinName = sb.toString().toLowerCase();
        int matchCount = 0;
        for (String word : words) {
            if (joinName.contains(word)) {
                matchCount++;
            }
        }
        return (matchCount == wordsTotal);
    }

    /**
     * Reads the fields in exactly the order writeToCache writes them. It does not read
     * selected_count or entity_category_id, so those keep their current values.
     */
    public void readFromCache(ObjectInputStream ois) throws IOException {
        guid = ois.readLong();
        name = ois.readUTF();
        remark = ois.readUTF();
        model = ois.readUTF();
        category_name = ois.readUTF();
        sale_price = ois.readDouble();
        deduct = ois.readDouble();
        last_purchase_price = ois.readDouble();
        count = ois.readDouble();
        weight = ois.readInt();
        car_model = ois.readUTF();
        bar_code = ois.readUTF();
        alert_count = ois.readInt();
    }

    /**
     * Only guid, name and model are required. Every other key is read only when present, so a
     * missing key leaves the field's current value, such as an empty string or 0. weight is not
     * read from JSON.
     */
    public void readFromJson(JSONObject object) throws JSONException {
        guid = object.getLong("guid");
        name = object.getString("name");
        model = object.getString("model");
        if (object.has("category_name")) {
            category_name = object.getString("category_name");
        }
        if (object.has("last_purchase_price")) {
            last_purchase_price = object.getDouble("last_purchase_price");
        }
        if (object.has("deduct")) {
            deduct = object.getDouble("deduct");
        }
        if (object.has("alert_count")) {
            alert_count = object.getInt("alert_count");
        }
        if (object.has("bar_code")) {
            bar_code = object.getString("bar_code");
        }
        if (object.has("sale_price")) {
            sale_price = object.getDouble("sale_price");
        }
        if (object.has("count")) {
            count = object.getDouble("count");
        }
        if (object.has("remark")) {
            remark = object.getString("remark");
        }
        if (object.has("car_model")) {
            car_model = object.getString("car_model");
        }
    }

    /**
     * Mirrors writeToParcel field by field, including the trailing selected_count and
     * entity_category_id.
     */
    public void readFromParcel(Parcel source) {
        guid = source.readLong();
        name = source.readString();
        remark = source.readString();
        model = source.readString();
        category_name = source.readString();
        sale_price = source.readDouble();
        deduct = source.readDouble();
        last_purchase_price = source.readDouble();
        count = source.readDouble();
        weight = source.readInt();
        car_model = source.readString();
        bar_code = source.readString();
        alert_count = source.readInt();
        selected_count = source.readDouble();
        entity_category_id = source.readLong();
    }

    public EntityItem() {
    }

    /**
     * Builds an order line for the quantity picked, selected_count, not the stock count. payable
     * is price times that quantity, so sale_price 12.5 and selected_count 4 give payable 50.
     */
    public EntityOrder toOrder() {
        EntityOrder order = new EntityOrder();
        order.entity_guid = guid;
        order.name = name;
        order.sale_price = sale_price;
        order.model = model;
        order.count = selected_count;
        order.payable = order.sale_price * order.count; // 使用售价计算应付
        return order;
    }

    /**
     * writeUTF needs non-null strings, so every string field must be non-null before caching.
     */
    public void writeToCache(ObjectOutputStream oos) throws IOException {
        oos.writeLong(guid);
        oos.writeUTF(name);
        oos.writeUTF(remark);
        oos.writeUTF(model);
        oos.writeUTF(category_name);
        oos.writeDouble(sale_price);
        oos.writeDouble(deduct);
        oos.writeDouble(last_purchase_price);
        oos.writeDouble(count);
        oos.writeInt(weight);
        oos.writeUTF(car_model);
        oos.writeUTF(bar_code);
        oos.writeInt(alert_count);
    }

    public void writeToParcel(Parcel dest) {
        dest.writeLong(guid);
        dest.writeString(name);
        dest.writeString(remark);
        dest.writeString(model);
        dest.writeString(category_name);
        dest.writeDouble(sale_price);
        dest.writeDouble(deduct);
        dest.writeDouble(last_purchase_price);
        dest.writeDouble(count);
        dest.writeInt(weight);
        dest.writeString(car_model);
        dest.writeString(bar_code);
        dest.writeInt(alert_count);
        dest.writeDouble(selected_count);
        dest.writeLong(entity_category_id);
    }
}
