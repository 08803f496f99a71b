/*
 * A follow-up record with a chain id and name, content, an employee name, an id, an is_self flag
 * and an update time. It is filled and read only through accessors.
 */
package com.draveto.auto.model;

/**
 * 跟进单
 */
public class TrackerInfo {

    private int chain_id;
    private String chain_name;
    private String content;
    private String employee_name;
    private int id;
    /**
     * is_self is a plain int passed through unchanged, and nothing here limits it to 0 or 1.
     */
    private int is_self;

    /**
     * update_dt is a long, unlike the int ids, and is stored without any conversion.
     */
    private long update_dt;

    public int getChain_id() {
        return chain_id;
    }

    public String getChain_name() {
        return chain_name;
    }

    public String getContent() {
        return content;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public int getId() {
        return id;
    }

    public int getIs_self() {
        return is_self;
    }

    public long getUpdate_dt() {
        return update_dt;
    }

    public void setChain_id(int chain_id) {
        this.chain_id = chain_id;
    }

    public void setChain_name(String chain_name) {
        this.chain_name = chain_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_self(int is_self) {
        this.is_self = is_self;
    }

    public void setUpdate_dt(long update_dt) {
        this.update_dt = update_dt;
    }
}
