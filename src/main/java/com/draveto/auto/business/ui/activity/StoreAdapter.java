/*
 * Backs a list view with a raw list of ChainShop objects that setData swaps in. Rows reuse their
 * views through a holder kept in each row's tag. Only the trimmed shop name is shown.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.main.data.model.ChainShop;
import com.draveto.auto.R;

import java.util.ArrayList;

/**
 * Lists the chain shops of one tenant by name, in the same row layout as CompanyAdapter. Ids come
 * from each shop's chain id.
 */
public class StoreAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Raw list of ChainShop; null until setData, and shared with the caller by reference.
	 */
	private ArrayList items = null;

	public StoreAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when no list is set or when position is out of range.
	 */
	public ChainShop getItemAt(final int position) {
		// Unlike getItem, it checks bounds and the null list instead of throwing.
		if (items == null || position < 0 || position >= items.size()) {
			return null;
		}
		return (ChainShop) items.get(position);
	}

	/**
	 * Keeps the caller's list by reference.
	 */
	public void setData(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// No list counts as zero rows, so the list view asks for no rows.
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The row id is the shop's chain id, so a click listener's id argument is that chain id.
		return ((ChainShop) items.get(position)).chainId;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		StoreViewHolder tag;
		View convertView;
		if (view == null) {
			// Inflated without a parent, so the row's root layout params from the layout file are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_company, null);
			tag = new StoreViewHolder();
			tag.nameView = (TextView) convertView.findViewById(R.id.shop_name);
			tag.descriptionView = (TextView) convertView.findViewById(R.id.domain_name);
			// The shared layout's second text view is hidden, because shop rows show only a name.
			tag.descriptionView.setVisibility(View.GONE);
			convertView.setTag(tag);
		} else {
			convertView = view;
			// A recycled row already carries its holder, so no view lookups are repeated.
			tag = (StoreViewHolder) view.getTag();
		}

		ChainShop item = (ChainShop) items.get(position);
		tag.item = item;
		// A null name shows as empty, and surrounding spaces are trimmed away.
		tag.nameView.setText(item.chainShopName == null ? "" : item.chainShopName.trim());
		return convertView;
	}

	class StoreViewHolder {
		ChainShop item;
		TextView nameView;
		TextView descriptionView;
	}
}
