/*
 * Binds a list of CarBonusDetail records to ListView rows, one inflated row per record. setDetails
 * replaces the backing list, which shows only after the caller calls notifyDataSetChanged, and
 * getCount reports zero while no list is set. getView reuses rows through a ViewHolder kept in
 * each view's tag. It fills the time, revenue, profit and bonus texts and a multi-line summary of
 * service items and parts, built in one builder shared by all rows.
 */
package app.shareholder.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import text.ColoredTextBuilder;
import com.draveto.auto.model.CarBonusDetail;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.List;

public class CarBonusDetailAdapter extends BaseAdapter {
    /**
     * Caches a row's TextViews so a recycled row skips the findViewById lookups; detail is set to
     * the record the row last showed.
     */
    class ViewHolder {
        CarBonusDetail detail;
        TextView timeView;
        TextView revenueView;
        TextView profitView;
        TextView bonusView;
        TextView itemsView;
    }

    private Context context;
    /**
     * Raw list of CarBonusDetail objects, cast on each read; null until setDetails is called,
     * which getCount and getDetail treat as empty.
     */
    private List details = null;
    /**
     * One builder reused by every getView call and reset with setLength(0) before each row, so its
     * contents are only meaningful until the next row is bound.
     */
    private ColoredTextBuilder summaryBuilder = new ColoredTextBuilder();

    public CarBonusDetailAdapter(Context c) {
        context = c;
    }

    /**
     * Returns null instead of throwing when no list is set or pos is at or past the end, so
     * callers can pass any list position straight through.
     */
    public CarBonusDetail getDetail(int pos) {
        if (details == null) {
            return null;
        }
        if (pos >= details.size()) {
            return null;
        }
        return (CarBonusDetail) details.get(pos);
    }

    /**
     * Keeps the caller's list reference as given; the list view updates only after
     * notifyDataSetChanged.
     */
    public void setDetails(List list) {
        details = list;
    }

    @Override
    public int getCount() {
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((CarBonusDetail) details.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // views are looked up once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflated with a null parent, so the root's layout params from the XML are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.item_car_bonus_detail, null);

            holder = new ViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.recorded_timetamp);
            holder.revenueView = (TextView) convertView.findViewById(R.id.revenue);
            holder.bonusView = (TextView) convertView.findViewById(R.id.bonus);
            holder.profitView = (TextView) convertView.findViewById(R.id.profit);
            holder.itemsView = (TextView) convertView.findViewById(R.id.products);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CarBonusDetail detail = (CarBonusDetail) details.get(position);
        holder.detail = detail;

        // the recorded timestamp is in seconds
        holder.timeView.setText(DateUtils2.formatDateAndMinuteAlt(
                detail.recorded_timetamp * 1000L));

        holder.revenueView.setText(
                String.format("产值: %s元, ", Utils.formatNumber(detail.revenue)));
        holder.profitView.setText(
                String.format("毛利: %s元", Utils.formatNumber(detail.profit)));
        holder.bonusView.setText(String.format("%s元",
                Utils.formatNumber(detail.bonus)));

        // Clears the text the previous row left in the shared builder.
        summaryBuilder.setLength(0);

        // Each service item name is followed by a newline, so when parts follow, the first part
        // starts on its own line.
        List<CarBonusDetail.ServiceEntry> svc = detail.getService_item_list();
        for (int i = 0; i < svc.size(); i++) {
            CarBonusDetail.ServiceEntry e = svc.get(i);
            summaryBuilder.append(e.getName()).append("\n");
        }

        List<CarBonusDetail.Entity> parts =
                detail.getEntity_list();
        // Parts are written as name|model with no newline after the last one, e.g. two parts give
        // "A|x\nB|y"; with service items but no parts the text ends in the last service's newline.
        for (int i = 0; i < parts.size(); i++) {
            CarBonusDetail.Entity e = parts.get(i);
            summaryBuilder.append(e.getName())
                    .append('|')
                    .append(e.getModel());
            if (i != parts.size() - 1) {
                summaryBuilder.append('\n');
            }
        }

        holder.itemsView.setText(summaryBuilder.toString());

        return convertView;
    }
}
