/*
 * Click handler for a row's plus button. It reads the row's typed quantity, adds one, clamps the
 * result to between zero and the entity's remaining count, and stores it as the row's
 * reservedCount. It then rebinds through the adapter.
 */
package com.draveto.auto.storage.ui.activity;

import android.view.View;
import android.widget.EditText;

import app.ui2.PurchaseEntity;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.ViewHolder;

class IncreaseClickListener implements View.OnClickListener {
    final ReturnPurchaseEntityAdapter adapter;
    final EditText quantityEdit;
    final PurchaseEntity entity;
    final ViewHolder holder;

    IncreaseClickListener(ReturnPurchaseEntityAdapter adapter, EditText quantityEdit, PurchaseEntity entity, ViewHolder holder) {
        this.adapter = adapter;
        this.quantityEdit = quantityEdit;
        this.entity = entity;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        double quantity = 0;
        try {
            // If parsing throws, the count starts from 0, so one click gives 1.
            quantity = Utils.parseDouble(quantityEdit.getText().toString());
        } catch (Exception e) {

        }
        quantity += 1;
        // Example with remaining 2.5: text "2" gives 3, which is capped to 2.5.
        if (quantity > entity.entityPurchasedRemainCount) {
            quantity = entity.entityPurchasedRemainCount;
        } else if (quantity < 0) {
            quantity = 0;
        }
        ((PurchaseEntity) adapter.getDataSet().get(holder.getPosition())).reservedCount = quantity;
        adapter.notifyDataSetChanged();
    }
}
