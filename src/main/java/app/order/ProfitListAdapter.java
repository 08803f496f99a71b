/*
 * Fills customer_list_item rows with one recharge record each: member name, card number, recharged
 * amount, time of day and an optional remark. Items are held in a raw ArrayList and cast to
 * RechargeRecord on each access.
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
import com.draveto.auto.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import vip.RechargeRecord;

/**
 * Recharge rows of the member statistics day: member name, card number, amount, time and remark.
 */
public class ProfitListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Null until setItems is called; getCount then reports 0, so no row is requested.
	 */
	private ArrayList items = null;

	public ProfitListAdapter(Context context) {
		this.context = context;
	}

	/** Returns null before items are set or past the end. */
	public RechargeRecord getProfitItem(int position) {
		if (items == null || position < 0 || position >= items.size()) {
			return null;
		}
		return (RechargeRecord) items.get(position);
	}

	/** The list is kept by reference; call notifyDataSetChanged after this. */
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
		// The row id is the member's vipGuid, so two records of the same member share an id.
		return ((RechargeRecord) items.get(position)).vipGuid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.customer_list_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.cardText = (TextView) convertView.findViewById(R.id.content);
			holder.amountText = (TextView) convertView.findViewById(R.id.money);
			// The time of day is written into the view with the id phone.
			holder.timeText = (TextView) convertView.findViewById(R.id.phone);
			holder.noteText = (TextView) convertView.findViewById(R.id.remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RechargeRecord record = (RechargeRecord) items.get(position);
		holder.nameText.setText(record.vipName);
		holder.cardText.setText(record.cardNum);
		holder.amountText.setText(String.format("充值: %s元", Utils.formatNumber(record.price)));
		// timestamp is in seconds and is multiplied by 1000 for the formatter. Only hour and
		// minute show; 0 or a negative value leaves the field blank.
		holder.timeText.setText(record.timestamp > 0
				? new SimpleDateFormat("HH:mm", Locale.CHINA).format(record.timestamp * 1000L) : "");
		// Visibility is set in both branches because a recycled row may still show a remark from
		// its previous record.
		if (!TextUtils.isEmpty(record.remark)) {
			holder.noteText.setVisibility(View.VISIBLE);
			holder.noteText.setText(record.remark);
		} else {
			holder.noteText.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		TextView cardText;
		TextView amountText;
		TextView timeText;
		TextView noteText;
	}
}
