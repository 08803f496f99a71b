/*
 * Holds a stock count and a temporary occupation summary. The summary has a total count and the
 * orders holding stock, each with a count, an order guid and a plate number.
 */
package com.draveto.auto.model;

import java.util.List;

public class TempOccupyInfo {

    public TempOccupyBean temp_occupy_info;
    /**
     * 库存数量
     */
    private double real_count;
    private int status_code;

    public double getReal_count() {
        return real_count;
    }

    public void setReal_count(double real_count) {
        this.real_count = real_count;
    }

    /**
     * These classes are inner, not static: a TempOccupyBean needs a TempOccupyInfo instance, and
     * each OccupyOrderBean needs a TempOccupyBean. Their public fields can also be written
     * directly, besides through the setters.
     */
    public class TempOccupyBean {

        public double total_count;
        public List<OccupyOrderBean> order_list;

        public class OccupyOrderBean {

            public double count;
            public long order_guid;
            public String plate_num;

            public double getCount() {
                return count;
            }

            public long getOrder_guid() {
                return order_guid;
            }

            public String getPlate_num() {
                return plate_num;
            }

            public void setCount(double count) {
                this.count = count;
            }

            public void setOrder_guid(long order_guid) {
                this.order_guid = order_guid;
            }

            public void setPlate_num(String plate_num) {
                this.plate_num = plate_num;
            }
        }
    }
}
