/*
 * Backs a list of purchase orders stored as a raw ArrayList, whose elements are cast to
 * PurchaseOrder wherever they are read. The owner calls setRecords and then notifyDataSetChanged.
 * getView binds the provider, employee, creation time, entity names and total price, plus the
 * outstanding amount for debt orders. getTotalAmount sums the outstanding part of every record to
 * give a total for the whole list.
 */
package app.purchase.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ui2.PurchaseOrder;
import com.draveto.auto.R;
import com.draveto.auto.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Null until setRecords is called. getCount and getRecordAt treat null as empty; getItem,
	 * getItemId, getView and getTotalAmount require it to be set.
	 */
	private ArrayList records = null;

	public RecordAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Sums totalPrice minus totalPaid over all records, whether or not each one is flagged as
	 * debt, then rounds to two decimals; for example 100-40 and 50-50 give 60.0.
	 */
	public double getTotalAmount() {
		double total = 0;
		for (PurchaseOrder record : (ArrayList<PurchaseOrder>) records) {
			total += (record.totalPrice - record.totalPaid);
		}
		return Utils.roundTo2Decimals(total);
	}

	public ArrayList getRecords() {
		return records;
	}

	/**
	 * Bounds-checked lookup used by item clicks: returns null for an unset list or for a position
	 * at or past its size.
	 */
	public PurchaseOrder getRecordAt(int position) {
		if (records == null) {
			return null;
		}

		if (position >= records.size()) {
			return null;
		}

		return (PurchaseOrder) records.get(position);
	}

	public void setRecords(ArrayList records) {
		this.records = records;
	}

	@Override
	public int getCount() {
		return records != null ? records.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the order guid as the row id, so ids follow orders rather than positions.
		return ((PurchaseOrder) records.get(position)).guid;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated and its views cached in a ViewHolder tag only when no recycled
		// view is passed in.
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.purchase_order_item, null);

			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.codeView = (TextView) view.findViewById(R.id.code);
			holder.timeView = (TextView) view.findViewById(R.id.time_created);
			holder.remarkView = (TextView) view.findViewById(R.id.entry_entity_list);
			holder.amountView = (TextView) view
					.findViewById(R.id.total_price);
			holder.statusView = (TextView) view
					.findViewById(R.id.label_status);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		PurchaseOrder record = (PurchaseOrder) records.get(position);

		holder.record = record;
		holder.nameView.setText(record.providerName);
		holder.codeView.setText(record.employeeName);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// createTimestamp is in seconds and the formatter takes milliseconds; for example 90
		// becomes 90000.
		holder.timeView.setText(dateFormat.format(record.createTimestamp * 1000L));

		String remark = record.joinEntityNames();
		// Both branches set visibility, so a recycled row does not keep the previous order's
		// entity names.
		if (!TextUtils.isEmpty(remark)) {
			holder.remarkView.setVisibility(View.VISIBLE);
			holder.remarkView.setText(remark);
		} else {
			holder.remarkView.setVisibility(View.GONE);
		}

		holder.amountView
				.setText(context.getString(R.string.format_price, Utils.formatNumber(record.totalPrice)));

		// The debt label shows totalPrice minus totalPaid, for example 100 and 30 give 70. Hiding
		// it otherwise keeps a recycled debt row from showing the label on a non-debt order.
		if (record.debt) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(String.format("挂账: %s元",
					Utils.formatNumber(record.totalPrice - record.totalPaid)));
		} else {
			holder.statusView.setVisibility(View.GONE);
		}

		return view;
	}

	class ViewHolder {
		PurchaseOrder record;
		TextView nameView;
		TextView codeView;
		TextView timeView;
		TextView remarkView;
		TextView amountView;
		TextView statusView;
	}
}
