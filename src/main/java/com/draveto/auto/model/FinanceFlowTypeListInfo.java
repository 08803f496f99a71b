package com.draveto.auto.model;

import java.util.List;

/**
 * Reply of query_finance_flow_type_list: the finance flow types with their totals.
 */
public class FinanceFlowTypeListInfo {
    /**
     * Null when the reply carries no such key.
     */
    private List<Finance_flow_type_listEntity> finance_flow_type_list;

    public List<Finance_flow_type_listEntity> getFinance_flow_type_list() {
        return finance_flow_type_list;
    }

    /**
     * Fields the reply omits stay 0 or null.
     */
    public static class Finance_flow_type_listEntity {
        private long id;
        private String name;
        private double price;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }
    }
}
