/*
 * Raises a purchased item's selected count by one when the plus icon is tapped. It reads the
 * current value from the count field, caps it at what remains, and redraws the list.
 */
package com.draveto.auto.business.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.draveto.auto.business.data.model.MyPurchased;
import com.draveto.auto.util.abslistview.ViewHolder;
import com.draveto.auto.util.unlimitedclassify.Node;

class IncreaseClickListener implements View.OnClickListener {
    final PurchasedAdapter adapter;
    final EditText text;
    final Node node;
    final ViewHolder holder;

    IncreaseClickListener(PurchasedAdapter adapter, EditText text, Node node, ViewHolder holder) {
        this.adapter = adapter;
        this.text = text;
        this.node = node;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int count = 0;
        try {
            count = Integer.valueOf(text.getText().toString());
        } catch (Exception ignore) {
        }
        count ++;
        int target;
        // Clamped to 0..remain_count: with remain_count 2, text "2" gives 2 rather than 3,
        // unreadable text gives 1, and with remain_count 0 every tap gives 0.
        target = count > ((MyPurchased) node.getNodeLabel()).remain_count
                ? ((MyPurchased) node.getNodeLabel()).remain_count
                : count >= 0 ? count : 0;
        ((MyPurchased) ((Node) adapter.getDataSet().get(holder.getPosition())).getNodeLabel()).select_count = target;
        // Rebinding the row writes the new count back into the field.
        adapter.notifyDataSetChanged();
    }
}
