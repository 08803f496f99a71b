/*
 * A RecyclerView that measures its height against a near-unbounded AT_MOST limit, so its height
 * follows its items rather than its parent.
 */
package com.draveto.auto.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class AtMostRecyclerView extends RecyclerView {

    public AtMostRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtMostRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Integer.MAX_VALUE >> 2 fits in a measure spec's 30 size bits, keeping the AT_MOST mode bits
     * intact; width passes through unchanged.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int customHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, customHeightSpec);
    }

}
