package com.draveto.auto.customer.data.model;

/**
 * Plain holder for a recharged item's name, date texts and count.
 */
public class RechargedItem {
    public String name; // 名称
    public String purchaseDateText; // 购买日期
    public String expireDateText; // 到期日期
    public Integer count; // 充值次数
}
