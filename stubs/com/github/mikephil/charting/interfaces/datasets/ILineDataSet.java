/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API; not served by any registry
 * here): only the members the app calls.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** A series of entries drawn as one line. */
public interface ILineDataSet {
    List<Entry> getEntries();

    String getLabel();

    int getColor();

    int getCircleColor();

    float getLineWidth();

    boolean isDrawValuesEnabled();
}
