/*
 * Holds a summary of order counts: totals for orders, debts, records and car-check records, a
 * ring_ratio value, a status code and the list of OrderAmount rows. Every field is private and
 * reached only through getters and setters. No total is computed from the list here; each one is
 * simply the value that was set.
 */
package com.draveto.auto.model;

import java.util.List;

public class OrderAmoutListInfo {

	private double ring_ratio;
	private int status_code;
	private int total_car_check_record_count;
	private int total_count;
	private int total_debt_count;
	private int total_record_count;
	/**
	 * Stays null until setOrder_count_list is called.
	 */
	private List<OrderAmount> order_count_list;

	public List<OrderAmount> getOrder_count_list() {
		return order_count_list;
	}

	public double getRing_ratio() {
		return ring_ratio;
	}

	public int getStatus_code() {
		return status_code;
	}

	public int getTotal_car_check_record_count() {
		return total_car_check_record_count;
	}

	public int getTotal_count() {
		return total_count;
	}

	public int getTotal_debt_count() {
		return total_debt_count;
	}

	public int getTotal_record_count() {
		return total_record_count;
	}

	public void setOrder_count_list(List<OrderAmount> order_count_list) {
		this.order_count_list = order_count_list;
	}

	public void setRing_ratio(double ring_ratio) {
		this.ring_ratio = ring_ratio;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}

	public void setTotal_car_check_record_count(int total_car_check_record_count) {
		this.total_car_check_record_count = total_car_check_record_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	public void setTotal_debt_count(int total_debt_count) {
		this.total_debt_count = total_debt_count;
	}

	public void setTotal_record_count(int total_record_count) {
		this.total_record_count = total_record_count;
	}
}
