/*
 * Parses a coupon detail response into a Coupon plus a list of per-car records, each with receive
 * and consume times, profit, revenue and the car's plate, owner name and phone. Parsing runs
 * top-down: CouponDetail reads the "coupon" object, then builds one CarCouponList per element of
 * "car_coupon_list". Each CarCouponList reads its nested "car" object into a Car.
 */
package com.draveto.auto.customer.data.model;

import com.draveto.auto.business.data.model.PhoneNumberIml;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetail {
    public Coupon coupon = new Coupon();
    public ArrayList<CarCouponList> car_coupon_list = new ArrayList<>();

    /**
     * Entries are appended without clearing car_coupon_list, so reading twice into the same
     * instance keeps the first batch and adds a second.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        this.coupon.readFromJson(json.optJSONObject("coupon"));
        JSONArray carCouponArray = json.optJSONArray("car_coupon_list");
        for (int i = 0; i < carCouponArray.length(); i++) {
            CarCouponList carCouponList = new CarCouponList();
            carCouponList.readFromJson(carCouponArray.getJSONObject(i));
            this.car_coupon_list.add(carCouponList);
        }
    }

    public static class CarCouponList {
        public Car car = new Car();
        public long collect_order_guid;
        public long consume_timestamp;// 消费时间
        public double profit;// 利润
        public long recv_timestamp; // 领取时间
        public double revenue;// 营收

        public static class Car extends PhoneNumberIml {
            public String owner_name; // 车主姓名
            private String owner_phone; // 车主手机号码
            public String plate_num; // 车牌号

            /**
             * Exposes the private owner_phone under the phone accessor names; getShowPhoneNum
             * passes straight through to optShowPhoneNum from PhoneNumberIml.
             */
            public String getPhone_num() {
                return this.owner_phone;
            }

            public String getShowPhoneNum() {
                return optShowPhoneNum();
            }

            public void readFromJson(JSONObject json) throws JSONException {
                this.plate_num = json.optString("plate_num");
                this.owner_name = json.optString("owner_name");
                this.owner_phone = json.optString("owner_phone");
            }

            public void setPhone_num(String num) {
                this.owner_phone = num;
            }
        }

        public void readFromJson(JSONObject json) throws JSONException {
            this.recv_timestamp = json.optLong("recv_timestamp");
            this.consume_timestamp = json.optLong("consume_timestamp");
            this.collect_order_guid = json.optLong("collect_order_guid");
            this.profit = json.optDouble("profit");
            this.revenue = json.optDouble("revenue");
            this.car.readFromJson(json.optJSONObject("car"));
        }
    }
}
