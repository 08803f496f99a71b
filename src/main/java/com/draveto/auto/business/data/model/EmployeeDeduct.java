/*
 * Groups an employee's deduct records into four lists by kind, each starting empty so that callers
 * can add to them without null checks.
 */
package com.draveto.auto.business.data.model;

import java.util.ArrayList;

public class EmployeeDeduct {
    public ArrayList<ServiceExeDeduct> serviceExeDeduct = new ArrayList<>();
    public ArrayList<ServiceSaleDeduct> serviceSaleDeduct = new ArrayList<>();
    public ArrayList<EntitySaleDeduct> entitySaleDeduct = new ArrayList<>();
    public ArrayList<EntityVipRechargeDeduct> entityVipRechargeDeduct = new ArrayList<>();
}
