/*
 * Shows past ServiceOrder records in a recycled row with the trimmed service name, a car summary,
 * the state text, an optional remark and an optional start time. The caller supplies the list
 * through setOrders; getOrder is the bounds-checked lookup that returns null past the end or
 * before any list is set, while the BaseAdapter methods index the list directly. Row ids come from
 * each order's guid.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.R;

import java.util.ArrayList;

public class OrderHistoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList orders = null;

	public OrderHistoryAdapter(Context context) {
		this.context = context;
	}

	public ServiceOrder getOrder(final int position) {
		if (orders == null) {
			return null;
		}

		if (position >= orders.size()) {
			return null;
		}

		return (ServiceOrder) orders.get(position);
	}

	public void setOrders(ArrayList orders) {
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return (orders != null) ? orders.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The order's guid serves as the row id, so ids follow the record rather than its
		// position.
		return ((ServiceOrder) orders.get(position)).guid;
	}

	@Override
	public View getView(final int position, final View view,
			final ViewGroup parent) {
		OrderHistoryViewHolder tag;
		View convertView;
		if (view == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_history, null);
			tag = new OrderHistoryViewHolder();
			tag.carView = (TextView) convertView.findViewById(R.id.plate_num);
			tag.nameView = (TextView) convertView.findViewById(R.id.service_item_name);
			tag.startTimeView = (TextView) convertView
					.findViewById(R.id.service_item_time);
			tag.remarkView = (TextView) convertView.findViewById(R.id.service_item_remark);
			tag.stateView = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(tag);
		} else {
			convertView = view;
			tag = (OrderHistoryViewHolder) view.getTag();
		}

		ServiceOrder order = (ServiceOrder) orders.get(position);
		tag.order = order;

		// The name is trimmed, so service_item_name must be non-null.
		tag.nameView.setText(order.service_item_name.trim());

		// Visibility is set in both branches because rows are recycled and would otherwise keep
		// the previous order's state. The start time shows only when it is strictly later than
		// dispatch: dispatch 100 and start 100 hides it, start 160 shows it; the value is scaled
		// by 1000 in long arithmetic before formatting.
		if (order.startTimestamp <= order.dispatchTimestamp) {
			tag.startTimeView.setVisibility(View.GONE);
		} else {
			tag.startTimeView.setVisibility(View.VISIBLE);
			tag.startTimeView.setText(DateUtils2
					.formatDateAndMinute(order.startTimestamp * 1000L));
		}
		// TextUtils.isEmpty treats null and an empty string alike, so either hides the remark;
		// only a non-empty remark is trimmed and shown.
		if (!TextUtils.isEmpty(order.remark)) {
			tag.remarkView.setVisibility(View.VISIBLE);
			tag.remarkView.setText(order.remark.trim());
		} else {
			tag.remarkView.setVisibility(View.GONE);
		}
		// carInfo must be non-null; both the car summary and the state text are built with the
		// context.
		tag.carView.setText(order.carInfo.getCarBrief(context));
		tag.stateView.setText(order.stateToString(context));
		return convertView;
	}

	class OrderHistoryViewHolder {
		ServiceOrder order;

		TextView carView;
		TextView nameView;
		TextView remarkView;
		TextView startTimeView;
		TextView stateView;
	}

}
