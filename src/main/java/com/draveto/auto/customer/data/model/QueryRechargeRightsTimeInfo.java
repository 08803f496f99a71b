/*
 * Plain bean holding a status code, a description, and start and end values for recharge rights,
 * set and read only through its accessors. The two longs and the status code default to 0 until
 * set.
 */
package com.draveto.auto.customer.data.model;

public class QueryRechargeRightsTimeInfo {
    private String desc;
    private long end_dt;
    private long start_dt;
    private int status_code;

    public String getDesc() {
        return desc;
    }

    public long getEnd_dt() {
        return end_dt;
    }

    public long getStart_dt() {
        return start_dt;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnd_dt(long end_dt) {
        this.end_dt = end_dt;
    }

    public void setStart_dt(long start_dt) {
        this.start_dt = start_dt;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
