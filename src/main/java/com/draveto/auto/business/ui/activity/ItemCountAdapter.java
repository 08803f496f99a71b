/*
 * Backs a list of entities where each row shows a name, a model and a count with minus and plus
 * buttons, and tapping the count opens a dialog for typing a value. Row views are reused through a
 * ViewHolder kept in the view's tag. Each clickable child carries its current EntityItem in its
 * own tag, which is how onClick finds the item. Count changes are written straight into the
 * EntityItem and then reported to the CountListener. The adapter never calls notifyDataSetChanged
 * itself, so redrawing is left to whoever handles the callbacks.
 */
package com.draveto.auto.business.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

public class ItemCountAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList items = null;
    private Context context;
    private CountListener countListener;

    public ItemCountAdapter(Context context) {
        this.context = context;
    }

    /**
     * Removes only the first element whose guid equals the given item's. The loop breaks right
     * after remove, so the for-each iterator is never advanced over the modified list.
     */
    public void removeItem(EntityItem item) {
        if (items == null) {
            return;
        }
        for (EntityItem i : (ArrayList<EntityItem>) items) {
            if (i.guid == item.guid) {
                items.remove(i);
                break;
            }
        }
    }

    /**
     * Keeps the caller's list reference, so removeItem also changes the caller's list.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public int getCount() {
        // A list that was never set gives zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from guid, so they stay tied to the entity rather than to its position.
        EntityItem item = (EntityItem) items.get(position);
        return item.guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_item_with_count, null);

            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.modelView = (TextView) convertView.findViewById(R.id.model);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.count);
            viewHolder.minusButton = (ImageView) convertView.findViewById(R.id.minus);
            viewHolder.plusButton = (ImageView) convertView.findViewById(R.id.plus);

            // Listeners are attached only when a row is first inflated. The adapter is the single
            // handler, so recycled rows need no rebinding.
            viewHolder.minusButton.setOnClickListener(this);
            viewHolder.plusButton.setOnClickListener(this);
            viewHolder.countView.setOnClickListener(this);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EntityItem item = (EntityItem) items.get(position);
        viewHolder.item = item;
        viewHolder.nameView.setText(item.name);
        viewHolder.modelView.setText(item.model);
        viewHolder.countView.setText(Utils.formatNumber(item.selected_count));
        // Tags are rebound on every getView call. Without this, a recycled row's buttons would
        // still change the item it showed before.
        viewHolder.minusButton.setTag(item);
        viewHolder.plusButton.setTag(item);
        viewHolder.countView.setTag(item);

        return convertView;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if ((v == null) || (v.getTag() == null)) {
            return;
        }
        EntityItem item = (EntityItem) v.getTag();
        if (item == null) {
            return;
        }

        // Branches on which child was tapped; the item comes from the tag, not from a position.
        switch (v.getId()) {
            case R.id.minus: {
                // A count of 1 becomes 0, so onCountZero fires and the break skips onCountChanged.
                // There is no lower bound, so a count of 0 becomes -1 and onCountZero fires again.
                item.selected_count = item.selected_count - 1;
                if (item.selected_count <= 0) {
                    if (countListener != null) {
                        countListener.onCountZero(item);
                        break;
                    }
                }
                // Reached when the count is still positive, or when no listener is set, in which
                // case nothing is reported.
                if (countListener != null) {
                    countListener.onCountChanged(item);
                }
                break;
            }
            case R.id.plus: {
                item.selected_count = item.selected_count + 1;
                if (countListener != null) {
                    countListener.onCountChanged(item);
                }
                break;
            }
            case R.id.count: {
                // Uses the tapped view's context to build the dialog.
                showEditDialog(v.getContext(), item);
                break;
            }
        }
    }

    private void showEditDialog(Context context, EntityItem item) {
        final Dialog dialog = new Dialog(context, R.style.TipDialog);
        final View editView = LayoutInflater.from(context).inflate(R.layout.popup_dialog_edit, null, false);

        ((TextView)editView.findViewById(R.id.dialog_title)).setText("修改数量");
        final EditText editText = (EditText)editView.findViewById(R.id.edit_text);
        // Reject input that would leave more than two digits after the decimal point
        editText.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rebuilds the text as it would read after the edit. For example, with dest "1.2",
                // typing "3" gives "1.23", which is kept, while typing a further "4" gives
                // "1.234", which has three digits after the point and is rejected by returning an
                // empty string. Returning null accepts the input unchanged.
                String realText = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
                int point = realText.indexOf('.');
                if (point >= 0 && (realText.length() - point - 1) > 2) {
                    return "";
                }
                return null;
            }
        } });
        editText.setText(Utils.formatNumber(item.selected_count));
        // Puts the cursor after the prefilled count.
        editText.setSelection(editText.getText().length());
        editView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInput(editText);
                dialog.dismiss();
            }
        });

        editView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input counts as 0 and ends in onCountZero. Unparseable text returns early,
                // leaving the dialog open and the count unchanged.
                double newCount = 0;
                String valueStr = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(valueStr)) {
                    try {
                        newCount = Utils.roundTo2Decimals(Double.parseDouble(valueStr));
                    } catch (NumberFormatException e) {
                        return;
                    }
                }

                // The keyboard is hidden while the EditText is still attached, then the dialog
                // closes.
                Utils.hideSoftInput(editText);
                dialog.dismiss();

                // The new value is stored only after a successful parse and dismissal. A value of
                // zero or less goes to onCountZero; any other value goes to onCountChanged.
                item.selected_count = newCount;
                if (countListener != null) {
                    if (item.selected_count <= 0) {
                        countListener.onCountZero(item);
                    } else {
                        countListener.onCountChanged(item);
                    }
                }
            }
        });

        dialog.setContentView(editView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            // Asks for the soft keyboard to appear as soon as the dialog opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        editText.requestFocus();

        dialog.show();
    }

    /**
     * Receives every count change: onCountZero when a minus tap or a confirmed edit leaves the
     * count at zero or below, and onCountChanged otherwise.
     */
    public interface CountListener {
        void onCountChanged(EntityItem item);

        void onCountZero(EntityItem item);
    }

    /**
     * Caches a row's child views plus the item currently bound to that row.
     */
    class ViewHolder {
        EntityItem item;
        TextView nameView;
        TextView modelView;
        TextView countView;
        ImageView minusButton;
        ImageView plusButton;
    }

}
