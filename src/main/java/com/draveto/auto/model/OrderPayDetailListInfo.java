/*
 * Holds a status code and a list of payment entries. Each entry carries creation and payment
 * timestamps, a guid, a plate number and a price. The list and the entries are filled only through
 * setters, and the one derived value is the display plate from plateToStr.
 */
package com.draveto.auto.model;

import java.util.List;

public class OrderPayDetailListInfo {

    private int status_code;
    private List<Pay_type_listEntity> pay_type_list;

    public List<Pay_type_listEntity> getPay_type_list() {
        return pay_type_list;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setPay_type_list(List<Pay_type_listEntity> pay_type_list) {
        this.pay_type_list = pay_type_list;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    /**
     * This is an inner (non-static) class, so each instance needs an enclosing
     * OrderPayDetailListInfo to be created.
     */
    public class Pay_type_listEntity {

        private long create_ts;
        private long guid;
        private long pay_ts;
        private String platenum;
        private double price;

        public long getCreate_ts() {
            return create_ts;
        }

        public long getGuid() {
            return guid;
        }

        public long getPay_ts() {
            return pay_ts;
        }

        public String getPlatenum() {
            return platenum;
        }

        public double getPrice() {
            return price;
        }

        /**
         * Plates starting with "t_" show the fixed label 临牌 instead of the raw value. platenum
         * must be non-null, because startsWith is called on it.
         */
        public String plateToStr() {
            if (platenum.startsWith("t_"))
                return "临牌";
            return platenum;
        }

        public void setCreate_ts(long create_ts) {
            this.create_ts = create_ts;
        }

        public void setGuid(long guid) {
            this.guid = guid;
        }


        public void setPay_ts(long pay_ts) {
            this.pay_ts = pay_ts;
        }

        public void setPlatenum(String platenum) {
            this.platenum = platenum;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }

}
