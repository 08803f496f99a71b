/*
 * Holds filter values; recordOnly starts true and chain_id starts at -1.
 */
package com.draveto.auto.business.data.model;

public class FilterInfo {

    public long beginTimestamp;
    public long endTimestamp;
    public String plateNumber = "";

    public boolean recordOnly = true;
    public long chain_id = -1;
}
