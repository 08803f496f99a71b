/*
 * Holds a status code and a list of rights offered for sale. Each right has its chain, name,
 * description, sell price and deduction, validity days, and goods and service lists typed from
 * PurchasedRightsInfo. It is a plain getter/setter bean with no parsing logic of its own, and each
 * field starts null or 0 until its setter is called.
 */
package com.draveto.auto.customer.data.model;

import com.draveto.auto.business.data.model.PurchasedRightsInfo;

import java.util.List;

public class OnSellRightsListInfo {
    private int status_code;
    private List<OnSellRights> rights_list;

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller show up in
     * this object; it is null until setRights_list is called.
     */
    public List<OnSellRights> getRights_list() {
        return rights_list;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setRights_list(List<OnSellRights> rights_list) {
        this.rights_list = rights_list;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    /**
     * Most fields are boxed types, so their getters return null for any value never set.
     * getSell_price, getSell_deduct, getId, getChain_id and getValid_days results must be
     * null-checked before unboxing into primitives.
     */
    public static class OnSellRights {
        private Long chain_id;
        private String chain_name;
        private String desc;
        private List<PurchasedRightsInfo.EntityListBean> entity_list;
        private Long id;
        private int is_self;
        private String name;
        private Double sell_deduct;
        private Double sell_price;
        private List<PurchasedRightsInfo.ServiceListBean> service_list;
        private Long valid_days;

        public Long getChain_id() {
            return chain_id;
        }

        public String getChain_name() {
            return chain_name;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Returns the stored list reference, which stays null until setEntity_list is called.
         */
        public List<PurchasedRightsInfo.EntityListBean> getEntity_list() {
            return entity_list;
        }

        public Long getId() {
            return id;
        }

        /**
         * is_self is a primitive int, so an unset value reads as 0 rather than null.
         */
        public int getIs_self() {
            return is_self;
        }

        public String getName() {
            return name;
        }

        public Double getSell_deduct() {
            return sell_deduct;
        }

        public Double getSell_price() {
            return sell_price;
        }

        public List<PurchasedRightsInfo.ServiceListBean> getService_list() {
            return service_list;
        }

        public Long getValid_days() {
            return valid_days;
        }

        public void setChain_id(Long chain_id) {
            this.chain_id = chain_id;
        }

        public void setChain_name(String chain_name) {
            this.chain_name = chain_name;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setEntity_list(List<PurchasedRightsInfo.EntityListBean> entity_list) {
            this.entity_list = entity_list;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setIs_self(int is_self) {
            this.is_self = is_self;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSell_deduct(Double sell_deduct) {
            this.sell_deduct = sell_deduct;
        }

        public void setSell_price(Double sell_price) {
            this.sell_price = sell_price;
        }

        public void setService_list(List<PurchasedRightsInfo.ServiceListBean> service_list) {
            this.service_list = service_list;
        }

        public void setValid_days(Long valid_days) {
            this.valid_days = valid_days;
        }
    }
}
