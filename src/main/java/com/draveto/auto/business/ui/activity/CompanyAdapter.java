/*
 * Lists TenantConfig entries supplied by the caller, showing each one's trimmed shop name and
 * domain name in a recycled row. setItems swaps the backing list without notifying the widget, so
 * the caller must trigger a refresh itself, and until a list is set the count is zero.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.main.data.model.TenantConfig;
import com.draveto.auto.R;

import java.util.ArrayList;

public class CompanyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList items = null;

	public CompanyAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Bounds-checked lookup that returns null when no list is set or the position is past the end,
	 * unlike getItem, which indexes the list directly.
	 */
	public TenantConfig getNamedItem(final int position) {
		if (items == null) {
			return null;
		}

		if (position >= items.size()) {
			return null;
		}

		return (TenantConfig) items.get(position);
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The row id is the tenant's serial rather than its position.
		return ((TenantConfig) items.get(position)).serial;
	}

	@Override
	public View getView(final int position, final View view,
			final ViewGroup parent) {
		NamedItemViewHolder tag;
		View convertView;
		if (view == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_company, null);
			tag = new NamedItemViewHolder();
			tag.nameView = (TextView) convertView.findViewById(R.id.shop_name);
			tag.descriptionView = (TextView) convertView
					.findViewById(R.id.domain_name);
			convertView.setTag(tag);
		} else {
			convertView = view;
			tag = (NamedItemViewHolder) view.getTag();
		}

		TenantConfig item = (TenantConfig) items.get(position);
		tag.item = item;

		// Both fields are trimmed before display, so shopName and domainName must be non-null.
		tag.nameView.setText(item.shopName.trim());
		tag.descriptionView.setText(item.domainName.trim());
		return convertView;
	}

	class NamedItemViewHolder {
		TenantConfig item;
		TextView nameView;
		TextView descriptionView;
	}

}
