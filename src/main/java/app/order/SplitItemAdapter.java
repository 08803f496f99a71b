/*
 * Fills one row per split expense record through the MultiTypeAdapter convert hook. The title
 * shows the input time to the minute, plus the category after a bar when one is set. The body
 * holds an optional remark line, then four lines for the split period, the entered expense, the
 * split ratio and the split expense.
 */
package app.order;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import vip.ExpendRecord;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SplitItemAdapter extends MultiTypeAdapter {

	public SplitItemAdapter(Context context, List<ExpendRecord> items, int layoutId) {
		super(context, items, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, Object item) {
		bindItem(holder, (ExpendRecord) item);
	}

	private void bindItem(ViewHolder holder, ExpendRecord record) {
		TextView titleText = (TextView) holder.findViewById(R.id.title);
		TextView contentText = (TextView) holder.findViewById(com.luck.picture.lib.R.id.content);

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// The timestamp is stored in seconds
		String date = sf.format(record.inputTimestamp * 1000L);
		if (!TextUtils.isEmpty(record.category)) {
			titleText.setText(date + " | " + record.category);
		} else {
			titleText.setText(date);
		}

		StringBuilder sb = new StringBuilder();
		// The remark line and its trailing newline are added only for a non-empty description, so
		// rows without one start directly with the period line.
		if (!TextUtils.isEmpty(record.description)) {
			sb.append("备注：");
			sb.append(record.description);
			sb.append("\n");
		}
		// The ratio is stored as a fraction, so a scale of 0.25 is formatted as 25.0 and followed
		// by a percent sign.
		sb.append(String.format("分摊周期：%s\n录入支出：%s\n分摊比例：%s\n分摊支出：%s",
				record.startDt + " ~ " + record.endDt,
				Utils.formatNumber(record.expend),
				Utils.formatNumber(record.scale * 100.0) + "%",
				Utils.formatNumber(record.dividedExpend)));
		contentText.setText(sb.toString());
	}
}
