/*
 * Pairs an inbound record id with an outgoing count, and bases equality and hash on the record id
 * alone, so hash-based collections keep one entry per record.
 */
package com.draveto.auto.model;

public class EntityOutNewRecordInfo {

  public long in_record_id;
  public double count;

  public EntityOutNewRecordInfo(long in_record_id, double count) {
    this.in_record_id = in_record_id;
    this.count = count;
  }

  public EntityOutNewRecordInfo() {
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (getClass() != o.getClass()) {
      // Also equals a CostListBean with the same in_record_id. This is one-way: the other class
      // decides its own equals, and a null id from getIn_record_id never matches.
      if (o instanceof SelectEntryBatchInfo.CostListBean) {
        Long in_record_id = ((SelectEntryBatchInfo.CostListBean) o).getIn_record_id();
        return in_record_id != null && this.in_record_id == in_record_id;
      }
      return false;
    }
    // count plays no part, so two entries for the same record with counts 1.0 and 2.5 are equal.
    EntityOutNewRecordInfo info = (EntityOutNewRecordInfo) o;
    return this.in_record_id == info.in_record_id;
  }

  public double getCount() {
    return count;
  }

  public long getIn_record_id() {
    return in_record_id;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into 32 bits like Long.hashCode, so id 1 gives 1; it uses only
    // in_record_id, matching equals.
    return (int) (in_record_id ^ (in_record_id >>> 32));
  }

  public void setCount(double count) {
    this.count = count;
  }

  public void setIn_record_id(long in_record_id) {
    this.in_record_id = in_record_id;
  }

  @Override
  public String toString() {
    return "EntityOutNewRecordInfo{" +
        "in_record_id=" + in_record_id +
        ", count=" + count +
        '}';
  }


}
