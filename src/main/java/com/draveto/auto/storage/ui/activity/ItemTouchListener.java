/*
 * Touch listener on a row's quantity field that records the row's position in the adapter when a
 * touch ends, so later rebinds give that row focus; returning false still lets the field handle
 * the touch.
 */
package com.draveto.auto.storage.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import com.draveto.auto.util.abslistview.ViewHolder;

class ItemTouchListener implements View.OnTouchListener {
    final ReturnPurchaseEntityAdapter adapter;
    final ViewHolder holder;

    ItemTouchListener(ReturnPurchaseEntityAdapter adapter, ViewHolder holder) {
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
