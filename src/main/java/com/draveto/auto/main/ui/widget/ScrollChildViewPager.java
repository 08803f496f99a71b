/*
 * A ViewPager whose height tracks the page view registered for the current index, and whose touch
 * paging can be switched off. setCurrentPage picks the index and reapplies the last measured
 * height; onMeasure then measures that page and forces the pager to exactly its height.
 */
package com.draveto.auto.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ScrollChildViewPager extends ViewPager {

    private HashMap pageViews;
    private int currentHeight = 0;
    private int pageIndex;
    private boolean scrollable;

    public ScrollChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageViews = new LinkedHashMap();
        scrollable = true;
    }

    public void setCurrentPage(int i) {
        pageIndex = i;
        // The size check assumes keys 0 to size-1: an index below the size that was never
        // registered gives null in onMeasure.
        if (pageViews.size() > i) {
            ViewGroup.LayoutParams layoutparams = getLayoutParams();
            if (currentHeight == 0) {
                currentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (layoutparams == null) {
                layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentHeight);
            } else {
                layoutparams.height = currentHeight;
            }
            setLayoutParams(layoutparams);
        }
    }

    public void addPageView(View view, int i) {
        pageViews.put(i, view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageViews.size() > pageIndex) {
            View childView = (View) pageViews.get(pageIndex);
            // Height mode 0 is UNSPECIFIED, so the page reports its full height; 0x40000000 below
            // is EXACTLY, so a page measuring 480 makes the pager exactly 480 tall.
            childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, 0));
            currentHeight = childView.getMeasuredHeight();
        }
        int i = MeasureSpec.makeMeasureSpec(currentHeight, 0x40000000);
        super.onMeasure(widthMeasureSpec, i);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When off, every touch is consumed without reaching the pager, so swiping does not change
        // the page.
        if (!scrollable) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setScrollble(boolean flag) {
        scrollable = flag;
    }
}
