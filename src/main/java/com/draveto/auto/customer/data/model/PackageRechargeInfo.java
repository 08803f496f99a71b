package com.draveto.auto.customer.data.model;

/**
 * Request values for recharging a package.
 */
public class PackageRechargeInfo {
    public String card_num; // 卡号
    public long service_package_guid; // 产品guid
    public long pay_type_guid; // 支付类型标识
    public double price; // 支付价格
    public String expire_dt; // 过期日期
}
