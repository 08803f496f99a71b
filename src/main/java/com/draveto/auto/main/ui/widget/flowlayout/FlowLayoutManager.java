package com.draveto.auto.main.ui.widget.flowlayout;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out left to right and wraps to a new row when the next one does not fit (tag
 * chips). Rows are as tall as their tallest item; the list scrolls vertically when the rows are
 * taller than the view.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private int totalHeight;
    private int verticalOffset;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lets RecyclerView run this layout to size itself when its height is wrap_content.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass lays out all items, including rows outside the view, which gives totalHeight
        // exactly.
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            totalHeight = 0;
            verticalOffset = 0;
            return;
        }

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int width = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // An item that does not fit starts the next row, unless it is first in its row.
            if (x + width > right && x > left) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            // Children are placed at their row position minus the scroll offset, so a new layout
            // keeps the current scroll. Example: width 300, no padding, chips 100 wide: three fit
            // in a row and the fourth starts at x 0 on the next row.
            layoutDecoratedWithMargins(child, x, y - verticalOffset, x + width, y + height - verticalOffset);
            x += width;
            rowHeight = Math.max(rowHeight, height);
        }
        totalHeight = y + rowHeight + getPaddingBottom();
        // Clamped to between 0 and totalHeight minus view height, so content that got shorter is
        // not left scrolled past its end. Example: totalHeight 500, height 400, offset 150 gives
        // 100.
        verticalOffset = Math.max(0, Math.min(verticalOffset, totalHeight - getHeight()));
    }

    @Override
    public boolean canScrollVertically() {
        return totalHeight > getHeight();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, totalHeight - getHeight());
        // The offset stays in 0..maxOffset. The return value is the part of dy actually used.
        // Example: offset 90, max 100, dy 30 moves by 10.
        int target = Math.max(0, Math.min(verticalOffset + dy, maxOffset));
        int consumed = target - verticalOffset;
        verticalOffset = target;
        // Children move the opposite way to the scroll.
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
