/*
 * Binds a list of SalesOrder records to ListView rows built from item_account_entry, keeping each
 * row's child views in a holder stored in the row's tag so recycled rows can be rebound. The
 * backing raw ArrayList is replaced wholesale by setItems, and callers must call
 * notifyDataSetChanged after changing it. getTotalBalance walks the same list to add up what is
 * still owed, the same per-order figure that debt rows show.
 */
package app.purchase.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import app.ui2.SalesOrder;

public class AccountEntryAdapter extends BaseAdapter {

    /**
     * Filled once when a row is inflated, so rebinding a recycled row needs no findViewById; entry
     * records which order the row currently shows.
     */
    class AccountEntryViewHolder {
        SalesOrder entry;
        TextView titleText;
        TextView codeText;
        TextView timeText;
        TextView noteText;
        TextView amountText;
        TextView statusText;
    }

    private Context context;
    /**
     * Must hold only SalesOrder objects, since every accessor casts to it. setItems may make it
     * null: getCount and getEntry allow for that, while getItem, getItemId, getView and
     * getTotalBalance assume it is non-null.
     */
    private ArrayList items = null;

    public AccountEntryAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    /**
     * Adds totalPrice minus totalPaid for each order, so fully paid orders add zero. For example,
     * orders (100 price, 40 paid) and (50, 50) give 60. Rounding to two decimals happens once, at
     * the end, and an empty list gives 0.
     */
    public double getTotalBalance() {
        double b = 0;
        SalesOrder order;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            order = (SalesOrder) it.next();
            b += (order.totalPrice - order.totalPaid);
        }
        return Utils.roundTo2Decimals(b);
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits made through it show after
     * notifyDataSetChanged.
     */
    public ArrayList getItems() {
        return items;
    }

    /**
     * Returns null instead of throwing when the list is null or position is at or past its size.
     */
    public SalesOrder getEntry(int position) {
        if (items == null)
            return null;

        if (position >= items.size())
            return null;

        return (SalesOrder) items.get(position);
    }

    /**
     * Keeps the caller's list by reference and does not redraw by itself.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The order's guid serves as the row id.
        return ((SalesOrder) items.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        AccountEntryViewHolder holder;

        // A new row inflates the layout and looks up all six child views once, then parks the
        // holder in the view tag for reuse.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_account_entry, null);
            holder = new AccountEntryViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.entry_name);
            holder.codeText = (TextView) view.findViewById(R.id.employee_name);
            holder.timeText = (TextView) view.findViewById(R.id.entry_start_timestamp);
            holder.noteText = (TextView) view.findViewById(R.id.entry_entity_list);
            holder.amountText = (TextView) view.findViewById(R.id.entry_price);
            holder.statusText = (TextView) view.findViewById(R.id.debt_price);

            view.setTag(holder);
        } else {
            holder = (AccountEntryViewHolder) view.getTag();
        }

        // Every field and both optional visibilities are set on each call, because a recycled row
        // may still show another order's values.
        SalesOrder entry = (SalesOrder) items.get(position);
        holder.entry = entry;
        holder.titleText.setText(entry.providerName);
        holder.codeText.setText(entry.employeeName);
        Format df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // createTimestamp is in seconds, and multiplying by 1000 as a long gives the milliseconds
        // the formatter expects, so 1 becomes 1000.
        holder.timeText.setText(df.format(entry.createTimestamp * 1000l));

        String text = entry.joinEntityNames();
        // An empty or null name list collapses the line with GONE, so the row takes no space for
        // it.
        if (!TextUtils.isEmpty(text)) {
            holder.noteText.setVisibility(View.VISIBLE);
            holder.noteText.setText(text);
        } else {
            holder.noteText.setVisibility(View.GONE);
        }

        holder.amountText.setText(context.getString(R.string.service_order_str,
                Utils.formatNumber(entry.totalPrice)));

        // Only orders flagged as debt show the outstanding label, which uses the same totalPrice
        // minus totalPaid as one term of getTotalBalance.
        if (entry.debt) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(String.format("挂账: %s元",
                    Utils.formatNumber(entry.totalPrice - entry.totalPaid)));
        } else {
            holder.statusText.setVisibility(View.GONE);
        }

        return view;
    }
}
