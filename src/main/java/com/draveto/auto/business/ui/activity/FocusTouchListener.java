/*
 * Records which count field the user last lifted a finger on, so the adapter can give focus back
 * to that row when views are rebound; returning false leaves the touch to the field.
 */
package com.draveto.auto.business.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import com.draveto.auto.util.abslistview.ViewHolder;

class FocusTouchListener implements View.OnTouchListener {
    final PurchasedAdapter adapter;
    final ViewHolder holder;

    FocusTouchListener(PurchasedAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            adapter.selectedPosition = holder.getPosition();
        }
        return false;
    }
}
