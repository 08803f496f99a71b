/*
 * Fills a list view with FinanceFlowItem records handed in from outside. Each row shows the time,
 * a type label, the payer name, an optional description and a formatted amount. The list reference
 * is replaced through setItems. The caller then has to call notifyDataSetChanged for the view to
 * redraw, as FlowListFragment does. Row views are recycled, and each one carries a ViewHolder in
 * its tag so its child views are looked up only once.
 */
package app.finance.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.model.FinanceFlowItem;
import com.draveto.auto.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FinanceFlowAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays null until setItems is called, and getCount reports 0 while it is null. getItem,
     * getItemId and getView index into it directly, so they are only reached once a list is set.
     */
    private ArrayList items = null;

    public FinanceFlowAdapter(Context context) {
        this.context = context;
    }

    /**
     * Gives null instead of throwing when no list is set or pos is at or past the end, for example
     * pos 3 on a 3-item list.
     */
    public FinanceFlowItem getFlowItem(int pos) {
        if (items == null) {
            return null;
        }
        if (pos >= items.size()) {
            return null;
        }
        return (FinanceFlowItem) items.get(pos);
    }

    /**
     * Keeps the list reference as given, so later changes to that list show up on the next redraw.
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
        // The row id is the record's guid.
        return ((FinanceFlowItem) items.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated only when the list has no recycled view to offer, and its child
        // views are cached in the tag right away.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_finance_flow, null);
            holder = new ViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.text_time);
            holder.typeText = (TextView) convertView.findViewById(R.id.text_type);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
            holder.descText = (TextView) convertView.findViewById(R.id.text_desc);
            holder.amountText = (TextView) convertView.findViewById(R.id.text_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FinanceFlowItem item = (FinanceFlowItem) items.get(position);
        holder.item = item;

        // The timestamp is in seconds and is scaled to milliseconds for the formatter, for example
        // 1700000000 becomes 1700000000000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.timeText.setText(sdf.format(item.timestamp * 1000L));
        // Codes other than 10 to 50 leave the type text untouched, so a recycled row keeps the
        // previous row's label.
        switch (item.flow_type) {
            case 10://订单
                holder.typeText.setText("\u8ba2\u5355");
                break;
            case 20://会员
                holder.typeText.setText("\u4f1a\u5458");
                break;
            case 30://库存
                holder.typeText.setText("\u5e93\u5b58");
                break;
            case 40://凭证
                holder.typeText.setText("\u51ed\u8bc1");
                break;
            case 50://采购运费
                holder.typeText.setText("\u91c7\u8d2d\u8fd0\u8d39");
                break;
            default:
                break;
        }
        holder.nameText.setText(item.pay_name);

        // Visibility is set in both branches because a recycled row may still hold the other
        // state.
        if (TextUtils.isEmpty(item.desc)) {
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(item.desc);
        }
        // The amount is formatted by Utils.formatNumber and then inserted into the
        // service_order_str string resource.
        holder.amountText.setText(context.getString(R.string.service_order_str, Utils.formatNumber(item.price)));
        return convertView;
    }

    class ViewHolder {
        TextView timeText;
        TextView typeText;
        TextView nameText;
        TextView descText;
        TextView amountText;
        FinanceFlowItem item;
    }

}
