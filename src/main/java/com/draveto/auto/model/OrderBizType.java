package com.draveto.auto.model;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * The business type of an order (query_order_biz_type_list, and "biz_type" of an order).
 * Equality and order are by id alone, so a type built from an id matches the listed one.
 */
public class OrderBizType implements Comparable<OrderBizType> {
    private long id;
    private String name;
    private String remark;

    public OrderBizType() {
    }

    /**
     * A type built from an id alone can look up a listed one, because equals and compareTo read
     * only the id.
     */
    public OrderBizType(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    /** A missing object leaves the type empty. */
    public void readFromJson(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // optLong and optString give 0 and an empty string for missing keys.
        id = obj.optLong("id");
        name = obj.optString("name");
        remark = obj.optString("remark");
    }

    /**
     * Reads in the order writeToParcel writes: id, name, remark. Changing one method means
     * changing the other.
     */
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        remark = in.readString();
    }

    public void writeToParcel(Parcel dest) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(remark);
    }

    @Override
    public boolean equals(Object obj) {
        // name and remark are not compared.
        return obj instanceof OrderBizType && ((OrderBizType) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public int compareTo(OrderBizType other) {
        // Consistent with equals, so sorting orders types by id. A null other throws
        // NullPointerException.
        return Long.compare(id, other.id);
    }
}
