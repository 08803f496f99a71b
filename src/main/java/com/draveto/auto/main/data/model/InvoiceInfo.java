package com.draveto.auto.main.data.model;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * The shop's invoice title ("invoice" of query_invoice, fields of the invoice submit). type is
 * the title_type: "0" a company, "1" a person.
 */
public class InvoiceInfo {
    public String type = "0";
    public String title = "";
    public String taxNumber = "";
    public String address = "";
    public String phone = "";
    public String bank = "";
    public String account = "";
    public String remark = "";

    public void readFromJson(JSONObject obj) {
        // A missing title_type keeps the current type (default "0", a company). The other fields
        // become "" when missing, because optString returns an empty string.
        type = obj.optString("title_type", type);
        title = obj.optString("title");
        taxNumber = obj.optString("tax_no");
        address = obj.optString("address");
        phone = obj.optString("phone");
        bank = obj.optString("bank_type");
        account = obj.optString("bank_no");
        remark = obj.optString("remark");
    }

    /**
     * The write order must match readFromParcel field for field; a new field goes at the same
     * place in both.
     */
    public void writeToParcel(Parcel dest) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(taxNumber);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(bank);
        dest.writeString(account);
        dest.writeString(remark);
    }

    public void readFromParcel(Parcel in) {
        type = in.readString();
        title = in.readString();
        taxNumber = in.readString();
        address = in.readString();
        phone = in.readString();
        bank = in.readString();
        account = in.readString();
        remark = in.readString();
    }
}
