/*
 * Shows the reminder list. Records are fetched through ReminderPopupManager, sorted by earliest
 * due date and kept in dataList, and the list shows either all of them or a subset produced by
 * ReminderFilter. A debounced search box and two checkboxes, replied and unreplied, drive the
 * filter, and each filtered result replaces the adapter's data set. Data reloads when the page is
 * shown after its view exists, when the action-bar image button is tapped, on an OK result for
 * request code 200, and on a sticky MsgEvent whose what is 10. Tapping a row opens car details for
 * its plate.
 */
package app.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.fragment.BaseFragment;
import app.reminder2.ReminderPopupManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import model.BusinessReminderInfo;

public class ReminderListFragment2 extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Activity activity;
	private Context context;

	private TextView emptyView;
	private ImageButton filterButton;
	private ListView listView;
	private ReminderAdapter adapter;
	private EditText searchEdit;
	private CheckBox repliedCheck;
	private CheckBox unrepliedCheck;
	/**
	 * Created once and reused so that removeCallbacks can cancel the earlier pending run; each
	 * search edit restarts the 500 ms wait.
	 */
	private Runnable pendingRefresh;

	private ReminderPopupManager dataHelper;
	private ReminderFilter filter;
	/**
	 * Scratch buffer shared by every row the adapter binds; it is reset before each use.
	 */
	private StringBuilder textBuffer;
	/**
	 * The full sorted result of the last load; the adapter is built on this list and the filter
	 * reads from it.
	 */
	private List dataList = new ArrayList();
	private String keyword;
	/**
	 * Only an OK result carrying this code triggers a reload in onActivityResult.
	 */
	private int requestCode = 200;


	/**
	 * 加载数据
	 */
	private void loadData() {
		// The callbacks start and stop the image button's rotation and set the empty-view text;
		// onProgress is handled as a failure that stops the spinner and passes the status to
		// TaskResult.
		dataHelper.fetchRecords(new TaskListener() {
			@Override
			public void onResult(Object[] params) {
				filterButton.clearAnimation();
				emptyView.setText("无");

				List list = (List) params[0];
				// 按最早的有效到期时间升序排列
				Collections.sort(list, new Comparator<BusinessReminderInfo>() {
					@Override
					public int compare(BusinessReminderInfo lhs, BusinessReminderInfo rhs) {
						// The sort key is the earlier of the two due times, ignoring a zero. For
						// example, remindTime 100 and businessTime 0 give 100, 100 and 50 give 50,
						// and both zero give 0, which sorts first.
						long l = lhs.remindTime;
						if (l == 0 || lhs.businessTime == 0) {
							l = Math.max(lhs.remindTime, lhs.businessTime);
						} else {
							l = Math.min(lhs.remindTime, lhs.businessTime);
						}
						long r = rhs.remindTime;
						if (r == 0 || rhs.businessTime == 0) {
							r = Math.max(rhs.remindTime, rhs.businessTime);
						} else {
							r = Math.min(rhs.remindTime, rhs.businessTime);
						}
						if (l == r) {
							return 0;
						}
						return l > r ? 1 : -1;
					}
				});
				// The list is cleared and refilled in place, so the object handed to the adapter's
				// constructor and to the filter stays the same.
				dataList.clear();
				dataList.addAll(list);

				filter.setItems(dataList);
				// When a keyword or either box is active, the new data is filtered again;
				// otherwise the adapter is only told that the data changed.
				if (hasFilter()) {
					List<BusinessReminderInfo> resultList = filter.filter(keyword);
					adapter.updateData(resultList);
				} else {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onStarted() {
				filterButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotation));
				emptyView.setText("正在加载中...");
			}

			@Override
			public void onProgress(Object p) {
				filterButton.clearAnimation();
				emptyView.setText("无");
				((TaskResult) p).handleStatusCode(activity);
			}
		});
	}

	private void bindViews(View v) {
		ActionBar actionBar = v.findViewById(R.id.action_bar);
		// The back button finishes the host activity with the fragment's finish animation.
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				activity.overridePendingTransition(R.anim.anim_fb_finish_enter, R.anim.anim_fb_finish_exit);
			}
		});
		filterButton = actionBar.addImageButton(R.drawable.selector_filter, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});

		listView = v.findViewById(android.R.id.list);
		emptyView = v.findViewById(R.id.empty);
		// While the list has no rows, this view shows the status text that loadData sets.
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		adapter = new ReminderAdapter(getActivity(), dataList);
		listView.setAdapter(adapter);

		searchEdit = v.findViewById(R.id.search_edit);
		repliedCheck = v.findViewById(R.id.replied_cb);
		repliedCheck.setOnClickListener(this);
		unrepliedCheck = v.findViewById(R.id.unreplied_cb);
		unrepliedCheck.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				keyword = s.toString();
				postFilterUpdate();
			}
		});
	}

	/**
	 * True when any of the three filter inputs is active; loadData uses it to decide whether to
	 * filter again.
	 */
	private boolean hasFilter() {
		return !TextUtils.isEmpty(keyword) || repliedCheck.isChecked() || unrepliedCheck.isChecked();
	}

	private void postFilterUpdate() {
		if (pendingRefresh == null) {
			pendingRefresh = new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						List<BusinessReminderInfo> resultList = filter.filter(keyword);
						adapter.updateData(resultList);
					}
				}
			};
		}
		// Cancelling first debounces typing: three keystrokes 200 ms apart run the filter once,
		// 500 ms after the last one.
		searchEdit.removeCallbacks(pendingRefresh);
		searchEdit.postDelayed(pendingRefresh, 500);
	}

	/**
	 * Runs when a box is unchecked. The reply step is switched off and only the keyword applies,
	 * so an empty keyword shows the full list.
	 */
	private void applyFilter() {
		filter.setFilterEnabled(false);
		if (adapter != null) {
			List<BusinessReminderInfo> resultList = filter.filter(keyword);
			adapter.updateData(resultList);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
			// 返回刷新整个列表
			loadData();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.context = activity.getApplicationContext();
		// Created at attach time so the filter exists before the views and the first load use it.
		filter = new ReminderFilter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two boxes act as mutually exclusive: checking one unchecks the other, and unchecking
		// the active one turns the reply filter off. The replied box keeps replied reminders and
		// the unreplied box the others.
		case R.id.replied_cb:
			if (repliedCheck.isChecked()) {
				// 已回复
				filter.setRepliedOnly(true);
				if (adapter != null) {
					List<BusinessReminderInfo> list = filter.filter(keyword);
					adapter.updateData(list);
				}
				// Calling setChecked does not fire the other box's click listener, so the reply
				// state set above is kept.
				unrepliedCheck.setChecked(false);
			} else {
				applyFilter();
			}
			break;
		case R.id.unreplied_cb:
			if (unrepliedCheck.isChecked()) {
				// 未回复
				filter.setRepliedOnly(false);
				if (adapter != null) {
					List<BusinessReminderInfo> list = filter.filter(keyword);
					adapter.updateData(list);
				}
				repliedCheck.setChecked(false);
			} else {
				applyFilter();
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reminder_list2, container, false);
		bindViews(view);

		// The helper is created after bindViews and before mCreated is set, so a load started by
		// onShowPage finds both views and helper ready.
		dataHelper = new ReminderPopupManager(activity);

		mCreated = true;
		if (mShowing) {
			onShowPage();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		mCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List dataSet = adapter.getDataSet();
		// A position at or beyond the size of the adapter's current data set is ignored.
		BusinessReminderInfo info = dataSet.size() > position ? (BusinessReminderInfo) dataSet.get(position) : null;
		if (info == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), CarInfoActivity.class);
		intent.putExtra("extra_plate_number", info.plateNum);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.anim_fb_start_enter, R.anim.anim_fb_start_exit);
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
		// Loads only once the view exists; onCreateView calls onShowPage itself if the page was
		// already showing.
		if (mCreated) {
			loadData();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop. Because the subscription is sticky, the last
		// posted MsgEvent is delivered on registration, so a reply sent while the fragment was
		// stopped still causes a reload.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(sticky = true)
	public void replySuccess(MsgEvent event) {
		if (event.getWhat() == 10) {
			loadData();
		}
	}

	/**
	 * Binds one record per row: plate, owner, phone, brand and model, both insurance due dates and
	 * contents, a remind button and the remind count.
	 */
	class ReminderAdapter extends MultiTypeAdapter {

		ReminderAdapter(Context context, List data) {
			super(context, data, R.layout.item_reminder);
		}

		@Override
		public void convert(ViewHolder holder, final Object item1) {
			final BusinessReminderInfo item = (BusinessReminderInfo) item1;
			TextView plateText = (TextView) holder.findViewById(R.id.plate_number_tv);
			TextView customerText = (TextView) holder.findViewById(R.id.customer_tv);
			TextView phoneNumberText = (TextView) holder.findViewById(R.id.phone_tv);
			TextView modelText = (TextView) holder.findViewById(R.id.model_tv);

			TextView expiredDateText = (TextView) holder.findViewById(R.id.expired_date_tv);
			TextView expiredInsuranceText = (TextView) holder.findViewById(R.id.expired_insurance_tv);
			TextView pushTimesText = (TextView) holder.findViewById(R.id.push_times_tv);
			TextView compulsoryDateText = (TextView) holder.findViewById(R.id.compulsory_date_tv);
			TextView compulsoryContentText = (TextView) holder.findViewById(R.id.remark_edit);

			// A plate starting with "t_" is shown as the fixed label instead of its raw value.
			plateText.setText(item.plateNum.startsWith("t_") ? "临牌" : item.plateNum);
			customerText.setText(item.ownerName);
			phoneNumberText.setText(item.phone);
			modelText.setText((item.brand.trim() + " " + item.model.trim()).trim());

			if (textBuffer == null) {
				textBuffer = new StringBuilder();
			}
			// The shared buffer is reset to a label before each field. Times are in seconds and
			// are multiplied by 1000 for formatDate; a zero time leaves only the label.
			textBuffer.replace(0, textBuffer.length(), "交强险到期: ");
			if (item.remindTime != 0) {
				textBuffer.append(DateUtils2.formatDate(item.remindTime * 1000));
			}

			compulsoryDateText.setText(textBuffer.toString());

			textBuffer.setLength(0);
			textBuffer.append("交强险内容: ").append(item.compulsoryContent);

			compulsoryContentText.setText(textBuffer);
			textBuffer.replace(0, textBuffer.length(), "商业险到期: ");
			if (item.businessTime != 0) {
				textBuffer.append(DateUtils2.formatDate(item.businessTime * 1000));
			}

			expiredDateText.setText(textBuffer.toString());

			textBuffer.setLength(0);
			textBuffer.append("商业险内容: ").append(item.commercialContent);
			expiredInsuranceText.setText(textBuffer);

			final ImageView remindButton = (ImageView) holder.findViewById(R.id.remind_btn);
			remindButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is anchored to this row's button and given this row's record.
					dataHelper.showPopup(item, remindButton);
				}
			});

			// A count of zero hides the label; otherwise the count is placed inside the fixed
			// text, for example 3.
			if (item.remindCount == 0) {
				pushTimesText.setVisibility(View.GONE);
			} else {
				pushTimesText.setVisibility(View.VISIBLE);
				pushTimesText.setText("已提醒" + item.remindCount + "次");
			}
		}

		/**
		 * Replaces the adapter's data with records and redraws; a null list leaves the current
		 * rows as they are.
		 */
		public void updateData(List records) {
			if (records == null) {
				return;
			}
			setmDataSet(records);
			adapter.notifyDataSetChanged();
		}
	}
}
