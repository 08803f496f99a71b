/*
 * List adapter for the rows of returnable purchase entities. Each row shows counts, a quantity
 * field and plus/minus buttons. On each bind it attaches fresh click and touch listeners and
 * reuses one text watcher per field. It restores focus to the last touched row and writes
 * reservedCount into the field. Edits and clicks update reservedCount in the shared item list, and
 * the activity recomputes totals after each bind.
 */
package com.draveto.auto.storage.ui.activity;

import android.content.Context;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.PurchaseEntity;
import com.draveto.auto.R;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.List;

class ReturnPurchaseEntityAdapter extends MultiTypeAdapter {
    final ReturnPurchaseEntityListActivity activity;

    // hold last selected item position
    int selectedPosition = -1;

    // hold for text watchers
    private SparseArray watchers = new SparseArray();

    ReturnPurchaseEntityAdapter(ReturnPurchaseEntityListActivity activity, Context context, List items, int brick) {
        super(context, items, brick);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, Object item) {
        bindItem(holder, (PurchaseEntity) item);
    }

    public void bindItem(ViewHolder holder, PurchaseEntity entity) {
        TextView name = (TextView) holder.findViewById(R.id.tv_name);
        TextView model = (TextView) holder.findViewById(R.id.tv_model);
        TextView purchased = (TextView) holder.findViewById(R.id.tv_purchased_count);
        TextView remain = (TextView) holder.findViewById(R.id.tv_remain_count);

        name.setText(entity.entityName);
        model.setText(entity.entityModel);
        purchased.setText("采购数量：" + Utils.formatNumber(entity.entityPurchasedCount));
        remain.setText("剩余数量：" + Utils.formatNumber(entity.entityPurchasedRemainCount));

        ImageView minus = (ImageView) holder.findViewById(R.id.btn_decrease);
        ImageView plus = (ImageView) holder.findViewById(R.id.btn_increase);
        EditText quantityEdit = (EditText) holder.findViewById(R.id.qe_quantity);
        quantityEdit.setOnTouchListener(new ItemTouchListener(this, holder));
        // Rebinding after notifyDataSetChanged would otherwise leave focus arbitrary; only the row
        // last touched, as recorded by ItemTouchListener, asks for focus.
        if (selectedPosition == holder.getPosition()) {
            quantityEdit.requestFocus();
        } else {
            quantityEdit.clearFocus();
        }
        minus.setOnClickListener(new DecreaseClickListener(this, quantityEdit, entity, holder));
        plus.setOnClickListener(new IncreaseClickListener(this, quantityEdit, entity, holder));

        // The watcher is kept on the field's tag, so a recycled field reuses its one watcher
        // instead of gaining more.
        TextWatcher watcher = (TextWatcher) quantityEdit.getTag(R.id.qe_quantity);
        if (watcher == null) {
            watcher = new QuantityWatcher(this, holder);
            quantityEdit.setTag(R.id.qe_quantity, watcher);
        } else {
            // Detaching before setText keeps the programmatic text change from firing the watcher;
            // it is re-attached right after.
            quantityEdit.removeTextChangedListener(watcher);
        }
        quantityEdit.setText(Utils.formatNumber(entity.reservedCount));
        quantityEdit.addTextChangedListener(watcher);
        quantityEdit.setSelection(quantityEdit.getText().toString().length());
        // Each bind recomputes totals, so the activity's total and submit views must exist before
        // the adapter is first used.
        activity.updateTotals();
    }
}
