/*
 * A shipping cost with a price, a remark and a payment type, filled from JSON. readFromJson sets
 * the price and remark, then hands the nested pay_type object to PayType.readFromJson. isValid
 * judges the cost by the payment type's ids alone.
 */
package com.draveto.auto.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运费实体类
 */
public class ShippingCostBean {
    private double price;
    private String remark;
    private PayType payType = new PayType();

    public PayType getPayType() {
        return payType;
    }

    public double getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public class PayType {
        private long guid;
        private long inter_id;
        private String name;

        public long getGuid() {
            return guid;
        }

        public long getInter_id() {
            return inter_id;
        }

        public String getName() {
            return name;
        }

        /**
         * optLong falls back to 0 and optString to an empty string when a key is absent. A null
         * object returns at once and leaves all three fields as they were.
         */
        public void readFromJson(JSONObject result) throws JSONException {
            if (result == null)
                return;
            guid = result.optLong("guid");
            inter_id = result.optLong("inter_id");
            name = result.optString("name");
        }

        public void setGuid(long guid) {
            this.guid = guid;
        }

        public void setInter_id(long inter_id) {
            this.inter_id = inter_id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 运费是否有效
     */
    public boolean isValid() {
        // A price of zero does not make the cost invalid; only a positive guid or inter_id counts.
        return payType.getGuid() > 0 || payType.getInter_id() > 0;
    }

    public void readFromJson(JSONObject result) throws JSONException {
        if (result == null) {
            return;
        }

        // price is required, and getDouble throws JSONException when it is absent, before remark
        // or pay_type are read. The other two keys are optional.
        price = result.getDouble("price");
        remark = result.optString("remark");
        payType.readFromJson(result.optJSONObject("pay_type"));
    }
}
