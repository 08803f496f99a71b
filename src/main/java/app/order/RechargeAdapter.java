/*
 * Lists DailySummary records, one per day, in a ListView. Each row shows the date, the recharge
 * amount and count, the consumption amount and count, and the number of cards opened. The caller
 * supplies the list through setItems and must notify the adapter afterwards. getView reuses
 * recycled rows through a holder stored as the view's tag. getRecordAt gives click handlers a
 * lookup that returns null when the position is out of range.
 */
package app.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import vip.DailySummary;

public class RechargeAdapter extends BaseAdapter {

    private ArrayList items = null;

    private Context context;

    public RechargeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list is set or the position is at or past the end. With 2 records,
     * position 2 gives null.
     */
    public DailySummary getRecordAt(int position) {
        if (items == null) {
            return null;
        }
        if (position >= items.size()) {
            return null;
        }
        return (DailySummary) items.get(position);
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView falls back to its empty view.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // This method and getItemId assume a list is set and the position is in range. Neither is
        // checked here.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The DailySummary serialNo serves as the stable row id.
        return ((DailySummary) items.get(position)).serialNo;
    }

    /**
     * String.format runs with the default locale. The lint warning about this is suppressed, not
     * resolved.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeViewHolder holder = null;

        // The six TextViews are looked up only when a row is first inflated. Recycled rows get
        // them back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recharge_item, null);
            holder = new RechargeViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.rechargeAmountView = (TextView) convertView.findViewById(R.id.tv_recharge);
            holder.rechargeCountView = (TextView) convertView.findViewById(R.id.tv_recharge_count);
            holder.consumeAmountView = (TextView) convertView.findViewById(R.id.tv_consume);
            holder.consumeCountView = (TextView) convertView.findViewById(R.id.tv_consume_count);
            holder.cardCountView = (TextView) convertView.findViewById(R.id.tv_card);

            convertView.setTag(holder);
        } else {
            holder = (RechargeViewHolder) convertView.getTag();
        }

        DailySummary record = (DailySummary) items.get(position);
        holder.summary = record;
        holder.nameView.setText(record.date);
        // Money values go through Utils.formatNumber and are inserted with %s, because they are
        // not plain integers.
        holder.rechargeAmountView.setText(String.format("充值金额: %s元", Utils.formatNumber(record.recharge)));
        // Counts use %d, so the count fields must be integral. For example, a rechargeCount of 5
        // gives "充值次数: 5次, ".
        holder.rechargeCountView.setText(String.format("充值次数: %d次, ", record.rechargeCount));
        holder.consumeAmountView.setText(String.format("消费金额: %s元", Utils.formatNumber(record.consume)));
        holder.consumeCountView.setText(String.format("消费次数: %d次, ", record.consumeCount));
        holder.cardCountView.setText(String.format("开卡: %d张", record.addCount));

        return convertView;
    }

    /**
     * Per-row cache of the views and of the summary the row currently shows.
     */
    class RechargeViewHolder {
        DailySummary summary;

        TextView nameView;
        TextView rechargeAmountView;
        TextView rechargeCountView;
        TextView consumeAmountView;
        TextView consumeCountView;
        TextView cardCountView;

    }
}
