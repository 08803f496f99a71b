/*
 * Holds search paging defaults: page 1, 200 per page, category guid -1.
 */
package com.draveto.auto.business.data.model;

public class QueryInfo {
    public String q = "";
    public int page_index = 1;
    public int page_size = 200;
    public long category_guid = -1;
}
