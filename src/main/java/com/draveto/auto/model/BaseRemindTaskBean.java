/*
 * Lists the reply count and the owner, plate, brand and phone getters that a remind task exposes.
 */
package com.draveto.auto.model;

public interface BaseRemindTaskBean {
  public int getReply_count();

  public String getOwner_name();

  public String getPlate_num();

  public String getBrand();

  public String getOwner_phone();

}
