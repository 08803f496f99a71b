/*
 * Holds a status code plus four summary figures from one response: two counts kept as long and two
 * amounts kept as double, each with a plain getter and setter.
 */
package com.draveto.auto.model;

public class HomeViewPagerInfo {

  private long cars_in_times;
  private double order_record;
  private long vip_add_count;
  private int status_code;
  private double vip_recharge;

  public long getCars_in_times() {
    return cars_in_times;
  }

  public double getOrder_record() {
    return order_record;
  }

  public int getStatus_code() {
    return status_code;
  }

  public long getVip_add_count() {
    return vip_add_count;
  }

  public double getVip_recharge() {
    return vip_recharge;
  }

  public void setCars_in_times(long cars_in_times) {
    this.cars_in_times = cars_in_times;
  }

  public void setOrder_record(double order_record) {
    this.order_record = order_record;
  }

  public void setStatus_code(int status_code) {
    this.status_code = status_code;
  }

  public void setVip_add_count(long vip_add_count) {
    this.vip_add_count = vip_add_count;
  }

  /**
   * The int argument widens into the double field, so 12 is stored as 12.0.
   */
  public void setVip_recharge(int vip_recharge) {
    this.vip_recharge = vip_recharge;
  }
}
