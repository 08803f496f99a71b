/*
 * Supplies TicketInfo rows to a ListView from a raw List given by setTickets. Callers must call
 * notifyDataSetChanged after setting the list. getView inflates a row only when no recycled view
 * is given and keeps its TextViews in a ViewHolder tag for reuse.
 */
package app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.model.TicketInfo;
import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.List;

public class TicketAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setTickets; getCount reports 0 while it is null.
     */
    private List tickets = null;

    public TicketAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list is set or the position is past the end.
     */
    public TicketInfo getTicketAt(int position) {
        if (tickets == null) {
            return null;
        }

        if (position >= tickets.size()) {
            return null;
        }

        return (TicketInfo) tickets.get(position);
    }

    public void setTickets(List tickets) {
        // Keeps the caller's list reference, so later changes to that list show on the next
        // notifyDataSetChanged.
        this.tickets = tickets;
    }

    @Override
    public int getCount() {
        return tickets != null ? tickets.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ticket's guid serves as the row id that ListView passes to item click listeners.
        return ((TicketInfo) tickets.get(position)).getGuid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is stored as the view's tag so recycled rows skip the findViewById
            // lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ticket, null);
            holder = new ViewHolder();

            holder.categoryView = (TextView) convertView.findViewById(R.id.category_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.input_dt);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
            holder.periodView = (TextView) convertView.findViewById(R.id.period);
            holder.payTypeView = (TextView) convertView.findViewById(R.id.pay_type);
            holder.amountView = (TextView) convertView.findViewById(R.id.amount);
            holder.serialView = (TextView) convertView.findViewById(R.id.serial_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TicketInfo ticket = (TicketInfo) tickets.get(position);
        holder.ticket = ticket;

        holder.dateView.setText(ticket.getInput_dt());
        holder.periodView.setText(ticket.getPeriodText());
        holder.categoryView.setText(ticket.getCategory_name());
        holder.descriptionView.setText(ticket.getDescription());
        holder.payTypeView.setText(ticket.getPay_type_name());
        holder.serialView.setText(ticket.getSerial_num());
        // A nonzero earning shows with "+" and the expense is ignored; otherwise the expense shows
        // with "-". With earning 0 and expend 25, the text is "-" plus the formatted 25.
        if (ticket.getEarning() != 0) {
            holder.amountView.setText("+" + Utils.formatNumber(ticket.getEarning()));
        } else {
            holder.amountView.setText("-" + Utils.formatNumber(ticket.getExpend()));
        }

        return convertView;
    }

    class ViewHolder {
        TicketInfo ticket;

        TextView dateView;
        TextView periodView;
        TextView categoryView;
        TextView descriptionView;
        TextView payTypeView;
        TextView serialView;
        TextView amountView;
    }
}
