/*
 * Backs a ListView of CarSaleRecord rows, each showing the display name for the plate, the owner,
 * the count and the sale time. The caller supplies the list through setItems. Row views are
 * recycled through a tagged holder, so each view is looked up only once.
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

import app.ui2.CarSaleRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OccupyListAdapter extends BaseAdapter {

  private Context context;
  private ArrayList items = null;

  public OccupyListAdapter(Context context) {
    this.context = context;
  }

  /**
   * Returns null when no list is set or the index is past the end.
   */
  public CarSaleRecord getItemAt(int index) {
    if (items == null) {
      return null;
    }
    if (index >= items.size()) {
      return null;
    }
    return (CarSaleRecord) items.get(index);
  }

  /**
   * Replaces the list reference without notifying the view, so the caller must request a redraw.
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
    // Row id is the record's collect-order guid.
    return ((CarSaleRecord) items.get(position)).collectOrderGuid;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    OccupyViewHolder holder;
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(R.layout.item_occupy_record, null);
      holder = new OccupyViewHolder();
      holder.nameView = convertView.findViewById(R.id.name);
      holder.detailView = convertView.findViewById(R.id.desc);
      holder.timeView = convertView.findViewById(R.id.sale_time);
      holder.amountView = convertView.findViewById(R.id.count);
      convertView.setTag(holder);
    } else {
      holder = (OccupyViewHolder) convertView.getTag();
    }

    CarSaleRecord record = (CarSaleRecord) items.get(position);
    holder.item = record;
    holder.nameView.setText(Utils.getDisplayName(context, record.carPlate));
    holder.detailView.setText(record.carOwner);
    holder.amountView.setText(Utils.formatNumber(record.count));
    // Timestamps are in seconds and are multiplied by 1000 to get milliseconds, e.g. 60 becomes
    // 60000. They are formatted in the device's default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    holder.timeView.setText(sdf.format(record.saleTimestamp * 1000L));

    return convertView;
  }

  /**
   * Caches one row's views and its bound record, and is stored as the row's tag.
   */
  class OccupyViewHolder {
    TextView nameView;
    TextView detailView;
    TextView timeView;
    TextView amountView;
    CarSaleRecord item;
  }
}
