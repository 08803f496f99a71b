/*
 * Holds a status code, totals for revenue, cost, profit and count, two ring ratios, and a list of
 * OrderProfit records. Each value is set and read on its own through accessors, and nothing here
 * derives one value from another.
 */
package com.draveto.auto.model;

import java.util.List;

public class OrderStatListInfo {

    /**
     * Ring ratios are stored as given, with no range check and no conversion.
     */
    private double profit_ring_ratio;
    private double revenue_ring_ratio;
    private List<OrderProfit> order_profit_list;
    private int status_code;
    /**
     * The totals are not summed from order_profit_list, and setting the list leaves them
     * unchanged. Callers must keep the list and the totals consistent themselves.
     */
    private double total_cost;
    private int total_count;
    private double total_profit;
    private double total_revenue;

    public List<OrderProfit> getOrder_profit_list() {
        return order_profit_list;
    }

    public double getProfit_ring_ratio() {
        return profit_ring_ratio;
    }

    public double getRevenue_ring_ratio() {
        return revenue_ring_ratio;
    }

    public int getStatus_code() {
        return status_code;
    }

    public double getTotal_cost() {
        return total_cost;
    }

    public int getTotal_count() {
        return total_count;
    }

    public double getTotal_profit() {
        return total_profit;
    }

    public double getTotal_revenue() {
        return total_revenue;
    }

    public void setOrder_profit_list(List<OrderProfit> order_profit_list) {
        this.order_profit_list = order_profit_list;
    }

    public void setProfit_ring_ratio(double profit_ring_ratio) {
        this.profit_ring_ratio = profit_ring_ratio;
    }

    public void setRevenue_ring_ratio(double revenue_ring_ratio) {
        this.revenue_ring_ratio = revenue_ring_ratio;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setTotal_cost(double total_cost) {
        this.total_cost = total_cost;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public void setTotal_profit(double total_profit) {
        this.total_profit = total_profit;
    }

    public void setTotal_revenue(double total_revenue) {
        this.total_revenue = total_revenue;
    }
}
