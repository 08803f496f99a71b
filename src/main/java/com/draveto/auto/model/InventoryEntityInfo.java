/*
 * Carries one page of inventory results: the entity list, the page index and page count, the query
 * string q, a filter setting and a status code. All of them are set and read only through plain
 * accessors.
 */
package com.draveto.auto.model;

import java.util.List;

public class InventoryEntityInfo {
	public int filter_inactive_setting;
	public String q;
	public int num_pages;
	public int page_index;

	/**
	 * Has no initializer, so getEntity_list returns null until setEntity_list is called.
	 */
	private List<InventoryEntity> entity_list;

	private int status_code;

	public List<InventoryEntity> getEntity_list() {
		return entity_list;
	}

	public int getFilter_inactive_setting() {
		return filter_inactive_setting;
	}

	public int getNum_pages() {
		return num_pages;
	}

	public int getPage_index() {
		return page_index;
	}

	public String getQ() {
		return q;
	}

	public int getStatus_code() {
		return status_code;
	}

	public void setEntity_list(List<InventoryEntity> entity_list) {
		this.entity_list = entity_list;
	}

	public void setFilter_inactive_setting(int filter_inactive_setting) {
		this.filter_inactive_setting = filter_inactive_setting;
	}

	public void setNum_pages(int num_pages) {
		this.num_pages = num_pages;
	}

	public void setPage_index(int page_index) {
		this.page_index = page_index;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}
}
