/*
 * Backs a ListView of FlowRecord stock movements. Each row shows the movement type name, the
 * before and after counts with a trend sign, the time, the count, and a name line chosen by the
 * movement's flowType. Rows are recycled through a tagged holder, and the list comes from
 * setItems.
 */
package app.purchase.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.util.Utils;

import app.ui2.FlowRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {

  private Context context;
  private ArrayList items = null;

  public OrderListAdapter(Context context) {
    this.context = context;
  }

  /**
   * Returns null when no list is set or the index is past the end.
   */
  public FlowRecord getItemAt(int index) {
    if (items == null) {
      return null;
    }
    if (index >= items.size()) {
      return null;
    }
    return (FlowRecord) items.get(index);
  }

  /**
   * Swaps the list reference only; the adapter does not notify the view, so the caller must do so.
   */
  public void setItems(ArrayList items) {
    this.items = items;
  }

  public int getCount() {
    return (items != null) ? items.size() : 0;
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    // Row id is the record's guid.
    return ((FlowRecord) items.get(position)).guid;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    OrderViewHolder holder;
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(R.layout.item_inventory_flow, null);
      holder = new OrderViewHolder();
      holder.titleView = convertView.findViewById(R.id.type);
      holder.rangeView = convertView.findViewById(R.id.diff);
      holder.nameView = convertView.findViewById(R.id.title);
      holder.remarkView = convertView.findViewById(R.id.sub_title);
      holder.timeView = convertView.findViewById(R.id.time);
      holder.trendView = convertView.findViewById(R.id.trend);
      holder.amountView = convertView.findViewById(R.id.count);
      convertView.setTag(holder);
    } else {
      holder = (OrderViewHolder) convertView.getTag();
    }

    FlowRecord record = (FlowRecord) items.get(position);
    holder.item = record;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    // Seconds are converted to milliseconds before formatting in the default time zone.
    holder.timeView.setText(sdf.format(record.timestamp * 1000L));
    holder.rangeView.setText(String.format("%s -> %s", Utils.formatNumber(record.beforeCount), Utils.formatNumber(record.afterCount)));
    // Equal counts leave the sign empty, a drop shows "-" and a rise shows "+", e.g. 5 -> 3 shows
    // "-".
    if (record.beforeCount == record.afterCount) {
      holder.trendView.setText("");
    } else if (record.beforeCount > record.afterCount) {
      holder.trendView.setText("-");
    } else {
      holder.trendView.setText("+");
    }
    holder.titleView.setText(record.flowTypeName);

    // flowType picks the name line: one group shows the employee, another the car plate display
    // name with the owner underneath, and a third the provider. Any other value leaves both views
    // untouched.
    switch (record.flowType) {
      case 10:
      case 14:
      case 15:
      case 21:
      case 24:
      case 25:
      case 26: {
        holder.nameView.setText(record.employeeName);
        holder.remarkView.setText("");
        break;
      }
      case 11:
      case 16:
      case 20: {
        holder.nameView.setText(Utils.getDisplayName(context, record.carPlate));
        holder.remarkView.setText(record.carOwner);
        break;
      }
      case 12:
      case 13:
      case 22:
      case 23: {
        holder.nameView.setText(record.providerName);
        holder.remarkView.setText("");
        break;
      }
    }
    holder.amountView.setText(Utils.formatNumber(record.count));

    return convertView;
  }

  /**
   * Holds one row's views and its bound record, kept as the row's tag so recycled rows skip the
   * view lookups.
   */
  class OrderViewHolder {
    TextView titleView;
    TextView rangeView;
    TextView nameView;
    TextView remarkView;
    TextView amountView;
    TextView timeView;
    TextView trendView;

    FlowRecord item;
  }
}
