/*
 * Makes a RecyclerView grow with its content but never taller than 126 dp, as converted to pixels
 * by Utils.dp2px.
 */
package com.draveto.auto.storage.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.util.Utils;

public class LimitHeightRecyclerView extends RecyclerView {

    public LimitHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's heightSpec is discarded, so this AT_MOST cap applies even when the parent
        // offers an exact or larger height.
        int h = Utils.dp2px(getContext(), 126.0F);
        int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, hSpec);
    }
}
