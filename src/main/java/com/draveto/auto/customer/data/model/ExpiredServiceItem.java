/*
 * Plain holder for a service name and its remaining count, possibly null.
 */
package com.draveto.auto.customer.data.model;

public class ExpiredServiceItem {
    public String name; // 服务项目
    public Integer remaining; // 剩余
}
