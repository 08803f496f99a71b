package com.draveto.auto.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager for lists whose data changes while a layout is running: RecyclerView's
 * "Inconsistency detected" IndexOutOfBoundsException is caught there instead of crashing the app.
 */
public class FixInconsistencyLayoutManager extends LinearLayoutManager {

    public FixInconsistencyLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // On the exception, this layout pass is abandoned and logged instead of crashing.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // getMessage can be null, and String.valueOf logs that as "null".
            Logger.errorWithTag("FixInconsistencyLayoutManager", String.valueOf(e.getMessage()));
        }
    }
}
