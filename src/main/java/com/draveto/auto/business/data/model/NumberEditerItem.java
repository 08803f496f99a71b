/*
 * Wraps one public string value, with no parsing or checks.
 */
package com.draveto.auto.business.data.model;

public class NumberEditerItem {
    public String value;
}
