/*
 * Recycler adapter over StockRecord items whose rate field holds the chosen return quantity. Each
 * row's two buttons and its quantity text carry the item as a tag and share this adapter as click
 * listener, so one handler dispatches by view id. Quantities change by one per click or through an
 * edit dialog, and they are kept at or below remainingCount. A quantity reaching zero removes the
 * row, resets its rate to 1 and reports it through the optional QuantityListener; other changes
 * refresh the row and report onQuantityChanged.
 */
package com.draveto.auto.storage.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.StockRecord;
import com.draveto.auto.R;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.Utils;

import java.util.List;

public class ReturnEntityAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * Optional; each call site checks it for null, so the adapter works without one.
     */
    private QuantityListener listener;

    @Override
    public void convert(BaseViewHolder holder, Object item, int position) {
        bindView(holder, (StockRecord) item, position);
    }

    public ReturnEntityAdapter(Context act, List strings) {
        super(act, strings, R.layout.item_return_entity_2);
    }

    @Override
    public void onClick(View v) {
        // Only views tagged in bindView carry a StockRecord; any other view is ignored.
        if (v == null || v.getTag() == null) {
            return;
        }
        StockRecord item = (StockRecord) v.getTag();
        if (item == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_decrease) {
            double quantity = item.rate;
            quantity -= 1;
            item.rate = quantity;
            // Example: rate 1 becomes 0, and rate 0.5 becomes -0.5; both remove the row.
            if (quantity <= 0) {
                remove3(item);
                // The removed record is reset to 1, so re-adding the same object later starts at
                // one.
                item.rate = 1;
                if (listener != null) {
                    listener.onItemRemoved(item);
                }
            } else {
                notifyItemChanged(getData().indexOf(item));
                if (listener != null) {
                    listener.onQuantityChanged(item);
                }
            }
        } else if (id == R.id.btn_increase) {
            double quantity = item.rate;
            // An increase is refused if it would take the count above the remaining count.
            if (quantity + 1 <= item.remainingCount) {
                quantity += 1;
                item.rate = quantity;
                notifyItemChanged(getData().indexOf(item));
                if (listener != null) {
                    listener.onQuantityChanged(item);
                }
            } else {
                Utils.showToast("退货数量不能超过剩余数量");
            }
        } else if (id == R.id.tv_quantity) {
            showEditQuantityDialog(v.getContext(), item);

        }
    }

    /**
     * 显示修改数量的对话框
     * @param context           上下文
     * @param item        要修改数量的条目
     */
    private void showEditQuantityDialog(Context context, final StockRecord item) {
        final Dialog dialog = new Dialog(context, R.style.AppDialog);
        View content = LayoutInflater.from(context).inflate(R.layout.item_return_entity, null, false);
        ((TextView) content.findViewById(R.id.tv_title)).setText("修改数量");
        final EditText quantityEdit = ((EditText) content.findViewById(R.id.et_quantity));
        // Input filter that rebuilds the text as it would look after the edit and rejects the edit
        // if more than two digits follow the first dot.
        quantityEdit.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String val = dest.subSequence(0, dstart)
                        + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                int dot = val.indexOf('.');
                // Example: with "1.23" in the field, typing "4" gives "1.234", which has three
                // decimals, so the empty return drops the keystroke; returning null accepts the
                // edit.
                if (dot >= 0 && val.length() - dot - 1 > 2) {
                    return "";
                }
                return null;
            }
        }});
        // The field starts with the current rate, and the cursor is placed at its end.
        quantityEdit.setText(Utils.formatNumber(item.rate));
        quantityEdit.setSelection(quantityEdit.getText().length());

        content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInput(quantityEdit);
                dialog.dismiss();
            }
        });
        content.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = quantityEdit.getText().toString().trim();
                double qua = 0;
                // Empty text keeps qua at 0, so confirming an empty field removes the item.
                if (!TextUtils.isEmpty(text)) {
                    try {
                        qua = Utils.roundTo2Decimals(Double.parseDouble(text));
                    } catch (NumberFormatException e) {
                        // Unparsable text returns silently and leaves the dialog open.
                        return;
                    }
                }

                // The remaining-count check comes before dismissal, so the dialog stays open after
                // this toast and the value can be corrected.
                if (qua > item.remainingCount) {
                    Utils.showToast("退货数量不能超过剩余数量");
                    return;
                }

                Utils.hideSoftInput(quantityEdit);
                dialog.dismiss();

                if (qua <= 0) {
                    remove3(item);
                    item.rate = 1;
                    if (listener != null) {
                        listener.onItemRemoved(item);
                    }
                } else {
                    item.rate = qua;
                    notifyItemChanged(getData().indexOf(item));
                    if (listener != null) {
                        listener.onQuantityChanged(item);
                    }
                }
            }
        });

        dialog.setContentView(content);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        quantityEdit.requestFocus();
        dialog.show();
    }

    /**
     * Adds the record if the list has no equal item, using indexOf; otherwise it raises the stored
     * item's rate by one. It returns true only when the increase is refused for exceeding
     * remainingCount. No change notification is issued here.
     */
    public boolean incrementItem(StockRecord item) {
        int foundIndex = getData().indexOf(item);
        if (foundIndex == -1) {
           getData().add(item);
        } else {
            StockRecord foundSR = (StockRecord) getItem2(foundIndex);
            // Example: stored rate 2 with remainingCount 2.5 gives 3 > 2.5, so the adapter shows
            // the toast and returns true.
            if (foundSR.rate + 1 > foundSR.remainingCount) {
                Utils.showToast(getContext7(), "退货数量不能超过剩余数量");
                return true;
            } else {
                foundSR.rate += 1;
            }
        }
        return false;
    }

    public void bindView(BaseViewHolder holder, StockRecord item, int position) {
        holder.setText2(R.id.tv_name, item.name);
        holder.setText2(R.id.tv_model, item.model);
        holder.setText2(R.id.tv_quantity, Utils.formatNumber(item.rate));

        ImageView minusView = (ImageView) holder.findView(R.id.btn_increase);
        ImageView plusView = (ImageView) holder.findView(R.id.btn_decrease);
        TextView quantityView = (TextView) holder.findView(R.id.tv_quantity);

        // All three views get the item as tag and this adapter as listener; onClick dispatches on
        // each view's id, not on these variable names.
        plusView.setTag(item);
        minusView.setTag(item);
        quantityView.setTag(item);

        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        quantityView.setOnClickListener(this);
    }

    /**
     * Pass null to stop callbacks; the click and dialog handlers check for it.
     */
    public void setListener(QuantityListener listener) {
        this.listener = listener;
    }

    public interface QuantityListener {
        void onQuantityChanged(StockRecord item);

        void onItemRemoved(StockRecord item);
    }
}
