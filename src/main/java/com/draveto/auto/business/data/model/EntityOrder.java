/*
 * Models one sold line on an order, with price, quantity, payable amount, deduction settings and a
 * list of DeductInfo entries. It is filled from JSON or a Parcel and written back to a Parcel.
 * getCopy gives a separate instance, and getSaleTotal and needShowDeductTip derive display values
 * from the stored fields. The parcel layout is the scalar fields, then the DeductInfo count, then
 * each entry, and readFromParcel relies on that exact order.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityOrder {

    public long guid;
    public long entity_guid;
    public String name; // 名称
    public String model; // 型号
    public String salesman = ""; // 销售员
    public String remark = ""; // 备注

    public double sale_price; // 售价
    public double count; // 数量
    public double payable; // 应付

    public int deduct_type;
    public int enable_deduct;//是否开启提成扣除传 0：未开启 1：开启
    public ArrayList<DeductInfo> saleDeductList = new ArrayList<>();
    public String extraInfo = "";
    public int is_manual_out;//是否手动出库 0：有提成入库 1：手动出库（无提成入库）

    public EntityOrder() {
    }

    /**
     * Copies the scalar fields into a new order.
     */
    public EntityOrder getCopy() {
        EntityOrder order = new EntityOrder();
        order.guid = guid;
        order.entity_guid = entity_guid;
        order.name = name;
        order.model = model;
        order.salesman = salesman;
        order.remark = remark;
        order.sale_price = sale_price;
        order.count = count;
        order.payable = payable;
        order.deduct_type = deduct_type;
        order.enable_deduct = enable_deduct;
        order.is_manual_out = is_manual_out;
        return order;
    }

    /**
     * Returns the larger of price times count and payable. With sale_price 10 and count 3 the
     * product is 30, so payable 35 returns 35 while payable 25 returns 30.
     */
    public double getSaleTotal() {
        double calc = sale_price * count;
        return (calc < payable ? payable : calc);
    }

    public boolean isManualOut() {
        return is_manual_out == 1;
    }

    /**
     * 是否需要显示提成说明
     */
    public boolean needShowDeductTip() {
        // True only when enable_deduct is 1 and deduct_type is 102 or 103; any other combination
        // returns false.
        if (enable_deduct == 1 && (deduct_type == 102 || deduct_type == 103)) {
            return true;
        }
        return false;
    }

    /**
     * name, guid, entity_guid, payable, count, model, salesman, remark and sale_price are required
     * and throw JSONException when missing. The three int flags default to 0 through optInt.
     */
    public void readFromJson(JSONObject object) throws JSONException {
        name = object.getString("name");
        guid = object.getLong("guid");
        entity_guid = object.getLong("entity_guid");
        payable = object.getDouble("payable");
        count = object.getDouble("count");
        model = object.getString("model");
        salesman = object.getString("salesman");
        remark = object.getString("remark");
        sale_price = object.getDouble("sale_price");

        deduct_type = object.optInt("deduct_type");
        enable_deduct = object.optInt("enable_deduct");
        is_manual_out = object.optInt("is_manual_out");
        // Entries are appended to saleDeductList without clearing it, so reading twice into one
        // instance keeps both sets.
        if (object.has("saler_list")) {
            JSONArray saleDeductArray = object.getJSONArray("saler_list");
            for (int i = 0; i < saleDeductArray.length(); ++i) {
                JSONObject innerObject = saleDeductArray.getJSONObject(i);
                DeductInfo deductInfo = new DeductInfo();
                deductInfo.readFromJson(innerObject);
                saleDeductList.add(deductInfo);
            }
        }
    }

    public void readFromParcel(Parcel source) {
        guid = source.readLong();
        entity_guid = source.readLong();
        name = source.readString();
        model = source.readString();
        salesman = source.readString();
        remark = source.readString();
        sale_price = source.readDouble();
        count = source.readDouble();
        payable = source.readDouble();
        deduct_type = source.readInt();
        enable_deduct = source.readInt();
        is_manual_out = source.readInt();
        // The entry count written by writeToParcel tells how many DeductInfo records follow, and
        // each record reads its own fields from the same parcel.
        int saleDeductSize = source.readInt();
        for (int i = 0; i < saleDeductSize; ++i) {
            DeductInfo deductInfo = new DeductInfo();
            deductInfo.readFromParcel(source);
            saleDeductList.add(deductInfo);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder("(pid:").append(guid)
                .append(" name:").append(name).append(" count:").append(sale_price).append(")").toString();
    }

    public void writeToParcel(Parcel dest) {
        dest.writeLong(guid);
        dest.writeLong(entity_guid);
        dest.writeString(name);
        dest.writeString(model);
        dest.writeString(salesman);
        dest.writeString(remark);
        dest.writeDouble(sale_price);
        dest.writeDouble(count);
        dest.writeDouble(payable);
        dest.writeInt(deduct_type);
        dest.writeInt(enable_deduct);
        dest.writeInt(is_manual_out);
        dest.writeInt(saleDeductList.size());
        for (DeductInfo deductInfo : saleDeductList) {
            deductInfo.writeToParcel(dest);
        }
    }
}
