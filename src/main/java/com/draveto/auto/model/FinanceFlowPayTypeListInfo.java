/*
 * Holds a status code and a list of finance flow entries; the list is returned and stored as given
 * and stays null until set.
 */
package com.draveto.auto.model;

import java.util.List;

public class FinanceFlowPayTypeListInfo {

  private int status_code;
  private List<FinanceFlowItem> flow_list;

  public int getStatus_code() {
    return status_code;
  }

  public List<FinanceFlowItem> getFlow_list() {
    return flow_list;
  }

  public void setStatus_code(int status_code) {
    this.status_code = status_code;
  }

  public void setFlow_list(List<FinanceFlowItem> flow_list) {
    this.flow_list = flow_list;
  }
}
