/*
 * Describes an expired package with its date texts and the services and goods left in it, and
 * gives each instance a guid from a shared counter.
 */
package com.draveto.auto.customer.data.model;

import java.util.ArrayList;

public class ExpiredPackageItem {
    public static long sCurId = 1000000000;

    public String name; // 套餐名称
    public String purchaseDateText; // 购买日期
    public String expireDateText; // 到期日期

    public ArrayList<ExpiredServiceItem> remainingServiceList = new ArrayList<ExpiredServiceItem>(); // 剩余服务列表
    public ArrayList<ExpiredEntityItem> remainingEntityList = new ArrayList<ExpiredEntityItem>(); // 剩余商品列表

    public long guid;

    /**
     * Takes the static counter's value, then increments it: the first instance gets 1000000000,
     * the next 1000000001.
     */
    public ExpiredPackageItem() {
        guid = sCurId;
        ++sCurId;
    }
}
