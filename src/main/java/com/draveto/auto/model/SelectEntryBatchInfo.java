/*
 * Holds a status code and two lists of cost batches, one available and one used. Each CostListBean
 * describes one incoming stock record with counts, prices, type and source. copy makes an
 * independent duplicate of a bean. equals and hashCode identify a batch only by its record id,
 * purchase order id and type, so collections treat beans that share those three values as the same
 * batch. equals also accepts an EntityOutNewRecordInfo, which it matches by record id alone.
 */
package com.draveto.auto.model;

import java.util.List;
import java.util.Objects;

public class SelectEntryBatchInfo {

    /**
     * Boxed fields let a missing value stay null instead of defaulting to zero.
     */
    private Integer status_code;
    private List<CostListBean> available_cost_list;
    private List<CostListBean> used_cost_list;

    public List<CostListBean> getAvailable_cost_list() {
        return available_cost_list;
    }

    public Integer getStatus_code() {
        return status_code;
    }

    public List<CostListBean> getUsed_cost_list() {
        return used_cost_list;
    }

    public void setAvailable_cost_list(List<CostListBean> available_cost_list) {
        this.available_cost_list = available_cost_list;
    }

    public void setStatus_code(Integer status_code) {
        this.status_code = status_code;
    }

    public void setUsed_cost_list(List<CostListBean> used_cost_list) {
        this.used_cost_list = used_cost_list;
    }

    /**
     * This class is static nested, so beans are built without an outer instance. A bean can be
     * created empty through the no-arg constructor or filled through the eleven-argument one.
     */
    public static class CostListBean {

        private Long in_record_id;
        private Double in_count;
        private String in_type_name;
        private String from;
        private String purchase_order_id;
        private Integer in_type;
        private Double other_single_price;
        private Long in_ts;
        private Double remain_count;
        private Double in_single_price;
        private Double cost_count;

        public CostListBean() {
        }

        /**
         * Passes every field to the full constructor in declaration order. All fields are Long,
         * Double, Integer or String, which are immutable, so later setter calls on the copy never
         * change the original.
         */
        public CostListBean copy() {
            return new CostListBean(in_record_id, in_count, in_type_name,
                    from, purchase_order_id, in_type, other_single_price,
                    in_ts, remain_count, in_single_price, cost_count);
        }

        /**
         * Arguments are matched by position, and five parameters are Double, so swapped counts or
         * prices still compile. copy depends on this same order.
         */
        public CostListBean(Long in_record_id, Double in_count,
                            String in_type_name, String from, String purchase_order_id,
                            Integer in_type, Double other_single_price, Long in_ts,
                            Double remain_count, Double in_single_price,
                            Double cost_count) {
            this.in_record_id = in_record_id;
            this.in_count = in_count;
            this.in_type_name = in_type_name;
            this.from = from;
            this.purchase_order_id = purchase_order_id;
            this.in_type = in_type;
            this.other_single_price = other_single_price;
            this.in_ts = in_ts;
            this.remain_count = remain_count;
            this.in_single_price = in_single_price;
            this.cost_count = cost_count;
        }

        /**
         * Unboxes with 0 as the fallback, so a missing cost count reads as zero instead of
         * throwing NullPointerException. getRemain_count works the same way, while the other
         * getters return the boxed value, which may be null.
         */
        public double getCost_count() {
            return cost_count == null ? 0 : cost_count;
        }

        public String getFrom() {
            return from;
        }

        public Double getIn_count() {
            return in_count;
        }

        public Long getIn_record_id() {
            return in_record_id;
        }

        public Double getIn_single_price() {
            return in_single_price;
        }

        public Long getIn_ts() {
            return in_ts;
        }

        public Integer getIn_type() {
            return in_type;
        }

        public String getIn_type_name() {
            return in_type_name;
        }

        public Double getOther_single_price() {
            return other_single_price;
        }

        public String getPurchase_order_id() {
            return purchase_order_id;
        }

        public double getRemain_count() {
            return remain_count == null ? 0 : remain_count;
        }

        public void setCost_count(Double cost_count) {
            this.cost_count = cost_count;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setIn_count(Double in_count) {
            this.in_count = in_count;
        }

        public void setIn_record_id(Long in_record_id) {
            this.in_record_id = in_record_id;
        }

        public void setIn_single_price(Double in_single_price) {
            this.in_single_price = in_single_price;
        }

        public void setIn_ts(Long in_ts) {
            this.in_ts = in_ts;
        }

        public void setIn_type(Integer in_type) {
            this.in_type = in_type;
        }

        public void setIn_type_name(String in_type_name) {
            this.in_type_name = in_type_name;
        }

        public void setOther_single_price(Double other_single_price) {
            this.other_single_price = other_single_price;
        }

        public void setPurchase_order_id(String purchase_order_id) {
            this.purchase_order_id = purchase_order_id;
        }

        public void setRemain_count(Double remain_count) {
            this.remain_count = remain_count;
        }

        /**
         * Only in_record_id, purchase_order_id and in_type are compared; counts, prices,
         * timestamps and names are ignored. Two beans with different remaining counts therefore
         * still compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                // an EntityOutNewRecordInfo matches by its in_record_id
                if (o instanceof EntityOutNewRecordInfo) {
                    long _n = ((EntityOutNewRecordInfo) o).in_record_id;
                    // A null in_record_id never matches; otherwise it is unboxed and compared.
                    return in_record_id != null && in_record_id == _n;
                } else {
                    return false;
                }
            }

            // Objects.equals treats two nulls as equal, so beans without a record id can still
            // match on the other two keys.
            CostListBean that = (CostListBean) o;
            if (!Objects.equals(in_record_id, that.in_record_id)) {
                return false;
            }

            if (!Objects.equals(purchase_order_id, that.purchase_order_id)) {
                return false;
            }
            return Objects.equals(in_type, that.in_type);

        }

        @Override
        public int hashCode() {
            // Combines the same three keys as equals, using 0 for null, so equal beans get the
            // same hash. For example, a null record id, a null order id and in_type 2 give 31 *
            // (31 * 0 + 0) + 2 = 2.
            int result = in_record_id != null ? in_record_id.hashCode() : 0;
            result = 31 * result + (purchase_order_id != null ? purchase_order_id.hashCode() : 0);
            result = 31 * result + (in_type != null ? in_type.hashCode() : 0);
            return result;
        }
    }
}
