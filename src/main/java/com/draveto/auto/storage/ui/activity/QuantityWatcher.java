/*
 * Text watcher on a row's quantity field. After each edit it parses the text and stores it
 * unclamped as the row's reservedCount. It then recomputes the activity's totals, which disable
 * submission while any row exceeds its remaining count.
 */
package com.draveto.auto.storage.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui2.PurchaseEntity;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.ViewHolder;

class QuantityWatcher implements TextWatcher {
    final ReturnPurchaseEntityAdapter adapter;
    final ViewHolder holder;

    QuantityWatcher(ReturnPurchaseEntityAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        double quantity = 0;
        try {
            // If parsing throws, 0 is stored as the row's count.
            quantity = Utils.parseDouble(s.toString());
        } catch (Exception e) {

        }
        (((PurchaseEntity) adapter.getDataSet().get(holder.getPosition()))).reservedCount = quantity;
        adapter.activity.updateTotals();
    }
}
