package com.draveto.auto.util;

/**
 * Receives the values a picker dialog produced.
 */
public interface OnResultListener3 {
    /**
     * The length and element types of values depend on the dialog that calls back.
     */
    void onCallback(Object[] values);
}
