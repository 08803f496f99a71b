/*
 * An ExpandableListView that measures its height against a near-unbounded AT_MOST limit, so its
 * height follows its rows rather than the space its parent offers.
 */
package com.draveto.auto.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class AtMostExpandableListView extends ExpandableListView {

    public AtMostExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtMostExpandableListView(Context context, AttributeSet attrs,
                                    int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Integer.MAX_VALUE >> 2 fits in a measure spec's 30 size bits, so the AT_MOST mode bits stay
     * intact; the width spec passes through unchanged.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int customHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, customHeightSpec);
    }
}
