/*
 * Carries one return line: the inbound record and entity it refers to, plus a price and a count
 * held as doubles, so fractional counts fit.
 */
package com.draveto.auto.model;

public class AddReturnEntityInfo {
  private long in_record_id;
  private long entity_guid;
  private double return_price;
  private double return_count;

  /**
   * Takes record id, entity guid, price and count in that order; the two longs share a type and so
   * do the two doubles, so swapped arguments still compile.
   */
  public AddReturnEntityInfo(long in_record_id, long entity_guid, double return_price,
      double return_count) {
    this.in_record_id = in_record_id;
    this.entity_guid = entity_guid;
    this.return_price = return_price;
    this.return_count = return_count;
  }

  public AddReturnEntityInfo() {
  }

  public long getEntity_guid() {
    return entity_guid;
  }

  public long getIn_record_id() {
    return in_record_id;
  }

  public double getReturn_count() {
    return return_count;
  }

  public double getReturn_price() {
    return return_price;
  }

  public void setEntity_guid(long entity_guid) {
    this.entity_guid = entity_guid;
  }

  public void setIn_record_id(long in_record_id) {
    this.in_record_id = in_record_id;
  }

  public void setReturn_count(double return_count) {
    this.return_count = return_count;
  }

  public void setReturn_price(double return_price) {
    this.return_price = return_price;
  }
}
