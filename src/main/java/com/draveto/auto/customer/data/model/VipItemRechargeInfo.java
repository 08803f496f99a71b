/*
 * Plain holder for the values of one item recharge for a member, with no behaviour.
 */
package com.draveto.auto.customer.data.model;

public class VipItemRechargeInfo {
    public long vip_guid;
    public long item_guid;
    public String expire_dt;
    public int item_type;
    public double price;
    public int count;
    public long pay_type_guid;
}
