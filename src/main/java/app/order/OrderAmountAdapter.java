/*
 * Binds a list of OrderAmount rows to list items, each showing a date and three labelled counts.
 * The list is handed in through setAmounts, and getView fills recycled rows by reading their
 * cached views from a ViewHolder kept in each row's tag.
 */
package app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.model.OrderAmount;

import java.util.List;

public class OrderAmountAdapter extends BaseAdapter {

    /**
     * Stays null until setAmounts runs; in that state getCount reports 0 and getAmount returns
     * null.
     */
    private List<OrderAmount> amounts = null;

    private Context context;

    /**
     * Caches a row's four text views so a recycled row skips the findViewById lookups, and
     * remembers which item the row currently shows.
     */
    class ViewHolder {
        TextView dtView;
        TextView debtCountView;
        TextView dayCountView;
        TextView recordCountView;

        OrderAmount amount;
    }

    public OrderAmountAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of failing when no list is set or the position is past the end, e.g.
     * position 3 on a 3-item list.
     */
    public OrderAmount getAmount(int position) {
        if (amounts == null) {
            return null;
        }

        if (position >= amounts.size()) {
            return null;
        }

        return amounts.get(position);
    }

    /**
     * Keeps the given list reference itself, so the caller calls notifyDataSetChanged afterwards
     * for the list to redraw.
     */
    public void setAmounts(List<OrderAmount> amounts) {
        this.amounts = amounts;
    }

    @Override
    public int getCount() {
        return (amounts != null) ? amounts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return amounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay tied to an item while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered; its holder goes into the
        // tag so the reuse branch can fetch it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_amount_item_layout, null);
            holder = new ViewHolder();
            holder.dtView = (TextView) convertView.findViewById(R.id.dt_view_id);
            holder.debtCountView = (TextView) convertView.findViewById(R.id.debt_count_total_view_id);
            holder.dayCountView = (TextView) convertView.findViewById(R.id.day_count_total_view_id);
            holder.recordCountView = (TextView) convertView.findViewById(R.id.record_count_view_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderAmount amount = amounts.get(position);
        holder.amount = amount;

        holder.dtView.setText(amount.dt);
        // %s prints each count through its string form, whatever the field's type.
        holder.debtCountView.setText(String.format("挂账数量: %s", amount.debt_count));
        holder.dayCountView.setText(String.format("进场台次: %s", amount.day_count));
        holder.recordCountView.setText(String.format("入账数量: %s", amount.record_count));

        return convertView;
    }
}
