/*
 * Binds a list of CollectOrder objects to list rows. Each row shows car info, the order time with
 * an optional red remark, service and entity summaries, and a payment status. The rest of the row
 * depends on showRevenue: when it is set, the row shows revenue, cost and profit; otherwise it
 * shows the amount payable and any debt. An order that has not been placed and has nothing to pay
 * gets a delete icon instead of an amount. Clicking that icon goes through deleteOrder to
 * requestDeleteOrder, which sends the guid to the server. On a 200 reply the callback removes that
 * order from this adapter's own list and refreshes the view. Callers set the state through
 * setOrders and setShowRevenue, and getView reads it on every bind.
 */
package com.draveto.auto.business.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import app.callback.Call;
import app.callback.HttpManager;

public class CollectOrderAdapter2 extends BaseAdapter {
    /**
     * Held by reference. The delete callback removes entries from this same list, so the caller's
     * list shrinks as well.
     */
    private ArrayList orders = null;
    private Activity activity;
    /**
     * Overwritten on every getView call, so isTimeRecorded reports only the row bound most
     * recently.
     */
    private boolean timeRecorded;
    /**
     * One builder is created lazily and then cleared and reused for every row that has a remark.
     */
    private SpannableStringBuilder remarkBuilder;
    private boolean showCheckIcon = false; // 是否显示选择控件
    private boolean showRevenue = false;

    public CollectOrderAdapter2(Activity activity) {
        this.activity = activity;
    }

    public ArrayList getOrderList() {
        return orders;
    }

    /**
     * Returns null for a null list or a position past the end. getItem and getItemId have no such
     * guard and throw in those cases.
     */
    public CollectOrder getOrder(int position) {
        if (orders == null) {
            return null;
        }
        if (position >= orders.size()) {
            return null;
        }
        return (CollectOrder) orders.get(position);
    }

    @Override
    public CollectOrder getItem(int position) {
        return (CollectOrder) orders.get(position);
    }

    @Override
    public int getCount() {

        return orders != null ? orders.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the order's guid, not its position.
        return ((CollectOrder) orders.get(position)).guid;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CollectOrderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.cell_collect_order2, null);

            holder = new CollectOrderViewHolder();
            holder.revertedView = (TextView) convertView.findViewById(R.id.reverted);
            holder.carInfoView = (TextView) convertView.findViewById(R.id.car_info);
            holder.detailView = (TextView) convertView.findViewById(R.id.detail);
            holder.serviceView = (TextView) convertView.findViewById(R.id.service);
            holder.entityView = (TextView) convertView.findViewById(R.id.entity);
            holder.actionView = (TextView) convertView.findViewById(R.id.action);
            holder.debtView = (TextView) convertView.findViewById(R.id.debt);
            holder.paidStatusView = (TextView) convertView.findViewById(R.id.paid_status);
            holder.priceLayout = convertView.findViewById(R.id.price_layout);
            holder.profitLayout = convertView.findViewById(R.id.profit_layout);
            holder.revenueView = (TextView) convertView.findViewById(R.id.revenue);
            holder.costView = (TextView) convertView.findViewById(R.id.cost);
            holder.profitView = (TextView) convertView.findViewById(R.id.profit);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.checked);

            convertView.setTag(holder);
        } else {
            holder = (CollectOrderViewHolder) convertView.getTag();
        }

        // The price/profit layout choice is made on every bind, so recycled rows follow
        // setShowRevenue too.
        if (showRevenue) {
            holder.priceLayout.setVisibility(View.GONE);
            holder.profitLayout.setVisibility(View.VISIBLE);
        } else {
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.profitLayout.setVisibility(View.GONE);
        }

        final CollectOrder order = (CollectOrder) orders.get(position);
        // Keeps the bound order on the holder so the row can be mapped back to its order.
        holder.order = order;

        holder.checkedIcon.setVisibility(showCheckIcon ? View.VISIBLE : View.GONE);
        // The checked state is drawn as the icon's background, and this runs on every bind even
        // while the icon is hidden.
        holder.checkedIcon.setBackgroundResource(order.checked ? R.drawable.checked : R.drawable.unchecked);

        holder.carInfoView.setText(order.carInfo.getCarBrief(activity));
        holder.revertedView.setVisibility((order.reverted) ? View.VISIBLE : View.GONE);

        // The time value is multiplied by the long literal 1000 before formatting. The product is
        // a long, so a large int value cannot overflow; for example, 90 becomes 90000.
        String timeStr = DateUtils2.formatDateAndMinute(order.getOrderTimeByStatus() * 1000l);
        timeRecorded = order.haveRecordedTime();
        String remark = order.remark;
        if (!TextUtils.isEmpty(remark)) {

            if (remarkBuilder == null) {
                remarkBuilder = new SpannableStringBuilder();
            } else {
                // clear() empties the reused builder so that text from the previous row does not
                // carry over.
                remarkBuilder.clear();
            }

            remarkBuilder.append(timeStr).append("\n").append("订单备注: ").append(remark);

            // Colours the text red from the fixed index 17 to the end of the builder. The start
            // index does not change with the length of timeStr.
            remarkBuilder.setSpan(new ForegroundColorSpan(Color.RED), 17, remarkBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.detailView.setText(remarkBuilder);

        } else {
            holder.detailView.setText(timeStr);
        }

        SpannableStringBuilder serviceInfo = order.getServiceBrief(activity);
        // An empty service summary hides the view rather than showing a blank line. The entity
        // summary below follows the same rule.
        if (TextUtils.isEmpty(serviceInfo)) {
            holder.serviceView.setVisibility(View.GONE);
        } else {
            holder.serviceView.setVisibility(View.VISIBLE);
            holder.serviceView.setText(serviceInfo);
        }

        SpannableStringBuilder entityInfo = order.getEntityBrief();
        if (TextUtils.isEmpty(entityInfo)) {
            holder.entityView.setVisibility(View.GONE);
        } else {
            holder.entityView.setVisibility(View.VISIBLE);
            holder.entityView.setText(entityInfo);
        }

        // Checks run in order and the first match wins. A recorded order hides the status. An
        // order that has not been placed shows "未下单". An order with at least one pay item and paid
        // ≥ payable shows "已付款"; for example, paid 50 against payable 50 counts. Anything else
        // hides the status.
        if (order.isRecorded) {
            holder.paidStatusView.setVisibility(View.GONE);
        } else if (!order.hasOrder()) {
            holder.paidStatusView.setVisibility(View.VISIBLE);
            holder.paidStatusView.setText("未下单");
        } else if ((order.payitemEntries.size() > 0) && (order.paid >= order.payable)) {
            holder.paidStatusView.setVisibility(View.VISIBLE);
            holder.paidStatusView.setText("已付款");
        } else {
            holder.paidStatusView.setVisibility(View.GONE);
        }

        if (showRevenue) {
            // The label comes from the revenue string resource with ": %s" appended, and the
            // number is filled in by Utils.formatNumber.
            holder.revenueView.setText(String.format(activity.getResources().getString(R.string.revenue) + ": %s",
                    Utils.formatNumber(order.revenue)));
            holder.costView.setText(String.format("成本: %s", Utils.formatNumber(order.cost)));
            double profit = order.profit;
            holder.profitView.setText(String.format("利润: %s", Utils.formatNumber(profit)));
            // Zero profit counts as non-negative and takes the green colour; only a negative
            // profit uses main_light.
            if (profit >= 0) {
                holder.profitView.setTextColor(ContextCompat.getColor(activity, R.color.ic_light_green));
            } else {
                holder.profitView.setTextColor(ContextCompat.getColor(activity, R.color.main_light));
            }
        } else {
            double payable = order.payable;
            // The action view's drawable and click listener are cleared first because rows are
            // reused. Without this, a delete icon and its handler from an earlier order could
            // remain on a row showing a payable amount.
            holder.actionView.setCompoundDrawables(null, null, null, null);
            holder.actionView.setOnClickListener(null);
            // When payable ≤ 0, an order that has not been placed gets a delete icon with empty
            // text, and a placed order shows "0元". When payable is positive, the row shows the
            // amount through js_paid_pattern.
            if (payable <= 0) {
                if (!order.hasOrder()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_delete);
                    // A drawable passed to setCompoundDrawables needs its bounds set, or it is not
                    // drawn. Here the bounds use the drawable's intrinsic size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    holder.actionView.setCompoundDrawables(drawable, null, null, null);
                    holder.actionView.setText("");
                    holder.actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 请求删除数据
                            deleteOrder(
                                    CollectOrderAdapter2.this,
                                    order.guid,
                                    new TaskListener() {
                                        @Override
                                        public void onResult(Object... objs) {
                                            // The result listener is called with a String[] as the
                                            // whole varargs array, so objs is that same array and
                                            // the cast holds.
                                            removeOrder((String[]) objs);
                                        }

                                        // The guid argument is not used. The order captured when
                                        // the row was bound is the one removed.
                                        public void removeOrder(String[] orderGuid) {
                                            // The order is removed only when the list is non-null
                                            // and non-empty. List.remove(Object) matches by
                                            // equals, and notifyDataSetChanged then redraws the
                                            // rows.
                                            if (getOrders(CollectOrderAdapter2.this) != null
                                                    && !getOrders(CollectOrderAdapter2.this).isEmpty()) {
                                                // 删除订单
                                                getOrders(CollectOrderAdapter2.this).remove(order);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }
                            );
                        }
                    });
                } else {
                    holder.actionView.setText("0元");
                }
            } else {
                holder.actionView.setText(activity.getString(R.string.js_paid_pattern, Utils.formatNumber(order.payable)));
            }
            // A debt row shows payable minus paid. For example, payable 100 and paid 30 display
            // "挂账: 70元".
            if (order.debt) {
                holder.debtView.setVisibility(View.VISIBLE);
                holder.debtView
                        .setText(String.format("挂账: %s元", Utils.formatNumber(order.payable - order.paid)));
            } else {
                holder.debtView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    // 一个订单的网络请求
    static void deleteOrder(CollectOrderAdapter2 adapter, long orderGuid, TaskListener listener) {
        adapter.requestDeleteOrder(orderGuid, listener);
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the adapter's data.
     */
    static ArrayList getOrders(CollectOrderAdapter2 adapter) {
        return adapter.orders;
    }

    /**
     * Caches one row's views, together with the order bound to that row.
     */
    class CollectOrderViewHolder {
        CollectOrder order;
        TextView revertedView;
        TextView carInfoView;
        TextView detailView;
        TextView serviceView;
        TextView entityView;
        TextView actionView;
        TextView debtView;
        TextView paidStatusView;
        View priceLayout;
        View profitLayout;
        TextView revenueView;
        TextView costView;
        TextView profitView;
        ImageView checkedIcon;
    }

    /**
     * Supplies the activity that handleStatusCode receives for status codes other than 200 and
     * 202.
     */
    static Activity getActivity(CollectOrderAdapter2 adapter) {
        return adapter.activity;
    }

    /**
     * Builds the URL as preServerUrl + "/carwashing/api" + "/del_empty_collect_order/". It sends
     * the guid as a decimal string under collect_order_guid and handles the reply asynchronously
     * through TaskListener2.
     */
    private void requestDeleteOrder(long orderGuid, final TaskListener listener) {
        String API_PATH = "/carwashing/api";
        String requestPath = "/del_empty_collect_order/";
        String url = Utils.formatString("%s%s" + requestPath, ApiPaths.preServerUrl, API_PATH);
        ArrayList params = new ArrayList<>();
        String giuidStr = String.valueOf(orderGuid);
        params.add(new BasicNameValuePair("collect_order_guid", giuidStr));
        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new TaskListener2() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskDone(TaskResult taskResult, Object msg) {
                // msg is cast to String and passed on as the guid, so the call must deliver a
                // String or null here.
                handleDeleteResult(taskResult, (String) msg);
            }

            public void handleDeleteResult(TaskResult taskResult, String guid) {
                int statusCode = taskResult.statusCode;
                // A 200 reply shows a success toast, then passes a one-element String[] holding
                // the guid to the listener. A 202 reply shows the server's desc, or a default
                // "order does not exist, refresh" message when desc is empty. Any other code goes
                // to handleStatusCode.
                if (statusCode == 200) {
                    Utils.showToast("删除成功");
                    if (listener != null) {
                        listener.onResult(new String[]{guid});
                    }
                } else if (statusCode == 202) {
                    String desc = TextUtils.isEmpty(taskResult.desc) ? "订单不存在，请刷新页面重试" : taskResult.desc;
                    Utils.showToast(desc);
                } else {
                    taskResult.handleStatusCode(getActivity(CollectOrderAdapter2.this));
                }
            }
        });
    }

    /**
     * Stores the reference without refreshing the view, so the caller must call
     * notifyDataSetChanged.
     */
    public void setOrders(ArrayList orders) {
        this.orders = orders;
    }

    public boolean isTimeRecorded() {
        return timeRecorded;
    }

    /**
     * Takes effect when rows are next bound. Nothing here triggers a redraw.
     */
    public void setShowRevenue(boolean showRevenue) {
        this.showRevenue = showRevenue;
    }
}
