/*
 * Shows the payments of an order and reports taps on each row's delete icon. The caller sets a
 * source list and then calls notifyDataSetChanged, which copies the qualifying entries into
 * payItems. getCount, getView and getTotalAmount all read payItems. Each row shows a type label
 * chosen by the payment type id and status, an optional account and remark, the time and the
 * amount. The delete icon's visibility follows setShowDelete, and the adapter itself handles
 * clicks on every icon and forwards the tapped item to the registered OnPayItemClickListener.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

public class PayItemAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Receives the item whose delete icon was tapped; while it is null, taps are ignored.
     */
    private OnPayItemClickListener listener;

    public static interface OnPayItemClickListener {
        public void onPayItemClick(PayItem item);
    }

    private Context context;
    /**
     * The filtered list the view actually shows; it starts empty and is only rebuilt in
     * notifyDataSetChanged.
     */
    private ArrayList payItems = new ArrayList();
    /**
     * The unfiltered list supplied by the caller, held by reference; it must be set before
     * notifyDataSetChanged runs.
     */
    private ArrayList sourceItems;

    private boolean showDelete = false;

    public PayItemAdapter(Context context) {
        this.context = context;
    }

    public PayItem getPayItem(int index) {
        if (payItems == null) {
            return null;
        }
        if (index >= payItems.size()) {
            return null;
        }
        return (PayItem) payItems.get(index);
    }

    /**
     * Sums only the rows currently shown, not the source list. With source amounts 30, 20 and 50,
     * where the 20 entry has pay_ts 0 and no success status, the total is 80. Before the first
     * notifyDataSetChanged it is 0.
     */
    public double getTotalAmount() {
        double total_amount = 0;
        for (PayItem item : (ArrayList<PayItem>) payItems) {
            total_amount += item.pay_amount;
        }
        return total_amount;
    }

    /**
     * Rows pick this up at their next bind, so notifyDataSetChanged is needed for visible rows to
     * change.
     */
    public void setShowDelete(boolean show) {
        showDelete = show;
    }

    public void setSourceItems(ArrayList items) {
        sourceItems = items;
    }

    public void setOnPayItemClickListener(OnPayItemClickListener l) {
        listener = l;
    }

    @Override
    public int getCount() {
        return (payItems != null ? payItems.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return payItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's pay_type_guid.
        return ((PayItem) payItems.get(position)).pay_type_guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_order_pay_item, null);
            holder = new PayViewHolder();
            holder.typeView = (TextView) convertView.findViewById(R.id.pay_type_name);
            holder.accountView = (TextView) convertView.findViewById(R.id.pay_account);
            holder.timeView = (TextView) convertView.findViewById(R.id.pay_time);
            holder.remarkView = (TextView) convertView.findViewById(R.id.remark);
            holder.amountView = (TextView) convertView.findViewById(R.id.pay_amount);

            holder.deleteButton = (ImageView) convertView.findViewById(R.id.pay_delete_item_button);
            // One listener, the adapter itself, serves every row and tells rows apart by the item
            // stored in the button's tag.
            holder.deleteButton.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (PayViewHolder) convertView.getTag();
        }

        // Shown or hidden on every bind, so a reused row follows the current showDelete.
        holder.deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);

        PayItem item = (PayItem) payItems.get(position);
        holder.payItem = item;

        // Type ids 100204, 100205, 100206 and 100208 append the name of the linked service item,
        // entity, coupon or voucher respectively. Type 100207 appends a suffix that depends on its
        // status, and any other type shows only the trimmed type name.
        if (item.pay_type_inter_id == 100204) {
            holder.typeView.setText(item.pay_type_name.trim() + " - " + item.service_item_name);
        }else if (item.pay_type_inter_id == 100205) {
            holder.typeView.setText(item.pay_type_name.trim() + " - " + item.entity_name);
        } else if (item.pay_type_inter_id == 100206) {
            holder.typeView.setText(item.pay_type_name.trim() + " - " + item.coupon_name);
        } else if (item.pay_type_inter_id == 100208) {
            holder.typeView.setText(item.pay_type_name.trim() + " - " + item.voucher_name);
        } else if (item.pay_type_inter_id == 100207) {
            // For type 100207, SUCCESS shows the bare name, NOT_EXIST, FAIL and CANCEL each add
            // their own suffix, and any other status gets the final suffix.
            if (item.status == PayItem.CODE.NOT_EXIST) {
                holder.typeView.setText(item.pay_type_name.trim() + " - 支付方式不存在");
            } else if (item.status == PayItem.CODE.SUCCESS) {
                holder.typeView.setText(item.pay_type_name.trim());
            } else if (item.status == PayItem.CODE.FAIL) {
                holder.typeView.setText(item.pay_type_name.trim() + " - 支付失败");
            } else if (item.status == PayItem.CODE.CANCEL) {
                holder.typeView.setText(item.pay_type_name.trim() + " - 支付取消");
            } else {
                holder.typeView.setText(item.pay_type_name.trim() + " - 等待支付");
            }
        } else {
            holder.typeView.setText(item.pay_type_name.trim());
        }
        // The icon is retagged on every bind, so a recycled icon reports the item it now shows
        // rather than the one it was created for.
        holder.deleteButton.setTag(item);

        // The account line collapses when the account is null or empty.
        if (!TextUtils.isEmpty(item.pay_account)) {
            holder.accountView.setText(item.pay_account);
            holder.accountView.setVisibility(View.VISIBLE);
        } else {
            holder.accountView.setVisibility(View.GONE);
        }

        // pay_ts is in seconds and is scaled by 1000 for DateUtils2, so 1600000000 becomes
        // 1600000000000.
        holder.timeView.setText(DateUtils2.formatDateAndMinute(item.pay_ts * 1000L));

        if (TextUtils.isEmpty(item.remark)) {
            holder.remarkView.setVisibility(View.GONE);
        } else {
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.remarkView.setText(item.remark);
        }

        // The amount is formatted by Utils.formatNumber and placed into the money_format resource.
        holder.amountView.setText(context.getString(R.string.money_format, Utils.formatNumber(item.pay_amount)));

        return convertView;
    }

    // Only paid items, or items whose payment already succeeded, are shown
    @Override
    public void notifyDataSetChanged() {

        // The shown list is rebuilt from scratch on every call, so removed or changed source
        // entries take effect. An item with pay_ts 0 and status FAIL is left out, while one with
        // pay_ts 0 and status SUCCESS is kept. A null sourceItems throws in this loop.
        payItems.clear();
        for (PayItem item : (ArrayList<PayItem>) sourceItems) {
            if (item.pay_ts > 0 || item.status ==  PayItem.CODE.SUCCESS) {
                payItems.add(item);
            }
        }
        // The base call comes after the rebuild so the list view rereads the new contents.
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // A view without a tag carries no item and is ignored.
        if (v == null || v.getTag() == null) {
            return;
        }
        PayItem selected = (PayItem) v.getTag();
        if (listener != null) {
            listener.onPayItemClick(selected);
        }
    }

    class PayViewHolder {
        PayItem payItem;
        TextView typeView;
        TextView accountView;
        TextView timeView;
        TextView remarkView;
        TextView amountView;

        ImageView deleteButton;
    }
}
