/*
 * Plain holder for a goods name and its remaining quantity, which may be null.
 */
package com.draveto.auto.customer.data.model;

public class ExpiredEntityItem {
    public String name; // 商品
    public Integer remaining; // 剩余
}
