/*
 * Keeps a purchased item's selected count in step with what is typed in its count field. After
 * each edit it parses the text and writes the number into the item at the holder's position. It
 * then recolours the field and the minus and plus icons, and asks the activity to recompute its
 * totals.
 */
package com.draveto.auto.business.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import com.draveto.auto.business.data.model.MyPurchased;
import com.draveto.auto.util.abslistview.ViewHolder;
import com.draveto.auto.util.unlimitedclassify.Node;
import com.draveto.auto.R;

class CountTextWatcher implements TextWatcher {
    final PurchasedAdapter adapter;
    final ViewHolder holder;
    final EditText text;
    final ImageView decreaseButton;
    final ImageView increaseButton;

    CountTextWatcher(PurchasedAdapter adapter, ViewHolder holder, EditText text, ImageView ivDecrease, ImageView ivIncrease) {
        this.adapter = adapter;
        this.holder = holder;
        this.text = text;
        this.decreaseButton = ivDecrease;
        this.increaseButton = ivIncrease;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int count = 0;
        try {
            // Text that does not parse as an integer, such as an empty field, counts as 0. The
            // typed value is not clamped here; refreshTotals disables confirm when it exceeds
            // remain_count.
            count = Integer.valueOf(s.toString());
        } catch (Exception ignore) {
        }
        // The write is skipped when the holder's position is no longer inside the data set, for
        // example after the list has shrunk.
        if (adapter.getDataSet().size() > holder.getPosition()) {
            ((MyPurchased) ((Node) adapter.getDataSet().get(holder.getPosition())).getNodeLabel()).select_count = count;
            text.setTextColor(count > 0 ? 0xFF5EA2FF : 0xFF999999);
            decreaseButton.setImageResource(count > 0
                    ? R.drawable.minus_sign2 : R.drawable.minus_sign);
            increaseButton.setImageResource(count > 0
                    ? R.drawable.plus_used : R.drawable.plus_normal);
            // The total and the confirm button depend on every item, so they are recomputed after
            // each edit.
            adapter.activity.refreshTotals();
        }
    }
}
