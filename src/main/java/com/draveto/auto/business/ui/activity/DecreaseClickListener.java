/*
 * Lowers a purchased item's selected count by one when the minus icon is tapped. The current value
 * is read from the count field, not from the model, and the list is then redrawn.
 */
package com.draveto.auto.business.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.draveto.auto.business.data.model.MyPurchased;
import com.draveto.auto.util.abslistview.ViewHolder;
import com.draveto.auto.util.unlimitedclassify.Node;

class DecreaseClickListener implements View.OnClickListener {
    final PurchasedAdapter adapter;
    final EditText text;
    final Node node;
    final ViewHolder holder;

    DecreaseClickListener(PurchasedAdapter adapter, EditText text, Node node, ViewHolder holder) {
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
        count --;
        int target;
        // The result is clamped to 0..remain_count: with remain_count 3, text "5" gives 3, text
        // "0" gives 0, and unreadable text gives 0.
        target = count > ((MyPurchased) node.getNodeLabel()).remain_count
                ? ((MyPurchased) node.getNodeLabel()).remain_count
                : count >= 0 ? count : 0;
        ((MyPurchased) ((Node) adapter.getDataSet().get(holder.getPosition())).getNodeLabel()).select_count = target;
        // Rebinding the row makes the adapter write the new count back into the field.
        adapter.notifyDataSetChanged();
    }
}
