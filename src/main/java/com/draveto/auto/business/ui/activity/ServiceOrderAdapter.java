/*
 * Shows the service orders of one entry with name, state, optional remark, optional extra note,
 * sale price and payable amount, plus a delete icon shown only in editable mode. The adapter
 * itself listens for clicks on every delete icon: getView stores the row's ServiceOrder in the
 * icon's tag, and onClick reads it back and forwards it to the OnOrderClickListener set by the
 * caller. It starts with an empty list, and setOrders and setEditable change state without
 * notifying the widget, so the caller must refresh the list for changes to appear.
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

import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.ArrayList;

public class ServiceOrderAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList orders = null;

	/**
	 * Read on each getView, so after changing it the list has to redraw before delete icons appear
	 * or vanish.
	 */
	private boolean editable = false;
	private OnOrderClickListener listener;

	public ServiceOrderAdapter(Context context) {
		this.context = context;

		orders = new ArrayList();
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

	public void setEditable(final boolean editable) {
		this.editable = editable;
	}

	public void setOrders(ArrayList orders) {
		this.orders = orders;
	}

	public void setOnOrderClickListener(OnOrderClickListener listener) {
		this.listener = listener;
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
		// The row id is the service item's guid rather than the order's, so two orders for the
		// same item share an id.
		return ((ServiceOrder) orders.get(position)).service_item_guid;
	}

	@Override
	public View getView(final int position, final View view,
			final ViewGroup parent) {
		OrderViewHolder tag;
		View convertView;
		if (view == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_service_order, null);
			tag = new OrderViewHolder();
			tag.nameView = (TextView) convertView.findViewById(R.id.entry_service_item_name);
			tag.extraView = (TextView) convertView.findViewById(R.id.has_purchased_service);
			tag.stateView = (TextView) convertView.findViewById(R.id.entry_state);
			tag.remarkView = (TextView) convertView.findViewById(R.id.entry_entity_remark);
			tag.salePriceView = (TextView) convertView
					.findViewById(R.id.sale_price);
			tag.payableView = (TextView) convertView.findViewById(R.id.entry_payable);
			tag.deleteButton = (ImageView) convertView
					.findViewById(R.id.btn_delete);
			// One listener instance serves all rows; the clicked row is identified through the
			// icon's tag, not its position.
			tag.deleteButton.setOnClickListener(this);

			convertView.setTag(tag);
		} else {
			convertView = view;
			tag = (OrderViewHolder) view.getTag();
		}
		// Set on every bind, including recycled rows, so a row never keeps the visibility of a
		// previous mode.
		if (!editable) {
			tag.deleteButton.setVisibility(View.GONE);
		} else {
			tag.deleteButton.setVisibility(View.VISIBLE);
		}

		ServiceOrder order = (ServiceOrder) orders.get(position);
		tag.order = order;

		// This item shows its remark in place of a name.
		if (order.service_item_guid == 1010710000L) {
			// Compared as a long; here the remark is used untrimmed, while the remark view below
			// shows it trimmed.
			tag.nameView.setText(order.remark);
		} else {
			tag.nameView.setText(order.service_item_name.trim());
		}
		tag.stateView.setText(order.stateToString(context));
		// Null and empty remarks both hide the view; visibility is reset in each branch because
		// the row may be recycled.
		if (TextUtils.isEmpty(order.remark)) {
			tag.remarkView.setVisibility(View.GONE);
		} else {
			tag.remarkView.setVisibility(View.VISIBLE);
			tag.remarkView.setText(order.remark.trim());
		}
		// Refreshed on every bind, since a recycled icon would otherwise still carry the order of
		// the row it showed last.
		tag.deleteButton.setTag(order);

		tag.payableView.setText(context.getString(R.string.service_order_str,
				Utils.formatNumber(order.payable)));
		// Sale price is computed by getSalePrice while payable is the stored field; both pass
		// through the same number formatter and template.
		tag.salePriceView.setText(context.getString(R.string.service_order_str,
				Utils.formatNumber(order.getSalePrice())));

		// The extra note is shown untrimmed and hidden when null or empty.
		if (TextUtils.isEmpty(order.extraInfo)) {
			tag.extraView.setVisibility(View.GONE);
		} else {
			tag.extraView.setVisibility(View.VISIBLE);
			tag.extraView.setText(order.extraInfo);
		}
		return convertView;
	}

	@Override
	public void onClick(final View view) {
		// Ignores clicks on icons that were never bound to an order; without a listener set the
		// click is dropped.
		if (view == null || view.getTag() == null) {
			return;
		}

		ServiceOrder order = (ServiceOrder) view.getTag();

		if (listener != null) {
			listener.onOrderClick(order);
		}
	}

	class OrderViewHolder {
		ServiceOrder order;

		TextView nameView;
		TextView extraView;
		TextView stateView;
		TextView remarkView;
		TextView salePriceView;
		TextView payableView;
		ImageView deleteButton;
	}

	/**
	 * Receives the order whose delete icon was tapped; removing it and refreshing the list happen
	 * outside this adapter.
	 */
	public interface OnOrderClickListener {
		public void onOrderClick(ServiceOrder order);
	}

}
