/*
 * Holds a status code, a list of TicketInfo entries, and the total earning and total expense.
 */
package com.draveto.auto.model;

import java.util.List;

public class TicketListInfo {

    /**
     * 状态码
     */
    private int status_code;
    /**
     * 流水明细
     */
    private List<TicketInfo> ticket_list;
    /**
     * 总收入金额
     */
    private double total_earning;
    /**
     * 总支出金额
     */
    private double total_expend;

    public int getStatus_code() {
        return status_code;
    }

    public List<TicketInfo> getTicket_list() {
        return ticket_list;
    }

    public double getTotal_earning() {
        return total_earning;
    }

    public double getTotal_expend() {
        return total_expend;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setTicket_list(List<TicketInfo> ticket_list) {
        this.ticket_list = ticket_list;
    }

    public void setTotal_earning(double total_earning) {
        this.total_earning = total_earning;
    }

    public void setTotal_expend(double total_expend) {
        this.total_expend = total_expend;
    }
}
