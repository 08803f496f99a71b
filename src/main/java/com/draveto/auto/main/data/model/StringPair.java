/*
 * Holds a plain key string and value string, with no parsing or checks.
 */
package com.draveto.auto.main.data.model;

public class StringPair {
    public String key;
    public String value;
}
