package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.R;
import com.draveto.auto.model.TagItem;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.SelectableAdapter;

import java.util.List;

/**
 * Tag rows, each with a checkbox. The selection is the inherited selected set, and every tap
 * reports its new size.
 */
public class TagAdapter extends SelectableAdapter {

	private OnCountChangeListener countListener;

	public TagAdapter(Context context, List<TagItem> data) {
		super(context, data, R.layout.list_item_car_tag);
	}

	public void bindTagItem(BaseViewHolder holder, TagItem item, int position) {
		String name = item.getTag_name();
		// Names are cleaned for a single line: any run of whitespace becomes one space and <br>
		// tags are removed.
		name = name.replaceAll("\\s{1,}", " ");
		name = name.replaceAll("<br>", "");
		name = name.replaceAll("(?m)^\\s*$(\\r\\n)", "");
		holder.setText2(R.id.item_name, name);

		CheckBox checkBox = (CheckBox) holder.findView(R.id.check_item);
		// The checkbox is set from the selected set on every bind, since a reused row may have
		// shown another tag.
		if (selected.contains(item)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		// The tapped row's current checkbox state decides whether its tag is removed from or added
		// to the set.
		this.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
				CheckBox mCheck = (CheckBox) holder.findView(R.id.check_item);
				boolean isChecked = mCheck.isChecked();
				if (isChecked) {
					selected.remove(getItem2(position));
				} else {
					selected.add((TagItem) getItem2(position));
				}
				mCheck.setChecked(!isChecked);
				// countListener must be set before the first tap; it is called without a null
				// check.
				countListener.onCountChanged(selected.size());
			}
		});
	}

	public void setCountListener(OnCountChangeListener listener) {
		this.countListener = listener;
	}

	@Override
	public void convert(BaseViewHolder holder, Object item, int position) {
		bindTagItem(holder, (TagItem) item, position);
	}

	interface OnCountChangeListener {
		void onCountChanged(int count);
	}

}
