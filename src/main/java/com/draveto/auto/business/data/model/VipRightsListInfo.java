/*
 * Holds a status code and a list of purchased rights, exposed through plain getters and setters;
 * the list stays null until setRights_list is called.
 */
package com.draveto.auto.business.data.model;

import java.util.List;

public class VipRightsListInfo {

    private int status_code;
    private List<PurchasedRightsInfo> rights_list;

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public List<PurchasedRightsInfo> getRights_list() {
        return rights_list;
    }

    public void setRights_list(List<PurchasedRightsInfo> rights_list) {
        this.rights_list = rights_list;
    }

}
