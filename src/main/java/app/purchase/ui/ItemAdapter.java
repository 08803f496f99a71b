/*
 * Renders payment lines in item_order_debt rows with the pay type name, remark and formatted
 * price. Each row can show a delete button. One click listener, the adapter itself, serves every
 * row's button, and it finds the line through the button's tag, which getView resets on every
 * bind. getTotal sums the current lines' prices for the caller.
 */
package app.purchase.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.PaymentLine;

import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.ArrayList;

/**
 * Lists the payment lines of a return order, with an optional per-row delete button that reports
 * the tapped line to the listener.
 */
public class ItemAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Starts empty, but setItems may replace it with null, which is why every reader except
     * getItem, getItemId and getView checks for null.
     */
    private ArrayList<PaymentLine> items = null;
    private final Context context;
    /**
     * Read only in getView, so a change shows after the caller calls notifyDataSetChanged.
     */
    private boolean actionVisible = false;
    private OnItemActionListener listener;

    public ItemAdapter(Context context) {
        this.context = context;
        items = new ArrayList<PaymentLine>();
    }

    /** Returns null for a missing list or a position out of range. */
    public PaymentLine getItemAt(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /** Sum of the line prices. */
    public double getTotal() {
        // Adds up price over the lines; e.g. lines of 10.5 and 4.5 give 15.0, and an empty or null
        // list gives 0.
        double sum = 0;
        if (items != null) {
            for (PaymentLine line : items) {
                sum += line.price;
            }
        }
        return sum;
    }

    public void setItems(ArrayList<PaymentLine> items) {
        this.items = items;
    }

    public void setActionVisible(boolean visible) {
        this.actionVisible = visible;
    }

    public void setActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The line's guid serves as the row id.
        return items.get(position).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_debt, null);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.pay_type_name);
            holder.detailView = convertView.findViewById(R.id.pay_account);
            holder.amountView = convertView.findViewById(R.id.pay_amount);
            holder.deleteButton = convertView.findViewById(R.id.btn_delete);
            // The listener is attached once per inflated row. Recycled rows keep it, and only the
            // tag changes.
            holder.deleteButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PaymentLine line = items.get(position);
        holder.deleteButton.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
        // The tag is reset on every bind, so a recycled row's button reports the line it now
        // shows, not the one it first held.
        holder.deleteButton.setTag(line);
        // A null name shows as empty text; other names are trimmed.
        holder.nameView.setText(line.payTypeName == null ? "" : line.payTypeName.trim());
        holder.detailView.setText(TextUtils.isEmpty(line.remark) ? "" : line.remark);
        holder.amountView.setText(context.getString(R.string.service_order_str, Utils.formatNumber(line.price)));
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // A view without a tag carries no line and is ignored, as is any click when no listener is
        // set.
        if (view == null || view.getTag() == null) {
            return;
        }
        if (listener != null) {
            listener.onItemAction((PaymentLine) view.getTag());
        }
    }

    class ViewHolder {
        TextView nameView;
        TextView detailView;
        TextView amountView;
        ImageView deleteButton;
    }

    public interface OnItemActionListener {
        void onItemAction(PaymentLine line);
    }
}
