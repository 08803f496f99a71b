/*
 * Turns a list of NewVip records into customer list rows. Callers supply the list with setItems.
 * getView inflates a row once, keeps its five text views in a ViewHolder stored as the view's tag,
 * and on each call rebinds name, card number, category name, phone and remark from the record at
 * that position. getCount, getItemId and getRecord read the same list.
 */
package app.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;

import java.util.ArrayList;

import vip.NewVip;

public class CustomerListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Null until setItems is called; getCount reports 0 then, so the list view asks for no rows.
	 */
	private ArrayList items = null;

	class ViewHolder {
		NewVip record;
		TextView nameText;
		TextView subtitleText;
		TextView amountText;
		TextView phoneText;
		TextView noteText;
	}

	public CustomerListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when the list is unset or the index is at or past the end, instead of throwing.
	 */
	public NewVip getRecord(int index) {
		if (this.items == null) {
			return null;
		}
		if (index >= this.items.size()) {
			return null;
		}
		return (NewVip) this.items.get(index);
	}

	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((NewVip) this.items.get(position)).guid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its holder, so the findViewById lookups run once per
		// inflated row rather than on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.customer_list_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.subtitleText = (TextView) convertView.findViewById(R.id.content);
			holder.amountText = (TextView) convertView.findViewById(R.id.money);
			holder.noteText = (TextView) convertView.findViewById(R.id.remark);
			holder.phoneText = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewVip curRecord = (NewVip) this.items.get(position);
		holder.record = curRecord;

		// 客户名字
		holder.nameText.setText(curRecord.name);
		// 卡号
		holder.subtitleText.setText(curRecord.cardNum);

		holder.amountText.setText(curRecord.categoryName);

		holder.phoneText.setText(curRecord.getShowPhoneNum());
		// The else branch matters because rows are recycled: a view that last showed a remark must
		// be hidden again for a record without one, and GONE also frees its space.
		if (!TextUtils.isEmpty(curRecord.remark)) {
			holder.noteText.setVisibility(View.VISIBLE);
			holder.noteText.setText(curRecord.remark);
		} else {
			holder.noteText.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Only swaps the reference; the list view redraws once notifyDataSetChanged is called.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}
}
