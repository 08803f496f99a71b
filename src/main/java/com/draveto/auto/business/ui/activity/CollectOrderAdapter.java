package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

/**
 * Read-only list of collect orders (one car's orders): car, order time, service and material
 * lines, payable and debt. Row ids are the order guids.
 */
public class CollectOrderAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Raw list. Every access casts its elements to CollectOrder, so a list holding anything else
     * fails with ClassCastException when shown. Null until setData.
     */
    private ArrayList orders = null;

    public CollectOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference; callers call notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList orders) {
        this.orders = orders;
    }

    /**
     * Returns null when no list is set or when position is out of range.
     */
    public CollectOrder getItemAt(int position) {
        // Covers both a missing list and a stale position after the list shrank.
        if (orders == null || position < 0 || position >= orders.size()) {
            return null;
        }
        return (CollectOrder) orders.get(position);
    }

    public CollectOrder getOrder(int position) {
        return getItemAt(position);
    }

    public ArrayList<CollectOrder> getAllOrders() {
        return orders;
    }

    /**
     * The orders whose checked flag is set (all of them unless a caller cleared some).
     */
    public ArrayList<CollectOrder> getSelectedOrders() {
        // Null when no list is set, but an empty list when none is checked.
        if (orders == null) {
            return null;
        }
        ArrayList<CollectOrder> selected = new ArrayList<>();
        for (Object o : orders) {
            if (((CollectOrder) o).checked) {
                selected.add((CollectOrder) o);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return orders != null ? orders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemAt, there is no null or range check here. Callers must stay within
        // getCount.
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The order guid serves as the row id, so ids stay tied to orders however the list is
        // ordered.
        return ((CollectOrder) orders.get(position)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_collect_order2, null);
            holder = new OrderViewHolder();
            holder.revertedView = (TextView) convertView.findViewById(R.id.reverted);
            holder.carInfoView = (TextView) convertView.findViewById(R.id.car_info);
            holder.detailView = (TextView) convertView.findViewById(R.id.detail);
            holder.serviceView = (TextView) convertView.findViewById(R.id.service);
            holder.entityView = (TextView) convertView.findViewById(R.id.entity);
            holder.actionView = (TextView) convertView.findViewById(R.id.action);
            holder.debtView = (TextView) convertView.findViewById(R.id.debt);
            holder.paidStatusView = (TextView) convertView.findViewById(R.id.paid_status);
            // The cell's checkbox and profit section are hidden because this list is read-only.
            convertView.findViewById(R.id.checked).setVisibility(View.GONE);
            convertView.findViewById(R.id.profit_layout).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        CollectOrder order = (CollectOrder) orders.get(position);
        // The holder keeps the order of the row it currently shows. It is rebound each time a
        // recycled view is reused.
        holder.order = order;

        holder.carInfoView.setText(order.carInfo.getCarBrief(context));
        holder.revertedView.setVisibility(order.reverted ? View.VISIBLE : View.GONE);
        // Order times are in seconds and the formatter takes milliseconds, e.g. 1700000000 becomes
        // 1700000000000.
        String timeStr = DateUtils2.formatDateAndMinute(order.getOrderTimeByStatus() * 1000L);
        holder.detailView.setText(TextUtils.isEmpty(order.remark) ? timeStr : timeStr + "\n订单备注: " + order.remark);

        SpannableStringBuilder serviceInfo = order.getServiceBrief(context);
        holder.serviceView.setVisibility(TextUtils.isEmpty(serviceInfo) ? View.GONE : View.VISIBLE);
        holder.serviceView.setText(serviceInfo);
        SpannableStringBuilder entityInfo = order.getEntityBrief();
        holder.entityView.setVisibility(TextUtils.isEmpty(entityInfo) ? View.GONE : View.VISIBLE);
        holder.entityView.setText(entityInfo);

        holder.actionView.setText(context.getString(R.string.js_paid_pattern, Utils.formatNumber(order.payable)));
        if (order.debt) {
            holder.debtView.setVisibility(View.VISIBLE);
            // The amount on credit is payable minus paid. For example, 300 payable with 120 paid
            // shows 挂账: 180元.
            holder.debtView.setText(String.format("挂账: %s元", Utils.formatNumber(order.payable - order.paid)));
        } else {
            holder.debtView.setVisibility(View.GONE);
        }
        // Shown only on an unrecorded order that has at least one payment line and whose paid
        // amount covers the payable. payitemEntries must not be null.
        if (!order.isRecorded && order.payitemEntries.size() > 0 && order.paid >= order.payable) {
            holder.paidStatusView.setVisibility(View.VISIBLE);
            holder.paidStatusView.setText("已付款");
        } else {
            holder.paidStatusView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class OrderViewHolder {
        CollectOrder order;
        TextView revertedView;
        TextView carInfoView;
        TextView detailView;
        TextView serviceView;
        TextView entityView;
        TextView actionView;
        TextView debtView;
        TextView paidStatusView;
    }
}
