/*
 * Describes one payment line: how much was paid, by which pay type, and which service, entity,
 * coupon or voucher it relates to. readFromJson fills it from a JSON object and leaves defaults in
 * place for absent optional keys. The parcel methods copy a fixed field list in one shared order.
 * status holds one of the codes in CODE.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class PayItem {
    /**
     * Result codes stored in status: 250 unknown, 251 failed, 252 cancelled, 200 success and 202
     * for a missing data object.
     */
    public static class CODE{
        public static int UNKNOWN = 0xFA;//250 未知异常
        public static int CANCEL = 0xFC;//252 取消
        public static int FAIL = 0xFB;//251 操作失败
        public static int SUCCESS = 200;//操作成功
        public static int NOT_EXIST = 202;//202找不到数据对象
    }

    public long guid = -1;
    public long pay_type_guid;
    public String pay_type_name = "";
    public String pay_account = "";
    public String remark = "";
    public double pay_amount;
    public long purchase_service_guid;
    public long purchase_entity_id;
    public long service_item_guid = -1;
    public String service_item_name = "";
    public long entity_guid = -1;
    public String entity_name = "";
    public String entity_model = "";
    public long coupon_id;
    public String coupon_name = "";
    public double card_remaining;

    public int pay_type_inter_id;
    public long pay_ts;
    public String bar_code = "";
    /**
     * Stays UNKNOWN until read; readFromJson turns a missing "status" key into SUCCESS instead.
     */
    public int status = CODE.UNKNOWN;
    public long vip_voucher_id;//会员卡券id
    public String voucher_name = "";//会员卡券名称

    public int is_discount;    // 是否是折扣付款

    /**
     * Required keys are guid, pay_type_guid, pay_type_name, pay_account, remark and price, and
     * getLong or getString throws JSONException if one is missing. The amount comes from the
     * "price" key. Other keys are optional and keep the field defaults when absent, so
     * service_item_guid and entity_guid stay -1. coupon_id, card_remaining, bar_code,
     * vip_voucher_id and the purchase ids are not read from JSON.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        pay_type_guid = json.getLong("pay_type_guid");
        pay_type_name = json.getString("pay_type_name");
        pay_account = json.getString("pay_account");
        remark = json.getString("remark");
        pay_amount = json.getDouble("price");
        // optInt gives 0 when the key is absent.
        is_discount = json.optInt("is_discount");

        if (json.has("service_item_guid")) {
            service_item_guid = json.getLong("service_item_guid");
        }
        if (json.has("service_item_name")) {
            service_item_name = json.getString("service_item_name");
        }
        if (json.has("entity_guid")) {
            entity_guid = json.getLong("entity_guid");
        }
        if (json.has("entity_name")) {
            entity_name = json.getString("entity_name");
        }
        if (json.has("entity_model")) {
            entity_model = json.getString("entity_model");
        }
        if (json.has("coupon_name")) {
            coupon_name = json.getString("coupon_name");
        }
        if(json.has("pay_type_inter_id")){
            pay_type_inter_id = json.getInt("pay_type_inter_id");
        }
        if (json.has("status")) {
            status = json.getInt("status");
        } else {
            status = CODE.SUCCESS;
        }
        if (json.has("pay_ts")) {
            pay_ts = json.getLong("pay_ts");
        }
        if (json.has("voucher_name")) {
            voucher_name = json.getString("voucher_name");
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field. pay_ts and is_discount are not in the parcel, so they keep
     * their defaults after a round trip.
     */
    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        pay_type_guid = in.readLong();
        pay_type_name = in.readString();
        pay_account = in.readString();
        remark = in.readString();
        pay_amount = in.readDouble();
        purchase_service_guid = in.readLong();
        purchase_entity_id = in.readLong();
        service_item_guid = in.readLong();
        service_item_name = in.readString();
        entity_guid = in.readLong();
        entity_name = in.readString();
        entity_model = in.readString();
        coupon_id = in.readLong();
        coupon_name = in.readString();
        card_remaining = in.readDouble();
        pay_type_inter_id = in.readInt();
        bar_code = in.readString();
        status = in.readInt();
        vip_voucher_id = in.readLong();
        voucher_name = in.readString();
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeLong(pay_type_guid);
        out.writeString(pay_type_name);
        out.writeString(pay_account);
        out.writeString(remark);
        out.writeDouble(pay_amount);
        out.writeLong(purchase_service_guid);
        out.writeLong(purchase_entity_id);
        out.writeLong(service_item_guid);
        out.writeString(service_item_name);
        out.writeLong(entity_guid);
        out.writeString(entity_name);
        out.writeString(entity_model);
        out.writeLong(coupon_id);
        out.writeString(coupon_name);
        out.writeDouble(card_remaining);
        out.writeInt(pay_type_inter_id);
        out.writeString(bar_code);
        out.writeInt(status);
        out.writeLong(vip_voucher_id);
        out.writeString(voucher_name);
    }
}
