/*
 * Narrows a list of reminder records by a case-insensitive keyword and then, when enabled, by
 * reply state. Callers give it the source with setItems and set the reply step with setRepliedOnly
 * or setFilterEnabled before calling filter. filter returns a new list, except that an empty
 * keyword with the reply step off returns the source list itself.
 */
package app.reminder;

import android.text.TextUtils;

import com.draveto.auto.model.BaseRemindTaskBean;

import java.util.ArrayList;
import java.util.List;

public class ReminderFilter {
	private List items = new ArrayList();
	private boolean filterEnabled;
	private boolean repliedOnly;
	private StringBuilder textBuffer;

	public List filter(String keyword) {
		List list1 = new ArrayList();
		if (TextUtils.isEmpty(keyword)) {
			list1 = items;
		} else {
			if (textBuffer == null) {
				textBuffer = new StringBuilder();
			}
			for (Object object : items) {
				BaseRemindTaskBean item = (BaseRemindTaskBean) object;
				textBuffer.setLength(0);
				// Owner name, phone, plate and brand are joined with commas into one string, so a
				// keyword that contains a comma can match across two adjacent fields.
				textBuffer.append(item.getOwner_name()).append(',')
						  .append(item.getOwner_phone()).append(',')
						  .append(item.getPlate_num()).append(',')
						  .append(item.getBrand());
				// Both sides are lowercased, so "Ab" matches "aB".
				String s = textBuffer.toString().toLowerCase();
				if (s.contains(keyword.toLowerCase())) {
					list1.add(item);
				}
			}
		}

		if (!filterEnabled) {
			return list1;
		} else {
			List list2 = new ArrayList();
			if (repliedOnly) {
				for (Object object : list1) {
					BaseRemindTaskBean item = (BaseRemindTaskBean) object;
					if (item.getReply_count() > 0) {
						list2.add(item);
					}
				}
			} else {
				for (Object object : list1) {
					BaseRemindTaskBean item = (BaseRemindTaskBean) object;
					if (item.getReply_count() <= 0) {
						list2.add(item);
					}
				}
			}
			return list2;
		}
	}

	public void setFilterEnabled(boolean enabled) {
		filterEnabled = enabled;
	}

	public void setItems(List list) {
		items = list;
	}

	public void setRepliedOnly(boolean replied) {
		// Choosing either reply state also switches the reply step on; only
		// setFilterEnabled(false) turns it off again.
		filterEnabled = true;
		repliedOnly = replied;
	}
}
