/*
 * A voucher bundle with id, name, remark, total price and a list of Voucher entries, read from
 * JSON or a Parcel and written back to a Parcel. In the parcel form the list size is written
 * before the entries, so the reader knows how many Voucher objects to rebuild.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageVoucher {
    public long id;
    public String name = "";
    public String remark = "";
    public double totalPrice;
    private int voucherListSize;
    public List<Voucher> voucherList = new ArrayList<>();

    public boolean isSelected = false;

    public void readFromJson(JSONObject json) throws JSONException {
        // isNull is also true when the key is missing. A payload without id therefore leaves every
        // field at its prior value, including the default empty strings and list.
        if (json.isNull("id")) {
            return;
        }
        this.id = json.getLong("id");
        this.name = json.getString("name");
        this.remark = json.getString("remark");
        this.totalPrice = json.getDouble("total_price");

        // The list is cleared first so a repeated read replaces it; a payload without voucher_list
        // leaves it empty.
        this.voucherList.clear();
        if (json.has("voucher_list")) {
            JSONArray voucherArray = json.getJSONArray("voucher_list");
            for (int i = 0; i < voucherArray.length(); ++i) {
                Voucher v = new Voucher();
                v.readFromJson(voucherArray.getJSONObject(i));
                this.voucherList.add(v);
            }
        }
    }

    public void readFromParcel(Parcel p) {
        this.id = p.readLong();
        this.name = p.readString();
        this.remark = p.readString();
        this.totalPrice = p.readDouble();

        // The count read here bounds the loop, so it must match what writeToParcel stored before
        // the entries.
        this.voucherListSize = p.readInt();
        this.voucherList.clear();
        for (int i = 0; i < this.voucherListSize; ++i) {
            Voucher item = new Voucher();
            item.readFromParcel(p);
            this.voucherList.add(item);
        }
    }

    public void writeToParcel(Parcel p) {
        p.writeLong(this.id);
        p.writeString(this.name);
        p.writeString(this.remark);
        p.writeDouble(this.totalPrice);

        // The size is written before the entries. For example, two vouchers write 2 followed by
        // each voucher's fields, and readFromParcel then loops twice.
        this.voucherListSize = this.voucherList.size();
        p.writeInt(this.voucherListSize);
        for (int i = 0; i < this.voucherListSize; ++i) {
            Voucher voucher = this.voucherList.get(i);
            voucher.writeToParcel(p);
        }
    }
}
