/*
 * Feeds a ListView with one row per OrderProfit, showing its date, revenue, cost, gross profit and
 * order count. A caller hands in a list through setItems and then notifies the adapter. The list
 * widget asks getCount and getView for rows, and getView reuses recycled rows through a ViewHolder
 * stored as the view tag. getProfit gives callers a bounds-checked lookup, while getItem and
 * getItemId expect a position below getCount.
 */
package app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.InitApp;
import com.draveto.auto.model.OrderProfit;
import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.List;

public class ProfitAdapter extends BaseAdapter {
    private Context context;

    /**
     * Null until setItems is called; getCount reports zero rows in that state, so no row is
     * requested.
     */
    private List<OrderProfit> mItems = null;

    public ProfitAdapter(Context context) {
        this.context = context;
    }

    public OrderProfit getProfit(int position) {
        if (mItems == null) {
            return null;
        }
        // Positions at or past the end, e.g. 3 in a list of 3, yield null instead of throwing.
        if (position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    public void setItems(List<OrderProfit> items) {
        // Keeps the caller's list itself; rows only change after the adapter is notified.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each profit's guid, not from its position.
        return mItems.get(position).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as the tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_profit, null);
            holder = new ViewHolder();
            holder.dateView = convertView.findViewById(R.id.dt);
            holder.revenueView = convertView.findViewById(R.id.revenue);
            holder.costView = convertView.findViewById(R.id.cost);
            holder.profitView = convertView.findViewById(R.id.profit);
            holder.countView = convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderProfit profit = mItems.get(position);
        holder.profit = profit;

        holder.dateView.setText(profit.dt);
        // The revenue label comes from a string resource and is joined to the pattern before the
        // amount placeholder is filled.
        holder.revenueView.setText(String.format(
            InitApp.getInstance().getResources()
                .getString(R.string.profit_str)+": %s元", Utils.formatNumber(profit.revenue)));
        holder.costView.setText(String.format("成本: %s元, ", Utils.formatNumber(profit.cost)));
        holder.profitView.setText(String.format("毛利: %s元", Utils.formatNumber(profit.profit)));
        holder.countView.setText(String.format("单数: %d次, ", profit.count));

        return convertView;
    }

    class ViewHolder {
        OrderProfit profit;
        TextView dateView;
        TextView revenueView;
        TextView costView;
        TextView profitView;
        TextView countView;
    }
}
