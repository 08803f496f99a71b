/*
 * Shows a list of PaymentItem rows, each with its pay type name, its formatted price and a delete
 * image that passes the row's item to an OrderActionListener when tapped. getView reuses rows
 * through a view holder stored as the row's tag. The delete button carries the bound PaymentItem
 * as its own tag, so the adapter's single onClick can tell which row was tapped. setItems only
 * swaps the list reference, so callers must call notifyDataSetChanged afterwards. totalAmount sums
 * the prices of whatever list is current.
 */
package app.purchase.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.PaymentItem;

import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.ArrayList;

public class OrderDebtAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<PaymentItem> items = null;
    private Context context;
    private boolean selectable = false;
    private OrderActionListener listener;

    public OrderDebtAdapter(Context context) {
        this.context = context;
        items = new ArrayList<PaymentItem>();
    }

    /**
     * Returns null instead of throwing when the list is null or pos is at or past the end; for
     * example, pos 3 on a three-item list gives null.
     */
    public PaymentItem itemAt(int pos) {
        if (items == null) {
            return null;
        }
        if (pos >= items.size()) {
            return null;
        }
        return items.get(pos);
    }

    /**
     * Adds up price over the current items, so an empty list gives 0 and two items priced 12.5 and
     * 7.5 give 20.0.
     */
    public double totalAmount() {
        double sum = 0;
        for (PaymentItem item : items) {
            sum += item.price;
        }
        return sum;
    }

    public void setSelectable(boolean mode) {
        this.selectable = mode;
    }

    /**
     * Keeps the caller's list itself and does not redraw; the row count changes only after
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<PaymentItem> items) {
        this.items = items;
    }

    public void setListener(OrderActionListener listener) {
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
        // The item's payTypeGuid serves as the stable row id.
        return items.get(position).payTypeGuid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderDebtViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_debt, null);

            holder = new OrderDebtViewHolder();
            holder.nameView = convertView.findViewById(R.id.pay_type_name);
            holder.detailView = convertView.findViewById(R.id.pay_account);
            holder.amountView = convertView.findViewById(R.id.pay_amount);
            holder.deleteButton = convertView.findViewById(R.id.btn_delete);
            // The adapter is attached once, when the row is inflated, and recycled rows keep it.
            holder.deleteButton.setOnClickListener(this);

            convertView.setTag(holder);

        } else {
            holder = (OrderDebtViewHolder) convertView.getTag();
        }

        if (!selectable) {
            holder.deleteButton.setVisibility(View.GONE);
        }

        PaymentItem item = items.get(position);
        holder.item = item;
        holder.nameView.setText(item.payTypeName.trim());
        // The button is re-tagged on every bind so that a recycled row reports the item it shows
        // now, not the one it was first built for.
        holder.deleteButton.setTag(item);
        // The price goes through Utils.formatNumber and is inserted into the service_order_str
        // resource.
        holder.amountView.setText(context.getString(R.string.service_order_str, Utils.formatNumber(item.price)));
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Views without an item tag are ignored, so only bound delete buttons reach the listener.
        if (view == null || view.getTag() == null) {
            return;
        }
        PaymentItem entry = (PaymentItem) view.getTag();
        if (listener != null) {
            listener.onItemAction(entry);
        }
    }

    class OrderDebtViewHolder {
        TextView nameView;
        TextView detailView;
        TextView amountView;
        ImageView deleteButton;

        PaymentItem item;
    }

    public interface OrderActionListener {
        void onItemAction(PaymentItem item);
    }
}
